/*
 * Drives the expense search bar, where the user picks a start date, an end date and a vehicle and
 * can open an options menu; the search state itself lives in an ExpenseController that the
 * fragment creates and feeds. onCreateView binds the controller to the host activity, passes it
 * the arguments through getBundle, fills the vehicle spinner from the controller's list and sets a
 * default date range. Touches on the date views open StartDatePicker, which writes the chosen date
 * back through the controller. The fromIsChanging and toIsChanging flags tell it which end of the
 * range to edit. A loading spinner and status text are shown when a search starts, and setExpenses
 * hides them when the results arrive.
 */
package ca.miralin.fragments.expense;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.Expenses.ExpenseController;
import ca.miralin.dialogs.MenuChangeDialog;
import ca.miralin.fragments.expense.detail.DetailFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment showing the expense search bar (dates, vehicle, menu).
 * EXTRA read from the arguments:
 *
 * ->ARRAYLIST_CONTACTS: the contacts handed to the controller
 * ->ARRAYLIST_VEHICLES: In order to show the vehicles related to the company in the Vehicle Spinner
 * ->PERMISSION_ADD: necessary to allow or not the creation of new expenses
 * ->PERMISSION_SAVE: necessary to allow or not the modification of previously created expenses
 * ->PERMISSION_DELETE: necessary to allow or not the deletion of expenses
 * ->PERMISSION_APPROBATION: necessary to allow or not the approbation of expenses
 * ->PERMISSION_REPORT: necessary to allow or not the report of expenses
 * ->IFTA: whether IFTA is used or not
 *
 * LISTENER needed:
 * ->LISTENER to provide the expenses for the selected dates and vehicle
 */
public class ExpenseFragment extends Fragment implements View.OnTouchListener
{
	/**
	 * Used as the prefix of every log tag in getBundle.
	 */
	public static final String TAG = ExpenseFragment.class.getSimpleName();

	/**
	 * Argument keys read by getBundle; a missing key is logged and leaves that value null or
	 * false.
	 */
	public static final String EXTRA_ARRAYLIST_CONTACTS = "extra arraylist contacts";
	public static final String EXTRA_ARRAYLIST_VEHICLES = "extra arraylist vehicles";
	public static final String EXTRA_PERMISSION_ADD = "extra permission add";
	public static final String EXTRA_PERMISSION_SAVE = "extra permission save";
	public static final String EXTRA_PERMISSION_DELETE = "extra permission delete";
	public static final String EXTRA_PERMISSION_APPROBATION = "extra permission approbation";
	public static final String EXTRA_PERMISSION_REPORT = "extra permission report";
	public static final String EXTRA_IFTA = "extra ifta";

	/**
	 * Concatenated directly with the missing key in log messages, with no separator.
	 */
	public static final String ERROR_EXTRA_NOT_FOUND = "extra not found";

	//Views fro the Search Menu
	private TextView dateFrom;
	private TextView dateTo;
	private ImageView menuImv;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private LinearLayout menuLayout;
	/**
	 * onTouch sets at most one of the two flags, and clears the other, before showing the picker;
	 * the picker reads them to choose which date it edits.
	 */
	private boolean fromIsChanging;
	private boolean toIsChanging;
	private TextView carTev;
	private ImageView carImv;

	private ArrayAdapter<String> adapterVehicle;
	/**
	 * Loaded once in onCreateView and restarted by showLoadingSpinner each time a search begins.
	 */
	private Animation animLoadingSpinner;
	private MainActivity activity;

	private DetailFragment detailFragment;
	private ExpenseController controller;
	private View rootView;
	private ExpenseController.Listener listener;

	private ImageView imvLoadingSpinner;
	public TextView loadingView;
	private TextView viewStatus;
	private Spinner sprVehicle;

	private ExpenseController ctrlExpenseListener = null;

