/*
 * Shows trips one day at a time: a ViewPager whose pages are TripsFragment instances, one per day
 * and ending at today, with a vehicle spinner and a date picker above it. getBundle reads the
 * user, the contact and the vehicle lists from the arguments, and onCreateView builds the views
 * once and reuses them afterwards. Trip requests go out through the TripsControllerListener given
 * to setListener, with the shown page's date and the id of the selected vehicle. Replies come back
 * through setArrayTrip, which fills the current page only when its day matches. Swipes, spinner
 * choices and picked dates update the shared yearDate/monthDate/dayDate fields and
 * currentFragment, then ask again.
 */
package ca.miralin.controller;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.DayTripsList;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.fragments.trips.TripsFragment;
import ca.miralin.policy_granter.User;
import ca.miralin.tools.Console;
import ca.miralin.tools.TripTypeButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ALL")
public class TripsControllerFragment extends Fragment implements View.OnTouchListener  {

    /**
     * Prefix for every log tag here; method names are appended to it.
     */
    private final static String TAG = TripsControllerFragment.class.getSimpleName();

    /// Keys that may be used to store the bundle
    public static final String EXTRA_USER = "extra user";
    /**
     * Argument keys read by getBundle; the favourite vehicles use the literal key "extra vehicles"
     * instead of a constant.
     */
    public static final String EXTRA_ARRAYLIST_CONTACTS = "extra arraylist contacts";
    public static final String EXTRA_ARRAY_LIST_VEHICLES = "extra array list vehicles";
    public static final String EXTRA_CONTACT = "extra contact";
    private static final String EXTRA_CURRENT_PAGER_POSITION = "extra current pager position";
    public static final String EXTRA_ARRAY_ID_VEHICLE = "extra array id vehicle";
    public static final String EXTRA_ARRAY_DAY_TRIPS = "extra array day trips";
    /**
     * Day counts used by calculatePositionOfDate; a calendar year whose DAY_OF_YEAR maximum equals
     * LEAP_YEAR adds one extra day to the distance.
     */
    private static final int NON_LEAP_YEAR = 365, LEAP_YEAR = 366;

    /**
     * Number of pager pages and the size of the fragments array; the last page is today, so 5000
     * pages reach about 13.7 years back (5000 / 365).
     */
    private static int FRAGMENT_NUMBER = 5000;
    /**
     * Static, so it is shared by all instances and holds the time at class load; the field
     * initialisers below read it, and onCreateView and onPageSelected overwrite them.
     */
    public static Calendar c = Calendar.getInstance();
    /**
     * Day, month (0-based as in Calendar) and year of the shown page; the date picker opens on
     * them, and getDateAtPosition falls back to them.
     */
    public int yearDate = c.get(Calendar.YEAR), monthDate = c.get(Calendar.MONTH), dayDate = c.get(Calendar.DAY_OF_MONTH);
    private Contact contact;
    /// listener for changes of the favourites
    EditFavoriteController.favoriteListener favListener;

    //==============================================================================================
    //                                  Data types
    //==============================================================================================
    private Handler swipeHandler = new Handler();
    private User user = null;
    TripTypeButton[] tripTypes = null;
    private DialogFragment dialogFragment;
    private ArrayList<Vehicle> vehicles = null, vehiclesFavorite = null;
    private ArrayList<Contact> contacts = null;
    private DayTripsList[] arrayTrip = null;
    /**
     * Index into both vehicles and the spinner; it picks the vehicle id sent with each trip
     * request.
     */
    private int currentVehiculePosition = 0;
    DayTripsList currentDayTrip = null;
    /**
     * Pattern with a leading and trailing space, used to build dateIndicator for the day labels.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(" d MMM yyyy ", Locale.getDefault());
    private boolean isAfterFeb = false;
    private SwipeRefreshLayout swipeContainer;
    private Bundle args = null;

    private Fragment currentPage = null;

    /**
     * Page whose trips are filled by setArrayTrip and whose date getCurrrentDate returns; getItem
     * sets it for the last page and onPageSelected for each selected page.
     */
    private TripsFragment currentFragment;

    private Calendar currentDateShowed;

