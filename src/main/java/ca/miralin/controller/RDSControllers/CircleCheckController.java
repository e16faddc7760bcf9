/*
 * Holds the state behind MainActivity's circle-check screens: the date range, the selected
 * vehicle, filtered vehicle and GPS lists, and the fetched reports. Requests go out through
 * CircleCheckListener, and results come back through setCheckList, setCheckLists and
 * setReportsList. These dismiss the loading spinner, and the two check-list setters also push a
 * new CircleCheckForm into main_content and feed it the data. setVehiculeList and
 * setDefaultSelectedVehicleId need to run before setCheckLists, which reads their values, and
 * setListener needs to run before getReportsList, which calls the listener without a null check.
 */
package ca.miralin.controller.RDSControllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.CircleCheckSignature;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.task.TaskListener;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.dialogs.SpinningDialog;
import ca.miralin.fragments.Tools_fragment.Circle_check.CircleCheckForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("ALL")
    public class CircleCheckController {


    //------------------------- Variables -------------------------------------

    private Calendar selectedDateTo = Calendar.getInstance();
    /**
     * Stays null until set or until getSelectedDateFrom runs; getReportsList reads this field
     * directly, so one of those has to happen before a vehicle is selected and reports are
     * requested.
     */
    private Calendar selectedDateFrom;
    private CircleCheckForm form;
    private CircleCheckListener listener;
    private CircleCheckList checkList;
    private MainActivity activity;
    /**
     * Shown by showDialog and dismissed when any result setter is called.
     */
    private SpinningDialog spinningDialog;
    private Contact currentContact;
    private ArrayList<Vehicle> vehiculeList;
    private Vehicle selectedVehicule;
    private GPSOdo selectedGps;
    /**
     * Stays 0 until set, and is handed to the form only by setCheckLists.
     */
    private int defaultSelectedVehicleId;
    private ArrayList<GPSOdo> gpsOdos;
    private ArrayList<CircleCheckReport> reportsList;

    //-------------------------- Swipe Listener ---------------------------

    public SwipeRefreshLayout.OnRefreshListener swipeListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getReportsList();
        }
    };

    //-------------------------- Constructor ---------------------------

    public CircleCheckController(MainActivity act){
        this.activity = act;
    }

    //-------------------------- Private Actions ---------------------------
    private void actionAdd(){
        if (listener != null)
            listener.getCheckList(1);
    }

    /**
     * Sends the vehicle id and both range ends as epoch milliseconds.
     */
    public void getReportsList() {
        if (selectedVehicule != null) {
            listener.getReportsList(selectedVehicule.getIdVehicle(), selectedDateFrom.getTimeInMillis(), selectedDateTo.getTimeInMillis());
        }
    }

    //-------------------------- Actions ---------------------------

    public void showDialog() {
        // Each call replaces the stored spinner reference, so only the latest spinner can be
        // dismissed by this controller.
        spinningDialog = new SpinningDialog(activity, "Chargement de la liste", activity.getResources().getString(R.string.please_wait));
        spinningDialog.show();
    }

    public MenuItem.OnMenuItemClickListener getMenuItemClickListener(){
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // For the add item, the spinner is shown before the request so it is up while
                // waiting. Ids not handled here return false so other handlers can still process
                // them.
                switch (item.getItemId()){
                    case R.id.action_add_RDS:
                        showDialog();
                        actionAdd();
                        return true;
                    case R.id.action_show_download_RDS:
                        openFolder();
                        return true;
                    default:
                        return false;
                }
            }
        };
    }

    /**
     * Opens a fixed PDF path under external storage through the FileProvider authority, with read
     * permission granted to the viewer. NO_HISTORY keeps the viewer off the back stack, and a
     * missing viewer app only produces a toast.
     */
    public void openFolder() {
        Intent target = new Intent(Intent.ACTION_VIEW);
        File  pdf = new File(Environment.getExternalStorageDirectory().getPath(),"ODOhybride/rapport/rapport.pdf");
        Uri fileUri = FileProvider.getUriForFile(activity,"ca.miralin.fileprovider",pdf);
        target.setDataAndType(fileUri,"application/pdf");
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(activity!=null) {
            //Open the generated PDF
            try {
                activity.startActivity(target);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(activity,"No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setListener(CircleCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps main_content for a fresh form and adds it to the back stack so Back returns to the
     * previous screen.
     */
    public void setCheckList(CircleCheckList checkLists, Contact currentContact, ArrayList<GPSOdo> gpsOdos) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        form = new CircleCheckForm();
        if (form != null) transaction.replace(R.id.main_content, form);
        transaction.addToBackStack("circle_check_fragment");

        if (spinningDialog != null){
            spinningDialog.dismiss();
        }

        transaction.commit();

        //------------------- trie gps -------------------------------
        ArrayList<GPSOdo>  removeList = new ArrayList<>();
        for (GPSOdo  gpsOdo : gpsOdos){
            if (gpsOdo.getVehiculeDesc() == null){
                removeList.add(gpsOdo);
                continue;
            }
        }

        gpsOdos.removeAll(removeList);
        this.gpsOdos = gpsOdos;
        form.setCircleCheck(checkLists);
        form.setCurrentContact(currentContact);
        form.setListGps(gpsOdos);
        form.setVehiculeList(vehiculeList);
    }

    /**
     * A null list changes no screen and only dismisses the spinner. Unlike setCheckList, this also
     * passes the default vehicle id and the listener to the form.
     */
    public void setCheckLists(ArrayList<CircleCheckList> checkLists, Contact currentContact, ArrayList<GPSOdo> gpsOdos) {

        if (checkLists != null){
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            form = new CircleCheckForm();
            if (form != null) transaction.replace(R.id.main_content, form);
            transaction.addToBackStack("circle_check_fragment");

            if (spinningDialog != null){
                spinningDialog.dismiss();
            }

            transaction.commit();

            //------------------- trie gps -------------------------------
            ArrayList<GPSOdo>  removeList = new ArrayList<>();
            for (GPSOdo  gpsOdo : gpsOdos){
                if (gpsOdo.getVehiculeDesc() == null){
                    removeList.add(gpsOdo);
                    continue;
                }
            }

            gpsOdos.removeAll(removeList);
            this.gpsOdos = gpsOdos;
            form.setCircleCheckLists(checkLists);
            form.setCurrentContact(currentContact);
            form.setListGps(gpsOdos);
            form.setVehiculeList(vehiculeList);
            form.setDefaultVehicle(defaultSelectedVehicleId);
            form.setListener(this.listener);

        }

        if (spinningDialog != null){
            spinningDialog.dismiss();
        }

    }

    public ArrayList<GPSOdo> getGpsOdos() {
        return gpsOdos;
    }

    /**
     * Applies the same in-place filter as the check-list setters, dropping GPS entries without a
     * vehicle description.
     */
    public void setGpses(ArrayList<GPSOdo> gpses) {
        ArrayList<GPSOdo>  removeList = new ArrayList<>();
        for (GPSOdo  gpsOdo : gpses){
            if (gpsOdo.getVehiculeDesc() == null){
                removeList.add(gpsOdo);
                continue;
            }
        }
        gpses.removeAll(removeList);
        this.gpsOdos = gpses;
    }

    // ----------------------------------------------------------------------
    //---------------------------- Set :Get ---------------------------------
    // ---------------------------------------------------------------------

    public String getFormatDate(Calendar calendar) {
        String dateFormatted = "";
        String monthPrefix = "";
        String dayOfMonthPrefix = "";

        if ((calendar.get(Calendar.MONTH)+1) < 10) {
            monthPrefix = "0";
        }

        if (calendar.get(Calendar.DAY_OF_MONTH) < 10 ) {
            dayOfMonthPrefix = "0";
        }
        dateFormatted = dayOfMonthPrefix + calendar.get(Calendar.DAY_OF_MONTH) + "-"
                + monthPrefix + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.YEAR);

        return dateFormatted;
    }


    // defaults to one day before today when no start date was set
    public Calendar getSelectedDateFrom() {
        if (selectedDateFrom == null) {
            selectedDateFrom = Calendar.getInstance();
            selectedDateFrom.add(Calendar.DAY_OF_YEAR, -1);
        }
        return selectedDateFrom;
    }

    public Calendar getSelectedDateTo() {

        return selectedDateTo;
    }

    /**
     * Stores the caller's Calendar object, so later edits to it shift the range.
     */
    public void setFromDate(Calendar date) {
        this.selectedDateFrom = date;
    }

    public void setToDate(Calendar date) {
        this.selectedDateTo = date;
    }

    public void setSelectedGps(GPSOdo gps) { selectedGps = gps; }

    public CircleCheckListener getListener() {
        return this.listener;
    }

    public Contact getCurrentContact() {
        return currentContact;
    }

    public void setCurrentContact(Contact contact) {
        this.currentContact = contact;
    }

    /**
     * Dismisses the spinner before storing, so it closes even when the list is null.
     */
    public void setReportsList(ArrayList<CircleCheckReport> reports) {
        if (spinningDialog != null){
            spinningDialog.dismiss();
        }
        this.reportsList = reports;
    }

    public ArrayList<CircleCheckReport> getReportsListReceived() {
        return reportsList;
    }

    /**
     * The only dismissal here that also checks isShowing.
     */
    public void dismissDialog() {
        if (spinningDialog != null && spinningDialog.isShowing())
        spinningDialog.dismiss();
    }

    /**
     * Ignored until a form has been created by one of the check-list setters.
     */
    public void enablingLocationResult() {
        if (form != null)
        form.enablingLocationResult();
    }

    /**
     * Keeps only vehicles whose description is non-null and non-empty, built into a new list so
     * the caller's list is left untouched. For example, descriptions "Truck", null and "" keep
     * just the first vehicle.
     */
    public void setVehiculeList(ArrayList<Vehicle> vehiculeListAvailable) {

        ArrayList<Vehicle> vehiclesWithDescription = new ArrayList<>();
        for (Vehicle vehicle : vehiculeListAvailable){
            if (vehicle.getDescription() !=null && !vehicle.getDescription().equals("")) vehiclesWithDescription.add(vehicle);
        }

        this.vehiculeList = vehiclesWithDescription;
    }

    public ArrayList<Vehicle> getVehiculeList() {
        return vehiculeList;
    }

    public void noGpsFound() {
        activity.noGpsFound();
    }

    public void setSelectedVehicule(Vehicle selectedVehicule) {
        this.selectedVehicule = selectedVehicule;
    }

    public Vehicle getSelectedVehicule() {
        return selectedVehicule;
    }

    public void setDefaultSelectedVehicleId(int defaultSelectedVehicleId) {
        this.defaultSelectedVehicleId = defaultSelectedVehicleId;
    }

    public int getDefaultSelectedVehicleId() {
        return defaultSelectedVehicleId;
    }

    /**
     * Outgoing requests made by this controller and by the form, which receives this listener from
     * setCheckLists.
     */
    public interface CircleCheckListener extends TaskListener {

        void getReportsList(int vehicleId, long startDate, long endDate);

        void getCheckList(int contactId);

        void getCheckListForEdit(int listId);

        void postCircleCheckList(CircleCheckReport reportSelected, boolean startIntent);

        void postSignature(CircleCheckSignature cCSignature, boolean endInspectionValueChanged);

        void putReport(CircleCheckReport reportSelected, boolean startIntentPDF);

        void getReportPDF(int selectedVehiculeId, int checkReportId);
    }
}
