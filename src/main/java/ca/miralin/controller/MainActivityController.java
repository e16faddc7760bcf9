/*
 * Coordinates the main screen's tabs with a bound MiralinServices instance. Fragments call the
 * listener objects held here, those listeners forward requests to the service once it is
 * connected, and the service's answers come back as broadcasts that miralinReceiver routes by
 * action string to whichever fragment owns the result. Shared state lives in the fields: the
 * logged-in user, contacts, vehicles, the account's GPS units and the GPS chosen through the
 * selection dialog, plus cached fragments and the static selectedTab, which decides whether trips,
 * expenses and configuration results are delivered. onTabSelected swaps fragments in the main
 * content container using tab positions recomputed by checkPermissionForTab. Construction
 * registers the receivers and binds the service; onDestroy unregisters, unbinds, stops the service
 * and clears the cached fragments through logOut.
 */
package ca.miralin.controller;

import android.os.Build;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.CircleCheckSignature;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.API_Miralin.model.DayTripsList;
import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.API_Miralin.model.Position;
import ca.miralin.API_Miralin.model.TripFilter;
import ca.miralin.API_Miralin.model.TripProcessor;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.model.form.ReportQueriesForm;
import ca.miralin.Manifest;
import ca.miralin.R;
import ca.miralin.activities.LoginActivity;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.Expenses.ExpenseController;
import ca.miralin.controller.RDSControllers.CircleCheckController;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.dialogs.GPSOdoDialog;
import ca.miralin.fragments.Favorites.EditFavoritesFragment;
import ca.miralin.fragments.Favorites.FavoritesFragment;
import ca.miralin.fragments.Tools_fragment.ToolsFragment;
import ca.miralin.fragments.expense.ExpenseFragment;
import ca.miralin.fragments.remote.RemoteFragment;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.policy_granter.Role;
import ca.miralin.policy_granter.User;
import ca.miralin.preferences.SharedPreferences;
import ca.miralin.services.MiralinServices;
import ca.miralin.tools.Console;
import ca.miralin.tools.FileDownloader;
import ca.miralin.tools.LocalisationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Acts as the activity's tab listener, so every tab change goes through onTabSelected and
 * onTabUnselected; the SharedPreferences interface supplies getSharedPreferences, which reloads
 * the auto-select flag before each GPS dialog.
 */
public class MainActivityController implements TabLayout.OnTabSelectedListener, SharedPreferences{

    /**
     * Prefix for log tags; methods append their own name to it, as in TAG plus ".chooseGps()".
     */
    private static final String TAG = "MainActivityController";
    /**
     * Static, so getSelectedTab can read it without an instance; the receiver checks it to drop
     * trips, expenses and configuration results that arrive after the user has left the matching
     * tab.
     */
    private static SELECTED_TAB selectedTab;
    private MainActivity activity;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. The favorite,
     * circle check and expense listeners check for null and then do nothing; the controls and
     * trips listeners, createRemoteFragment, createExpenseFragment and the receiver's first
     * branches call it directly, so they expect the service to be connected already.
     */
    private MiralinServices services;


    //Expenses services
    private ArrayList<ExpenseFields> expenses = null;


    /**
     * User object that contain all user informations.
     */
    private User user = null;
    /**
     * GPS list that contain all GPSes for a specific account.
     */
    private ArrayList<GPSOdo> gpses = null;
    /**
     * The selected GPS of the list.
     */
    private GPSOdo selectedGpses = null;
    /**
     * Contact list for a specific account.
     */
    private ArrayList<Contact> contacts = null;
    /**
     * Current connected contact (User login).
     */
    private Contact currentContact = null;
    /**
     * Vehicle list for a specific account.
     */
    private ArrayList<Vehicle> vehicles = null;
    /**
     * Trip filter.
     */
    private TripFilter tripFilter = null;
    /**
     * Selected GPS, can only be selected in tab trips and remote.
     */
    private GPSOdo selectedGps = null;

    /**
     * True means the next configuration response is the first since a resume or a tab change; the
     * constructor, onResume and every tab switch except remote set it, and the receiver clears it
     * after any non-null configuration.
     */
    public boolean firstConfig = true;

    private TextView trips_tev, remote_tev, expenses_tev;
    // Tab position index in bottom tabbar.
    public static int tripTabIndex = 1, expenseTabIndex = 2, favoritesTabIndex = 3, remoteTabIndex, toolsTabIndex = 4;
    /**
     * Used for a short haptic confirmation when a comment is sent or a function command is
     * acknowledged, and only while vibrationEnabled is true.
     */
    private Vibrator vibrator;
    /**
     * Vibration length in milliseconds, the unit Vibrator.vibrate(long) takes.
     */
    private static final int VIBRATE_TIME = 500;
    /**
     * Built lazily by createExpenseFragment on the first visit to the expenses tab and reused
     * afterwards until logOut clears it.
     */
    private ExpenseFragment expenseFragment;

    public MainActivityController(MainActivity mainActivity) {

        // The service is bound inside initMiralinServices below, and the bind intent is filled
        // from the data fields, so whatever they hold at this point (initially null, since setUser
        // has not run yet) is what the service receives as extras.
        activity = mainActivity;
        firstConfig = true;
        // The remote tab is the starting tab, so configuration responses are accepted before the
        // user touches the tab bar.
        selectedTab = SELECTED_TAB.REMOTE;
        initMiralinServices();
        LocalisationManager.checkLocationPermission(activity);

        //instantiate the vibrator
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

    }


    public void onResume() {
        // Makes the next configuration response count as the first one again after the activity
        // returns to the foreground.
        firstConfig = true;
    }