    private ErrorDialog carSpinner_errorDia;
    /**
     * Day-month-year format used only in log messages.
     */
    private SimpleDateFormat formatTime = new SimpleDateFormat("dd-MM-yyyy");

    /// array adapter for the Vehicules
    private ArrayAdapter<String> adapterVehicle;

    /// array of fragments
    private TripsFragment[] fragments = new TripsFragment[FRAGMENT_NUMBER];

    //==============================================================================================
    //                                  Widgets
    //==============================================================================================

    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private View rootView;
    /**
     * Static text shown in both day labels; onCreateView sets it for today and onPageSelected for
     * each selected page.
     */
    public static String dateIndicator;
    private TextView dayIndicator, showDate_tev, show_model;
    private ImageButton calandar_image;
    private ViewPager tripsPager;
    private Spinner sprVehicle;
    private ImageView car_image;
    //==============================================================================================
    //                                      LIFE CYCLE
    //==============================================================================================

    /**
     * Default public no args constructor
     */
    public TripsControllerFragment() {}

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the shown day again each time the fragment comes back, as long as a page with a
        // date is current.
        if(currentFragment != null && getCurrrentDate() != null) {
            Calendar shownDate = getCurrrentDate();
            // Falls back to vehicle id 0 when the stored position is past the end of the list or
            // holds null, so the request is still sent.
            int idVehicl = vehicles.size() <= currentVehiculePosition || vehicles.get(currentVehiculePosition) == null ? 0 : vehicles.get(currentVehiculePosition).getIdVehicle();
            listener.getTripsListForDate(shownDate, idVehicl);
        }
    }

    /**
     * Sets the favorite listener
     * @param favListener the listener
     */
    public void setFavListener(EditFavoriteController.favoriteListener favListener) {
        this.favListener = favListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {

        // The view tree and its listeners are built only on the first call; later calls return the
        // same rootView, so the pager, the spinner and the selected vehicle survive.
        if(rootView == null) {

            rootView = inflater.inflate(R.layout.trip_navigator, viewGroup, false);
            getBundle();

            // The adapter lives inside this fragment, so its pages can read user, contact, the
            // vehicle lists and the date fields directly.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mViewPager = rootView.findViewById(R.id.containers);
            // The adapter also listens for page changes, so onPageSelected keeps currentFragment
            // and the labels in step with swipes.
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // Copies the controller listener held at this moment into the adapter, which hands it
            // to every page fragment it creates.
            mSectionsPagerAdapter.setListener(listener);
            mViewPager.setOnPageChangeListener(mSectionsPagerAdapter);

            //initialisation of calenda
            dayIndicator = rootView.findViewById(R.id.id_day_indicator);
            showDate_tev = rootView.findViewById(R.id.show_date);
            show_model = rootView.findViewById(R.id.show_model);

            calandar_image = rootView.findViewById(R.id.nav_imb_calendar);

            // Same id as mViewPager, so goToDate and setAdapter drive the pager set up above.
            tripsPager = rootView.findViewById(R.id.containers);

            car_image = rootView.findViewById(R.id.nav_imv_vehicule);
            car_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sprVehicle.performClick();
                }
            });

            sprVehicle = rootView.findViewById(R.id.nav_spr_vehicule);
            // Sets the adapter again and jumps to the last page, so the pager starts on today.
            setAdapter();

            // One label per vehicle, in the order of the vehicles list, so a spinner position is
            // also an index into vehicles.
            String[] descriptionArray = new String[vehicles.size()];
            for (int i = 0; i < vehicles.size(); i++) {
                descriptionArray[i] = vehicles.get(i).getDescription();
            }
            //creating ArrayAdapter using the string array and default spinner layout
            adapterVehicle = new ArrayAdapter<>(getActivity(), R.layout.spinner_searchbar, descriptionArray);

            sprVehicle.setAdapter(adapterVehicle);

            // With zero or one vehicle there is nothing to choose, so the spinner is disabled.
            if (descriptionArray.length < 2) sprVehicle.setEnabled(false);
            else sprVehicle.setEnabled(true);

            // The spinner normally reports its first selection by itself once laid out, which runs
            // vehiculesListener for position 0.
            sprVehicle.setOnItemSelectedListener(vehiculesListener);

            show_model.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sprVehicle.performClick();
                }
            });

            // A local Calendar that hides the static field c; it resets the shared date fields to
            // the current day.
            final Calendar c = Calendar.getInstance();

            // set up days month and year
            dayDate = c.get(Calendar.DAY_OF_MONTH);
            monthDate = c.get(Calendar.MONTH);
            yearDate = c.get(Calendar.YEAR);

            final long dateHeureMillisecondes = c.getTimeInMillis();

            if (dateHeureMillisecondes >= 0) {
                // Création d'un objet Date à partir du nombre de millisecondes
                final Date date = new Date(dateHeureMillisecondes);
                dateIndicator = dateFormat.format(date);
            }

            // currentVehiculePosition is 0 here unless an earlier selection changed it; the guard
            // avoids indexing an empty array.
            if(descriptionArray.length > 0)
                show_model.setText(descriptionArray[currentVehiculePosition].toString());

            // All three date views share onTouch, which opens the date picker.
            dayIndicator.setOnTouchListener(this);
            calandar_image.setOnTouchListener(this);
            showDate_tev.setOnTouchListener(this);
        }

        //get the focus so that the back button can be pressed while the view exists
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // consume the back key release so that the app does not quit when the back button is pressed
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is consumed; returning false for every other
                // key and for the press lets them pass on.
                if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Gets the bundle of the fragment and sets the data types
     */
    @SuppressWarnings("unchecked")
    private void getBundle() {

        // get the bundle and get the properties from it
        args = getArguments();
        if(args != null) {

            // Assumes EXTRA_USER is present: a missing user makes the log line below fail on
            // getUserName.
            user                          = (User)args.getParcelable(EXTRA_USER);
            contacts                      = args.getParcelableArrayList(TripsControllerFragment.EXTRA_ARRAYLIST_CONTACTS);
            vehicles                      = args.getParcelableArrayList(TripsControllerFragment.EXTRA_ARRAY_LIST_VEHICLES);
            // Favourite vehicles are handed to each page fragment, while vehicles feeds the
            // spinner and the request ids.
            vehiclesFavorite                      = args.getParcelableArrayList("extra vehicles");
            contact                       = (Contact)args.getParcelable(TripsControllerFragment.EXTRA_CONTACT);

            Log.i(TAG + ".getBundle()", user.getUserName());
            Log.i(TAG + ".getBundle()", "contact " + contact);

        } else {
            Log.d(TAG + ".getBundle()", "savedInstanceState == null");
        }

    }

    //==============================================================================================
    //                                  PUBLIC
    //==============================================================================================

    /**
     * Goes to the given date, if its position is inside the pager
     * @param date the date
     */
    public void goToDate(Calendar date) {
        // The position may fall outside the pager for dates older than its range or later than
        // today; such dates are ignored below.
        int position = calculatePositionOfDate(date);

        // setCurrentItem triggers onPageSelected when the page changes, and that callback does the
        // request and the label update.
        if(position >= 0 && position < mSectionsPagerAdapter.getCount()) {
            this.tripsPager.setCurrentItem(position);
        }
    }

    /// On destroy view of the fragment
    @Override
    public void onDestroyView() {super.onDestroyView();}

    /**
     * Gets the position of the given date
     * @param date the date to be shown
     * @return the position of this date on the pager
     */
    private int calculatePositionOfDate(Calendar date) {

        Log.d(TAG + "calculatePositionOfDate()", "formatTime.format(date.getTime()) " + formatTime.format(date.getTime()));

        // get today
        Calendar today = Calendar.getInstance();

        // Starts with the gap inside one year. Example, same year: today at day 70, date at day
        // 65, so daysBack = 5 and the result is 5000 - 1 - 5 = 4994.
        long daysBack =  today.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);

        // Hotfix for leap years
        int days = 0, daysInDateYear = 0;
        // integer dates
        int yearDate = date.get(Calendar.YEAR), thisYear = today.get(Calendar.YEAR);
        // Across years the raw gap is negative and is corrected by 365 per year, plus one for each
        // 366-day year from the date's own year up to the year before today.
        if(thisYear != yearDate)  {

            // get the difference in years
            int diffYear = thisYear - yearDate;

            // go through all the years
            for(int i = 1; i < diffYear; i++) {

                Calendar x = Calendar.getInstance();
                // Month index 1 is February; only the year matters for the DAY_OF_YEAR maximum
                // read below. The years checked run from thisYear - 1 down to yearDate + 1; the
                // date's own year is checked after the loop.
                x.set(thisYear - i, 1, 1);

                int daysInYear = x.getActualMaximum(Calendar.DAY_OF_YEAR);

                if(daysInYear == LEAP_YEAR) { daysBack++; Console.writeToLogs("calculatePositionOfDate()", "days in the year " + date.get(Calendar.DAY_OF_YEAR)); }

            }

            // The date's own year is counted in diffYear along with each year between, at 365 days
            // each; the leap days were added separately.
            days += NON_LEAP_YEAR * diffYear;

            // Check for leap years
            daysInDateYear = date.getActualMaximum(Calendar.DAY_OF_YEAR);

            //leap hotfix
            if(daysInDateYear == LEAP_YEAR) {
                // Example: date at day 366 of a 366-day year, today at day 10 of the next year.
                // daysBack = 10 - 366 = -356, plus 1 here gives -355, plus 365 below gives 10
                // days.
                daysBack++;
                Console.writeToLogs("calculatePositionOfDate()", "days in the year " + date.get(Calendar.DAY_OF_YEAR));
            }
        }

        // days is still 0 when both dates share a year, so this adds nothing in that case.
        daysBack += days;

        Console.writeToLogs("calculatePositionOfDate()", "days between: " + daysBack);

        // Pages count back from the last index, which is today; zero days back gives 4999.
        return (int) (mSectionsPagerAdapter.getCount() - 1  - daysBack);
    }

    /**
     * ask the listener for trips list of the date passed in parameter
     * @param date date of the list of trips
     */
    public void askForListWithDate(Calendar date) {

        // With no date there is nothing to ask for, so the call only logs.
        if(date == null) { Log.e(TAG + "RefreshTripsList", "date null"); return; }

        // Needs a listener and at least one vehicle, because the request carries a vehicle id.
        if(listener == null || vehicles.size() <= 0) { Log.e(TAG + "RefreshTripsList", "cannot refresh date " + formatTime.format(date.getTime()) + " listener null"); return; }

        // Uses the vehicle currently selected in the spinner.
        final int idVehicle = vehicles.get(currentVehiculePosition).getIdVehicle();

        listener.getTripsListForDate(date, idVehicle);
        Log.d(TAG + "RefreshTripsList", "refresh date " + formatTime.format(date.getTime()));
    }

    /**
     * Sets the adapter to the main pager
     */
    public void setAdapter() {
        // Calling this before onCreateView assigns tripsPager does nothing but log.
        if(tripsPager != null) {
            Log.d(TAG + ".setAdapter()", "setting the adapter to the pager");
            tripsPager.setAdapter(mSectionsPagerAdapter);

            // set to most receent date
            tripsPager.setCurrentItem((mSectionsPagerAdapter.getCount() - 1));
        } else {
            Log.e(TAG + ".setAdapter()", "tripsPager == null");
        }
    }

    /**
     * Set the array of trips
     * @param dayTrip the daytripslist of the date
     */
    @SuppressWarnings("unchecked")
    public void setArrayTrip(DayTripsList dayTrip) {
        Log.i(TAG + ".setArrayTrip(dayTrip)", "new dayTrip");

        // Default date from the shared fields, replaced below by the reply's own date when it has
        // one.
        Calendar today = Calendar.getInstance();
        today.set(yearDate, monthDate, dayDate);

        int todayDayOfYear = -1;
        // A null reply or a reply without a date keeps -1, which never equals a real day index, so
        // the method returns at the check below.
        if(dayTrip != null && dayTrip.getDate() != null) {
            today = dayTrip.getDate();
            todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
            todayDayOfYear--;
        }
        int currentFragmentDayOfYear = -1;

        // Without a current page that has a date there is nothing to fill, so the reply is
        // dropped.
        if (currentFragment != null) {
            if (currentFragment.getDate() != null) {
                currentFragmentDayOfYear = currentFragment.getDate().get(Calendar.DAY_OF_YEAR);
                currentFragmentDayOfYear -= 1;
            } else { Log.i(TAG + ".setArrayTrip(dayTrip)", "currentFragment == null && currentFragment.getDate() == null"); return; }
        } else { Log.i(TAG + ".setArrayTrip(dayTrip)", "currentFragment == null && currentFragment.getDate() == null"); return; }

        // Only the day of the year is compared; both sides had 1 subtracted, so the result is the
        // same as comparing the raw values. A reply for a day the user swiped away from is dropped
        // here.
        if(todayDayOfYear != currentFragmentDayOfYear) {
            Log.i(TAG + ".setArrayTrip(dayTrip)", "todayDayOfYear[" + todayDayOfYear + "] != currentFragmentDayOfYear[" + currentFragmentDayOfYear + "]");
            return;
        }
        // Past the check, today is the reply's own date, so the reply keeps its date; the trips go
        // to the shown page and the reply is kept as currentDayTrip.
        dayTrip.setDate(today);
        currentFragment.setTripsList(dayTrip.getDayTripsList());
        currentDayTrip = dayTrip;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the three date views open the picker; touches on other views are not consumed.
        if(v.getId() == R.id.id_day_indicator || v.getId() == R.id.show_date || v.getId() == R.id.nav_imb_calendar) {
            // Opens on the press and consumes it, so the rest of the touch gesture is not
            // delivered to the view.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {

                // The picker gets a reference to this fragment so it can write the chosen date
                // back and call goToDate.
                dialogFragment = new StartDatePicker(TripsControllerFragment.this);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager(), "start_date_picker");
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a trip list fragment
     * @return a fragment containing the trips
     */
    private TripsFragment createListFragment() {

        if (getFragmentManager().getFragments() != null) { getFragmentManager().getFragments().clear(); }
        TripsFragment trip = new TripsFragment();

        trip.setUser(user);
        trip.setContact(contact);
        trip.setActivity(getActivity());

        Calendar today = Calendar.getInstance();
        today.set(yearDate, monthDate, dayDate);

        trip.setDayTrips(new DayTripsList(null, today));

        currentPage = trip;
        currentFragment = trip;
        trip.setDayDate(dayDate);
        return trip;
    }


    /**
     * Updates the dates
     */
    private void updateDates() {
        dayIndicator.setText(dateIndicator);
        showDate_tev.setText(dateIndicator);
    }

    /**
     * Gets the date of the current fragment
     * @return the date
     */
    public Calendar getCurrrentDate() {
        // Null when there is no current page yet or the page has no date; onResume and
        // vehiculesListener test for this before sending a request.
        if(currentFragment != null && currentFragment.getDate() != null)
            return currentFragment.getDate();
        else return null;
    }

    /**
     * Setups the loading views
     */
    public void setLoadingView() {
        // Needs a current page; it is called from vehiculesListener only after getCurrrentDate
        // returned a date.
        currentFragment.setLoadingView();
    }

    /**
     * Sets the listener of this controler
     * @param listener the listener
     */
    public void setListener(TripsControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every trip request; setListener should be called before onCreateView, because the
     * pager adapter copies the value held then.
     */
    private TripsControllerListener listener;

    /**
     * Date picker dialog that moves the pager to the chosen day through its parent fragment.
     */
    @SuppressLint("ValidFragment")
    public static class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Null when the fragment manager recreates the picker with the no-argument constructor;
         * onCreate handles that case.
         */
        TripsControllerFragment parent = null;

        /** The fragment manager's, when it restores a picker that was open. */
        public StartDatePicker() {}

        /**
         * Used by onTouch; the parent's date fields set the date the picker opens on.
         */
        public StartDatePicker (TripsControllerFragment parent) {
            this.parent = parent;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A restored picker has no parent to set: it closes, and a tap opens it anew.
            if (parent == null) {
                // Turning the dialog off before dismissing keeps onCreateDialog from running with
                // a null parent.
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the currently shown date as the default date in the picker

            DatePickerDialog picker = new DatePickerDialog(getContext(), this, parent.yearDate, parent.monthDate, parent.dayDate);

            // Tapping outside or pressing back on the dialog cancels it, which leads to onCancel.
            picker.setCancelable(true);

            // The latest selectable day is today, up to its last second, since the pager ends at
            // today.
            Calendar maxDate = Calendar.getInstance();

            //end of today in milis
            maxDate.set(Calendar.HOUR_OF_DAY, 23);
            maxDate.set(Calendar.MINUTE, 59);
            maxDate.set(Calendar.SECOND, 59);

            // Days after today stay disabled in the picker, so a chosen date is never past the
            // last page.
            picker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

            // Earliest selectable day; goToDate still drops any date that falls outside the
            // pager's range.
            Calendar minDate = Calendar.getInstance();

            //earliest selectable date in milis
            minDate.set(Calendar.YEAR, 2008);
            minDate.set(Calendar.MONTH, 1);
            minDate.set(Calendar.DAY_OF_MONTH, 1);
            minDate.set(Calendar.HOUR_OF_DAY, 0);
            minDate.set(Calendar.MINUTE, 0);
            minDate.set(Calendar.SECOND, 1);

            picker.getDatePicker().setMinDate(minDate.getTimeInMillis());

            return picker;
        }

        @Override
        public void setCancelable(boolean cancelable) {super.setCancelable(cancelable);}

        //override the function called when a dat has been selected
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The date starts from the current time, so only year, month and day come from the
            // picker; DAY_OF_YEAR is what the position math reads.
            Calendar date = Calendar.getInstance();

            date.set(year, month, day);

            // Stored before goToDate; if the page changes, onPageSelected overwrites them with the
            // page's own date.
            parent.dayDate = day;
            parent.monthDate = month;
            parent.yearDate = year;

            // Closed before moving the pager, so the pager change and its request happen with the
            // dialog gone.
            this.dismiss();

            // Picking the day already shown leaves the page unchanged, so onPageSelected does not
            // run and no new request is sent from here.
            parent.goToDate(date);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);

            // Drops the parent's reference to this picker once it is cancelled.
            if(parent.dialogFragment != null) parent.dialogFragment = null;
        }

        @Override
        public void dismiss() {super.dismiss();}
    }

    /**
     * Implemented by the host; getTripsListForDate should lead to a call of setArrayTrip with the
     * reply.
     */
    public interface TripsControllerListener {
        void searchDayFrom(Calendar date);
        void getTripsListForDate(Calendar date, int vehicleId);
    }

    /// listener for the selection in the vehicle spinner
    private AdapterView.OnItemSelectedListener vehiculesListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Saved first, so every request below and later swipes use the new vehicle.
            currentVehiculePosition = position;
            // The current page learns which vehicle is selected so it can show matching data.
            if(currentFragment != null) {
                currentFragment.setVehiclePosition(position);
            }
            else {
                // Without a current page the label is still updated, then an error dialog is
                // shown, and the spinner goes back to the first vehicle.
                show_model.setText(vehicles.get(currentVehiculePosition).getDescription().toString());

                // Only one error dialog at a time: a new one is made only when none exists or the
                // last one is closed.
                if ((carSpinner_errorDia == null || !(carSpinner_errorDia.isShowing()))) {
                    carSpinner_errorDia = new ErrorDialog(getContext(), getString(R.string.error), getString(R.string.error_occured));
                    carSpinner_errorDia.show();
                    // Selecting 0 runs this listener again if the position changes; with no
                    // current page the error dialog is already showing, so no second dialog opens.
                    sprVehicle.setSelection(0);
                }
            }

            // No current date means no page is ready yet, so no request is sent.
            if(getCurrrentDate() == null) return;

            Calendar shownDate = getCurrrentDate();

            // The page shows its loading state until setArrayTrip brings the trips for the new
            // vehicle.
            setLoadingView();

            // Same date, new vehicle id, so the shown day is fetched again for the chosen vehicle.
            final int idVehicl = vehicles.get(currentVehiculePosition).getIdVehicle();
            listener.getTripsListForDate(shownDate, idVehicl);
            show_model.setText(vehicles.get(currentVehiculePosition).getDescription().toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * listener from the sections pager adapter
     */
    private TripsControllerListener pagerListener = new TripsControllerListener() {


        private final String TAG_METHOD = ".pagerListener()";

        @Override
        public void searchDayFrom(Calendar date) {

            if(listener != null)
                listener.searchDayFrom(date);
            else
                Log.e(TAG + TAG_METHOD, "listener null");
        }

        @Override
        public void getTripsListForDate(Calendar date, int vehicleId) {

            if(listener != null) {
                currentDateShowed = date;
                listener.getTripsListForDate(date, vehicleId);
            }
            else
                Log.e(TAG + TAG_METHOD, "listener null");
        }

    };

    //==============================================================================================
    //                                  INNER CLASS
    //==============================================================================================

    /**
     * Pager adapter to swipe through the day fragments
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener  {

        /**
         * Listener handed to each page fragment; it is set from the controller's listener in
         * onCreateView.
         */
        private TripsControllerListener listener;
        /**
         * The refresh posted by the last page change; kept so a newer selection can cancel it.
         */
        private RefreshTripsList refreshTripList;

        /**
         * The adapter is built over the manager returned by getFragmentManager, so page fragments
         * are attached there.
         */
        public SectionsPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public Fragment getItem(int position) {

            Log.i(TAG + ".getItem()","getting fragments at position " + position);

            // Page date counts back from the current time: the last page is today.
            Calendar date = Calendar.getInstance();
            // Example: position 4999 gives -(5000 - 1 - 4999) = 0 days, today; position 4990 gives
            // 9 days back.
            date.add(Calendar.DAY_OF_YEAR, -(getCount() - 1 - position) );
            Log.d(TAG + ".getItem()", "day " + formatTime.format(date.getTime()));

            // For positions 0 to 4999 the index equals the position; the modulo keeps it inside
            // the array.
            int index = (position + FRAGMENT_NUMBER) % FRAGMENT_NUMBER;
            // FragmentPagerAdapter calls getItem only when the page's fragment is not already in
            // the fragment manager; any fragment it finds again is not stored here.
            fragments[index] = createTripslistFragment(date);

            //set the listener to the fragment
            fragments[index].setListener(listener);

            // The last page is the one shown at start, so it becomes the current page and its
            // trips are asked for at once.
            if (position == getCount() - 1) {
                askForListWithDate(date);
                currentFragment = fragments[index];
            }

            return fragments[index];
        }

        /**
         * Creates a fragment
         * @return the created fragment
         */
        @SuppressWarnings("unchecked")
        private TripsFragment createTripslistFragment(Calendar date) {

            // A null date gives a null fragment.
            if(date == null) { return null; }

            Log.d(TAG + ".createTripslistFragment()", "creating new fragment for date " + formatTime.format(date.getTime()));

            TripsFragment newFrag = new TripsFragment();

            //set the user on the trips controller and sending it to the fragment
            newFrag.setUser(user);
            newFrag.setContact(contact);
            // Each page gets the controller's favourite listener and favourite vehicles as they
            // stand when the page is built.
            newFrag.setFavListener(TripsControllerFragment.this.favListener);
            newFrag.setVehicles(TripsControllerFragment.this.vehiclesFavorite);
            newFrag.setController(TripsControllerFragment.this);

            // The page starts with an empty trip list for its date; getDate later returns this
            // date, and setArrayTrip compares against it.
            newFrag.setDayTrips(new DayTripsList(null, date));

            return newFrag;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG + ".destroyItem()", "destroying item at " + position);
            super.destroyItem(container, position, object);
        }

        /**
         * Set the array of trips
         * @param dayTrip the daytripslist of the date
         */
        @SuppressWarnings("unchecked")
        public void setArrayTrip(DayTripsList dayTrip) {
            Log.i(TAG + ".setArrayTrip(dayTrip)", "new dayTrip");

            // Same matching as the outer setArrayTrip, but without subtracting 1, without storing
            // currentDayTrip and without setting the reply's date.
            int todayDayOfYear = -1;
            if(dayTrip != null && dayTrip.getDate() != null) {
                todayDayOfYear = dayTrip.getDate().get(Calendar.DAY_OF_YEAR);
            }
            int currentFragmentDayOfYear = -1;

            if (currentFragment != null) {
                if (currentFragment.getDate() != null) {
                    currentFragmentDayOfYear = currentFragment.getDate().get(Calendar.DAY_OF_YEAR);
                } else { Log.i(TAG + ".setArrayTrip(dayTrip)", "currentFragment == null && currentFragment.getDate() == null"); return; }
            } else { Log.i(TAG + ".setArrayTrip(dayTrip)", "currentFragment == null && currentFragment.getDate() == null"); return; }

            // Mismatched day numbers mean the reply is for another page, so it is dropped.
            if(todayDayOfYear != currentFragmentDayOfYear) {
                Log.i(TAG + ".setArrayTrip(dayTrip)", "todayDayOfYear[" + todayDayOfYear + "] != currentFragmentDayOfYear[" + currentFragmentDayOfYear + "]");
                return;
            }

            // Reaching here means the reply had a date, so dayTrip is not null.
            currentFragment.setTripsList(dayTrip.getDayTripsList());
        }

        /**
         * Gets the current {@link TripsControllerListener} of the pager
         * @return the listener
         */
        public TripsControllerListener getListener() {
            return listener;
        }

        /**
         * Sets the listener for this pager
         * @param listener the listener
         */
        public void setListener(TripsControllerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // The page may not have been built through getItem, in which case the array slot is
            // null and currentFragment becomes null.
            int index = (position + FRAGMENT_NUMBER) % FRAGMENT_NUMBER;
            currentFragment = fragments[index];

            // Cancels the refresh of the previous page, so fast swipes send a delayed request only
            // for the last page reached.
            if(refreshTripList != null) swipeHandler.removeCallbacks(refreshTripList);

            //closes all the views
            for(TripsFragment x : fragments) {
                // Each open details view on every page is closed whenever the selected page
                // changes.
                if(x != null) {
                    x.closeDetailsView();
                }
            }

            // Uses the built page's date, or else the shared date fields.
            Calendar date = getDateAtPosition(position);
            // Two requests per page change: one now and one 500 ms later, unless another page is
            // selected before the delay ends.
            refreshTripList = new RefreshTripsList(date);
            // Posted on swipeHandler, which was created on the thread that built this fragment.
            swipeHandler.postDelayed(refreshTripList, 500);

            // Immediate request for the newly selected day with the current vehicle.
            askForListWithDate(date);

            //set up days month and year
            dayDate = date.get(Calendar.DAY_OF_MONTH);
            // The shared fields follow the shown page, so the date picker opens on it.
            monthDate = date.get(Calendar.MONTH);
            yearDate = date.get(Calendar.YEAR);

            // Vérification de la valeur en nombre de millisecondes
            if (c.getTimeInMillis() >= 0) {
                // The test reads the static Calendar c, but the text comes from the selected
                // page's date.
                dateIndicator = dateFormat.format(new Date(date.getTimeInMillis()));
            }

            dayIndicator.setText(dateIndicator);
            showDate_tev.setText(dateIndicator);
        }

        /**
         * Delayed second request for a page date; onPageSelected posts it and cancels it.
         */
        private class RefreshTripsList implements Runnable {

            private Calendar date;

            public RefreshTripsList(Calendar date) {
                this.date = date;
            }

            @Override
            public void run() {
                Log.i(TAG + "RefreshTripsList", "refreshing for a date");
                askForListWithDate(date);
            }
        }

        /**
         * The fallback date is built from the shared fields before the array is read; a built
         * page's own date replaces it.
         */
        public Calendar getDateAtPosition(int position) {
            Calendar date = Calendar.getInstance();
            // Calendar.set leaves the time of day from getInstance, so only the day fields are
            // changed.
            date.set(yearDate, monthDate, dayDate);

            // The array is allocated with the field itself, so this test is always true here.
            if(fragments != null) {
                int index = (position + FRAGMENT_NUMBER) % FRAGMENT_NUMBER;
                if (fragments[index] != null) {
                    date = fragments[index].getDate();
                }
            }

            return date;
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        /**
         * Gets the date of the current shown page
         * @return the calendar
         */
        public Calendar getCurrrentDate() {

            // Assumes a current page exists; the outer getCurrrentDate is the null-checked
            // version.
            return currentFragment.getDate();
        }

        /**
         * Setups the looadingviews
         */
        public void setLoadingView() {

            currentFragment.setLoadingView();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged makes the pager recreate each
            // page it shows.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Fixed page count that sets the date range; the last index, 4999, is today.
            return FRAGMENT_NUMBER;
        }
    }
}
