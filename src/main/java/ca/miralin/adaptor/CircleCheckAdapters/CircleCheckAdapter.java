/*
 * Builds the rows of a list of circle check reports, showing each report's inspection date and
 * time, the first signer's name and the hours left in a 24-hour window after inspection. Tapping a
 * row shows a loading dialog, stores that report with its expired flag and asks the listener for
 * the report's check list by id. When the list comes back through setCircleCheckList, a form
 * fragment is filled with the vehicles, GPS odometer data, contact, list and report, then shown in
 * place of the current fragment. setListener and setVehiculeList must be called before a row is
 * tapped, since both values are used directly.
 */
package ca.miralin.adaptor.CircleCheckAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.CircleCheckSignature;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.RDSControllers.CircleCheckController;
import ca.miralin.dialogs.SpinningDialog;
import ca.miralin.fragments.Tools_fragment.Circle_check.CircleCheckForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CircleCheckAdapter extends ArrayAdapter<CircleCheckReport> {
    private static final int RESSOURCE = R.layout.circle_check_item_layout;
    MainActivity activity;
    private final ArrayList<CircleCheckReport> reports;
    private CircleCheckController.CircleCheckListener listener;
    private CircleCheckList circleCheckList;
    /**
     * Set by a row tap and read by setCircleCheckList; while it is null, an arriving check list is
     * ignored.
     */
    private CircleCheckReport selectedReport;
    /**
     * Only the most recently created dialog is kept, so dismissDialog closes that one.
     */
    private SpinningDialog spinningDialog;
    private Contact currentContact;
    private ArrayList<GPSOdo> gpsODO;
    /**
     * Passed unchanged to the form as its default vehicle.
     */
    private int defaultSelectedId;

    /**
     * @brief constuctor of the class
     * @param activity activity
     * @param reports report
     * @param id default selected vehicle id
     */
    public CircleCheckAdapter(MainActivity activity, ArrayList<CircleCheckReport> reports, int id) {
        super(activity, RESSOURCE, reports);
        this.activity = activity;
        this.reports = reports;
        this.defaultSelectedId = id;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowview = convertView;
        // A new row is inflated and its holder bound once; a recycled row reuses the holder stored
        // in its tag, so views are looked up only on inflation.
        if (rowview == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = inflater.inflate(RESSOURCE, parent, false);
            holder = new ViewHolder();
            setLayoutAttribute(holder, rowview, position);
            rowview.setTag(holder);
        } else {
            holder = (ViewHolder) rowview.getTag();
        }

        if (reports != null) {
            // The holder is refilled on every call, because a recycled row still shows the values
            // of the report it held before.
            setHolderValues(reports.get(position), holder, position);


        }

        rowview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rowview;
    }

    /**
     * @brief Set the holder with tabs informations
     * @param report report
     * @param holder holder
     * @param position position
     */
    private void setHolderValues(final CircleCheckReport report, final ViewHolder holder, int position){
        if(report != null) {
            // Inspection time in epoch milliseconds, as Calendar.setTimeInMillis expects.
            holder.date = report.getInspectionDate();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(holder.date);
            // Calendar.MONTH is zero-based, which matches the 0 to 11 indexes getMonthFromDate
            // maps; the day of month is not zero-padded.
            String formatedDate = cal.get(Calendar.DAY_OF_MONTH) + " " + getMonthFromDate(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);
            String formatedHours = new SimpleDateFormat("HH:mm:ss").format(cal.getTime());
            holder.date_tev.setText(formatedDate);
            holder.hours_tev.setText(formatedHours);
            // Only the first signature's names are shown; with no signatures the text is cleared
            // so a recycled row does not keep a previous name.
            if(report.getSiganture() != null && report.getSiganture().size() > 0) {
                String chainedName = report.getSiganture().get(0).getFirstName() + " " + report.getSiganture().get(0).getLastName();
                holder.name_tev.setText(chainedName);
            }
            else
                holder.name_tev.setText("");
            checkDeadline(holder, holder.date, position);
            // The listener is replaced on each bind, so it always captures the report and holder
            // of the row as currently shown.
            holder.rds_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before the request so setCircleCheckList has one to
                    // dismiss, and selectedReport is stored before asking the listener so it is
                    // set even if the answer arrives during that call.
                    showDialog();
                    selectedReport = report;
                    selectedReport.setExpired(holder.expired);
                    listener.getCheckListForEdit(report.getListId());
                }
            });
        }
    }

    /**
     * @brief Make the link adapter layout between holder and view
     * @param holder holder
     * @param rowview view
     * @param position position
     * */
    private void setLayoutAttribute(ViewHolder holder, View rowview, int position){
        holder.rds_layout = (LinearLayout) rowview.findViewById(R.id.security_round_lyt);
        holder.checkImgView = (ImageView) rowview.findViewById(R.id.check_icon);
        holder.XImgView = (ImageView) rowview.findViewById(R.id.x_icon);
        holder.deadline_view = (TextView) rowview.findViewById(R.id.time_value_tev);
        holder.expires_time_tev = (TextView) rowview.findViewById(R.id.expires_time_tev);
        holder.date_tev = (TextView) rowview.findViewById(R.id.date_tev);
        holder.hours_tev = (TextView) rowview.findViewById(R.id.hours_tev);
        holder.name_tev = (TextView) rowview.findViewById(R.id.name_tev);
    }

    /**
     * @brief Show the approved or non approved label from the signatures
     * @param holder holder
     * @param signature signature
     * */
    private void checkSignature(ViewHolder holder, ArrayList<CircleCheckSignature> signature){
        if(signature != null && signature.size() != 1){
            holder.validate_textView.setText(R.string.approved);
            holder.validate_textView.setTextColor(getContext().getResources().getColor(R.color.tab_blue));
        }
        else {
            holder.validate_textView.setText(R.string.non_approved);
            holder.validate_textView.setTextColor(getContext().getResources().getColor(R.color.orange_button));
        }
    }

    /**
     * @brief Check if this CC are expired or not
     * @param holder holder
     * @param date date
     * @param position position
     * */
    private void checkDeadline(ViewHolder holder, long date, int position){
        // Hours left are stored on the holder; zero means the 24-hour window has run out.
        holder.deadLine = calculateDeadlineOfReport(date);
        // A row is shown as expired when no whole hour is left or when it is at any position after
        // the first, whatever its time left.
        if(holder.deadLine == 0 || (position  > 0)){
            holder.expires_time_tev.setVisibility(View.VISIBLE);
            holder.expires_time_tev.setTextColor(getContext().getResources().getColor(R.color.red));
            holder.expires_time_tev.setText(activity.getResources().getString(R.string.expired));
            holder.deadline_view.setVisibility(View.GONE);
            holder.XImgView.setVisibility(View.VISIBLE);
            holder.checkImgView.setVisibility(View.GONE);
            holder.expired = true;
        }
        else {
            holder.checkImgView.setVisibility(View.VISIBLE);
            holder.XImgView.setVisibility(View.GONE);
            // Not expired: shows the hours left with an "h" suffix, for example 5 becomes "5h".
            holder.expires_time_tev.setText(activity.getResources().getString(R.string.expires_in));
            holder.expires_time_tev.setTextColor(activity.getResources().getColor(R.color.grey0));
            holder.deadline_view.setVisibility(View.VISIBLE);
            holder.deadline_view.setText(String.valueOf(holder.deadLine) + "h");
            holder.expired = false;

        }
    }

    /**
     * @brief get value of a id month
     * @param month month
     * @return month in string
     * */
    private String getMonthFromDate(int month){
        // Index 0 to 11 maps to a localized month name; any other value yields an empty string.
        switch(month){
            case 0 :
                return activity.getResources().getString(R.string.january);
            case 1 :
                return activity.getResources().getString(R.string.february);
            case 2 :
                return activity.getResources().getString(R.string.march);
            case 3 :
                return activity.getResources().getString(R.string.april);
            case 4 :
                return activity.getResources().getString(R.string.may);
            case 5 :
                return activity.getResources().getString(R.string.june);
            case 6 :
                return activity.getResources().getString(R.string.july);
            case 7 :
                return activity.getResources().getString(R.string.august);
            case 8 :
                return activity.getResources().getString(R.string.september);
            case 9 :
                return activity.getResources().getString(R.string.october);
            case 10 :
                return activity.getResources().getString(R.string.november);
            case 11 :
                return activity.getResources().getString(R.string.december);
        }
        return "";
    }

    /**
     * @brief Calculate deadline
     * @param inspectionDate long to hours
     * @return hours
     * */
    private int calculateDeadlineOfReport(long inspectionDate){
        // Deadline is inspection time plus 24 hours.
        Calendar deadlineTime = Calendar.getInstance();
        deadlineTime.setTimeInMillis(inspectionDate);
        deadlineTime.add(Calendar.HOUR_OF_DAY, 24); //Add a day to the report time

        Calendar now = Calendar.getInstance();
        now.getTimeInMillis();

        long diff = deadlineTime.getTimeInMillis() - now.getTimeInMillis();

        // Integer division truncates toward zero: with 13.5 hours left, diff is 48,600,000 ms and
        // the result is 13; with 0.5 hours left it is 0, so checkDeadline already treats the row
        // as expired.
        int hours = (int)(diff / 1000 / 3600);
        // Past the deadline the difference is negative, for example -1 hour one hour late, and is
        // clamped to 0.
        if(hours < 0)
            return 0;
        return hours;
    }

    public void setListener(CircleCheckController.CircleCheckListener listener) {
        this.listener = listener;
    }

    public void setCurrentContact(Contact currentContact) {
        this.currentContact = currentContact;
    }

    public void setGpsODO(ArrayList<GPSOdo> gpsODO) {
        this.gpsODO = gpsODO;
    }

    /**
     * @brief Viewholder of the class
    */
    private class ViewHolder {
        public LinearLayout rds_layout;
        public ImageView checkImgView;
        public ImageView XImgView;
        private TextView deadline_view;
        public TextView expires_time_tev;
        public TextView date_tev;
        public TextView hours_tev;
        public TextView name_tev;
        public TextView validate_textView;
        private long date;
        private Contact currentContact;
        private String inspectedBy;
        private int deadLine;
        public boolean expired;
    }

    /**
     * @brief Display dialog when loading circle check list
     * */
    private void showDialog() {

        spinningDialog = new SpinningDialog(activity, "Chargement de la liste", "Merci de patienter");
        spinningDialog.show();
    }

    /**
     * @brief Dismiss the loading dialog
     * */
    private void dismissDialog(){
        if(spinningDialog != null) spinningDialog.dismiss();
    }

    /**
     * @brief Set the completed list and open the form of the selected report.
     * @param circleCheckList Check list object
     * */
    public void setCircleCheckList(CircleCheckList circleCheckList) {
        // Runs only after a row has been tapped; otherwise the received list is dropped.
        if(selectedReport != null) {
            CircleCheckForm circleCheckForm = new CircleCheckForm();
            circleCheckForm.setListGps(gpsODO);
            circleCheckForm.setVehiculeList(vehiculeList);
            circleCheckForm.setCurrentContact(currentContact);
            // Linear scan by vehicle id; if several vehicles match, the last one is kept, and with
            // no match no vehicle is selected.
            for (int i = 0; i < vehiculeList.size(); i++) {
                if (selectedReport.getVehiculeId() == vehiculeList.get(i).getIdVehicle()) {
                    circleCheckForm.setSelectedVehicle(vehiculeList.get(i));
                }
            }
            circleCheckForm.setCircleCheck(circleCheckList);
            circleCheckForm.setExpired(selectedReport.getExpired());
            circleCheckForm.setListener(listener);
            circleCheckForm.setReport(selectedReport);
            circleCheckForm.setDefaultVehicle(defaultSelectedId);
            // The loading dialog is closed before the form replaces the current fragment.
            dismissDialog();
            activity.replaceFragment(circleCheckForm, "circle_check_fragment");
        }
    }

    /**
     * Required by setCircleCheckList, which iterates it directly.
     */
    private ArrayList<Vehicle> vehiculeList;

    public void setVehiculeList(ArrayList<Vehicle> vehiculeList) {
        this.vehiculeList = vehiculeList;
    }
}