	/**
	 * The controller is created with the fragment, so setListener already has a controller to pass
	 * the listener to before onCreateView runs.
	 */
	public ExpenseFragment() {
		if (controller == null){
			controller = new ExpenseController();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.expense_fragment_searchbar, container, false);
		// The host must be a MainActivity, or this cast throws.
		activity = (MainActivity) getActivity();
		activity.setVisibleExpenseMenuItem(true);

		// Rebinds the controller to the current activity and fragment every time the view is
		// recreated.
		if (controller != null){
			controller.setActivity(activity,this);
		}else {
			controller = new ExpenseController();
			controller.setActivity(activity,this);
		}

		// The informational dialog is shown only when the controller reports a first run, and OK
		// simply closes it.
		if (controller.isFirstRun()){
			MenuChangeDialog inform = new MenuChangeDialog(activity);
			inform.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			inform.show();
		}

		startDateLayout= (LinearLayout)rootView.findViewById(R.id.llyt_search_date_start);
		endDateLayout = (LinearLayout)rootView.findViewById(R.id.llyt_search_date_end);
		menuLayout = (LinearLayout)rootView.findViewById(R.id.menu_exp_llyt);
		menuImv = (ImageView)rootView.findViewById(R.id.menu_exp_imv);
		carImv = (ImageView)rootView.findViewById(R.id.imv_search_vehicle);
		carTev = (TextView)rootView.findViewById(R.id.tetView_model);
		dateFrom= (TextView) rootView.findViewById(R.id.tev_search_date_from);
		dateTo= (TextView) rootView.findViewById(R.id.tev_search_date_to);
		imvLoadingSpinner = (ImageView) rootView.findViewById(R.id.id_imv_expenses_loading_spinner);
		animLoadingSpinner = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading_spinner);
		sprVehicle = (Spinner) rootView.findViewById(R.id.spr_vehicule);
		viewStatus = (TextView)rootView.findViewById(R.id.id_tev_expenses_list_info);

		// All these views share onTouch, which handles only the date and menu ids; for the vehicle
		// image and the spinner it returns false, so their normal click and spinner handling still
		// runs.
		startDateLayout.setOnTouchListener(this);
		endDateLayout.setOnTouchListener(this);
		menuLayout.setOnTouchListener(this);
		menuImv.setOnTouchListener(this);
		dateFrom.setOnTouchListener(this);
		dateTo.setOnTouchListener(this);
		carImv.setOnTouchListener(this);
		sprVehicle.setOnTouchListener(this);

		// Hands the argument lists and permissions to the controller before the spinner below
		// reads controller.getVehicles().
		getBundle();

		// Spinner labels come from getName() of each MiralinItem, in the controller's order, so a
		// spinner position is also an index into that list.
		String[] vehiclesString = new String[controller.getVehicles().size()];
		//loop to convert the ArrayList to a simple String Array
		for(int indexVehicle = 0; indexVehicle < controller.getVehicles().size(); indexVehicle ++){
			vehiclesString[indexVehicle] = controller.getVehicles().get(indexVehicle).getName();
		}

		adapterVehicle = new ArrayAdapter<String>(getActivity(), R.layout.spinner_expense_item, vehiclesString);
		sprVehicle.setAdapter(adapterVehicle);
		// With zero or one vehicle there is nothing to choose, so the spinner is disabled.
		if (vehiclesString.length < 2)
			sprVehicle.setEnabled(false);
		else
			sprVehicle.setEnabled(true);
		// The listener is attached after the adapter, so Android's usual report of the initial
		// selection also reaches vehiculesListener and shows the loading state.
		sprVehicle.setOnItemSelectedListener(vehiculesListener);


