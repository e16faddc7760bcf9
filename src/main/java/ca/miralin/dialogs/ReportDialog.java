/*
 * Builds a report-request dialog. onCreateDialog fills a ReportQueriesForm from the fragment
 * arguments and fixed defaults, inflates the layout, shows the two dates and sends every radio
 * button's clicks to this class's onClick, which rewrites the matching form field when its button
 * is checked. onClick and the download button share that single form instance, and the button
 * hands the same object to the Listener given to setListener. The arguments bundle must be set
 * before the dialog is created, and the listener before download is pressed, or the click only
 * logs an error.
 */
package ca.miralin.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ca.miralin.API_Miralin.model.form.ReportQueriesForm;
import ca.miralin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Report dialog interacted with a fragment and send the dates picked
 * considering the GMT of the application.
 */
public class ReportDialog extends DialogFragment implements View.OnClickListener {

	private static final String TAG = ReportDialog.class.getSimpleName();

	/**
	 * french by default, you changed later
	 */
	private ReportQueriesForm form;

	/**
	 * Date display format
	 */
	private static final String datePattern = "yyyy/MM/dd";
	/**
	 * Used only by fillViews; it formats in the device's default time zone, the same zone the
	 * Calendar calls in onCreateDialog use, so the day shown matches the truncated millis.
	 */
	@SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern);
	/**
	 * Time display format
	 */
	private static final String timePattern = "hh:mm";
	private SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern);

	/**
	 * Key to use when you need to put/get extras in the arguments.
	 */
	public interface Extras {
		/**
		 * Both date extras are read with getLong, so callers must store long milliseconds; a
		 * missing key falls back to a default in onCreateDialog.
		 */
		String START_MILLIS_DATE = "extra start millis date";
		String END_MILLIS_DATE = "extra end millis date";
		String MILEAGE_UNIT = "extra mileage unit";
		/**
		 * Both vehicle ids are read with getInt and are copied into the form only when their key
		 * is present.
		 */
		String VEHICLE_ID = "extra vehicle id";
		String VEHICLE_ID_FCT2 = "extra vehicle id fct 2";
	}

	/**
	 * Instancied in {@link #linkViews(View)}.
	 */
	private TextView dateStartTev, dateEndTev;
	private RadioButton languageFrRbtn, languageEnRbtn, fileFormatPDFRbtn, fileFormatExcelRbtn,
			reportTypeDetailedRbtn, reportTypeSummaryRbtn, MileageMiRbtn, MileageKmRbtn;

	/**
	 * Listener to interact with the report dialog.
	 */
	private Listener listener = null;

    long x = 1234567890L;

	/**
	 * Dialog listener.
	 */
	public interface Listener {
		/**
		 * Receives the very form the dialog edits, not a snapshot of it.
		 */
		public void getReportForQueries(ReportQueriesForm form);
	}

	/**
	 * Init default example for queries.
	 */
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A fresh form on each dialog creation, so earlier choices are rebuilt from the arguments
		// and the defaults below.
		form = new ReportQueriesForm();

		Bundle arguments = getArguments();

		// Initiate dates.
		if (arguments.containsKey(Extras.START_MILLIS_DATE)) {
			// Truncates the start to local midnight: a value at 14:35:12.500 becomes 00:00:00.000
			// of the same day in the device time zone.
			long millis = arguments.getLong(Extras.START_MILLIS_DATE);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millis);
            cal.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
			cal.set(Calendar.MINUTE, 0); // set minute in hour
			cal.set(Calendar.SECOND, 0); // set second in minute
            cal.set(Calendar.MILLISECOND, 0); // set millis

			millis = cal.getTimeInMillis();

			form.setStartDate(millis);
		} else {
            // With no start extra the start is 1, one millisecond past the epoch.
            form.setStartDate(1);
		}
		if (arguments.containsKey(Extras.END_MILLIS_DATE)) {
			// Moves the end to 23:59:00.000 of its local day, so a value at 08:10:30 becomes
			// 23:59:00.000 of that day.
			long millis = arguments.getLong(Extras.END_MILLIS_DATE);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millis);
			cal.set(Calendar.HOUR_OF_DAY, 23); // set hour to last hour
			cal.set(Calendar.MINUTE, 59); // set minute in hour
			cal.set(Calendar.SECOND, 00); // set second in minute
            cal.set(Calendar.MILLISECOND, 0); // set millis
			millis = cal.getTimeInMillis();

			form.setEndDate(millis);
		} else {
			// With no end extra the end is the current instant, left untruncated.
			Calendar cal = Calendar.getInstance();
			form.setEndDate(cal.getTimeInMillis());
		}

        if(arguments.containsKey(Extras.VEHICLE_ID)){
            int id =arguments.getInt(Extras.VEHICLE_ID);
            form.setVehiculeId(id);
            Log.d(TAG, "id vehicle : "+id);
        }

        if(arguments.containsKey(Extras.VEHICLE_ID_FCT2)){
            int id =arguments.getInt(Extras.VEHICLE_ID_FCT2);
            form.setVehiculeIdFct2(id);
            Log.d(TAG, "id vehicle : "+id);
        }

		// The form carries the default zone's ID, the same zone Calendar.getInstance used above to
		// truncate the dates.
		TimeZone tz = TimeZone.getDefault();
		Log.d(TAG, tz.getID());
		form.setTimeZone(tz.getID());
		// Form defaults: onClick changes a field only when one of its buttons is clicked, so a
		// group the user never touches keeps these values whatever the layout shows.
		form.setLanguage(ReportQueriesForm.Language.FR);
		form.setMileageUnit(ReportQueriesForm.MileageUnit.KM);
		form.setFileFormat(ReportQueriesForm.FileFormat.PDF);
		form.setReportType(ReportQueriesForm.ReportType.DETAILS);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with no parent because AlertDialog hosts it through setView; linkViews must run
		// next, since fillViews and setViewsListener dereference the fields it assigns.
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_report, null);

		// link views
		linkViews(view);

		// complete views
		fillViews(form.getStartDate(), form.getEndDate());

		// init views value and listener.
		setViewsListener();

		builder.setView(view);
		builder.setTitle(R.string.title_report);
		builder.setPositiveButton(R.string.action_download,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Passes the live form; with no listener set the click only logs, and the
						// dialog still closes as AlertDialog buttons do by default.
						if (listener != null) {
							listener.getReportForQueries(form);
						} else {
							Log.e(TAG, "Listener null");
						}
					}
				});
		builder.setNegativeButton(R.string.action_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only dismisses, and the form is discarded with the dialog.
						ReportDialog.this.dismiss();
					}
				});

		return builder.create();
	}

    private long zeroLastNDigits(long millis){
        return (millis/100000)*100000;
    }
	/**
	 * Ids of the views.
	 */
	private static final int ID_FILE_FORMAT_PDF = R.id.rbtn_file_format_pdf, 
			ID_FILE_FORMAT_EXCEL = R.id.rbtn_file_format_excel, ID_DATE_START = R.id.tev_start_date, 
			ID_DATE_END = R.id.tev_end_date, ID_LANGUAGE_FR = R.id.rbtn_language_fr,	
			ID_LANGUAGE_EN = R.id.rbtn_language_en, ID_REPORT_TYPE_DETAILED = R.id.rbtn_report_type_detailed,
			ID_REPORT_TYPE_SUMMARY = R.id.rbtn_report_type_summary, ID_MILEAGE_KM = R.id.rbtn_mileage_km,
			ID_MILEAGE_MI = R.id.rbtn_mileage_mi;

	/**
	 * Link views attributes to the view in the dialog window.
	 */
	private void linkViews(final View view) {
		// Each cast assumes the id refers to that widget type in dialog_report; a mismatch throws
		// ClassCastException while the dialog is built.
		dateStartTev = (TextView) view.findViewById(ID_DATE_START);
		dateEndTev = (TextView) view.findViewById(ID_DATE_END);
		languageFrRbtn = (RadioButton) view.findViewById(ID_LANGUAGE_FR);
		languageEnRbtn = (RadioButton) view.findViewById(ID_LANGUAGE_EN);
		fileFormatPDFRbtn = (RadioButton) view.findViewById(ID_FILE_FORMAT_PDF);
		fileFormatExcelRbtn = (RadioButton) view.findViewById(ID_FILE_FORMAT_EXCEL);
		reportTypeDetailedRbtn = (RadioButton) view.findViewById(ID_REPORT_TYPE_DETAILED);
		reportTypeSummaryRbtn = (RadioButton) view.findViewById(ID_REPORT_TYPE_SUMMARY);
		MileageMiRbtn = (RadioButton) view.findViewById(ID_MILEAGE_MI);
		MileageKmRbtn = (RadioButton) view.findViewById(ID_MILEAGE_KM);

	}

	/**
	 * @param startDate in milliseconds.
	 * @param endDate in milliseconds.
	 */
	private void fillViews(long startDate, long endDate) {
		// Only the day is shown; the times set in onCreateDialog are not displayed.
		String text = dateFormatter.format(new Date(startDate));
		dateStartTev.setText(text);
		text = dateFormatter.format(new Date(endDate));
		dateEndTev.setText(text);
	}
	/**
	 * Init views value and listener.
	 */
	private void setViewsListener() {
		// All eight radio buttons route to the single onClick, which branches on the view id.
		languageFrRbtn.setOnClickListener(this);
		languageEnRbtn.setOnClickListener(this);
		fileFormatPDFRbtn.setOnClickListener(this);
		fileFormatExcelRbtn.setOnClickListener(this);
		reportTypeDetailedRbtn.setOnClickListener(this);
		reportTypeSummaryRbtn.setOnClickListener(this);
		MileageMiRbtn.setOnClickListener(this);
		MileageKmRbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case checks isChecked before writing, so the form follows the button the user
		// selected; an id not listed reaches default and changes nothing.
		switch (v.getId()) {
			case ID_FILE_FORMAT_PDF: {
				if (fileFormatPDFRbtn.isChecked()) {
					form.setFileFormat(ReportQueriesForm.FileFormat.PDF);
				}
			}break;

			case ID_FILE_FORMAT_EXCEL: {
				if (fileFormatExcelRbtn.isChecked()) {
					form.setFileFormat(ReportQueriesForm.FileFormat.EXCEL);
				}
			}break;

			case ID_LANGUAGE_FR: {
				if (languageFrRbtn.isChecked()) {
					form.setLanguage(ReportQueriesForm.Language.FR);
				}
			}break;

			case ID_LANGUAGE_EN: {
				if (languageEnRbtn.isChecked()) {
					form.setLanguage(ReportQueriesForm.Language.EN);
				}
			}break;

			case ID_REPORT_TYPE_DETAILED: {
				if (reportTypeDetailedRbtn.isChecked()) {
					form.setReportType(ReportQueriesForm.ReportType.DETAILS);
				}
			}break;

			case ID_REPORT_TYPE_SUMMARY: {
				if (reportTypeSummaryRbtn.isChecked()) {
					form.setReportType(ReportQueriesForm.ReportType.SUMMARY);
				}
			}

			case ID_MILEAGE_KM: {
				if (MileageKmRbtn.isChecked()) {
					form.setMileageUnit(ReportQueriesForm.MileageUnit.KM);
				}
			}break;

			case ID_MILEAGE_MI: {
				if (MileageMiRbtn.isChecked()) {
					form.setMileageUnit(ReportQueriesForm.MileageUnit.MI);
				}
			}break;

			default:
				break;
		}
	}

	/**
	 * Set object to listen for updates on this dialog {@link Listener}.
	 */
	public void setListener(Listener listener) {
		// Replaces any earlier listener; it must be set before download is pressed for the form to
		// be delivered.
		this.listener = listener;
	}
}
