/*
 * Shows circle check reports for one vehicle over a chosen date range, with vehicles, GPS odometer
 * entries, contact, dates and fetched reports held in a CircleCheckController. The host creates
 * the controller through setListener, then feeds vehicles, GPS entries and check lists through the
 * public setters, and onCreateView binds the views to that controller's state. Choosing a vehicle
 * or a date clears the list, starts the refresh spinner and asks the controller for reports. The
 * results come back through setReportList, which stops the spinner and rebuilds the
 * CircleCheckAdapter.
 */
package ca.miralin.fragments.Tools_fragment.Circle_check;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.adaptor.CircleCheckAdapters.CircleCheckAdapter;
import ca.miralin.controller.RDSControllers.CircleCheckController;
import ca.miralin.dialogs.SpinningDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class CircleCheckFragment extends Fragment implements View.OnTouchListener {
    /**
     * Holds all screen state that is not view state; every listener and public setter below reads
     * or writes it rather than keeping its own copy.
     */
    private CircleCheckController controller;

    private ImageView menuImv;
    private LinearLayout menuLayout;
    private TextView no_RDS_found_txtView;
    private SpinningDialog spinningDialog;
    private CircleCheckAdapter rds_adapter;

    private ListView rds_listView;
    private View rootView;
    private Spinner vehicule_spnr;
    private RelativeLayout vehicle_spnr_rlyt;
    private LinearLayout startDate_llyt;
    private TextView startDate_txtView;
    private LinearLayout toDate_llyt;
    private TextView toDate_txtView;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * data arrives later through the setters.
     */
    public CircleCheckFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated hierarchy is kept, so view lookups run only on the first call and later
        // calls reuse the same views and fields.
        if(rootView == null) {
            this.rootView = inflater.inflate(R.layout.circle_check_list, container, false);
            setLayoutAttribute();
        }
        // Clears any old rows so stale reports are not shown while a new list is requested.
        rds_listView.setAdapter(null);
        // Created here only when setListener was not called first, in which case the controller
        // has no listener set.
        if(controller == null){
            controller = new CircleCheckController((MainActivity)getActivity());
        }
        setVehicleAdapter();
        setListenerOnViews();
        ((MainActivity)getActivity()).setVisibleRDSMenuItem(true);

        return rootView;
    }

    private void setLayoutAttribute() {
        this.rds_listView = rootView.findViewById(R.id.rds_listview);
        this.no_RDS_found_txtView = rootView.findViewById(R.id.no_RDS_found_txtView);
        this.menuLayout = rootView.findViewById(R.id.menu_exp_llyt);
        this.menuImv = rootView.findViewById(R.id.menu_exp_imv);
        this.vehicule_spnr = rootView.findViewById(R.id.spr_vehicule);
        this.vehicle_spnr_rlyt = rootView.findViewById(R.id.vehicle_spnr_rlyt);
        this.startDate_llyt = rootView.findViewById(R.id.llyt_search_date_start);
        this.startDate_txtView = rootView.findViewById(R.id.tev_search_date_from);
        this.toDate_llyt = rootView.findViewById(R.id.llyt_search_date_end);
        this.toDate_txtView = rootView.findViewById(R.id.tev_search_date_to);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
    }

    /**
     * Reads dates from the controller, so it must run after the controller exists, which
     * onCreateView ensures just before.
     */
    private void setListenerOnViews() {
        menuLayout.setOnTouchListener(this);
        menuImv.setOnTouchListener(this);
        vehicule_spnr.setOnItemSelectedListener(onItemSelected);
        vehicle_spnr_rlyt.setOnClickListener(onClickListener);
        startDate_llyt.setOnClickListener(onClickListener);
        startDate_txtView.setOnClickListener(onClickListener);
        toDate_llyt.setOnClickListener(onClickListener);
        startDate_txtView.setText(controller.getFormatDate(controller.getSelectedDateFrom()));
        toDate_txtView.setText(controller.getFormatDate(controller.getSelectedDateTo()));
        toDate_txtView.setOnClickListener(onClickListener);
        swipeContainer.setOnRefreshListener(controller.swipeListener);
        // Defaults to the first vehicle of the sorted list only when nothing is selected yet, so
        // an earlier choice survives re-creating the view.
        if(controller!=null && controller.getVehiculeList() !=null && controller.getVehiculeList().size()>0 && controller.getSelectedVehicule() == null){
            controller.setSelectedVehicule(controller.getVehiculeList().get(0));
        }
    }

    /**
     * Rebuilt on each onCreateView from the controller's current list; vehicles with a null
     * description are left out of the spinner.
     */
    private void setVehicleAdapter(){
        ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_expense_item);
        if(controller != null && controller.getVehiculeList()!=null){
            for(Vehicle vehicl_obj : controller.getVehiculeList()){
                if(vehicl_obj!=null && vehicl_obj.getDescription()!=null) {
                    vehicleAdapter.add(vehicl_obj.getDescription());
                }
            }
        }
        vehicule_spnr.setAdapter(vehicleAdapter);
    }

    private void setRdsListAdapter() {
        // With no received report list nothing changes, so the list stays empty and the
        // empty-message view keeps its visibility.
        if(controller.getReportsListReceived() != null) {
            // A fresh adapter is built each time so it picks up the controller's current GPS
            // entries, vehicles and contact.
            rds_adapter = new CircleCheckAdapter((MainActivity) getActivity(), controller.getReportsListReceived(), controller.getDefaultSelectedVehicleId());
            rds_adapter.setListener(controller.getListener());
            rds_adapter.setGpsODO(controller.getGpsOdos());
            rds_adapter.setVehiculeList(controller.getVehiculeList());
            rds_adapter.setCurrentContact(controller.getCurrentContact());
            rds_listView.setAdapter(rds_adapter);
            // The count is read after setAdapter, so it is the new adapter's row count; zero rows
            // shows the empty message.
            if (rds_listView.getCount() == 0) {
                no_RDS_found_txtView.setVisibility(View.VISIBLE);
            } else {
                no_RDS_found_txtView.setVisibility(View.GONE);
            }
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(adapterView.getId() == R.id.spr_vehicule) {
                rds_listView.setAdapter(null);
                swipeContainer.setRefreshing(true);
                // Reports are fetched only when at least one GPS odometer entry is known; for
                // example choosing position 2 with three entries selects getVehiculeList().get(2),
                // stores its id and fetches. With none, the spinner stops, the selected GPS is
                // cleared and a toast is shown.
                if(controller.getGpsOdos().size() > 0) {
                    controller.setSelectedVehicule(controller.getVehiculeList().get(i));
                    controller.setDefaultSelectedVehicleId(controller.getVehiculeList().get(i).getIdVehicle());
                    rds_listView.setAdapter(null);
                    controller.getReportsList();
                } else{
                    swipeContainer.setRefreshing(false);
                    controller.setSelectedGps(null);
                    Toast.makeText(getContext(), "not a valid GPS",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each field has both a layout and a text view mapped to the same case, so a tap on
            // either opens the same picker.
            switch (v.getId()) {
                case R.id.vehicle_spnr_rlyt:
                    vehicule_spnr.performClick();
                    break;
                case R.id.llyt_search_date_start:
                case R.id.tev_search_date_from:
                    // The picker opens on the current from date and cannot go past the current to
                    // date, keeping from no later than to.
                    Calendar calendar = controller.getSelectedDateFrom();
                    DatePickerDialog from_date_picker_dialog = new DatePickerDialog(getContext(), fromDateDatePickeListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    from_date_picker_dialog.getDatePicker().setMaxDate(controller.getSelectedDateTo().getTimeInMillis());
                    from_date_picker_dialog.show();
                    break;
                case R.id.llyt_search_date_end:
                case R.id.tev_search_date_to:
                    Calendar calendar1 = controller.getSelectedDateTo();
                    DatePickerDialog to_date_picker_dialog = new DatePickerDialog(getContext(), toDateDatePickeListener, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
                    // The to date is bounded below by the from date and above by the current
                    // moment, so future dates cannot be picked.
                    to_date_picker_dialog.getDatePicker().setMinDate(controller.getSelectedDateFrom().getTimeInMillis());
                    to_date_picker_dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    to_date_picker_dialog.show();
                    break;
            }
        }
    };



    private DatePickerDialog.OnDateSetListener fromDateDatePickeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only year, month and day are replaced, so the stored date keeps the current time of
            // day; monthOfYear is zero-based like Calendar.MONTH and is passed unchanged.
            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);
            controller.setFromDate(date);
            startDate_txtView.setText(controller.getFormatDate(controller.getSelectedDateFrom()));
            swipeContainer.setRefreshing(true);
            rds_listView.setAdapter(null);
            controller.getReportsList();
        }
    };

    /**
     * Mirrors the from-date listener: stores the date, updates its label, then clears the list and
     * refetches.
     */
    private DatePickerDialog.OnDateSetListener toDateDatePickeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);
            controller.setToDate(date);
            toDate_txtView.setText(controller.getFormatDate(controller.getSelectedDateTo()));
            swipeContainer.setRefreshing(true);
            rds_listView.setAdapter(null);
            controller.getReportsList();
        }
    };


    /**
     * Of the views in this class only the menu layout and image get this listener; returning true
     * on ACTION_DOWN consumes the touch, and other actions return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId() == R.id.llyt_search_date_start ||  v.getId() == R.id.tev_search_date_from){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                DialogFragment startDatePickerFragment = new DialogFragment();
                startDatePickerFragment.show(getFragmentManager(),"start_date_picker");
                return  true;
            }
        }
        else if(v.getId() == R.id.llyt_search_date_end || v.getId() == R.id.tev_search_date_to){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                return  true;
            }
        }
        else if(v.getId() == R.id.menu_exp_llyt || v.getId() == R.id.menu_exp_imv){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                return  true;
            }
        }
        return false;
    }

    /**
     * Replaces any existing controller, dropping the vehicles, dates and reports it held, so call
     * it before the other setters that fill the controller.
     */
    public void setListener(CircleCheckController.CircleCheckListener listener, MainActivity activity) {
        this.controller = new CircleCheckController(activity);
        this.controller.setListener(listener);
    }

    /**
     * Ignored until a controller exists; the contact is stored both directly and alongside the
     * check list, and the controller's dialog is dismissed.
     */
    public void setCheckList(CircleCheckList circleCheckList, Contact selected_user, ArrayList<GPSOdo> gpsOdos) {
        if(controller != null) {
            controller.setCurrentContact(selected_user);
            controller.setCheckList(circleCheckList, selected_user, gpsOdos);
            controller.dismissDialog();
        }
    }

    /**
     * Only updates an adapter already on screen; before the first report list is shown this does
     * nothing.
     */
    public void setCheckListForEdit(CircleCheckList circleCheckList, Contact selected_user, ArrayList<GPSOdo> gpsOdos) {
        if(rds_adapter != null) {
            rds_adapter.setCircleCheckList(circleCheckList);
        }
    }

    public void setCheckLists(ArrayList<CircleCheckList> circleCheckLists, Contact selectedUser, ArrayList<GPSOdo> gpsOdos) {
        if(controller != null) {
            controller.setCurrentContact(selectedUser);
            controller.setCheckLists(circleCheckLists, selectedUser, gpsOdos);
        }
    }

    /**
     * A null or empty list goes to noGpsFound instead of replacing the stored entries; needs a
     * controller to exist.
     */
    public void setGpses(ArrayList<GPSOdo> gpses) {
        if(gpses != null && gpses.size() > 0) {
            controller.setGpses(gpses);
        } else {
            controller.noGpsFound();
        }
    }

    public void setVehiculeList(ArrayList<Vehicle> vehiculeList) {
        if(vehiculeList != null){
            // Sorts the caller's list in place, case-insensitively, with null descriptions last;
            // for example "bus", null, "Truck" becomes "bus", "Truck", null.
            Collections.sort(vehiculeList, new Comparator<Vehicle>() {
                @Override
                public int compare(Vehicle o1, Vehicle o2) {
                    String d1 = o1.getDescription();
                    String d2 = o2.getDescription();
                    if(d1 == null || d2 == null) {
                        return d1 == null ? (d2 == null ? 0 : 1) : -1;
                    }
                    return d1.compareToIgnoreCase(d2);
                }
            });
            // The controller keeps this sorted order, which the vehicle spinner positions and the
            // default first vehicle follow.
            controller.setVehiculeList(vehiculeList);
        }
    }

    public void setCurrentContact(Contact currentUser) {
        controller.setCurrentContact(currentUser);
    }

    /**
     * The reports are stored even before the view exists; the list is only rebuilt when the swipe
     * container has been bound by onCreateView.
     */
    public void setReportList(ArrayList<CircleCheckReport> circleCheckReportsList) {
        controller.setReportsList(circleCheckReportsList);
        if(swipeContainer!= null) {
            rds_listView.setAdapter(null);
            swipeContainer.setRefreshing(false);
            invalidateList();
        }
        controller.dismissDialog();
    }

    /**
     * Rebuilds the report rows from the controller's received list.
     */
    private void invalidateList() {
            setRdsListAdapter();
    }

    public void dismissDialog(){
        if(controller != null) {
            controller.dismissDialog();
        }
    }

    /**
     * Needs a controller, so it must be called after setListener or onCreateView.
     */
    public MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return controller.getMenuItemClickListener();
    }
    public void enablingLocationResult() {
        if(controller != null) {
            controller.enablingLocationResult();
        }
    }
}