		//here we set the listeners on each element related to the vehicle spinner
		//so that a click on them opens the spinner
		carImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sprVehicle.performClick();
			}
		});

		carTev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sprVehicle.performClick();
			}
		});

		//back button sends the user to the home screen
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key release, so one press of Back opens the home screen once.
				// Returning true consumes the event, so the default back navigation does not run.
				if(event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)){
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					return true;
				}
				return false;
			}
		});

		//if the dateFrom and dateTo are both today then we default
		//to the last month until the current date
		//if not we just show the dates already set
		viewStatus.setVisibility(View.VISIBLE);
		viewStatus.setText(R.string.tev_expenses_list_view_info_loading);
		showLoadingSpinner();
		Calendar toDate = Calendar.getInstance();
		// Only DAY_OF_YEAR is compared, so both ends must fall on today's day of the year. The
		// year is not checked.
		if (controller.getFromDate().get(Calendar.DAY_OF_YEAR) == toDate.get(Calendar.DAY_OF_YEAR) && controller.getToDate().get(Calendar.DAY_OF_YEAR) == toDate.get(Calendar.DAY_OF_YEAR))
		{
			getLastMonth();
		}
		else
		{
			//set the view
			controller.setDateView(dateTo,controller.getToDate().get(Calendar.YEAR)
					,controller.getToDate().get(Calendar.MONTH) + 1,controller.getToDate().get(Calendar.DAY_OF_MONTH));
			controller.setDateView(dateFrom,controller.getFromDate().get(Calendar.YEAR)
					,controller.getFromDate().get(Calendar.MONTH) + 1,controller.getFromDate().get(Calendar.DAY_OF_MONTH));
		}

		return rootView;
	}

	private void updateMenuConfiguration(){
		activity.getMenu();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards every result to the controller without calling the superclass.
		controller.onResult(requestCode,resultCode,data);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity = (MainActivity) getActivity();
		// Clears the controller's list-fragment reference before a new search is started below.
		controller.setListFramentToNull();
		// Re-runs the search only when a listener, both dates and a search vehicle are all set.
		// The dates are passed as epoch milliseconds.
		if (controller != null && controller.getListener() != null && controller.getFromDate() != null && controller.getToDate() != null && controller.getSearchVehicle() != null){
			viewStatus.setVisibility(View.VISIBLE);
			viewStatus.setText(R.string.tev_expenses_list_view_info_loading);
			showLoadingSpinner();
			controller.getListener().getExpenses(controller.getFromDate().getTimeInMillis(), controller.getToDate().getTimeInMillis(), controller.getSearchVehicle());
		}
		if (activity != null){
			activity.tabLayout.setVisibility(View.VISIBLE);
		}
		controller.onResume();
	}

	@Override
	public void onDestroy() {
		// Lets the controller release its resources before the fragment itself is destroyed.
		controller.onDestroy();
		super.onDestroy();
	}

	/**
	 * Does nothing before the view has been inflated. A running animation is cleared first so that
	 * the spinner restarts from the beginning.
	 */
	public void showLoadingSpinner()
	{
		if (imvLoadingSpinner != null){
			imvLoadingSpinner.setVisibility(View.VISIBLE);
			if (imvLoadingSpinner.getAnimation() != null)
			{
				imvLoadingSpinner.clearAnimation();
			}
			imvLoadingSpinner.startAnimation(animLoadingSpinner);
		}
	}

	/**
	 * Also hides the status text, but only once the spinner view exists.
	 */
	public void hideLoadingSpinner()
	{
		if (imvLoadingSpinner != null)
		{
			viewStatus.setVisibility(View.GONE);
            imvLoadingSpinner.setVisibility(View.GONE);
			if (imvLoadingSpinner.getAnimation() != null)
			{
				imvLoadingSpinner.clearAnimation();
			}
		}
	}

	/**
	 * method to extract the contacts, vehicles and permissions from the arguments
	 */
	private void getBundle(){
		ArrayList<MiralinItem> contacts = null;
		ArrayList<MiralinItem> vehicles = null;
		boolean permAdd 			= false;
		boolean permSave 			= false;
		boolean permDelet 			= false;
		boolean permAprobation 		= false;
		boolean permReport			= false;
		boolean ifta			= false;

		Bundle bundle = getArguments();
		//contact arraylist
		if (bundle != null && bundle.containsKey(EXTRA_ARRAYLIST_CONTACTS)){
			contacts = bundle.getParcelableArrayList(EXTRA_ARRAYLIST_CONTACTS);
			Log.i(TAG + ".getBundle()","contacts contain " + contacts.size());
		}else {
			Log.e(TAG + ".getBundle()", ERROR_EXTRA_NOT_FOUND + EXTRA_ARRAYLIST_CONTACTS );
		}
		//vehicle arraylist
		if (bundle != null && bundle.containsKey(EXTRA_ARRAYLIST_VEHICLES)){
			vehicles = bundle.getParcelableArrayList(EXTRA_ARRAYLIST_VEHICLES);
			Log.i(TAG + ".getBundle()","vehicles contain " + vehicles.size());
		}else {
			Log.e(TAG + ".getBundle()", ERROR_EXTRA_NOT_FOUND + EXTRA_ARRAYLIST_VEHICLES );
		}

		//permissions add
		if (bundle != null && bundle.containsKey(EXTRA_PERMISSION_ADD)){
			permAdd = bundle.getBoolean(EXTRA_PERMISSION_ADD);
			Log.i(TAG + ".getBundle()",EXTRA_PERMISSION_ADD + permAdd);
		}else {
			Log.e(TAG + ".getBundle()",ERROR_EXTRA_NOT_FOUND + EXTRA_PERMISSION_ADD);
		}
		//permissions save
		if (bundle != null && bundle.containsKey(EXTRA_PERMISSION_SAVE)){
			permSave = bundle.getBoolean(EXTRA_PERMISSION_SAVE);
			Log.i(TAG + ".getBundle()",EXTRA_PERMISSION_SAVE + permSave);
		}else {
			Log.e(TAG + ".getBundle()",ERROR_EXTRA_NOT_FOUND + EXTRA_PERMISSION_SAVE);
		}
		//permissions delete
		if (bundle != null && bundle.containsKey(EXTRA_PERMISSION_DELETE)){
			permDelet = bundle.getBoolean(EXTRA_PERMISSION_DELETE);
			Log.i(TAG + ".getBundle()",EXTRA_PERMISSION_DELETE + permDelet);
		}else {
			Log.e(TAG + ".getBundle()",ERROR_EXTRA_NOT_FOUND + EXTRA_PERMISSION_DELETE);
		}
		//permissions aprobation
		if (bundle != null && bundle.containsKey(EXTRA_PERMISSION_APPROBATION)){
			permAprobation = bundle.getBoolean(EXTRA_PERMISSION_APPROBATION);
			Log.i(TAG + ".getBundle()",EXTRA_PERMISSION_APPROBATION + permAprobation);
		}else {
			Log.e(TAG + ".getBundle()",ERROR_EXTRA_NOT_FOUND + EXTRA_PERMISSION_APPROBATION);
		}
		//permissions report
		if (bundle != null && bundle.containsKey(EXTRA_PERMISSION_REPORT)){
			permReport = bundle.getBoolean(EXTRA_PERMISSION_REPORT);
		}else {
			Log.e(TAG + ".getBundle()",ERROR_EXTRA_NOT_FOUND + EXTRA_PERMISSION_REPORT);
		}
		//ifta
		if (bundle != null && bundle.containsKey(EXTRA_IFTA)){
			ifta = bundle.getBoolean(EXTRA_IFTA);
			Log.i(TAG + ".getBundle()",EXTRA_IFTA + ifta);
		}else {
			Log.e(TAG + ".getBundle()",ERROR_EXTRA_NOT_FOUND + EXTRA_IFTA);
		}
		if (controller != null){
			controller.setBundle(contacts,vehicles,permAdd,permSave,permDelet,permAprobation,permReport,ifta);
		}
	}

	/**
	 * to sent the expenses retrieved from the WS
	 * @param expenses
	 */
	public void setExpenses(ArrayList<ExpenseFields> expenses){
		controller.setExpenses(expenses);
		hideLoadingSpinner();
	}

	/**
	 * listener to get the expenses from the WS and let the WS module know that
	 * expense has been selected and updated.. etc
	 * @param listener
     */
	public void setListener(ExpenseController.Listener listener){
		if (controller != null){
			controller.setListener(listener);
		}
	}

	/**
	 * Sets the range to run from one month ago to now. setDateTo and setDateFrom take 0-based
	 * months, and setDateView takes 1-based months. Calendar clamps the day when a month is
	 * subtracted. For example, if today is 2024-03-31, the end date shows 2024-03-31 and the start
	 * date becomes 2024-02-29.
	 */
	private void getLastMonth(){
		Calendar fromDate = Calendar.getInstance();
		controller.setDateTo(fromDate.get(Calendar.YEAR),fromDate.get(Calendar.MONTH),fromDate.get(Calendar.DAY_OF_MONTH));
		controller.setDateView(dateTo,fromDate.get(Calendar.YEAR),fromDate.get(Calendar.MONTH) + 1,fromDate.get(Calendar.DAY_OF_MONTH));
		fromDate.add(Calendar.MONTH, -1);
		controller.setDateFrom(fromDate.get(Calendar.YEAR),fromDate.get(Calendar.MONTH),fromDate.get(Calendar.DAY_OF_MONTH));
		controller.setDateView(dateFrom,fromDate.get(Calendar.YEAR),fromDate.get(Calendar.MONTH) + 1,fromDate.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * start date picker
	 */
	@SuppressLint("ValidFragment")
	public static class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		/**
		 * Null when the framework recreates the picker through the no-argument constructor.
		 */
		ExpenseFragment fragment = null;

		/** The fragment manager's, when it restores a picker that was open. */
		public StartDatePicker() {}

		public StartDatePicker(ExpenseFragment pickerFragment) {
			fragment = pickerFragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A restored picker has no fragment to set: it closes, and a tap opens it anew.
			if (fragment == null) {
				setShowsDialog(false);
				// showsDialog is turned off first so that no dialog is built for the missing
				// fragment.
				dismiss();
			}
		}

		/**
		 * onTouch sets one flag before every show, and that flag decides the initial date and the
		 * upper limit of the picker.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			DatePickerDialog picker = null;
			int year;
			int month;
			int day;

			// Use the date currently being edited as the default date in the picker
			if (fragment.fromIsChanging)
			{
				year = fragment.controller.getFromDate().get(Calendar.YEAR);
				month = fragment.controller.getFromDate().get(Calendar.MONTH);
				day = fragment.controller.getFromDate().get(Calendar.DAY_OF_MONTH);
				picker = new DatePickerDialog(getContext(), this, year, month, day);
				// Caps the start date at the current end date, so the start of the range cannot be
				// after its end.
				picker.getDatePicker().setMaxDate(fragment.controller.getToDate().getTimeInMillis());
			}
			else if (fragment.toIsChanging)
			{
				year = fragment.controller.getToDate().get(Calendar.YEAR);
				month = fragment.controller.getToDate().get(Calendar.MONTH);
				day = fragment.controller.getToDate().get(Calendar.DAY_OF_MONTH);
				picker = new DatePickerDialog(getContext(), this, year, month, day);
				// Caps the end date at the present moment.
				picker.getDatePicker().setMaxDate(new Date().getTime());
			}
			return picker;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			Calendar final_selected_date = Calendar.getInstance();
			final_selected_date.set(year, month, day);
			// A tap on one end clears the other's flag, and each flag is cleared here once a date is
			// chosen.
			if (fragment.fromIsChanging)
			{
				// The view gets the 1-based month and the controller the 0-based month, as in
				// getLastMonth.
				fragment.controller.setDateView(fragment.dateFrom, year, month + 1, day);
				fragment.controller.setDateFrom(year, month, day);
				fragment.fromIsChanging = false;
			}
			else if (fragment.toIsChanging)
			{
				fragment.controller.setDateView(fragment.dateTo, year, month + 1, day);
				fragment.controller.setDateTo(year, month, day);
				fragment.toIsChanging = false;
			}
		}

	}

	/**
	 * The spinner position is used as an index into the controller's vehicle list, which matches
	 * the order in which onCreateView built the labels.
	 */
	private AdapterView.OnItemSelectedListener vehiculesListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
		{
			controller.setVehicleChange(true,position);
			viewStatus.setVisibility(View.VISIBLE);
			viewStatus.setText(R.string.tev_expenses_list_view_info_loading);
			showLoadingSpinner();
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};


	/**
	 * Acts on ACTION_DOWN only. Returning true there gives this view the rest of the gesture, so
	 * the picker or menu opens as soon as the view is touched. Both date ends use the same picker
	 * tag.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (view.getId() == R.id.llyt_search_date_start || view.getId() == R.id.tev_search_date_from ){
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				fromIsChanging = true;
				toIsChanging = false;
				DialogFragment startDatePicker = new StartDatePicker(this);
				startDatePicker.show(getFragmentManager(), "start_date_picker");
				return true;
			}
		}else if (view.getId() == R.id.llyt_search_date_end || view.getId() == R.id.tev_search_date_to ){
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				toIsChanging = true;
				fromIsChanging = false;
				DialogFragment startDatePicker = new StartDatePicker(this);
				startDatePicker.show(getFragmentManager(), "start_date_picker");
				return true;
			}
		}else if (view.getId() == R.id.menu_exp_llyt || view.getId() == R.id.menu_exp_imv ){
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Builds the option menu for the touched view.
				controller.createOptionMenu(view);
				return true;
			}
		}
		return false;
	}

	/**
	 * Callbacks for the selection of an expense, with its list position, and for a change to an
	 * expense.
	 */
	public interface ExpensesFragmentListener
	{
		void expenseSelected(ExpenseFields expense,int position);

		void expenseChange(ExpenseFields expense);
	}

	/**
	 * Returns the controller's handler, so menu clicks are processed by the controller.
	 */
	public MenuItem.OnMenuItemClickListener menuItemClickListener(){
		return controller.getMenuItemClickListener();
	}

}