    public void onDestroy() {
        // Clearing selectedGps means a later data-ready broadcast asks the service for the full
        // GPS list instead of reusing the old choice.
        user = null;
        selectedGps = null;
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // connectionReceiver, registered only by initConnectionFilter, comes last.
        try {
            // miralinReceiver is registered twice in initMiralinServices, once on the application
            // context with the full filter and once with LocalBroadcastManager for the report list
            // action, so both registrations are removed here.
            activity.getApplicationContext().unregisterReceiver(miralinReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(miralinReceiver);
            activity.unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            Console.writeToLogs(TAG + "onDestroy()", "Exception: " + e.toString());
        }

        // Erases the service's received data, unbinds through the application context that was
        // used to bind, and stops the service.
        unbindToMiralinServices();
        activity.stopService(miralinServicesIntent);
        // Drops the cached fragments and resets the tab icon tints, so none of this controller's
        // fragments are reused afterwards.
        logOut();
    }


    /**
     * Forwards the location enabling result to the tools fragment.
     */
    public void enablingLocationResult() {

        // The tools fragment is only created when the tools tab is first opened, so a result
        // arriving before that is dropped.
        if (toolsFragment != null) {
            toolsFragment.enablingLocationResult();
        }
    }


    //region Connection listener


    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
                    if (connectivity.getActiveNetworkInfo().isConnected()) {
                        // -- do nothing.
                    }
                }
            }
        }
    };


    /**
     * Unlike the other cached fragments, this one is rebuilt on every selection of the favorites
     * tab, so the receiver checks isVisible before feeding it lists.
     */
    private FavoritesFragment favoritesFragment;
    /**
     * Created on the first visit to the trips tab; the receiver hands it each day's trips while
     * the trips tab is selected.
     */
    private TripsControllerFragment tripsControllerFragment;
    /**
     * Created by setSelectedGps after the first GPS choice or by onTabSelected on the remote tab,
     * and receives controller configurations.
     */
    private RemoteFragment remoteFragment;
    /**
     * Created by createToolsFragment on the first tools tab visit and receives circle check lists,
     * reports and location results.
     */
    private ToolsFragment toolsFragment;
    /**
     * Shared by the favorites, trips and edit favorite fragments. Each method forwards to the
     * service when it is bound and otherwise silently does nothing; results come back through
     * miralinReceiver's favorite and position branches.
     */
    private EditFavoriteController.favoriteListener favoriteListener = new EditFavoriteController.favoriteListener() {

        @Override
        public void postFavorite(Favorite newFavorite) {
            if (services != null) {
                // Inside the anonymous class this is the same object stored in favoriteListener,
                // so both calling styles used below pass the same listener to the service.
                services.postFavorite(newFavorite, this);
            }
        }


        @Override
        public void updateFavorite(Favorite favorite) {
            if (services != null) {
                services.updateFavorite(favorite, this);
            }
        }


        @Override
        public void getFavoriteWithId(int favoriteId) {
            if (services != null) {
                services.getFavoriteWithId(favoriteId, favoriteListener);
            }
        }


        @Override
        public void getListFavorites(int contactId) {
            if (services != null) {

                services.getListFavorites(contactId, favoriteListener);
            }
        }



        @Override
        public void searchFavorite(int contactId, String text) {
            if (services != null) {
                services.searchFavorite(contactId, text);
            }
        }


        @Override
        public void findAddress(String address) throws Exception {
            if (services != null) {
                // The method is declared to throw because the interface declares it, but this body
                // only forwards the address text to the service.
                services.findAddress(address);
            }


        }

        @Override
        public void findAddress(LatLng latLng) {
            if (services != null) {
                services.findAddress(latLng);
            }
        }


    };


    /**
     * circleCheckListener.
     */


    private CircleCheckController.CircleCheckListener circleCheckListener = new CircleCheckController.CircleCheckListener() {
        @Override
        public void getCheckList(int idVehicule) {
            if (services != null) {
                // The boolean asks for French content: it is true only when the default locale's
                // language name, written in that locale's own language, equals "français"; every
                // other language gives false.
                services.getCircleCheckList(idVehicule, Locale.getDefault().getDisplayLanguage().equals("français"));
            }
        }

        @Override
        public void postCircleCheckList(CircleCheckReport report, boolean downloadPDFReport) {
            if (services != null) {
                 // The download flag travels with the request; the receiver later reads it back
                 // from the posted action's extras to decide whether to fetch the PDF.
                 services.postCircleCheckReport(report, downloadPDFReport);
            }
        }


        @Override
        public void getReportsList(int vehicleId, long startDate, long endDate) {
            if (services != null) {
                // The dates are passed through unchanged as longs; the matching list arrives as
                // the report list response and goes to the tools fragment.
                services.getReportsList(vehicleId, startDate, endDate);
            }
        }


        @Override
        public void getCheckListForEdit(int idCheckList) {
            if (services != null) {
                // Uses the same French test as getCheckList; the answer arrives as the edit
                // response, which the receiver forwards only when the list is not null.
                services.getCircleCheckListForEdit(idCheckList, Locale.getDefault().getDisplayLanguage().equals("français"));
            }

        }


        @Override
        public void postSignature(CircleCheckSignature circleCheckSignature, boolean downloadRdsPDF) {
            if (services != null) {

                // Signature posting carries its own download flag; when it is set the receiver
                // downloads the report PDF by the returned id.
                services.postSignature(circleCheckSignature, downloadRdsPDF);
            }
        }

        @Override
        public void putReport(CircleCheckReport report, boolean downloadRdsPDF) {
            if (services != null) {
                services.putCircleCheckReport(report, downloadRdsPDF);
            }
        }


        @Override
        public void getReportPDF(int vehicleId, int reportId) {
            if (services != null) {
                services.getReportPDF(vehicleId, reportId);
            }
        }
    };


    /**
     * expensesListener.
     */


    private ExpenseController.Listener expensesListener = new ExpenseController.Listener() {
        // expenseChange and saveExpense both end in postExpense, so they behave the same here;
        // every method is a no-op while the service is unbound.
        @Override
        public void expenseChange(ExpenseFields expense) {
            if (services != null) {
                services.postExpense(expense);
            }
        }

        @Override
        public void getExpenses(long earliestExpenseDateTime, long latestExpenseDateTime, MiralinItem vehicle) {
            if (services != null) {
                // The fetched list comes back as the expenses received action, which is only
                // applied while the expenses tab is selected.
                services.getExpenses(earliestExpenseDateTime, latestExpenseDateTime, vehicle);

            }
        }


        @Override
        public void saveExpense(ExpenseFields newExpense) {
            if (services != null) {
                services.postExpense(newExpense);
            }

        }

        @Override
        public void deleteExpense(int id) {
            if (services != null) {
                services.deleteExpense(id);

            }
        }


        @Override
        public void getExpenseReportUrl(ReportQueriesForm form) {
            Log.d(TAG,"quering for report expense");
            if (services != null) {
                services.getReportUrl(form);

            }
        }

        @Override
        public void requestImageCapture(Uri image) {

        }

        @Override
        public void requestFileSelection(Uri image) {

        }

        @Override
        public void requestGPSLocation() {

        }

        @Override
        public void requestViewAttachment(Uri url) {

        }

    };


    //endregion Connection listener


    //region Miralin services Listener


    /**
     * Intent used to start and bind the miralin services.
     */
    private Intent miralinServicesIntent;
    /**
     * Service connection listener
     */
    private ServiceConnection miralinConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // The cast works because the service is bound in the same process and returns its
            // MiralinBinder; from this point the guarded listeners start forwarding requests.
            services = ((MiralinServices.MiralinBinder) service).getService();
            Toast.makeText(activity, "Miralin services connected", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the connection to the service is lost; nulling the reference turns the
            // guarded listener methods into no-ops until the next connection.
            services = null;
        }
    };


    /**
     * Controls Listener
     */
    private RemoteFragment.ControlsFragmentListener controlsListener = new RemoteFragment.ControlsFragmentListener() {
        @Override
        public void getControllerConfiguration() {
            // Each control call first pushes the current selectedGps to the service, so the
            // request targets the unit chosen in the dialog even if the selection changed after
            // the remote fragment was built.
            services.setGpsSelected(selectedGps);
            services.getControllerConfiguration();

        }

        @Override
        public void sendComments(String comments) {
            services.setGpsSelected(selectedGps);
        }


        @Override
        public void sendFunction(String function, ControllerConfiguration parameters) {
            // The receiver's send function branch gives the toast and vibration feedback for
            // commands.
            services.setGpsSelected(selectedGps);
            //we send function to api
            services.postFunction(function, parameters);
        }
    };

    //endregion MiralinServices Listener

    //region Trips Fragment Listener

    /**
     * Trips Navigator Listener
     */
    private TripsControllerFragment.TripsControllerListener tripNavigatorListener = new TripsControllerFragment.TripsControllerListener() {
        @Override
        public void getTripsListForDate(Calendar day, int vehicleId) {
            // Pushes the user, contacts, vehicles and current trip filter before each request so
            // the service holds current data when it handles the day; the answer arrives as the
            // trips response and reaches the trips fragment only while that tab is selected.
            services.setUser(user);
            services.setContacts(contacts);
            services.setVehicles(vehicles);
            services.setTripFilter(getTripFilter());
            services.getTripsForDay(day, vehicleId);
        }


        @Override
        public void searchDayFrom(final Calendar day) {
            Log.i(TAG + ".searchDayFrom()",  "asking for datepicker");
            Log.d(TAG + ".searchDayFrom()", "day " + day.getTime());
        }
    };

    //endregion Trips Fragment Listener

    //region MiraLin server response

    /**
     * Miralin server response receiver.
     */

    private BroadcastReceiver miralinReceiver = new BroadcastReceiver() {

        // Suffix appended to TAG for every log line this receiver writes.
        private String TAG_METHOD = ".miralinReceiver()";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The handler is a series of independent blocks: a first else-if chain covers data,
            // configuration and circle check actions, then separate blocks handle server messages,
            // expenses, trips and each favorite or position action, so the else branches of the
            // favorite and position blocks also write their not-found log lines for every
            // unrelated action.
            String action = intent.getAction();


            Console.writeToLogs(TAG + TAG_METHOD, "Action received: " + action);

            // Service data is ready: without a chosen GPS the service is asked for the account's
            // GPS list, which lands in the gpses branch below; with one, the dialog is reopened
            // showing only that unit.
            if (action.equals("action datas retreived")) {

                //On verifi si on a slectionner un gps.
                if (selectedGps == null) {
                    Console.writeToLogs(TAG + TAG_METHOD, "selectedGps == null");
                    //On demande la liste des gps.
                    services.getGPSES();

                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "selectedGps != null");
                    //Si on a slectionne un gps on l'affiche.
                    ArrayList<GPSOdo> onlySelected = new ArrayList<GPSOdo>();
                    onlySelected.add(selectedGps);
                    chooseGps(onlySelected);
                }

            } else if (action.equals("action user received")) {
                //On verifi que extra user existe.
                if (intent.hasExtra("extra user")) {

                    //On attribut la valeur a user.
                    user = intent.getParcelableExtra("extra user");
                    // Once the user is known, vehicles, contacts and the current contact are
                    // requested as three separate calls; the received-vehicles, received-contacts
                    // and received-contact branches store what comes back.
                    services.getVehicles();
                    services.getContacts();
                    services.getCurrentContact();
                }
            } else if (action.equals("action contacts received")) {

                if (intent.hasExtra("extra contacts arraylist")) {
                    // The whole list is replaced, and a null extra leaves contacts null rather
                    // than keeping the previous list.
                    contacts = intent.getParcelableArrayListExtra("extra contacts arraylist");


                    if (contacts != null) {
                        Console.writeToLogs(TAG + TAG_METHOD, "contacts contain: " + contacts.size());
                    } else {
                        Console.writeToLogs(TAG + TAG_METHOD, "contacts: " + String.valueOf(contacts));
                    }
                }

            } else if (action.equals("action vehicles received")) {

                if (intent.hasExtra("extra vehicles arraylist")) {
                    // Replaced wholesale like contacts; a null extra is stored as null.
                    vehicles = intent.getParcelableArrayListExtra("extra vehicles arraylist");

                    if (vehicles != null) {
                        Console.writeToLogs(TAG + TAG_METHOD, "vehicles contain: " + vehicles.size());
                    } else {
                        Console.writeToLogs(TAG + TAG_METHOD, "vehicles: " + String.valueOf(vehicles));
                    }
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "EXTRA_VEHICLES_ARRAYLIST not found6");

                }
            } else if (action.equals("action contact received")) {

                if (intent.hasExtra("extra contact")) {
                    // The current contact is the one greeted by first name in the GPS dialog and
                    // passed along with circle check lists.
                    currentContact = intent.getParcelableExtra("extra contact");


                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "EXTRA_CONTACT not found ");
                }


            } else if (action.equals("action gpses arraylist received")) {
                // A GPS list is only taken when none is held yet, so a list supplied through
                // setUser or an earlier broadcast is never replaced by a later one.
                if (gpses == null) {
                    gpses = intent.getParcelableArrayListExtra("extra gpses");


                    // A missing extra means the account has no GPS, which is reported with an info
                    // dialog, and nothing is selected.
                    if (gpses == null) {
                        Console.writeToLogs(TAG + TAG_METHOD, "Aucun gps pour le compte");
                        String errorTitle = activity.getString(R.string.info_title);
                        String errorMessage = activity.getResources().getString(R.string.load_account_no_gps_available);
                        new ErrorDialog(activity, errorTitle, errorMessage).show();
                    } else if (selectedGps == null) {
                        Console.writeToLogs(TAG + TAG_METHOD, "selectedGps == null");
                        //si le gps n'as pas ete selectionner,on affiche tout les gps dans la liste
                        chooseGps(gpses);

                    } else if (selectedGps != null) {
                        // The previously selected unit is matched by unit id and swapped for the
                        // list's instance. Example: selectedGps with unit id 42 and a fresh list
                        // holding unit 42 makes selectedGps point at the new object; with no match
                        // the old object stays, and the loop does not stop early, so the last
                        // match wins.
                        Console.writeToLogs(TAG + TAG_METHOD, "selectedGps != null");
                        //Si le gps a ete selecteionner,il sera re-selectionner en verifia id avce id dans la liste

                        for (GPSOdo gps : gpses) {
                            //on s'assure que le gpses n'est pas null
                            if (gps != null) {
                                //on compare le id des gpses avec le id selectionner
                                if (gps.getUnitId() == selectedGps.getUnitId()) {
                                    //si il sont egaux le selectedgps prend la valeur correspondant a la liste
                                    selectedGps = gps;

                                }
                            }
                        }
                    }
                }
            }

            //region user configuration

            else if (action.equals("action configuration response")) {
                // The configuration is shown only while the remote fragment is attached and the
                // remote tab is selected; otherwise it is dropped, though firstConfig is still
                // cleared for any non-null configuration.
                ControllerConfiguration configuration = intent.getParcelableExtra("extra configuration response");
                //On verifie si on la bel et bien recu ou on veut l'utiliser


                if (configuration != null) {

                    //On s'assure de la validiter du fragment pour l'affichage
                    if ((remoteFragment != null && remoteFragment.isAdded()) && selectedTab == SELECTED_TAB.REMOTE) {

                        //on envoie la configuration au fragment

                        remoteFragment.setFcts(configuration);
                    }
                    if (vibrationEnabled) {
                        if (!firstConfig) {
                        }
                    }

                    firstConfig = false;
                }
            }

            //endregion user configuration

            //region circleCheck

            else if (action.equals("action check list response")) {

                // Unlike the edit response below, this list is passed on even when null, together
                // with the current contact.
                CircleCheckList list = (CircleCheckList) intent.getParcelableExtra("extra check list response");

                if(toolsFragment!= null){
                    toolsFragment.setCheckList(list, getCurrentContact());
                }
            } else if (action.equals("action check list edit response")) {

                CircleCheckList list = (CircleCheckList) intent.getParcelableExtra("extra check list edit response");

                if (list != null) {
                    if(toolsFragment!= null){
                        toolsFragment.setCheckListForEdit(list, getCurrentContact());
                    }
                }
            }else if (action.equals("action check list rds posted")) {

                CircleCheckReport circleCheckReport = (CircleCheckReport) intent.getParcelableExtra("extra check list rds posted");
                // Both a posted report and a true download flag are needed; the flag defaults to
                // false when the extra is absent.
                boolean downloadReport = intent.getBooleanExtra("extra check downloadReport", false);

                if (circleCheckReport != null && downloadReport ) {


                    try {
                        //download le rapport du circle check
                        DownloadFile downloadTask = new DownloadFile(activity);


                        //On download si l'application a la permission d'ecriture
                        if(MainActivity.accestToStorage) {

                            //on recupere le mode de l'application.
                            android.content.SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                            // The mode preference supplies the base, and the report path with id,
                            // PDF suffix and language query is appended. Example: report id 17
                            // with a French default locale gives the base followed by
                            // /app/api/circlecheck/reports/17.pdf?lg=fr.
                            String baseUrl = sharedPref.getString("mode","");

                            String language;

                            // Same French test as the circle check listener; every other language
                            // gets the English report.
                            if(Locale.getDefault().getDisplayLanguage().equals("français") ){
                                language = "fr";
                            }
                            else{
                                language = "en";
                            }

                            String urlVar = baseUrl+"/app/api/circlecheck/reports/" +circleCheckReport.getId()+".pdf" +"?lg="+language;


                            // Constructing a URL only checks the string's form; a malformed
                            // address ends in the MalformedURLException handler and nothing is
                            // downloaded. The task receives the address and a file name.
                            downloadTask.execute(new URL(urlVar).toString(),"rapport.pdf");
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // Runs whenever this branch is entered, so the activity's download flag is
                    // reset even when storage access is missing or the URL is malformed.
                    activity.setDownloadRdsPDF(false);
                }

            }else if (action.equals("action signature rds posted")) {

                // -1 is the default for a missing report id, and no download happens for it.
                int circlecheckReportId = intent.getIntExtra("extra signature rds posted",-1);
                boolean downloadReport = intent.getBooleanExtra("extra check downloadReport", false);

                if (circlecheckReportId != -1 && downloadReport ) {


                    try {
                        //download le rapport du circle check
                        DownloadFile downloadTask = new DownloadFile(activity);


                        //On download si l'application a la permission d'ecriture
                        if(MainActivity.accestToStorage) {

                            //on recupere le mode de l'application.
                            android.content.SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                            String baseUrl = sharedPref.getString("mode","");

                            String language;

                            if(Locale.getDefault().getDisplayLanguage().equals("français") ){
                                language = "fr";
                            }
                            else{
                                language = "en";
                            }

                            // Same address rule as for a posted report, using the id carried by
                            // the signature result.
                            String urlVar = baseUrl+"/app/api/circlecheck/reports/" +circlecheckReportId+".pdf" +"?lg="+language;


                            downloadTask.execute(new URL(urlVar).toString(),"rapport.pdf");
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    activity.setDownloadRdsPDF(false);
                }

            }
            else if (action.equals("action check lists response")) {


                // The list, possibly null, is forwarded only when the tools fragment exists.
                ArrayList<CircleCheckList> receivedList = intent.getParcelableArrayListExtra("extra check lists response");

                if(toolsFragment!=null){
                    toolsFragment.setCheckLists(receivedList, getCurrentContact());
                }


            } else if (action.equals("action check report list response")) {

                ArrayList<CircleCheckReport> receivedReportsList = intent.getParcelableArrayListExtra("extra check report list response");

                if(toolsFragment!=null){
                    toolsFragment.setReportsList(receivedReportsList);
                }



            }
            //endregion

            //region server response
            if (action.equals("action server response")) {
                // Failures arrive as fixed strings in this extra; each known one opens an info
                // dialog, and any other string is only logged.
                String response = intent.getStringExtra("extra server response");
                Console.writeToLogs(TAG + TAG_METHOD, "extra server response: " + response);
                if (response != null) {

                    //Cas si on a aucun reseau.
                    if (response.equals("server response no network")) {

                        Console.writeToLogs(TAG + TAG_METHOD, "Aucune connection reseau");
                        //On envoie un dialog d'erreur.
                        String errorTitle = activity.getString(R.string.info_title);
                        String errorMessage = activity.getResources().getString(R.string.network_error);
                        new ErrorDialog(activity, errorTitle, errorMessage).show();
                    } else if (response.equals("server response selected gps null")) {

                        Console.writeToLogs(TAG + TAG_METHOD, "GPS selectionne null");
                        //On envoie un dialog d'erreur.
                        String errorTitle = activity.getString(R.string.info_title);
                        String errorMessage = activity.getResources().getString(R.string.gps_null);
                        new ErrorDialog(activity, errorTitle, errorMessage).show();
                    } else if (response.equals("server response server error")) {
                        Console.writeToLogs(TAG + TAG_METHOD, "serveur indisponible");

                        //On envoie un dialog d'erreur.
                        String errorTitle = activity.getString(R.string.info_title);


                            // Showing a dialog after the activity's window is gone throws
                            // BadTokenException, so that case is logged instead of crashing the
                            // receiver.
                            try {
                                String errorMessage = activity.getResources().getString(R.string.server_error);
                                new ErrorDialog(activity, errorTitle, errorMessage).show();

                        }catch (WindowManager.BadTokenException e){
                            Log.d("miralinReceiver","e BadTokenException: " + e);
                        }


                    }
                }
            } else if (action.equals("action comment response")) {
                String response = intent.getStringExtra("extra comment response");
                Console.writeToLogs(TAG + TAG_METHOD, "extra comment response: " + response);
                if (response != null) {
                    // Success gives a toast and a vibration; a reply saying no trip is active
                    // opens an error dialog; any other reply is only logged.
                    if (response.equals("comments success")) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.sended_comments), Toast.LENGTH_SHORT).show();

                        if (vibrationEnabled) {
                            vibrator.vibrate(VIBRATE_TIME);
                        }
                    } else if (response.equals("comments no active trip")) {
                        //On envoie un dialog d'erreur.
                        String errorTitle = activity.getString(R.string.info_title);
                        String errorMessage = activity.getResources().getString(R.string.no_trip_error);
                        new ErrorDialog(activity, errorTitle, errorMessage).show();
                    }
                }
            } else if (action.equals("action send function function")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.command_sended), Toast.LENGTH_SHORT).show();

                if (vibrationEnabled) {
                    vibrator.vibrate(VIBRATE_TIME);
                }
            }


            //endregion

            //region expenses

            else if (action.equals("action expenses received")) {

                // Expenses arriving while another tab is selected are ignored. A null list keeps
                // the previous expenses, so the fragment is refreshed with the last non-null list.
                if (selectedTab.equals(SELECTED_TAB.EXPENSES)) {
                    Log.i(TAG + TAG_METHOD, "ACTION_EXPENSES_RECEIVED");
                    ArrayList<ExpenseFields> newExpenses = intent.getParcelableArrayListExtra("extra arraylist expenses");

                    if (newExpenses != null) {

                        Log.i(TAG + TAG_METHOD, "newExpenses != null");
                        expenses = newExpenses;

                    } else {
                        Log.w(TAG + TAG_METHOD, "newExpenses == null");
                    }
                    if (expenseFragment != null) {
                        if (selectedTab.equals(SELECTED_TAB.EXPENSES)) {
                            Log.i(TAG + TAG_METHOD, "expensesControllerFragment");
                            expenseFragment.setExpenses(expenses);
                        }
                    }
                }
            }

            //endregion expenses

            //region tripNavigator

            if (action.equals("action trips response")) {


                // The format only serves to log the received day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
                Log.i(TAG + TAG_METHOD, "ACTION_GET_TRIPS_RESPONSE");
                DayTripsList newDayTrips = intent.getParcelableExtra("extra day trips");

                if (newDayTrips != null) {
                    Console.writeToLogs(TAG + TAG_METHOD, "newDayTrips received " + simpleDateFormat.format(newDayTrips.getDate().getTime()));
                    // Trips are handed over only while the trips tab is selected; an answer
                    // arriving after a tab switch is logged and dropped.
                    if (tripsControllerFragment != null && selectedTab.equals(SELECTED_TAB.TRIPS)) {

                        tripsControllerFragment.setArrayTrip(newDayTrips);
                    } else {
                        Console.writeToLogs(TAG + TAG_METHOD, "newDayTrips received but fragmentTripNavigator == null");
                    }
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "dayTrips == null");
                }
            }
            //endregion

            //region favorites

            //Favorite receiver
            if (action.equals("action favorite with id response")) {

                // Opens the edit screen for a fetched favorite by copying its fields into a
                // bundle; optional fields are only added when present, so the edit fragment
                // receives no entry for values that are unset.
                if (intent.hasExtra("extra favorite with id")) {
                    Favorite favorite = intent.getParcelableExtra("extra favorite with id");

                    if (favorite != null) {

                        EditFavoritesFragment editFavoritesFragment = new EditFavoritesFragment();
                        Bundle bundle = new Bundle();

                        bundle.putBoolean("extra position position", false);
                        if(favorite.getEndAddress() != null){
                            bundle.putString("extra end address", favorite.getEndAddress());
                        }

                        if(favorite.getStartAddress() != null){
                            bundle.putString("extra start address", favorite.getStartAddress());
                        }
                        if(favorite.getIdVehicle() > 0){
                            bundle.putInt("extra vehicles id", favorite.getIdVehicle());

                        }
                        bundle.putInt("extra contact id", favorite.getIdContact());
                        bundle.putInt("extra end radius", favorite.getEndCircleRadius());
                        bundle.putInt("extra start radius", favorite.getStartCircleRadius());

                        // -1 marks a favorite without id, which then gets no id entry.
                        if(favorite.getIdFavorite() != -1){
                            bundle.putInt("extra favorite id", favorite.getIdFavorite());
                        }
                        if(!favorite.getComments().equals("")){
                            bundle.putString("extra comment", favorite.getComments());
                        }

                        if(favorite.getEndLogbookAddress() !=null&& !favorite.getEndLogbookAddress().equals("")){
                            bundle.putString("extra endLogbook Address", favorite.getEndLogbookAddress());
                        }
                        if(favorite.getStartLogbookAddress() !=null&& !favorite.getStartLogbookAddress().equals("")){
                            bundle.putString("extra startLogbook Address", favorite.getStartLogbookAddress());
                        }


                        if(favorite.getType() !=null){
                            bundle.putString("extra trip type", favorite.getType());
                        }
                        // The date entry is the favorite's date or now, and when applyForPeriod is
                        // false it is overwritten with now again. Example: a favorite dated last
                        // month without apply-for-period opens with the current time; with
                        // apply-for-period it keeps its own date.
                        if(favorite.getFavDate() !=null){
                            bundle.putLong("extra date", favorite.getFavDate().getTime());
                        }else{
                            bundle.putLong("extra date", Calendar.getInstance().getTimeInMillis());

                        }


                        if (favorite.getApplyForPeriod()) {
                               bundle.putBoolean("extra apply for period", favorite.getApplyForPeriod());

                        }else{
                            bundle.putLong("extra date", Calendar.getInstance().getTimeInMillis());
                        }
                        bundle.putBoolean("extra all vehicles", favorite.getAllVehicles());


                        // Coordinates of exactly 0 are treated as unset and left out of the
                        // bundle.
                        if(favorite.getStartLat() != 0){
                            bundle.putFloat("extra start lat", favorite.getStartLat());

                        }
                        if(favorite.getStartLng() != 0){
                            bundle.putFloat("extra start lng", favorite.getStartLng());

                        }


                        if(vehicles != null){
                            bundle.putParcelableArrayList("extra vehicles",vehicles);
                        }

                        // Selecting the favorites tab runs onTabSelected, which commits its own
                        // replacement of the main content; committing the edit fragment after that
                        // puts it on top, under the EditFrag tag that the position branches look
                        // up.
                        activity.tabLayout.getTabAt(favoritesTabIndex).select();
                        editFavoritesFragment.setArguments(bundle);
                        FragmentManager fm = activity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        editFavoritesFragment.setListener(favoriteListener);
                        // Popping this entry reverses the replace, bringing back the fragment that
                        // was in the container before it.
                        fragmentTransaction.addToBackStack("favorites");
                        fragmentTransaction.replace(R.id.main_content, editFavoritesFragment, "EditFrag");
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity has saved its state, at the cost of this change not being
                        // restored.
                        fragmentTransaction.commitAllowingStateLoss();


                    } else {
                        Console.writeToLogs(TAG + TAG_METHOD, "vehicles: " + String.valueOf(vehicles));
                    }
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "EXTRA_VEHICLES_ARRAYLIST not found5 ");
                }
            }


            //Favorite list receiver
            if (action.equals("action favorite list response")) {

                ArrayList<Favorite> favorites = null;

                if (intent.hasExtra("extra favorite list")) {
                    favorites = intent.getParcelableArrayListExtra("extra favorite list");
                }

                // Lists are shown only on a visible favorites fragment, and the listener is set
                // again because that fragment instance is rebuilt on each tab visit.
                if (favorites != null && favoritesFragment != null && favoritesFragment.isVisible()) {
                    favoritesFragment.setListFavorites(favorites);
                    favoritesFragment.setListener(favoriteListener);
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "frag or list == null");
                }
            } else {
                Console.writeToLogs(TAG + TAG_METHOD, "EXTRA_VEHICLES_ARRAYLIST not found4 ");

            }

            //Favorite search receiver
            if (action.equals("action favorite search response")) {

                ArrayList<Favorite> favorites = null;

                if (intent.hasExtra("extra favorite search")) {
                    favorites = intent.getParcelableArrayListExtra("extra favorite search");
                }

                // Search results replace the displayed list in the same way as the full list.
                if (favorites != null && favoritesFragment != null && favoritesFragment.isVisible()) {
                    favoritesFragment.setListFavorites(favorites);
                    favoritesFragment.setListener(favoriteListener);
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "frag or list == null");
                }
            } else {
                Console.writeToLogs(TAG + TAG_METHOD, "EXTRA_VEHICLES_ARRAYLIST not found3 ");

            }

            // An address lookup result goes to the favorites screen if it is visible, otherwise to
            // the edit fragment found by its EditFrag tag; either way favoritesFragment must
            // exist, and its list is re-enabled afterwards.
            if (action.equals("action get position with address")) {
                Position position = null;
                if (intent.hasExtra("extra position with address")) {
                    position = intent.getParcelableExtra("extra position with address");

                }

                if (position != null && favoritesFragment != null) {
                    if (favoritesFragment.isVisible()) {
                        favoritesFragment.updateLoc(position);
                    } else {

                        FragmentManager fm = activity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();

                        EditFavoritesFragment fragmentEdit = (EditFavoritesFragment) activity.getSupportFragmentManager().findFragmentByTag("EditFrag");
                        if (fragmentEdit != null) {
                            fragmentEdit.controller.updateTextView(position);
                        }


                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    favoritesFragment.enableFavoriteList();
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "frag or list == null");
                }
            } else {
                Console.writeToLogs(TAG + TAG_METHOD, "EXTRA_VEHICLES_ARRAYLIST not found2 ");

            }
            // A lookup by coordinates only updates the edit fragment, yet still requires
            // favoritesFragment to be non-null.
            if (action.equals("action get position with location")) {
                Position position = null;
                if (intent.hasExtra("extra position with location")) {
                    position = intent.getParcelableExtra("extra position with location");

                }

                if (position != null && favoritesFragment != null) {

                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();



                    EditFavoritesFragment fragmentEdit = (EditFavoritesFragment) activity.getSupportFragmentManager().findFragmentByTag("EditFrag");
                    if (fragmentEdit != null) {
                        fragmentEdit.controller.updateTextView(position);
                    }


                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "frag or list == null");
                }
            } else {
                Console.writeToLogs(TAG + TAG_METHOD, "EXTRA_VEHICLES_ARRAYLIST not found1 ");

            }
            //endregion

        }

    };


    /**
     * Downloads a report in the background. The first parameter is the file address and the second
     * a file name; the rapport folder inside ODOhybride on external storage is created if needed
     * before FileDownloader is given that folder.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        Context ctx = null;

        public DownloadFile(Context ctx) {
            this.ctx = ctx;
        }


        @Override
        protected Void doInBackground(String... strings) {
            //the url of the objet to download
            String fileUrl = strings[0];
            File storageDir = Environment.getExternalStorageDirectory();
            File appDir = new File(Environment.getExternalStorageDirectory().getPath()+"/ODOhybride");
            // on cree un dossier ODOHybride dans la memoire pour pouvoir garder les rapports
            try {
                // mkdirs creates the folder and any parents and returns false if it already
                // exists; the IOException handler covers createNewFile.
                appDir.mkdirs();
                appDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //reportFileDir cree un dossier rapport dans ODOhybride dans la memoire
            File reportFileDir = new File(appDir, "rapport");
            try {
                reportFileDir.mkdirs();
                reportFileDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reportFileDir.getAbsolutePath();


            FileDownloader.downloadFile(fileUrl, reportFileDir, activity);
            return null;
        }
    }


    //region MiraLin services init

    /**
     * Init all miralin bradcast receiver.
     */
    public void initMiralinServices() {

        IntentFilter filter = new IntentFilter();

        filter.addAction("action user received");
        filter.addAction("action datas retreived");
        filter.addAction("action gpses arraylist received");
        filter.addAction("action contacts received");
        filter.addAction("action vehicles received");
        filter.addAction("action configuration response");
        filter.addAction("action server response");
        filter.addAction("action comment response");
        filter.addAction("action send function function");
        filter.addAction("action trips response");
        filter.addAction("action contact received");
        filter.addAction("action expenses received");
        filter.addAction("action new report url");
        filter.addAction("action favorite with id response");
        filter.addAction("action favorite list response");
        filter.addAction("action favorite search response");
        filter.addAction("action get position with address");
        filter.addAction("action get circlecheck list");
        filter.addAction("action get position with location");
        filter.addAction("action check list response");
        filter.addAction("action check lists response");
        filter.addAction("action check list rds posted");
        filter.addAction("action signature rds posted");
        filter.addAction("action check report list response");

        // The report list action is also registered with LocalBroadcastManager, so a local
        // broadcast of that action reaches the same receiver; onDestroy removes both
        // registrations.
        LocalBroadcastManager.getInstance(activity).registerReceiver(miralinReceiver, new IntentFilter("action check report list response"));

        filter.addAction("action check list edit response");
        // From API 33 a context-registered receiver can be marked RECEIVER_NOT_EXPORTED so only
        // this app's broadcasts reach it; older versions instead require senders to hold the app's
        // APP_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.getApplicationContext().registerReceiver(miralinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(miralinReceiver, filter, Manifest.permission.APP_BROADCAST, null);
        }

        // Binding comes after registration, so the receiver is in place before the service can
        // broadcast anything.
        bindToMiralinServices();

    }

    /**
     * Connect with miralin services and launch.
     */
    private void bindToMiralinServices() {

        // The bind intent carries the current login data as extras; BIND_AUTO_CREATE creates the
        // service if it is not running, and binding through the application context means
        // unbinding must use that same context, as unbindToMiralinServices does.
        miralinServicesIntent = new Intent(activity, MiralinServices.class);
        miralinServicesIntent.putExtra("extra user", getUser());
        miralinServicesIntent.putParcelableArrayListExtra("extra gpses", getGpses());
        miralinServicesIntent.putParcelableArrayListExtra("extra external contacts", getContacts());
        miralinServicesIntent.putParcelableArrayListExtra("extra vehicles", getVehicles());
        miralinServicesIntent.putExtra("extra contact", getCurrentContact());
        miralinServicesIntent.putExtra("extra tripFilter", getTripFilter());
        activity.getApplicationContext().bindService(miralinServicesIntent, miralinConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Disconnect with MiralinServices
     */
    private void unbindToMiralinServices() {

        if (services != null) {
            try {
                // The service's received data is erased before unbinding; a failure here is logged
                // so the unbind still happens.
                services.eraseDataReceived();
            } catch (Exception e) {
                Console.writeToLogs(TAG + "unbindToMiralinServices()", "Exception: " + e.toString());
            }
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, so
            // it is caught and logged.
            activity.getApplicationContext().unbindService(miralinConnection);
        } catch (Exception e) {
            Console.writeToLogs(TAG + "unbindToMiralinServices()", "Exception: " + e.toString());
        }

        activity.stopService(miralinServicesIntent);
    }

    //endregion MiraLin services init

    //region Choose GPS
    private void chooseGps(ArrayList<GPSOdo> gpses) {

        //si la liste de gpses n'est pas null et n'est pas vide
        if (gpses != null && gpses.size() > 0) {

            Log.i(TAG + ".chooseGps()","tempGpsList != null && tempGpsList.size() > 1");

            //On crée le dialog gpsodo avec la fenetre de dialog de choix.
            createDialogGpsOdo(gpses);

        } else {
            //On envoie un dialog d'erreur.
            String errorTitle = activity.getString(R.string.info_title);
            // A null or empty list opens ErrorGpsDialog, whose OK button sends the user to the
            // login screen.
            String errorMessage = activity.getString(R.string.gps_null);
            new ErrorGpsDialog(activity, errorTitle, errorMessage).show();
        }
    }

    //endregion Choose GPS

    //region Create fragment

    private boolean autoChoose;
    /**
     * Number of day slots in arrayTrip; the array starts with seven null entries and is passed to
     * the trips fragment as is.
     */
    private int days = 7;
    private DayTripsList[] arrayTrip = new DayTripsList[days];
    private boolean isUnregistered = false;
    /**
     * Gates vibration on comment and command confirmations.
     */
    private boolean vibrationEnabled = true;
    int x = 0;

    /**
     * Create Dialog GPS Odo and show.
     *
     * @param gpsList
     */
    private void createDialogGpsOdo(final ArrayList<GPSOdo> gpsList) {
        Console.writeToLogs(TAG + ".createDialogGpsOdo()", "On choisit le gps avec la fenetre de dialogue");

        // Reloads autoChoose before the dialog so a change to the auto-select preference applies
        // to this choice.
        getSharedPreferences();
        // currentContact must be set here, since the greeting reads its first name.
        String message = activity.getString(R.string.hi_message) + " " + currentContact.getFirstName() +
                System.getProperty("line.separator") + System.getProperty("line.separator") +
                activity.getString(R.string.dialog_gps_dialog);

        GPSOdoDialog gpsOdoDialog = new GPSOdoDialog(activity, gpsList, message);
        gpsOdoDialog.setGPSOdoDialogListener(new GPSOdoDialog.GPSOdoDialogListener() {
            @Override
            public void GPSOdoSelected(int position) {
                // position indexes gpsList, the same list the dialog displays.
                setSelectedGps(gpsList.get(position));
            }
        });

        gpsOdoDialog.show();

        //si la liste gpses ne contient q'un seul element et que l'on veut faire l'auto select
        //on sellectionne le premier element et on cache le boite de dialog
        if (gpsList.size() == 1 && autoChoose) {
            // Example: one GPS with the auto-select preference on selects that unit right away and
            // dismisses the dialog just shown; with two units, or with the preference off, the
            // user picks.
            setSelectedGps(gpsList.get(0));
            gpsOdoDialog.dismiss();
        }

    }

    @Override
    public void getSharedPreferences() {
        android.content.SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read with false as the default, so auto-selection stays off until the preference is
        // enabled.
        autoChoose = sharedPref.getBoolean("one vehicle auto select", false);

    }

    private void setSelectedGps(GPSOdo gpsOdo) {

        selectedGps = gpsOdo;


        // The service learns the choice only if it is bound; the controls listener pushes
        // selectedGps again before each of its calls.
        if (services != null) {
            services.setGpsSelected(selectedGps);
        }

        User tempUser = user;
        // Only the first selection builds and shows the remote fragment; later selections update
        // the field and the service but leave the existing fragment, whose arguments still hold
        // the GPS chosen when it was built.
        if (remoteFragment == null) {
            createRemoteFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

            if (remoteFragment != null) {

                transaction.replace(R.id.main_content, remoteFragment);

            }
            // Unlike most transactions here this uses commit, which throws if the activity has
            // already saved its state.
            transaction.commit();
            selectedTab = SELECTED_TAB.REMOTE;
        }
    }


    private void disableTripAndRemote() {
        activity.tabLayout.getTabAt(0).getCustomView().setVisibility(View.GONE);
    }

    //endregion Create fragment


    //region Tab management

    /**
     * check Permission for tabs
     */


    public void checkPermissionForTab() {

        // Maps the activity's trip, expense and favorite access flags to tab positions: remote
        // stays at 0, enabled tabs follow in order, and disabled ones get -1, which never matches
        // a tab position. Example: trips off with expenses and favorites on gives expenses 1,
        // favorites 2, tools 3.
        if (!activity.getTripAccessibility() && !activity.getExpenseAccessibility() && activity.getFavoriteAccessibility()) {
            expenseTabIndex = -1;
            tripTabIndex = -1;
            favoritesTabIndex = 1;
            toolsTabIndex = 2;
        } else if (!activity.getTripAccessibility() && !activity.getExpenseAccessibility() && !activity.getFavoriteAccessibility()) {
            expenseTabIndex = -1;
            tripTabIndex = -1;
            favoritesTabIndex = -1;
            toolsTabIndex = 1;
        } else if (!activity.getTripAccessibility() && activity.getExpenseAccessibility() && activity.getFavoriteAccessibility()) {
            tripTabIndex = -1;
            expenseTabIndex = 1;
            favoritesTabIndex = 2;
            toolsTabIndex = 3;

        } else if (!activity.getTripAccessibility() && activity.getExpenseAccessibility() && !activity.getFavoriteAccessibility()) {

            tripTabIndex = -1;
            expenseTabIndex = 1;
            favoritesTabIndex = -1;
            toolsTabIndex = 2;
        } else if (activity.getTripAccessibility() && !activity.getExpenseAccessibility() && activity.getFavoriteAccessibility()) {
            expenseTabIndex = -1;
            tripTabIndex = 1;
            favoritesTabIndex = 2;
            toolsTabIndex = 3;

        } else if (activity.getTripAccessibility() && !activity.getExpenseAccessibility() && !activity.getFavoriteAccessibility()) {
            expenseTabIndex = -1;
            tripTabIndex = 1;
            favoritesTabIndex = -1;
            toolsTabIndex = 2;
        } else if (activity.getTripAccessibility() && activity.getExpenseAccessibility() && !activity.getFavoriteAccessibility()) {
            tripTabIndex = 1;
            expenseTabIndex = 2;
            favoritesTabIndex = -1;
            toolsTabIndex = 3;

        } else {
            // The fallback covers the case with all three enabled and is the only branch that sets
            // remoteTabIndex; otherwise it keeps the static default of 0.
            remoteTabIndex = 0;
            tripTabIndex = 1;
            expenseTabIndex = 2;
            favoritesTabIndex = 3;
            toolsTabIndex = 4;

        }
    }

    /**
     * Tab Selected listener for remove fragment.
     *
     * @param tab TabLayout.Tab
     */

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The current fragment is removed in a separate transaction committed first, so a
        // selection rejected below leaves the container empty.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.main_content) != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().findFragmentById(R.id.main_content)).commitAllowingStateLoss();
        } else {
            Log.e("onTabSelected", "main_content was null");
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        //When the tab is selected
        int selectedTabColor = activity.getResources().getColor(R.color.tab_blue);
        // Positions are recomputed before comparing, so the branches always use the current access
        // flags.
        checkPermissionForTab();

        if (tab.getPosition() == remoteTabIndex) {
            tab.getIcon().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_ATOP);

            if (remoteFragment == null) {
                createRemoteFragment();
            }
            setVisibleExpensesMenuItem(false);
            setVisibleRDSMenuItem(false);
            replaceFragment(transaction, remoteFragment, "remote_fragment");
            selectedTab = SELECTED_TAB.REMOTE;

        } else if ((tab.getPosition() == tripTabIndex || tab.getPosition() == favoritesTabIndex) && selectedGps == null) {
            String errorTitle = activity.getString(R.string.info_title);
            String errorMessage = activity.getResources().getString(R.string.gps_null);
            new ErrorDialog(activity, errorTitle, errorMessage).show();
        } else if (tab.getPosition() == tripTabIndex) {
            tab.getIcon().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_ATOP);

            if (tripsControllerFragment == null) {
                createTripsFragment();
            }

            setVisibleExpensesMenuItem(false);
            setVisibleRDSMenuItem(false);
            replaceFragment(transaction, tripsControllerFragment, "trip_fragment");
            selectedTab = SELECTED_TAB.TRIPS;
            // Leaving for any tab but remote resets firstConfig, so the next configuration
            // response is treated as the first again.
            firstConfig = true;

        } else if (tab.getPosition() == expenseTabIndex) {
            tab.getIcon().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_ATOP);
            // createExpenseFragment leaves expenseFragment null when no GPS is chosen;
            // replaceFragment then only adds a back stack entry.
            if (expenseFragment == null) {
                createExpenseFragment();
            }
            // The expense menu items are shown only on this tab; every other branch hides them and
            // the circle check items.
            setVisibleExpensesMenuItem(true);
            setVisibleRDSMenuItem(false);
            replaceFragment(transaction, expenseFragment, "expense_fragment");
            selectedTab = SELECTED_TAB.EXPENSES;
            firstConfig = true;
        } else if (tab.getPosition() == favoritesTabIndex) {
            tab.getIcon().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_ATOP);
            // The favorites fragment receives the selected GPS's vehicles, that GPS's vehicle id
            // both as vehicle id and as selected vehicle id, and the current contact id; this
            // branch runs only with selectedGps set, but currentContact must be set too.
            Bundle bundle = new Bundle();
            //go to fav
            favoritesFragment = new FavoritesFragment();
            // vehicules du gps selectionne dans les extras
            bundle.putParcelableArrayList("extra vehicles",getVehiclesFromId(selectedGps));
            bundle.putInt("extra vehicles id",selectedGps.getIdVehicule());
            bundle.putInt("extra contact id", currentContact.getIdContact());
            bundle.putInt("extra selected vehicle id", selectedGps.getIdVehicule());
            favoritesFragment.setArguments(bundle);
            favoritesFragment.setListener(favoriteListener);


            setVisibleExpensesMenuItem(false);
            setVisibleRDSMenuItem(false);
            replaceFragment(transaction, favoritesFragment, "favorites");
            selectedTab = SELECTED_TAB.FAVORITES;
            firstConfig = true;

        } else if (tab.getPosition() ==toolsTabIndex) {
            if (toolsFragment == null) {
                createToolsFragment();
            }
            tab.getIcon().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_ATOP);
            setVisibleExpensesMenuItem(false);
            setVisibleRDSMenuItem(false);
            replaceFragment(transaction, toolsFragment, "tools_fragment");
            // The tools tab is recorded as ODO_MOBILE.
            selectedTab = SELECTED_TAB.ODO_MOBILE;
            firstConfig = true;

        }
        // One commit applies the replacement and its back stack entry together.
        transaction.commitAllowingStateLoss();
    }
    public void setVisibleRDSMenuItem(boolean visible) {
        // The options menu may not exist yet, in which case nothing happens; when it does, both
        // circle check items are expected to be in it.
        Menu menu = activity.getMenu();
        if(menu!=null) {
            MenuItem addRDS = menu.findItem(R.id.action_add_RDS);
            addRDS.setVisible(visible);
            MenuItem showDownloadRDS = menu.findItem(R.id.action_show_download_RDS);
            showDownloadRDS.setVisible(visible);
            // Click handling is attached only when showing the items and when the tools fragment
            // offers a listener.
            if (visible && toolsFragment!=null && toolsFragment.menuItemClickListener()!=null) {
                addRDS.setOnMenuItemClickListener(toolsFragment.menuItemClickListener());
                showDownloadRDS.setOnMenuItemClickListener(toolsFragment.menuItemClickListener());
            }
        }
    }

    public void setVisibleExpensesMenuItem(boolean visible) {
        Menu menu = activity.getMenu();
        if(menu!=null) {
            MenuItem addExpense = menu.findItem(R.id.action_add_expense);
            addExpense.setVisible(visible);
            MenuItem report = menu.findItem(R.id.action_report);
            report.setVisible(visible);
            MenuItem showDownload = menu.findItem(R.id.action_show_download);
            showDownload.setVisible(visible);
            // Items are shown even when the fragment or its listener is missing, but they then
            // keep their earlier enabled state and click listener.
            if (visible) {
                if(expenseFragment!=null && expenseFragment.menuItemClickListener()!=null) {

                    // Adding requires the add-expense policy, the report item requires both report
                    // access and expense report viewing, and show-download carries no permission
                    // check; user must be non-null at this point.
                    Role roles = user.getRole();
                    boolean permission = PolicyGranter.grantByRole(roles, PolicyKey.EXPENSES_ADD_EXPENSE);

                    addExpense.setEnabled(permission);
                    addExpense.setOnMenuItemClickListener(expenseFragment.menuItemClickListener());
                    boolean permissionReport =PolicyGranter.grantByRole(roles, PolicyKey.REPORTS_ACCESS)
                            && PolicyGranter.grantByRole(roles, PolicyKey.REPORTS_VIEW_EXPENSE_REPORTS);

                    report.setEnabled(permissionReport);
                    report.setOnMenuItemClickListener(expenseFragment.menuItemClickListener());
                    showDownload.setOnMenuItemClickListener(expenseFragment.menuItemClickListener());
                }
            }
        }
    }

    private void createToolsFragment() {

        // The fragment is built once; on later calls only the current contact is refreshed.
        if(toolsFragment == null) {
            toolsFragment = new ToolsFragment();
            toolsFragment.setListener(circleCheckListener, activity);
        if (gpses != null) {

            toolsFragment.setGpses(gpses);
            // The pruning below edits the shared vehicles and gpses lists in place, so every later
            // reader of those fields, including other tabs and getVehiclesFromId, sees the reduced
            // lists.
            if(toolsFragment!= null) {
                //on enleve les gps odoconnect, odo-911, iphone et android du vehicleList
                //on ajoute le idVehicule et idGps des gps identifier
                ArrayList<Integer> idVehiculeRmv = new ArrayList<>();
                ArrayList<Integer> idGpsRmv = new ArrayList<>();
                for (int j = 0; j < gpses.size(); j++) {
                    if (gpses.get(j).getModel().equals("ODOCONNECT") || gpses.get(j).getModel().equals("Odoconnect") || gpses.get(j).getModel().equals("ODOCONNECT") ||
                            gpses.get(j).getModel().equals("ODO-911") || gpses.get(j).getModel().equals("Android")|| gpses.get(j).getModel().equals("ANDROID")||gpses.get(j).getModel().equals("android")
                            || gpses.get(j).getModel().equals("Iphone")|| gpses.get(j).getModel().equals("IPHONE")|| gpses.get(j).getModel().equals("iphone")) {
                        idVehiculeRmv.add(gpses.get(j).getIdVehicule());
                        idGpsRmv.add(gpses.get(j).getIdGps());
                    }
                }
                //on reccupere l'index de chaque vehicule identifie pour remove dans vehicles
                ArrayList<Integer> indexVehiclesRmv = new ArrayList<>();

                // Each vehicle index is recorded once, at its first matching id, because of the
                // break.
                for (int i = 0; i < vehicles.size(); i++) {

                    for (int idVehicleRmv : idVehiculeRmv) {

                        if (vehicles.get(i).getIdVehicle() == idVehicleRmv) {

                            indexVehiclesRmv.add(i);
                            break;

                        }
                    }
                }

                //on recupere l'index du gps identifie pour remove dans gpses
                ArrayList<Integer> indexGpsRmv = new ArrayList<>();
                for (int i = 0; i < gpses.size(); i++) {
                    for (int idGPSRmv : idGpsRmv) {
                        if (gpses.get(i).getIdGps() == idGPSRmv) {
                            indexGpsRmv.add(i);

                        }
                    }
                }
                // Indexes are removed from highest to lowest so that earlier removals do not shift
                // positions still to be removed. Example: removing indexes 1 and 4 as 4 then 1
                // removes the intended items; removing 1 first would make 4 point at the element
                // that was at 5.
                Collections.sort(indexVehiclesRmv, Collections.reverseOrder());
                for(int index: indexVehiclesRmv) {
                    // The loop variable is an int, so remove(int) removes by position rather than
                    // searching for an equal Integer value.
                    vehicles.remove(index);
                }

                Collections.sort(indexGpsRmv, Collections.reverseOrder());

                for (int index: indexGpsRmv) {
                    gpses.remove(index);
                }

                // The tools fragment gets the vehicles of the selected GPS, or null when none has
                // been chosen.
                toolsFragment.setVehiculeList(getVehiclesFromId(selectedGps));


            }


        }else {
            //no gps available
            Intent intent = new Intent(activity, LoginActivity.class);
            // With no GPS list the cached fragments are cleared and the login screen is started;
            // the error dialog is then shown on this activity.
            logOut();
            activity.startActivity(intent);

            String errorTitle = activity.getString(R.string.info_title);
            String errorMessage = activity.getResources().getString(R.string.load_account_no_gps_available);
            new ErrorDialog(activity, errorTitle, errorMessage).show();


        }}
        // The contact is set on every call, so a contact received after the fragment was built
        // still reaches it.
        if(currentContact!=null) {
            if(toolsFragment!= null) {
                toolsFragment.setCurrentContact(currentContact);

            }
        }

    }

    /**
     * Replace current fragment in container with new fragment and add to Fragment back stack.
     *
     * @param transaction Fragment transaction
     * @param newFragment New fragment
     * @param name        New fragment name
     */
    public void replaceFragment(FragmentTransaction transaction, Fragment newFragment, String name) {
        // A null fragment skips the replace but still records a back stack entry under name.
        if (newFragment != null) {

            transaction.replace(R.id.main_content, newFragment, name);
        }
        // Every tab switch adds a back stack entry, so Back steps through earlier tab
        // transactions.
        transaction.addToBackStack(name);
    }

    /**
     * Tab Unselected listener for remove fragment
     *
     * @param tab TabLayout.Tab
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();


        // Tabs with a custom view may have no icon, hence the check before resetting the tint to
        // white.
        if (tab.getIcon() != null) {
            tab.getIcon().setColorFilter(activity.getResources().getColor(R.color.tab_white), PorterDuff.Mode.SRC_ATOP);
        }

        if (tab.getPosition() == 0) {
            if(remoteFragment!=null) {
                transaction.remove(remoteFragment);
            }
        }

        if(activity != null) {
            // Hides the soft keyboard so it does not stay open over the next tab's content.
            MainActivity.hideSoftKeyboard(activity);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void createTripsFragment() {

        // Builds a fresh fragment each call; onTabSelected calls it only when none is cached and
        // only after checking that a GPS is selected, so getVehiclesFromId returns a list here.
        tripsControllerFragment = new TripsControllerFragment();

        tripsControllerFragment.setListener(tripNavigatorListener);
        tripsControllerFragment.setFavListener(favoriteListener);
        Bundle bundle = new Bundle();

        // The trips fragment gets the seven-slot day array, the user, all contacts, the selected
        // GPS's vehicles, every vehicle and the current contact.
        bundle.putParcelableArray("extra array day trips", arrayTrip);
        bundle.putParcelable("extra user", user);
        bundle.putParcelableArrayList("extra arraylist contacts", contacts);

        ArrayList<Vehicle> selectedVehicle = getVehiclesFromId(selectedGps);
        for(Vehicle s: selectedVehicle){
      Log.d(TAG + ".goToTripsController()", "selected vehicule" + s.toString());
    }
        bundle.putParcelableArrayList("extra array list vehicles", selectedVehicle);
        bundle.putParcelableArrayList("extra vehicles", getVehicles());
        bundle.putParcelable("extra contact", currentContact);


        tripsControllerFragment.setArguments(bundle);
    }

    //endregion Tab management


    public void createExpenseFragment() {
        Log.i(TAG + ".goToExpenses()", "goToExpenses.... ");

        // Without a selected GPS nothing is built and expenseFragment keeps its previous value.
        if (selectedGps != null) {

            ArrayList<MiralinItem> contactArray = new ArrayList<>();

            if (currentContact != null) {

                Log.d(TAG + ".goToExpenses()", "contactId " + currentContact.getIdContact());
                Log.d(TAG + ".goToExpenses()", "contactFullName " + currentContact.getFullName());

                // The contact list holds only the current contact, as an id and full name item; it
                // stays empty when no contact is known.
                MiralinItem contact = new MiralinItem(currentContact.getIdContact(), currentContact.getFullName());

                contactArray.add(contact);


            }
            ArrayList<Vehicle> selectedVehicles = getVehiclesFromId(selectedGps);
            ArrayList<MiralinItem> vehicleArray = new ArrayList<>();

            if (selectedVehicles != null) {

                for (int i = 0; i < selectedVehicles.size(); i++) {
                    Vehicle vehicle = selectedVehicles.get(i);
                    MiralinItem vehicleItem = new MiralinItem(vehicle.getIdVehicle(),vehicle.getDescription());
                    vehicleArray.add(vehicleItem);
                }


            }

            // The service is given the current login data before the fragment is built, so the
            // service must be bound by now.
            services.setUser(user);
            services.setContacts(contacts);
            services.setVehicles(vehicles);
            expenseFragment = new ExpenseFragment();

            expenseFragment.setListener(expensesListener);

            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList("extra arraylist vehicles", vehicleArray);
            bundle.putParcelableArrayList("extra arraylist contacts", contactArray);

            boolean isIfta = false;

            //Check si on a le ifta
            ArrayList<TripProcessor> tripProcessors = getSelectedGps().getTripProcessors();
            // isIfta becomes true when any trip processor of the selected GPS is named IFTA; the
            // search stops at the first one.
            if (tripProcessors != null && !tripProcessors.isEmpty()) {
                Console.writeToLogs(TAG + ".goToExpenses()", "tripProcessors != null && !tripProcessors.isEmpty()");
                for (TripProcessor processor : tripProcessors) {
                    if (processor.getName().equals("IFTA")) {
                        isIfta = true;
                        Console.writeToLogs(TAG + ".goToExpenses()", "isIfta");
                        break;
                    }
                }
            }
            // Each expense permission is resolved once from the user's role and handed to the
            // fragment as a boolean, so a role change applies only when the fragment is rebuilt.
            Role roles = user.getRole();
            boolean permissionAdd = PolicyGranter.grantByRole(roles, PolicyKey.EXPENSES_ADD_EXPENSE);
            boolean permissionDelete = PolicyGranter.grantByRole(roles, PolicyKey.EXPENSES_DELETE_EXPENSE);
            boolean permissionSave = PolicyGranter.grantByRole(roles, PolicyKey.EXPENSES_EDIT_EXPENSE);
            boolean permissionApprobation = PolicyGranter.grantByRole(roles, PolicyKey.EXPENSES_MANAGE_APPROBATION);

            // Report access needs both policies, the same rule used for the report menu item.
            boolean permissionReport = PolicyGranter.grantByRole(roles, PolicyKey.REPORTS_ACCESS)
                    && PolicyGranter.grantByRole(roles, PolicyKey.REPORTS_VIEW_EXPENSE_REPORTS);


            bundle.putBoolean("extra permission add", permissionAdd);

            bundle.putBoolean("extra permission delete", permissionDelete);
            bundle.putBoolean("extra permission save", permissionSave);
            bundle.putBoolean("extra permission approbation", permissionApprobation);
            bundle.putBoolean("extra permission report", permissionReport);
            bundle.putBoolean("extra ifta", isIfta);

            expenseFragment.setArguments(bundle);

        } else {
            Log.i(TAG + ".goToExpenses()", "NewExpensesFragment Already created");

        }

        if (expenseFragment != null) {
            Log.i(TAG + ".goToExpenses()", "expensesControllerFragment != null -> Already created");
        }
    }

    private ArrayList<Vehicle> getVehiclesFromId(GPSOdo selectedGps) {
        ArrayList<Vehicle> valueReturn;
        // Returns null for a null GPS. Otherwise the list holds the vehicle with the GPS's own
        // vehicle id and, when its function log manager is VEHICLE, also the vehicle whose id is
        // parsed from function2Config.
        if(selectedGps != null) {
            Log.d(TAG + ".getVehiclesFromId()", "selectedGps.getIdVehicule() " + String.valueOf(selectedGps.getIdVehicule()));
            Log.d(TAG + ".getVehiclesFromId()", "selectedGps.getFunctionLogManager() " + String.valueOf(selectedGps.getFunctionLogManager()));


            int[] vehicleIds = new int[]{selectedGps.getIdVehicule()};
            int idVehicule2 = 0;

            if (selectedGps.getFunctionLogManager().equals("VEHICLE")) {
                // Integer.valueOf throws NumberFormatException when function2Config is not a whole
                // number.
                idVehicule2 = Integer.valueOf(selectedGps.getfunction2Config());
                Log.d(TAG + ".getVehiclesFromId()", "idVehicule2 " + String.valueOf(idVehicule2));
                vehicleIds = new int[]{selectedGps.getIdVehicule(), idVehicule2};

            }

            valueReturn = new ArrayList<>();

            // Example: vehicle id 10 with manager VEHICLE and config 25 looks up 10 then 25 and
            // returns those vehicles in that order; an id with no vehicle is skipped, and only the
            // first vehicle with a given id is taken.
            for (int vehicleId : vehicleIds) {
                for (Vehicle vehicle : vehicles) {
                    if (vehicle.getIdVehicle() == vehicleId) {
                        valueReturn.add(vehicle);
                        break;
                    }
                }
            }
        }else{
            valueReturn =null;

        }
        return valueReturn;
    }

    private void createRemoteFragment() {
        // The selected GPS is stored in the arguments when the fragment is built, so a later
        // selection does not change what it was created with; the controls listener still pushes
        // selectedGps to the service per call.
        remoteFragment = new RemoteFragment();
        Bundle bundle = new Bundle();
        remoteFragment.setListener(controlsListener);

        if (gpses != null) {
            Console.writeToLogs(TAG, "gpses contain " + gpses.size());
        } else {
            Console.writeToLogs(TAG, "gpses null");
        }
        bundle.putParcelable("extra selected gps", selectedGps);
        //pass the arguement bundle to the fragment
        remoteFragment.setArguments(bundle);

        // Pushes the user to the service, which must already be bound.
        services.setUser(user);
    }

    //region Inner class


    /**
     * Error Dialog.
     */


    public class ErrorGpsDialog extends AlertDialog {


        /**
         * Main Constructor.
         *
         * @param context      Activity context
         * @param errorTitle   Error title
         * @param errorMessage Error message
         */
        protected ErrorGpsDialog(Context context, String errorTitle, String errorMessage) {
            // An AlertDialog with a single OK button; setCancelable(false) and the outside-touch
            // setting stop Back and outside taps from closing it, so leaving it goes through the
            // login screen.
            super(context);



            setTitle(errorTitle);
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);

            // A null message leaves the dialog with only its title.
            if (errorMessage != null) {
                setMessage(errorMessage);
            }


            this.setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The login activity is started on top; this controller's activity is not
                    // finished here.
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            });
        }

    }
    //endregion Inner class


    public void initConnectionFilter() {

        // Receiver intent filter.
        IntentFilter connectionFilter = new IntentFilter();
        // Listens for connectivity and Wi-Fi state changes on the activity context, the same
        // context onDestroy unregisters from.
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        activity.registerReceiver(connectionReceiver, connectionFilter);
    }

    public static SELECTED_TAB getSelectedTab() {
        // Static access lets other classes check the current tab without a controller instance.
        return selectedTab;
    }

    @Override
    public void setSharedPreferences() {

    }

    /**
     * Set the login data.
     *
     * @param userObj       User object
     * @param contactObj    Current connected contact
     * @param gpsesList   GPS list
     *
     * @param contactsList  All contact list
     * @param vehiclesList  All vehicles list
     * @param tripFilterObj Trip Filter object
     */
    public void setUser(User userObj, Contact contactObj, ArrayList<GPSOdo> gpsesList, ArrayList<Contact> contactsList,
                        ArrayList<Vehicle> vehiclesList, TripFilter tripFilterObj) {
        // The lists are stored by reference, so the pruning in createToolsFragment also changes
        // the caller's lists; currentContact must be set before the GPS dialog opens, since its
        // greeting reads it.
        user = userObj;
        currentContact = contactObj;
        gpses = gpsesList;
        contacts = contactsList;
        vehicles = vehiclesList;
        tripFilter = tripFilterObj;
    }




    public void setGpsList(){

        // Same choice as the receiver's data-ready branch: the whole GPS list when nothing is
        // selected, otherwise a one-item list holding the current unit.
        if(selectedGps==null){
            Console.writeToLogs(TAG+".chooseGps()", "selectedGps == null");
            //si le gps n'as pas ete selectionner,on affiche tout les gps dans la liste
            chooseGps(gpses);

        }else{
            Console.writeToLogs(TAG+".chooseGps()", "selectedGps != null");
            //sinon on affiche seulement le gps selectionne
            ArrayList<GPSOdo> onlySelected = new ArrayList<GPSOdo>();
            onlySelected.add(selectedGps);
            chooseGps(onlySelected);
        }
    }
    public User getUser() {
        return user;
    }

    public ArrayList<GPSOdo> getGpses() {
        return gpses;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public Contact getCurrentContact() {
        return currentContact;
    }

    public TripFilter getTripFilter() {
        return tripFilter;
    }

    public GPSOdo getSelectedGps() {
        return selectedGps;
    }


    //region Setter

    public void setTripFilter(TripFilter tripFilterObj) {
        tripFilter = tripFilterObj;
    }

    //endregion Setter

    /**
     * Resets the fragments and the tab colors.
     */
     public void logOut(){

         // favoritesFragment keeps its reference, but onTabSelected replaces it on each favorites
         // visit.
         tripsControllerFragment = null;
         expenseFragment = null;
         remoteFragment = null;
         toolsFragment = null;

        //on reinitialise la couleur des tabs
        for(int i = activity.tabLayout.getTabCount()-1;i >= 0; i--) {
            if(activity.tabLayout.getTabAt(i) != null && activity.tabLayout.getTabAt(i).getIcon() != null) {
                // A fully transparent color under SRC_ATOP leaves the icon's pixels unchanged,
                // which removes the blue or white selection tint.
                activity.tabLayout.getTabAt(i).getIcon().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            }

        }
    }

    //region Enum

    public enum SELECTED_TAB {
        REMOTE,
        TRIPS,
        EXPENSES,
        FAVORITES,
        /**
         * Stored when the tools tab is selected.
         */
        ODO_MOBILE,
        COUNT


    }
    //endregion Enum

}
