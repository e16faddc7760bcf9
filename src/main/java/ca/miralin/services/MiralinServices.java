/*
 * Runs an Android service that holds the signed-in session (user, contacts, vehicles, GPS units,
 * the selected GPS and trip filter) and fronts the network task objects that talk to the fleet
 * server. onCreate reads the server mode and credentials from default preferences, builds the
 * long-lived tasks with them and registers a broadcast receiver. Clients either bind and call
 * public methods through MiralinBinder, or send app broadcasts using the ACTION_ constants in the
 * receiver's filter. Task results come back on the listener fields near the end of the class,
 * which store what the session needs and forward results as broadcasts addressed to this app's
 * package. Failures go out as ACTION_SERVER_RESPONSE broadcasts carrying one of the
 * SERVER_RESPONSE_ codes.
 */
package ca.miralin.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.miralin.API_Miralin.DataType;
import ca.miralin.API_Miralin.OldApiController;
import ca.miralin.API_Miralin.model.BranchPolicy;
import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.CircleCheckSignature;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.API_Miralin.model.DayTripsList;
import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.API_Miralin.model.Function;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.API_Miralin.model.Position;
import ca.miralin.API_Miralin.model.Trip;
import ca.miralin.API_Miralin.model.TripFilter;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.model.form.ReportQueriesForm;
import ca.miralin.API_Miralin.task.CircleSecurityCheckTask;
import ca.miralin.API_Miralin.task.DeviceControllerTask;
import ca.miralin.API_Miralin.task.ExpenseServiceController;
import ca.miralin.API_Miralin.task.FavoriteServiceTask;
import ca.miralin.API_Miralin.task.GPSServiceTask;
import ca.miralin.API_Miralin.task.GeocodeTask;
import ca.miralin.API_Miralin.task.LoginServiceTask;
import ca.miralin.API_Miralin.task.OldApiTask;
import ca.miralin.API_Miralin.task.RemoteServiceTask;
import ca.miralin.API_Miralin.task.ReportControllerTask;
import ca.miralin.API_Miralin.task.TripServiceTask;
import ca.miralin.Manifest;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.fragments.expense.detail.NewExpenseFields;
import ca.miralin.policy_granter.User;
import ca.miralin.preferences.SharedPreferences;
import ca.miralin.tools.Console;
import ca.miralin.tools.SupportedOdoDevices;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class MiralinServices extends Service implements SharedPreferences {
    /**
     * Prefix for every log line written through Console, with the method name appended by each
     * caller.
     */
    private final static String TAG = MiralinServices.class.getSimpleName();
    /**
     * Filled only by getSharedPreferences; every task constructor receives these three values, so
     * they must be loaded before initService builds any task.
     */
    private String mode, username, password;
    /**
     * Created once in initService and reused for every call; the trip, GPS and report tasks are
     * instead built fresh on each request.
     */
    private ExpenseServiceController expenseService = null;
    private FavoriteServiceTask favoriteService = null;
    private GeocodeTask geocodeTask = null;
    private OldApiController oldApiController = null;
    private LoginServiceTask accountServiceTask;
    private DeviceControllerTask deviceControllerTask;
    private CircleSecurityCheckTask circleSecurityCheckTask;
    private OldApiTask oldAPITask;
    private RemoteServiceTask remoteServiceTask;

    /**
     * Session state: null until an intent extra, a setter or the account listener supplies it, and
     * read by the trip and expense calls at call time.
     */
    private User user = null;
    private ArrayList<GPSOdo> gpses = null;
    private ArrayList<Contact> contacts = null;
    private Contact currentContact = null;
    private ArrayList<Vehicle> vehicles = null;
    /**
     * Replaced by the ACTION_SET_ODOSERVICE_DATA broadcast or setGpsSelected; comments,
     * configuration and function sends all refuse to run while it is null or has a GPS id of zero
     * or below.
     */
    private GPSOdo gpsSelected = null;
    private TripFilter tripFilter = null;
    private ArrayList<BranchPolicy> branchPolicies = null;
    /**
     * Cached only when ConfigurationObtained reports no error; getIdVehiculeFromIdGPS reads its
     * active function to choose the vehicle id.
     */
    private ControllerConfiguration currentControllerConfiguration = null;
    /**
     * Handed to every binding client so it can reach this same instance through getService.
     */
    private final IBinder binder = new MiralinBinder();

    /**
     * Action names shared with the screens: some label results this service broadcasts, others
     * label requests the receiver filter in initService accepts.
     */
    public final static String ACTION_CHECK_LISTS_RESPONSE = "action check lists response";
    public final static String ACTION_SEARCH_FAVORITE = "action favorite search response";
    public final static String ACTION_GET_POSITION_WITH_LOC = "action get position with location";
    public final static String ACTION_GET_POSITION_WITH_ADDRESS = "action get position with address";
    public final static String ACTION_GET_FAVORITE_LIST = "action favorite list response";
    public final static String ACTION_GET_FAVORITE_WITH_ID = "action favorite with id response";
    public final static String ACTION_GET_TRIPS = "action get trips";
    public final static String ACTION_SERVER_RESPONSE = "action server response";
    public final static String ACTION_CHECK_LIST_EDIT_RESPONSE = "action check list edit response";
    public final static String ACTION_CHECK_LIST_RDS_POSTED = "action check list rds posted";
    public final static String ACTION_SIGNATURE_RDS_POSTED = "action signature rds posted";
    public final static String ACTION_CHECK_LIST_RESPONSE = "action check list response";
    public final static String ACTION_SEND_FUNCTION_RESPONSE = "action send function function";
    public final static String ACTION_CONFIGURATION_RESPONSE = "action configuration response";
    public final static String ACTION_COMMENTS_RESPONSE = "action comment response";
    public final static String ACTION_GPSES_ARRAYLIST_RECEIVED = "action gpses arraylist received";
    public final static String ACTION_CONTACTS_RECEIVED = "action contacts received";
    public final static String ACTION_CONTACT_RECEIVED = "action contact received";
    public final static String ACTION_VEHICLES_RECEIVED = "action vehicles received";
    public final static String ACTION_USER_RECEIVED = "action user received";
    public final static String ACTION_EXPENSES_RECEIVED = "action expenses received";
    public final static String ACTION_SELECTED_GPS_RECEIVED = "action selected gps received";
    public final static String ACTION_MIRALIN_GPS_LIST_CHANGE = "action miralin gps list change";
    public final static String ACTION_DATAS_RETREIVED = "action datas retreived";
    public final static String ACTION_ERROR_CAUGHT_MIRALIN_SERVICES = "action error caugth in miralin services";
    public final static String ACTION_GET_USER = "action get user";
    public final static String ACTION_GET_DATA_FROM_ODOSERVICE = "action get data from odoservice";
    public final static String ACTION_NEW_REPORT_URL = "action new report url";
    public final static String ACTION_SET_ODOSERVICE_DATA = "action set odoservice data";
    public final static String ACTION_GET_CIRCLECHECK_LIST = "action get circlecheck list";
    public final static String ACTION_POST_COMMENTS = "action post comments";
    public final static String ACTION_GET_CONFIGURATION = "action get configuration";
    public final static String ACTION_POST_EVENT_FUNCTION = "action post event function";
    public final static String ACTION_GET_TRIPS_RESPONSE = "action trips response";
    public final static String ACTION_SEND_TRIP = "action send trip";
    public final static String ACTION_CHECK_REPORTS_LIST_RESPONSE =
            "action check report list response";

    /**
     * Keys for the values carried by the broadcasts above; a receiver must read with the same key
     * the sender used.
     */
    public final static String EXTRA_CHECK_LIST_RDS_POSTED = "extra check list rds posted";
    public final static String EXTRA_SIGNATURE_RDS_POSTED = "extra signature rds posted";
    public final static String EXTRA_CHECK_LIST_EDIT_RESPONSE = "extra check list edit response";
    public final static String EXTRA_REPORT_URL = "extra report url";
    public final static String EXTRA_ARRAYLIST_EXPENSES = "extra arraylist expenses";
    public final static String EXTRA_SERVER_RESPONSE = "extra server response";
    public final static String EXTRA_GPSES = "extra gpses";
    public final static String EXTRA_DAY_TRIPS = "extra day trips";
    public final static String EXTRA_DATE1 = "extra date1";
    public final static String EXTRA_DATE2 = "extra date2";
    public final static String EXTRA_EVENT = "extra event";
    public final static String EXTRA_TRIP = "extra trip";
    public final static String EXTRA_COMMENTS = "extra comments";
    public final static String EXTRA_CONFIGURATION_RESPONSE = "extra configuration response";
    public final static String EXTRA_SEND_FUNCTION_RESPONSE = "extra send function response";
    public final static String EXTRA_COMMENTS_RESPONSE = "extra comment response";
    public final static String EXTRA_SELECTED_GPS = "extra selected gps";
    public final static String EXTRA_CONTACTS_ARRAYLIST = "extra contacts arraylist";
    public final static String EXTRA_VEHICLES_ARRAYLIST = "extra vehicles arraylist";
    public final static String EXTRA_CONTACT = "extra contact";
    public final static String EXTRA_USER = "extra user";
    public final static String EXTRA_TRIPS_RESPONSE = "extra trips response";
    public final static String EXTRA_TRIPS = "extra trips";
    public final static String EXTRA_DATA_NEEDED = "extra data needed";
    public final static String EXTRA_ID_RECEIVER = "extra id receiver";
    public final static String EXTRA_POSITION_WITH_LOCATION = "extra position with location";
    public final static String EXTRA_POSITION_WITH_ADDRESS = "extra position with address";
    public final static String EXTRA_FAVORITE_LIST = "extra favorite list";
    public final static String EXTRA_ERROR = "extra error";
    public final static String EXTRA_TRIP_FILTER = "extra trip filter";
    public final static String EXTRA_FAVORITE_SEARCH = "extra favorite search";
    /**
     * The vehicle id extra that ACTION_GET_TRIPS requests must carry; without it the id defaults
     * to 0 and the request is refused.
     */
    protected final static String EXTRA_ID_VEHICULE = "extra id vehicule";
    public final static String EXTRA_CHECK_REPORT_LIST_RESPONSE = "extra check report list response";
    public final static String EXTRA_LISTID = "extra list id";
    public final static String EXTRA_FAVORITE_WITH_ID = "extra favorite with id";
    public final static String EXTRA_CHECK_DOWNLOAD_REPORT = "extra check downloadReport";
    public final static String EXTRA_CHECK_LISTS_RESPONSE = "extra check lists response";
    public final static String EXTRA_CHECK_LIST_RESPONSE = "extra check list response";
    public final static String DATA_GPSES = "data gpses";
    public final static String DATA_SELECTED_GPS = "data selected gps";
    /**
     * Values placed under EXTRA_SERVER_RESPONSE by broadcastServerResponse so receivers can tell
     * network, server, event and missing-GPS failures apart.
     */
    public final static String SERVER_RESPONSE_NO_NETWORK = "server response no network";
    public final static String SERVER_RESPONSE_SERVER_ERROR = "server response server error";
    public final static String SERVER_RESPONSE_EVENT_ERROR = "server response event error";
    public final static String SERVER_RESPONSE_SUCCESS = "server response success";
    public final static String SERVER_RESPONSE_SELECTED_GPS_NULL = "server response selected gps null";
    /**
     * COMMENTS_ values travel under EXTRA_COMMENTS_RESPONSE and SEND_FUNCTION_SUCCESS under
     * EXTRA_SEND_FUNCTION_RESPONSE; TRIPS_DATE_NULL goes out on the server-response channel while
     * TRIPS_TRIP_NULL goes out as a trips response.
     */
    public final static String COMMENTS_SUCCESS = "comments success";
    public final static String COMMENTS_NULL = "comments null";
    public final static String COMMENTS_NO_ACTIVE_TRIP = "comments no active trip";
    public final static String SEND_FUNCTION_SUCCESS = "send function success";
    public final static String TRIPS_DATE_NULL = "trips date null";
    public final static String TRIPS_TRIP_NULL = "trips trip null";

    @Override
    public void onCreate() {
        // initService runs before the base onCreate; it reads the preferences and builds the
        // tasks, so a credential change made while the service lives does not reach those tasks
        // until the service is created again.
        initService();
        super.onCreate();
    }

    /**
     * Results arrive at circleCheckListener.listReceivedForEdit and are rebroadcast as
     * ACTION_CHECK_LIST_EDIT_RESPONSE.
     */
    public void getCircleCheckListForEdit(int id, boolean isLanguageFrench) {
        circleSecurityCheckTask.getCircleCheckListForEdit(id, isLanguageFrench).execute();
    }

    /**
     * Requests the check lists for the chosen language only; the answer reaches listsReceived and
     * is broadcast as ACTION_CHECK_LISTS_RESPONSE.
     */
    public void getCircleCheckList(int id, boolean isLanguageFrench) {
        circleSecurityCheckTask.getCircleCheckLists(isLanguageFrench).execute();
    }

    /**
     * downloadReport is carried through the task and handed back unchanged with the posted report
     * in ACTION_CHECK_LIST_RDS_POSTED.
     */
    public void postCircleCheckReport(CircleCheckReport report, boolean downloadReport) {
        circleSecurityCheckTask.postReport(report, downloadReport).execute();
    }

    /**
     * The date bounds are passed to the task as plain long values; the list comes back through
     * reportListReceived over LocalBroadcastManager.
     */
    public void getReportsList(int vehicleId, long fromDate, long toDate) {
        circleSecurityCheckTask.getReportsList(vehicleId, fromDate, toDate).execute();
    }

    public void postSignature(CircleCheckSignature signature, boolean downloadReport) {
        circleSecurityCheckTask.postSignature(signature, downloadReport).execute();
    }

    public void putCircleCheckReport(CircleCheckReport report, boolean downloadReport) {
        circleSecurityCheckTask.putReport(report, downloadReport).execute();
    }

    /**
     * Starts the PDF request for one report; what the task does with the result is handled inside
     * CircleSecurityCheckTask.
     */
    public void getReportPDF(int vehicleId, int reportId) {
        circleSecurityCheckTask.getReportPDF(vehicleId, reportId).execute();
    }

    /**
     * Gives bound clients a direct reference to the running service, so calls from them run on the
     * client's thread rather than through broadcasts.
     */
    public class MiralinBinder extends Binder {
        public MiralinServices getService() {
            return MiralinServices.this;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Unregistering here stops requests from arriving while the service shuts down; stopSelf
        // then leads to onDestroy once no client remains bound.
        unregisterReceiver(servicesCommunication);
        stopSelf();
    }

    /**
     * Left empty; all start handling happens in onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        if (intent != null) {
            getIntentArgs(intent);
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // rebuilds the tasks, but the session fields come back empty because the restart intent
        // carries no extras.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Console.writeToLogs(TAG + ".onBind()", "binding to odoservices");
        // Binding reads the same extras as a start, so a bind intent that carries session data
        // replaces the current values.
        getIntentArgs(intent);
        return binder;
    }

    /**
     * Each field is replaced only when its extra is present, so a later intent without extras
     * keeps the existing session; the contacts, vehicles and trip filter keys are literal strings
     * rather than constants and senders must match them exactly.
     */
    private void getIntentArgs(Intent intent) {
        // EXTRA USER STUFF
        if ((intent.hasExtra(EXTRA_USER))) {
            // A present but null extra still overwrites the field with null.
            user = intent.getParcelableExtra(EXTRA_USER);
        }

        if (user == null) {
            Console.writeToLogs(TAG, "null user");
        } else {
            Console.writeToLogs(TAG, "user obtained");
        }

        // EXTRA GPSES STUFF
        if ((intent.hasExtra(EXTRA_GPSES))) {
            gpses = intent.getParcelableArrayListExtra(EXTRA_GPSES);
        }

        if (gpses == null) {
            Console.writeToLogs(TAG, "null gpses");
        } else {
            Console.writeToLogs(TAG, "gpses obtained");
        }

        // EXTRA CONTACTS STUFF
        if ((intent.hasExtra("extra external contacts"))) {
            contacts = intent.getParcelableArrayListExtra("extra external contacts");
        }

        if (contacts == null) {
            Console.writeToLogs(TAG, "null contacts");
        } else {
            Console.writeToLogs(TAG, "contacts obtained");
        }

        // EXTRA VEHICLES STUFF
        if ((intent.hasExtra("extra vehicles"))) {
            vehicles = intent.getParcelableArrayListExtra("extra vehicles");
        }

        if (vehicles == null) {
            Console.writeToLogs(TAG, "null vehicles");
        } else {
            Console.writeToLogs(TAG, "vehicles obtained");
        }

        // EXTRA CURRENT CONTACT STUFF
        if ((intent.hasExtra(EXTRA_CONTACT))) {
            currentContact = intent.getParcelableExtra(EXTRA_CONTACT);
        }

        if (currentContact == null) {
            Console.writeToLogs(TAG, "null currentContact");
        } else {
            Console.writeToLogs(TAG, "currentContact obtained");
        }

        // EXTRA TRIP FILTER STUFF
        if ((intent.hasExtra("extra tripFilter"))) {
            tripFilter = intent.getParcelableExtra("extra tripFilter");
        }

        if (tripFilter == null) {
            Console.writeToLogs(TAG, "null tripFilter");
        } else {
            Console.writeToLogs(TAG, "tripFilter obtained");
        }
    }

    /**
     * Order matters: preferences are read first because every constructor below copies mode,
     * username and password at construction time.
     */
    private void initService() {
        this.getSharedPreferences();
        this.deviceControllerTask = new DeviceControllerTask(this.mode,
                this.username, this.password);
        this.circleSecurityCheckTask = new CircleSecurityCheckTask(this.mode,
                this.username, this.password);
        // Circle-check results are routed to circleCheckListener, which turns each one into a
        // broadcast or a server error.
        this.circleSecurityCheckTask.setListener(this.circleCheckListener);

        this.remoteServiceTask = new RemoteServiceTask(this.mode, this.username, this.password);
        // Configuration, function and comment results from the remote task land in
        // deviceControllerTaskListener.
        this.remoteServiceTask.setListener(this.deviceControllerTaskListener);

        this.oldAPITask = new OldApiTask(this.mode, this.username, this.password);

        this.accountServiceTask = new LoginServiceTask(this.mode, this.username, this.password);
        // A failure while attaching the account listener is swallowed, so the service still
        // finishes starting.
        try {
            this.accountServiceTask.setListener(this.accountServiceTaskListener);
        } catch (Exception e) {
        } // end setListener

        this.expenseService = new ExpenseServiceController(this, this.mode, this.username, this.password);
        this.expenseService.setListener(this.expenseServiceListener);

        this.favoriteService = new FavoriteServiceTask(this.mode, this.username, this.password);
        this.favoriteService.setListener(this.tripsFavoriteListener);

        this.geocodeTask = new GeocodeTask(this.mode, this.username, this.password);
        this.geocodeTask.setListener(this.geocodeListener);

        // The old API controller receives this service as its context together with the same
        // credentials as the tasks.
        this.oldApiController = new OldApiController(this, this.mode, this.username, this.password);

        //registering the broadcasts receiver
        IntentFilter filter = new IntentFilter();
        // Only these actions reach servicesCommunication; any other action sent by a screen is
        // ignored.
        filter.addAction(ACTION_GET_DATA_FROM_ODOSERVICE);
        filter.addAction(ACTION_SET_ODOSERVICE_DATA);
        filter.addAction(ACTION_POST_COMMENTS);
        filter.addAction(ACTION_GET_CONFIGURATION);
        filter.addAction(ACTION_POST_EVENT_FUNCTION);
        filter.addAction(ACTION_GET_TRIPS);
        filter.addAction(ACTION_SEND_TRIP);
        filter.addAction(ACTION_GET_USER);
        // From API 33 the flag form is available and RECEIVER_NOT_EXPORTED limits senders to this
        // app; below that, senders must hold the app's APP_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(servicesCommunication, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(servicesCommunication, filter, Manifest.permission.APP_BROADCAST, null);
        }
    }

    /**
     * Clears only the user, GPS list and selected GPS; contacts, vehicles, trip filter and cached
     * configuration keep their values.
     */
    public void eraseDataReceived() {
        this.user = null;
        this.gpses = null;
        this.gpsSelected = null;
        // stopSelf destroys the service only once no client is still bound to it.
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        // onTaskRemoved may already have unregistered the receiver, so the exception that
        // unregistering again raises is caught here.
        try {
            this.unregisterReceiver(servicesCommunication);
        } catch (IllegalArgumentException e) {
            // already unregistered in onTaskRemoved()
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Sends a comment for the selected GPS; results reach CommentSended, which broadcasts
     * COMMENTS_SUCCESS or a server error.
     */
    public void postComments(String comments) {
        try {
            // An empty or null comment, a missing GPS or no network all stop the send before any
            // task runs.
            if ((this.gpsSelected == null || this.gpsSelected.getIdGps() <= 0)
                    || (comments == null || comments.equals(""))
                    || !this.remoteServiceTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".postComments()", "error encounter");
                // Every failing cause is reported separately, so one call can raise several
                // broadcasts; for example a null selected GPS with an empty comment sends
                // SERVER_RESPONSE_SELECTED_GPS_NULL and then COMMENTS_NULL.
                if (this.gpsSelected == null || this.gpsSelected.getIdGps() <= 0) {
                    Console.writeToLogs(TAG + ".postComments()", "probleme avec le gps");
                    this.broadcastServerResponse(SERVER_RESPONSE_SELECTED_GPS_NULL);
                }
                if (comments == null || comments.isEmpty()) {
                    Console.writeToLogs(TAG + ".postComments()", "probleme avec le commentaire");
                    this.broadcastCommentResponse(COMMENTS_NULL);
                }
                if (!this.deviceControllerTask.isNetworkAvailable(this)) {
                    Console.writeToLogs(TAG + ".postComments()", "Aucun reseau disponble");
                    this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
                }
                return;
            }
            Console.writeToLogs(TAG + ".postComments()", "trying to send comments to the server ");
            // The AsyncTask-style object returned by sendComment is started at once; its result
            // comes back asynchronously on the listener.
            this.remoteServiceTask.sendComment(comments, this.gpsSelected.getIdGps()).execute();
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".postComments()", "Exception: " + e.toString());
        }
    }

    /**
     * Fetches the controller configuration for a GPS; success caches it in
     * currentControllerConfiguration and broadcasts it on ACTION_CONFIGURATION_RESPONSE.
     */
    private void getControllerConfiguration(GPSOdo gps) {
        Console.writeToLogs(TAG + ".getControllerConfiguration()", "ON va chercher les configurations");
        // When the only failing condition is a missing listener, the method returns without
        // sending any broadcast.
        if (!this.remoteServiceTask.hasListener()
                || !this.remoteServiceTask.isNetworkAvailable(this)
                || gps == null || gps.getIdGps() <= 0) {
            if (!this.deviceControllerTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".getControllerConfiguration()",
                        "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }
            if (gps == null || gps.getIdGps() <= 0) {
                Console.writeToLogs(TAG + ".getControllerConfiguration()",
                        "Aucun gps selectionne");
                this.broadcastServerResponse(SERVER_RESPONSE_SELECTED_GPS_NULL);
            }
            return;
        }
        Console.writeToLogs(TAG + ".getControllerConfiguration()", "On execute asynctack getConfiguration()");
        this.remoteServiceTask.getConfiguration(gps.getIdGps()).execute();
    }

    /**
     * Loads trips for one vehicle and date range; the caller picks the listener, which decides
     * whether results are broadcast as a raw list or as a DayTripsList.
     */
    private void retrieveTrips(TripServiceTask.TripServiceTaskListener listener,
                               int idVehicule, Date date1, Date date2) {
        Console.writeToLogs(this.TAG + ".retrieveTrips()", "user\n" +this.user);
        Console.writeToLogs(this.TAG + ".retrieveTrips()", "contacts\n" +this.contacts);
        Console.writeToLogs(this.TAG + ".retrieveTrips()", "vehicles\n" +this.vehicles);
        Console.writeToLogs(this.TAG + ".retrieveTrips()", "tripFilter\n" +this.tripFilter);
        // A new task per request is built from the current session references, so setters called
        // before the request are seen by it.
        TripServiceTask tripTask = new TripServiceTask(this.mode, this.username, this.password,this.user, this.contacts, this.vehicles, this.tripFilter);

        try {
            tripTask.setListener(listener);
        } catch (Exception e) {
            Console.writeToLogs(this.TAG + ".retrieveTrips()", "Exception: " + e.toString());
        }
        tripTask.setListener(listener);

        // Each failing cause gets its own broadcast; a missing date is sent as TRIPS_DATE_NULL on
        // the server-response channel, not on the trips channel.
        if (!tripTask.hasListener() || !tripTask.isNetworkAvailable(this)
                || idVehicule <= 0 || date1 == null || date2 == null) {
            if (!this.deviceControllerTask.isNetworkAvailable(this)) {
                Console.writeToLogs(this.TAG + ".retrieveTrips()",
                        "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }
            if (idVehicule <= 0) {
                Console.writeToLogs(this.TAG + ".retrieveTrips()",
                        "Aucun gps selectionne");
                this.broadcastServerResponse(SERVER_RESPONSE_SELECTED_GPS_NULL);
            }
            if (date1 == null || date2 == null) {
                Console.writeToLogs(this.TAG + ".retrieveTrips()",
                        "Aucun gps selectionne");
                this.broadcastServerResponse(TRIPS_DATE_NULL);
            }

            return;
        }

        try {
            // The formatted dates appear only in the log; the task receives the Date objects
            // themselves.
            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
            Console.writeToLogs(this.TAG + ".retrieveTrips()", "execute task between " +
                    dateFormater.format(date1) + " && " + dateFormater.format(date2));
            tripTask.getTrips(idVehicule, date1, date2).execute();
        } catch (Exception e) {
            Console.writeToLogs(this.TAG + ".retrieveTrips()", "Exception: " + e.toString());
        }
    }

    /**
     * Only the network is checked here; idGps and functionName are passed on as given, and a
     * missing listener does not stop the request.
     */
    private void postActiveTrip(TripServiceTask.TripServiceTaskListener listener, int idGps, String functionName) {
        Console.writeToLogs(TAG + ".postActiveTrip()", "creating the task to posting the active trip");
        TripServiceTask tripTask = new TripServiceTask(this.mode, this.username,
                this.password, this.user, this.contacts, this.vehicles, this.tripFilter);
        tripTask.setListener(listener);

        if (!tripTask.isNetworkAvailable(this)) {
            Console.writeToLogs(TAG + ".postActiveTrip()", "!tripTask.hasListener() || !tripTask.isNetworkAvailable(this)");
            if (!this.deviceControllerTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".postActiveTrip()", "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }

            return;
        }

        try {
            Console.writeToLogs(TAG + ".postActiveTrip()", "posting to the task");
            tripTask.postActiveTrip(idGps, functionName).execute();
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".postActiveTrip()", "Exception: " + e.toString());
        }
    }

    /**
     * Uploads one trip using tripServiceTaskListener, whose tripPosted callback broadcasts either
     * a server error or a trips response.
     */
    private void sendTrip(Trip trip) {
        TripServiceTask tripTask = new TripServiceTask(this.mode, this.username,
                this.password, this.user, this.contacts, this.vehicles, this.tripFilter);

        try {
            tripTask.setListener(tripServiceTaskListener);
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".sendTrips()", "Exception: " + e.toString());
        }

        if (!tripTask.hasListener() || !tripTask.isNetworkAvailable(this) || trip == null) {
            if (!this.deviceControllerTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".sendTrips()", "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }
            // A null trip is reported on the trips channel as TRIPS_TRIP_NULL rather than as a
            // server response.
            if (trip == null) {
                Console.writeToLogs(TAG + ".sendTrips()", "Aucun gps selectionne");
                this.broadcastTrips(TRIPS_TRIP_NULL);
            }

            return;
        }

        try {
            tripTask.postTrip(trip).execute();
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".sendTrips()", "Exception: " + e.toString());
        }
    }

    /**
     * Requests an expense report URL with a new ReportControllerTask; the URL or error comes back
     * through reportTaskListener and broadcastReportUrl.
     */
    public void getReportUrl(ReportQueriesForm query) {
        ReportControllerTask queryTask = new ReportControllerTask(this.mode,
                this.username, this.password);

        try {
            queryTask.setListener(this.reportTaskListener);
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".getGPSES()", "Exception: " + e.toString());
        }

        // A missing listener alone makes the method return silently; no network sends
        // SERVER_RESPONSE_NO_NETWORK.
        if (!queryTask.hasListener() || !queryTask.isNetworkAvailable(this)) {
            if (!queryTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".getGPSES()", "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }

            return;
        }

        try {
            queryTask.getExpenseReport(query).execute();
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".getGPSES()", "Exception: " + e.toString());
        }
    }

    /**
     * Asks the server for the account's GPS units; gpsesTaskListener filters them to supported
     * models, stores the result in gpses and broadcasts it.
     */
    public void getGPSES() {
        GPSServiceTask gpsTask = new GPSServiceTask(this.mode,
                this.username, this.password);

        try {
            gpsTask.setListener(this.gpsesTaskListener);
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".getGPSES()", "Exception: " + e.toString());
        }

        if (!gpsTask.hasListener() || !gpsTask.isNetworkAvailable(this)) {
            if (!gpsTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".getGPSES()", "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }

            return;
        }

        try {
            gpsTask.getGPSList().execute();
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".getGPSES()", "Exception: " + e.toString());
        }
    }

    /**
     * Sends a trip or function event for a GPS; validation failures are broadcast one per cause,
     * and the server's answer arrives at FunctionSended.
     */
    private void sendFunction(GPSOdo gps, String function) {
        Console.writeToLogs(TAG + ".sendFunction()", "trying to send event: " + function);
        if (!this.remoteServiceTask.hasListener()
                || !this.remoteServiceTask.isNetworkAvailable(this)
                || gps == null || gps.getIdGps() <= 0 || function == null || function.isEmpty()) {
            if (!this.deviceControllerTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".sendFunction()", "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }
            if (gps == null || gps.getIdGps() <= 0) {
                Console.writeToLogs(TAG + ".sendFunction()", "Aucun gps selectionne");
                this.broadcastServerResponse(SERVER_RESPONSE_SELECTED_GPS_NULL);
            }
            if (function == null || function.isEmpty()) {
                Console.writeToLogs(TAG + ".sendFunction()", "Probleme avec l'event envoy\ufffd");
                this.broadcastServerResponse(SERVER_RESPONSE_EVENT_ERROR);
            }
            return;
        }

        // The event carries no real position: latitude and longitude are fixed at 0, and the
        // timestamp is the current time in milliseconds.
        Function functionToSend = new Function();
        functionToSend.setDataType(function);
        functionToSend.setUnitId(gps.getUnitId());
        functionToSend.setLatitude(0);
        functionToSend.setLongitude(0);

        Date date = new Date();
        functionToSend.setDatetime(date.getTime());

        Console.writeToLogs(TAG + ".sendFunction()", "Function created:\n" + functionToSend.toString());

        date.setTime(functionToSend.getDatetime());
        // FUNCTION1 and FUNCTION2 post against the selected GPS id, the three trip events against
        // the gps argument; callers in this class pass gpsSelected, so both resolve to the same
        // id, and any other event name gets SERVER_RESPONSE_EVENT_ERROR.
        if (function.equals(DataType.FUNCTION1) || function.equals(DataType.FUNCTION2)) {
            if (this.remoteServiceTask.hasListener()) {
                Console.writeToLogs(TAG + ".sendFunction()", "On execute asynctack postFunction()");
                this.remoteServiceTask.postFunction(functionToSend, getGpsSelected().getIdGps()).execute();
            } else {
                Console.writeToLogs(TAG + ".sendFunction()", "Aucun listener ou aucun reseau disponble");
            }
            return;
        } else if (function.equals(DataType.ENDTRIP) || function.equals(DataType.BUSINESS_TRIP) || function.equals(DataType.PERSONNAL_TRIP)) {
            this.remoteServiceTask.postFunction(functionToSend, gps.getIdGps()).execute();
            return;
        }
        Console.writeToLogs(TAG + ".sendFunction()", "Probleme avec l'event envoy\ufffd");
        this.broadcastServerResponse(SERVER_RESPONSE_EVENT_ERROR);
    }

    /**
     * Returns 0 unless a configuration is cached and the selected GPS logs by "VEHICLE"; the
     * active function then picks the source, e.g. FUNCTION2 with function2Config "42" yields 42.
     */
    private int getIdVehiculeFromIdGPS(int idGps) {
        int idVehicule = 0;

        // The string compare is exact and case-sensitive, so any other log manager value leaves
        // the id at 0.
        if (this.currentControllerConfiguration != null
                && this.gpsSelected != null
                && this.gpsSelected.getFunctionLogManager().equals("VEHICLE")) {

            if (this.currentControllerConfiguration.getFctOn().equals(DataType.FUNCTION1)
                    && this.gpsSelected.getfunction1Config() != null)
            {
                idVehicule = this.gpsSelected.getIdVehicule();
            } else if (this.currentControllerConfiguration.getFctOn().equals(DataType.FUNCTION2)
                    && this.gpsSelected.getfunction2Config() != null)
            {
                // Integer.valueOf throws NumberFormatException when function2Config is not a whole
                // number.
                idVehicule = Integer.valueOf(this.gpsSelected.getfunction2Config());
            }

            Console.writeToLogs(TAG + ".getIdVehiculeFromIdGPS()", "idVehicle for gps is " + idVehicule);
        } else {
            if (this.currentControllerConfiguration == null) {
                Console.writeToLogs(TAG + ".getIdVehiculeFromIdGPS()", "currentControllerConfiguration == null");
            }
            if (this.gpsSelected == null) {
                Console.writeToLogs(TAG + ".getIdVehiculeFromIdGPS()", "gpsSelected == null");
            }
            if (this.gpsSelected != null) {
                Console.writeToLogs(TAG + ".getIdVehiculeFromIdGPS()", "gpsSelected.getFunctionLogManager() " + this.gpsSelected.getFunctionLogManager());
            }
        }

        return idVehicule;
    }

    /**
     * Sends the event through the older API controller; the validation matches sendFunction but
     * checks the device controller task's listener and network.
     */
    private void sendFunctionOldApi(GPSOdo gps, String function) {
        if (!this.deviceControllerTask.hasListener()
                || !this.deviceControllerTask.isNetworkAvailable(this)
                || gps == null || gps.getIdGps() <= 0 || function == null || function.isEmpty()) {
            if (!this.deviceControllerTask.isNetworkAvailable(this)) {
                Console.writeToLogs(TAG + ".sendFunctionOldApi()", "Aucun reseau disponble");
                this.broadcastServerResponse(SERVER_RESPONSE_NO_NETWORK);
            }
            if (gps == null || gps.getIdGps() <= 0) {
                Console.writeToLogs(TAG + ".sendFunctionOldApi()", "Aucun gps selectionne");
                this.broadcastServerResponse(SERVER_RESPONSE_SELECTED_GPS_NULL);
            }
            if (function == null || function.isEmpty()) {
                Console.writeToLogs(TAG + ".sendFunctionOldApi()", "Probleme avec l'event envoy\ufffd");
                this.broadcastServerResponse(SERVER_RESPONSE_EVENT_ERROR);
            }
            return;
        }

        try {
            // Any exception from the old API is reported as SERVER_RESPONSE_EVENT_ERROR, the same
            // code used for a bad event name.
            this.oldApiController.sendDataType(gps, function, this.user);
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".sendFunctionOldApi()", "Probleme avec l'event envoy\ufffd " + e.toString());
            this.broadcastServerResponse(SERVER_RESPONSE_EVENT_ERROR);
        }
    }

    /**
     * A null error means success and yields SEND_FUNCTION_SUCCESS; the results text is only
     * logged.
     */
    public void pushPositionDataSended(String error, String results) {
        Console.writeToLogs(TAG + ".pushPositionDataSended()", "error:\n" + error);
        Console.writeToLogs(TAG + ".pushPositionDataSended()", "response:\n" + results);
        if (error == null) {
            this.broadcastSendFunctionResponse(SEND_FUNCTION_SUCCESS);
        } else {
            this.broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
        }
    }

    /**
     * Loads the account with the application context; accountServiceTaskListener then refreshes
     * the session fields and broadcasts ACTION_DATAS_RETREIVED.
     */
    private void getClientAccount() {
        try {
            this.accountServiceTask.getLoadAccount(getApplicationContext()).execute();
        } catch (Exception e) {
            Console.writeToLogs(TAG + ".getClientAccount()", "Exception: " + e.toString());
        }
    }

    public void postNewExpense(NewExpenseFields expense) {
        this.expenseService.setUser(this.user);
        Console.writeToLogs(TAG + ".postNewExpense()", "posting new expense from service");
    }

    /**
     * Copies the session user onto the shared expense controller before posting, so a post made
     * before any user is known sends a null user.
     */
    public void postExpense(ExpenseFields expense) {
        this.expenseService.setUser(this.user);
        this.expenseService.postExpense(expense);
        Console.writeToLogs(TAG + ".postExpense()", "posting expense from service");
    }

    /**
     * Uses the given user for this post only, leaving the controller's stored user unchanged.
     */
    public void postExpense(User user, ExpenseFields expense) {
        Console.writeToLogs(TAG + ".postExpense()", "posting expense from service");
        this.expenseService.postExpense(user, expense);
    }

    /**
     * Favorite results are delivered through tripsFavoriteListener and broadcast, not through the
     * listener argument.
     */
    public void postFavorite(Favorite favourite, EditFavoriteController.favoriteListener listener) {
        this.favoriteService.postFavorite(favourite).execute();
    }

    public void updateFavorite(Favorite favourite, EditFavoriteController.favoriteListener listener) {
        this.favoriteService.updateFavorite(favourite).execute();

    }

    public void getFavoriteWithId(int id, EditFavoriteController.favoriteListener listener) {
        this.favoriteService.getFavoriteWithId(id).execute();

    }

    /**
     * Unlike the other favorite calls, this passes the caller's listener on to the task as well.
     */
    public void getListFavorites(int id, EditFavoriteController.favoriteListener listener) {
        this.favoriteService.getFavoriteList(id, listener).execute();

    }

    /**
     * Matches come back through searchFavorite and are broadcast on ACTION_SEARCH_FAVORITE.
     */
    public void searchFavorite(int id, String query) {

        this.favoriteService.searchFavorite(id, query).execute();
    }

    public void deleteExpense(int id) {
        this.expenseService.setUser(this.user);
        this.expenseService.deleteExpense(id);
        Console.writeToLogs(TAG + ".deleteExpense()", "deleting expense from service");
    }

    /**
     * Forward geocoding of address text; the position is broadcast on
     * ACTION_GET_POSITION_WITH_ADDRESS by broadcastPosition.
     */
    public void findAddress(String address) throws Exception {
        this.geocodeTask.findLocation(address).execute();
    }

    /**
     * Reverse geocoding; a null LatLng is ignored without any broadcast.
     */
    public void findAddress(LatLng addressLatLng) {
        if (addressLatLng != null) {
            // The task takes longitude first, then latitude.
            this.geocodeTask.findAddress(addressLatLng.longitude, addressLatLng.latitude).execute();
        }
    }

    /**
     * The session contacts and vehicles go along with the request; results reach expensesReceived
     * and are broadcast on ACTION_EXPENSES_RECEIVED.
     */
    public void getExpenses(long date1, long date2, MiralinItem item) {
        this.expenseService.getExpenses(date1, date2, item, this.contacts, this.vehicles);
        Console.writeToLogs(TAG + ".postNewExpense()", "getting new expense from service");
    }

    /**
     * Loads the trips of one calendar day for a vehicle; the yy-MM-dd format is used only for
     * logging.
     */
    public void getTripsForDay(Calendar day, int id_vehicule) {
        SimpleDateFormat selectedDateFormater = new SimpleDateFormat("yy-MM-dd");

        Console.writeToLogs(TAG + ".getTripsForDay()", "day[]: " + selectedDateFormater.format(day.getTime()));
        // DayTripsList works out the day's bounds and reports them through
        // TripsForDayListener.getTripsBetween, which starts retrieveTrips for that range.
        DayTripsList.getTripsForDayBounds(new TripsForDayListener(day, id_vehicule), day);
    }

    /**
     * Receives the trips for one requested day and broadcasts them wrapped with that day, under
     * EXTRA_DAY_TRIPS.
     */
    private class DayTripTaskListener implements TripServiceTask.TripServiceTaskListener {
        private Calendar day;

        public DayTripTaskListener(Calendar day) {
            this.day = day;

            SimpleDateFormat selectedDateFormater = new SimpleDateFormat("yy-MM-dd");
            Console.writeToLogs(TAG + ".DayTripTaskListener.Construct()", "day[]: " + selectedDateFormater.format(day.getTime()));
        }

        @Override
        public void tripsObtained(String error, ArrayList<Trip> tripList) {
            // Only a null list counts as failure here; an error string that comes with a non-null
            // list is ignored.
            if (tripList == null) {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
                return;
            }

            Console.writeToLogs(TAG + ".DayTripTaskListener()", "trips contain: " + tripList.size());
            for(Trip t : tripList) {
            }

            SimpleDateFormat selectedDateFormater = new SimpleDateFormat("yy-MM-dd");
            Console.writeToLogs(TAG + ".DayTripTaskListener()", "day[]: " +
                    selectedDateFormater.format(this.day.getTime()));
            // Pairs the list with the requested day so receivers know which day the trips belong
            // to.
            DayTripsList dayTrips = new DayTripsList(tripList, this.day);
            broadcastTrips(dayTrips);
        }

        @Override
        public void tripPosted(String error, Trip newTrip) {
        }
    }

    /**
     * Links the day-bounds callback to retrieveTrips while keeping the vehicle id and the
     * day-specific listener of the original request.
     */
    private class TripsForDayListener implements DayTripsList.DayTripsListListener {
        private int idVehicule;
        private DayTripTaskListener listener;

        public TripsForDayListener(Calendar day, int id_vehicule) {
            SimpleDateFormat selectedDateFormater = new SimpleDateFormat("yy-MM-dd");

            this.idVehicule = id_vehicule;
            Console.writeToLogs(TAG + ".TripsForDayListener()", "day[]: " + selectedDateFormater.format(day.getTime()));
            // The listener is created once per request, so its day stays fixed for every range it
            // receives.
            this.listener = new DayTripTaskListener(day);
        }

        /**
         * The date1 and date2 bounds come from DayTripsList; they are turned into Dates and passed
         * straight to retrieveTrips.
         */
        @Override
        public void getTripsBetween(Calendar date1, Calendar date2) {
            SimpleDateFormat selectedDateFormater = new SimpleDateFormat("yyyy-MM-dd");
            Console.writeToLogs(TAG + ".getTripsBetween()", "execute task between " +
                    selectedDateFormater.format(date1.getTime()) +
                    " && " + selectedDateFormater.format(date2.getTime()));

            retrieveTrips(this.listener, this.idVehicule, date1.getTime(), date2.getTime());
        }
    }

    /**
     * Nothing is broadcast while the user is null, so a caller of ACTION_GET_USER gets no reply
     * until the account has loaded.
     */
    private void broadcastUser() {
        Intent intent = new Intent();

        if (this.user != null) {
            intent.setAction(ACTION_USER_RECEIVED);
            intent.putExtra(EXTRA_USER, this.user);
            intent.setPackage(getPackageName());
            this.sendBroadcast(intent);
        } else {
            Console.writeToLogs(TAG + ".sendUser()", "cannot put extra user");
        }
    }

    /**
     * Broadcasts even when gpses is null, so receivers must handle a null list extra.
     */
    private void broadcastGpses() {
        Intent intent = new Intent();

        if (this.gpses != null) {
            Console.writeToLogs(TAG + ".sendGpses()", "sending arraylist containing " + this.gpses.size() + " gpses");
        } else {
            Console.writeToLogs(TAG + ".sendGpses()", "cannot put extra gpses");
        }

        // After a server reply with an empty or null list, findSupportedMiralinDevices leaves
        // gpses null and this broadcast carries null.
        intent.setAction(ACTION_GPSES_ARRAYLIST_RECEIVED);
        intent.putExtra(EXTRA_GPSES, this.gpses);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Carries no data; receivers learn only that the account load finished and must ask for each
     * item afterwards.
     */
    private void broadcastAllDataRetreived() {
        Console.writeToLogs(TAG + ".broadcastAllDataRetreived()", "data retreived from server ");

        Intent intent = new Intent();
        intent.setAction(ACTION_DATAS_RETREIVED);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Error and URL are each added only when non-null, so receivers should test which extra is
     * present.
     */
    private void broadcastReportUrl(String error, String reportUrl) {
        Console.writeToLogs(TAG + ".broadcastReportUrl()", "report url recived");

        Intent intent = new Intent();
        intent.setAction(ACTION_NEW_REPORT_URL);
        intent.setPackage(getPackageName());
        if (error != null) {
            intent.putExtra(EXTRA_ERROR, error);
        }
        if (reportUrl != null) {
            intent.putExtra(EXTRA_REPORT_URL, reportUrl);
        }
        this.sendBroadcast(intent);
    }

    /**
     * Keeps units whose model matches, ignoring case, one of the five supported
     * SupportedOdoDevices names and that are not construction units; null or empty input returns
     * null, otherwise a new list that may be empty.
     */
    private ArrayList<GPSOdo> findSupportedMiralinDevices(ArrayList<GPSOdo> gpsList) {
        String model;
        ArrayList<GPSOdo> resultGpsList = null;

        if (gpsList != null && !gpsList.isEmpty()) {
            // creating the new list to send.
            resultGpsList = new ArrayList<>();
            Iterator<GPSOdo> iterator = gpsList.iterator();

            Console.writeToLogs(TAG + ".findSupportedMiralinDevices()", "v\ufffdrification des gps pour ne garder que ODO-18 et 25");
            // Filtering the gps list
            while (gpsList != null && iterator.hasNext()) {
                GPSOdo gps = iterator.next();
                // Lower-casing both sides makes the match case-insensitive, so a unit reporting
                // its model in capitals still matches.
                model = gps.getModel().toLowerCase();

                if (model.equals(SupportedOdoDevices.ODO18.getName().toLowerCase())
                        || model.equals(SupportedOdoDevices.ODO50.getName().toLowerCase())
                        || model.equals(SupportedOdoDevices.ODO25.getName().toLowerCase())
                        || model.equals(SupportedOdoDevices.ODO10.getName().toLowerCase())
                        || model.equals(SupportedOdoDevices.ODOconnect.getName().toLowerCase())) {
                    // A supported model flagged as construction is still dropped, so only
                    // non-construction units of those models reach gpses.
                    if (!gps.isConstruction()) {
                        Console.writeToLogs(TAG + ".findSupportedMiralinDevices()",
                                "model " + model + " supported with hybrid");
                        resultGpsList.add(gps);
                    } else {
                        Console.writeToLogs(TAG + ".findSupportedMiralinDevices()",
                                "model " + model + " is for construction");
                    }
                } else {
                    Console.writeToLogs(TAG + ".findSupportedMiralinDevices()", "model: " + model + " not supported");
                }
            }
        }

        return resultGpsList;
    }

    /**
     * Carries one of the COMMENTS_ codes, including COMMENTS_NULL for an empty comment.
     */
    private void broadcastCommentResponse(String response) {
        Intent intent = new Intent();
        intent.setAction(ACTION_COMMENTS_RESPONSE);
        intent.putExtra(EXTRA_COMMENTS_RESPONSE, response);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void broadcastConfiguration(ControllerConfiguration configuration) {
        Console.writeToLogs(TAG + ".broadcastConfiguration()", "configuration: " + configuration.toString());
        Intent intent = new Intent();
        intent.setAction(ACTION_CONFIGURATION_RESPONSE);
        intent.putExtra(EXTRA_CONFIGURATION_RESPONSE, configuration);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Sends a single check list for filling in; the edit variant below uses a separate action and
     * key.
     */
    private void broadcastCircleCheckList(CircleCheckList list) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHECK_LIST_RESPONSE);
        intent.putExtra(EXTRA_CHECK_LIST_RESPONSE, list);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void broadcastCircleCheckListForEdit(CircleCheckList list) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHECK_LIST_EDIT_RESPONSE);
        intent.putExtra(EXTRA_CHECK_LIST_EDIT_RESPONSE, list);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * The downloadReport flag given with the request is passed back so the receiver can follow up
     * the way the caller asked.
     */
    private void broadcastRdsPosted(CircleCheckReport report, boolean downloadReport) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHECK_LIST_RDS_POSTED);
        intent.putExtra(EXTRA_CHECK_LIST_RDS_POSTED, report);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_CHECK_DOWNLOAD_REPORT, downloadReport);
        this.sendBroadcast(intent);
    }

    private void broadcastSignaturePosted(int reportId, boolean downloadReport) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SIGNATURE_RDS_POSTED);
        intent.putExtra(EXTRA_SIGNATURE_RDS_POSTED, reportId);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_CHECK_DOWNLOAD_REPORT, downloadReport);
        this.sendBroadcast(intent);
    }

    private void broadcastCircleCheckLists(ArrayList<CircleCheckList> lists) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHECK_LISTS_RESPONSE);
        intent.putParcelableArrayListExtra(EXTRA_CHECK_LISTS_RESPONSE, lists);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Unlike the other broadcasts, this one goes through LocalBroadcastManager, so only receivers
     * registered with that manager see it.
     */
    private void broadcastCircleCheckReportList(ArrayList<CircleCheckReport> reports) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHECK_REPORTS_LIST_RESPONSE);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND |
                Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putParcelableArrayListExtra(EXTRA_CHECK_REPORT_LIST_RESPONSE, reports);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastSendFunctionResponse(String response) {
        Console.writeToLogs(TAG + ".broadcastConfiguration()", "response: " + response);
        Intent intent = new Intent();
        intent.setAction(ACTION_SEND_FUNCTION_RESPONSE);
        intent.putExtra(EXTRA_SEND_FUNCTION_RESPONSE, response);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * The shared failure channel; callers send one broadcast per failing cause.
     */
    private void broadcastServerResponse(String response) {
        Console.writeToLogs(TAG + ".broadcastServerResponse()", "sending server response from" + response);
        Intent intent = new Intent();
        intent.setAction(ACTION_SERVER_RESPONSE);
        intent.putExtra(EXTRA_SERVER_RESPONSE, response);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * All three broadcastTrips overloads use ACTION_GET_TRIPS_RESPONSE and differ only in the
     * extra key: EXTRA_DAY_TRIPS, EXTRA_TRIPS or EXTRA_TRIPS_RESPONSE.
     */
    protected void broadcastTrips(DayTripsList dayTrips) {
        Intent intent = new Intent();
        intent.setAction(ACTION_GET_TRIPS_RESPONSE);
        intent.putExtra(EXTRA_DAY_TRIPS, dayTrips);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Calls size() on the list, so callers only pass a non-null one.
     */
    private void broadcastTrips(ArrayList<Trip> trips) {
        Console.writeToLogs(TAG + ".broadcastTrips(ArrayList<Trip>)", "sending arraylist of trips containing: " + trips.size());
    Intent intent = new Intent();
        intent.setAction(ACTION_GET_TRIPS_RESPONSE);
        intent.putExtra(EXTRA_TRIPS, trips);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Carries a status string under EXTRA_TRIPS_RESPONSE, such as TRIPS_TRIP_NULL or, after a
     * successful post, the key name itself.
     */
    private void broadcastTrips(String response) {
        Console.writeToLogs(TAG + ".broadcastTrips(String)", "sending response: " + response);
        Intent intent = new Intent();
        intent.setAction(ACTION_GET_TRIPS_RESPONSE);
        intent.putExtra(EXTRA_TRIPS_RESPONSE, response);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Sends the selected GPS even when it is null.
     */
    private void broadcastSelectedGps() {
        Console.writeToLogs(TAG + ".sendSelectedGps()", "sending selected gps");
        if (this.gpsSelected == null) {
            Console.writeToLogs(TAG + ".sendSelectedGps()", "selected gps " + this.gpsSelected);
        } else {
            Console.writeToLogs(TAG + ".sendSelectedGps()", "selected gps " + this.gpsSelected.toString());
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_SELECTED_GPS_RECEIVED);
        intent.putExtra(EXTRA_SELECTED_GPS, this.gpsSelected);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Sends the contacts list even when it is null, so receivers must handle a null extra.
     */
    private void broadcastContacts() {
        Console.writeToLogs(TAG + ".broadcastContacts()", "sending arraylist contacts ");
        if (this.contacts == null) {
            Console.writeToLogs(TAG + ".broadcastContacts()", "contacts " + this.contacts);
        } else {
            Console.writeToLogs(TAG + ".broadcastContacts()", "contacts " + this.contacts.toString());
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_CONTACTS_RECEIVED);
        intent.putExtra(EXTRA_CONTACTS_ARRAYLIST, this.contacts);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void broadcastVehicles() {
        Console.writeToLogs(TAG + ".broadcastVehicles()", "sending arraylist vehicles ");
        if (this.vehicles == null) {
            Console.writeToLogs(TAG + ".broadcastVehicles()", "vehicles " + this.vehicles);
        } else {
            Console.writeToLogs(TAG + ".broadcastVehicles()", "vehicles " + this.vehicles.toString());
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_VEHICLES_RECEIVED);
        intent.putExtra(EXTRA_VEHICLES_ARRAYLIST, this.vehicles);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void broadcastContact() {
        Console.writeToLogs(TAG + ".broadcastContact()", "sending object contact ");
        if (this.currentContact == null) {
            Console.writeToLogs(TAG + ".broadcastContact()", "currentContact " + this.currentContact);
        } else {
            Console.writeToLogs(TAG + ".broadcastContact()", "currentContact " + this.currentContact.toString());
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_CONTACT_RECEIVED);
        intent.putExtra(EXTRA_CONTACT, this.currentContact);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void broadcastExpenses(ArrayList<ExpenseFields> expenses) {
        Console.writeToLogs(TAG + ".broadcastExpenses()", "sending xepenses arraylist ");

        Intent intent = new Intent();
        intent.setAction(ACTION_EXPENSES_RECEIVED);
        intent.putExtra(EXTRA_ARRAYLIST_EXPENSES, expenses);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Result of reverse geocoding a LatLng, sent on ACTION_GET_POSITION_WITH_LOC.
     */
    private void broadcastAddress(Position pos) {
        Console.writeToLogs(TAG + ".broadcastExpenses()", "sending xepenses arraylist ");

        Intent intent = new Intent();
        intent.setAction(ACTION_GET_POSITION_WITH_LOC);
        intent.putExtra(EXTRA_POSITION_WITH_LOCATION, pos);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Result of forward geocoding an address string, sent on ACTION_GET_POSITION_WITH_ADDRESS.
     */
    private void broadcastPosition(Position pos) {
        Console.writeToLogs(TAG + ".broadcastExpenses()", "sending xepenses arraylist ");

        Intent intent = new Intent();
        intent.setAction(ACTION_GET_POSITION_WITH_ADDRESS);
        intent.putExtra(EXTRA_POSITION_WITH_ADDRESS, pos);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void broadcastFavoriteWithId(Favorite favorite) {
        Console.writeToLogs(TAG + ".broadcastExpenses()", "sending xepenses arraylist ");

        Intent intent = new Intent();
        intent.setAction(ACTION_GET_FAVORITE_WITH_ID);
        intent.putExtra(EXTRA_FAVORITE_WITH_ID, favorite);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    /**
     * Sends the favorite list as a parcelable array extra, so Favorite must be Parcelable.
     */
    private void broadcastFavoritesList(ArrayList<Favorite> list) {
        Intent intent = new Intent();
        intent.setAction(ACTION_GET_FAVORITE_LIST);
        intent.putParcelableArrayListExtra(EXTRA_FAVORITE_LIST, list);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);

    }

    private void broadcastSerchFavorite(ArrayList<Favorite> list) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SEARCH_FAVORITE);
        intent.putParcelableArrayListExtra(EXTRA_FAVORITE_SEARCH, list);
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);

    }

    /**
     * Reads email, password and mode from the default preferences, with empty strings when the
     * credentials are absent; the password is kept in memory but not logged.
     */
    @Override
    public void getSharedPreferences() {
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        this.username = preferences.getString("email", "");
        this.password = preferences.getString("password", "");
        // Without a stored mode the service points at this default server address.
        this.mode = preferences.getString("mode", "https://fleet-server.example");
        Console.writeToLogs(TAG + ".getSharedPreferences()", "mode " + this.mode);
        Console.writeToLogs(TAG + ".getSharedPreferences()", "username " + this.username);
    }

    /**
     * Required by the SharedPreferences interface; this service never writes preferences.
     */
    @Override
    public void setSharedPreferences() {
        // Not used
    }

    /**
     * Same as broadcastUser when a user exists; with no user it does nothing and logs nothing.
     */
    public void getUser_2() {
        if (user != null) {
            this.broadcastUser();
        }
    }

    /**
     * Returns the live reference, so a caller that changes it changes the service's selection too.
     */
    public GPSOdo getGpsSelected() {
        return this.gpsSelected;
    }

    public void setGpsSelected(GPSOdo gps) {
        this.gpsSelected = gps;
    }

    /**
     * Bound-client form of ACTION_GET_CONFIGURATION, always using the current selection.
     */
    public void getControllerConfiguration() {
        this.getControllerConfiguration(this.gpsSelected);
    }

    /**
     * gpsSelected must be set before calling: the configuration is written onto it before
     * sendFunction runs its null checks.
     */
    public void postFunction(String event, ControllerConfiguration configuration) {
        this.gpsSelected.setConfiguration(configuration);
        this.sendFunction(this.gpsSelected, event);
    }

    /**
     * These getters return nothing; each broadcasts the current value to whoever listens for it.
     */
    public void getContacts() {
        this.broadcastContacts();
    }

    public void getVehicles() {
        this.broadcastVehicles();
    }

    public void getCurrentContact() {
        this.broadcastContact();
    }

    /**
     * Setters replace references only; trip tasks built afterwards see the new values, and expense
     * calls that copy the user pick it up on their next call.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setVehicles(ArrayList<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public void setTripFilter(TripFilter filter) {
        this.tripFilter = filter;
    }

    /**
     * Handles the request actions that screens broadcast; each branch runs on the main thread, and
     * the network work it starts runs in tasks.
     */
    private BroadcastReceiver servicesCommunication = new BroadcastReceiver() {
        private String TAG_METHOD = ".servicesCommunication()";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested in its own if, so at most one branch matches because the
            // action names are all different.
            String action = intent.getAction();

            // SET LOCAL DATA ACTION
            if (action.equals(ACTION_SET_ODOSERVICE_DATA)) {
                // Replaces the selection even when the extra is absent, which clears it to null.
                gpsSelected = intent.getParcelableExtra(EXTRA_SELECTED_GPS);

                if (gpsSelected != null) {
                    Console.writeToLogs(TAG + TAG_METHOD, "gpsSelected is now set to " + gpsSelected.toString() +
                            " in odoservice");
                } else {
                    Console.writeToLogs(TAG + TAG_METHOD, "gpsSelected " + gpsSelected);
                }
            }

            //POST COMMENTS ACTION
            if (action.equals(ACTION_POST_COMMENTS)) {
                String comments = intent.getStringExtra(EXTRA_COMMENTS);
                postComments(comments);
            }

            //GET CONFIGURATION ACTION
            if (action.equals(ACTION_GET_CONFIGURATION)) {
                getControllerConfiguration(gpsSelected);
            }

            //POST EVENT FUNCTION ACTION
            if (action.equals(ACTION_POST_EVENT_FUNCTION)) {
                String event = intent.getStringExtra(EXTRA_EVENT);
                sendFunction(gpsSelected, event);
            }

            // GET TRIPS ACTION
            if (action.equals(ACTION_GET_TRIPS)) {
                // A missing date extra becomes Date(0), the 1970 epoch, not null, so
                // retrieveTrips' null-date check does not catch it and the range starts at the
                // epoch.
                long millis = intent.getLongExtra(EXTRA_DATE1, 0);
                Date date1 = new Date(millis);

                millis = intent.getLongExtra(EXTRA_DATE2, 0);
                Date date2 = new Date(millis);

                // A missing vehicle id defaults to 0, which retrieveTrips rejects with
                // SERVER_RESPONSE_SELECTED_GPS_NULL.
                int idVehicule = intent.getIntExtra(EXTRA_ID_VEHICULE, 0);
                retrieveTrips(tripServiceTaskListener, idVehicule, date1, date2);
            }

            // SEND TRIPS ACTION
            if (action.equals(ACTION_SEND_TRIP)) {
                // A missing trip extra yields null, which sendTrip reports as TRIPS_TRIP_NULL.
                Trip trip = intent.getParcelableExtra(EXTRA_TRIP);
                sendTrip(trip);
            }

            //SEND USER ACTION
            if (action.equals(ACTION_GET_USER)) {
                broadcastUser();
            }
        }
    };

    /**
     * The error message is not checked: a failed call that returns a null list clears gpses and
     * broadcasts null.
     */
    private GPSServiceTask.GPSServiceTaskListener gpsesTaskListener = new GPSServiceTask.GPSServiceTaskListener() {
        @Override
        public void GPSlistObtained(String errorMassage, ArrayList<GPSOdo> gpsList) {
            gpses = findSupportedMiralinDevices(gpsList);
            broadcastGpses();
        }
    };

    /**
     * Forwards both values as they are; broadcastReportUrl adds only the non-null ones.
     */
    private ReportControllerTask.Listener reportTaskListener = new ReportControllerTask.Listener() {
        @Override
        public void reportUrlReceived(String errorMassage, String url) {
            broadcastReportUrl(errorMassage, url);
        }
    };

    /**
     * Single-list and post callbacks broadcast data only on success, but listsReceived and
     * reportListReceived always broadcast the data first and add a server error when one is
     * reported.
     */
    private CircleSecurityCheckTask.CircleSecurityServiceTaskListener circleCheckListener = new CircleSecurityCheckTask.CircleSecurityServiceTaskListener() {
        private final String TAG_METHOD = ".circleCheckListener()";

        @Override
        public void listReceivedForEdit(String errorMassage, CircleCheckList list) {
            if (errorMassage == null) {
                broadcastCircleCheckListForEdit(list);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void rdsPosted(String errorMassage, CircleCheckReport report, boolean downloadReport) {
            if (errorMassage == null) {
                broadcastRdsPosted(report, downloadReport);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void postSignature(String errorMassage, int idReport, boolean downloadReport) {
            if (errorMassage == null) {
                broadcastSignaturePosted(idReport, downloadReport);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void listReceived(String errorMassage, CircleCheckList list) {
            if (errorMassage == null) {
                broadcastCircleCheckList(list);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        // The lists are broadcast even on error, possibly as null, before the server-error
        // broadcast.
        @Override
        public void listsReceived(String errorMassage, ArrayList<CircleCheckList> lists) {
            broadcastCircleCheckLists(lists);
            if (errorMassage != null) {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        // The report list goes out through LocalBroadcastManager even on error, then a server
        // error follows when one is reported.
        @Override
        public void reportListReceived(String errorMassage, ArrayList<CircleCheckReport> reportList) {
            broadcastCircleCheckReportList(reportList);
            if (errorMassage != null) {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }
    };

    /**
     * Turns remote controller results into broadcasts; only a successful configuration result also
     * changes service state.
     */
    private RemoteServiceTask.DeviceControllerTaskListener deviceControllerTaskListener = new RemoteServiceTask.DeviceControllerTaskListener() {
        private final String TAG_METHOD = ".deviceControllerTaskListener()";

        @Override
        public void ConfigurationObtained(String errorMessage, ControllerConfiguration configuration) {
            if (errorMessage == null) {
                // Caching here lets getIdVehiculeFromIdGPS use the last successful configuration
                // even after later requests fail.
                currentControllerConfiguration = configuration;
                broadcastConfiguration(configuration);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void FunctionSended(String errorMessage, ControllerConfiguration configuration) {
            if (errorMessage == null) {
                broadcastSendFunctionResponse(SEND_FUNCTION_SUCCESS);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void CommentSended(String errorMessage, int idGPS, String Comment) {
            if (errorMessage == null) {
                broadcastCommentResponse(COMMENTS_SUCCESS);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }
    };

    /**
     * A reply may produce two broadcasts: the trip list when it is non-null, then a server error
     * when errorLog is set.
     */
    private TripServiceTask.TripServiceTaskListener tripServiceTaskListener = new TripServiceTask.TripServiceTaskListener() {
        @Override
        public void tripsObtained(String errorLog, ArrayList<Trip> trips) {
            Console.writeToLogs(TAG + ".tripServiceTaskListener()", "trips result obtained ");
            if (trips != null) {
                Console.writeToLogs(TAG + ".tripServiceTaskListener()", "trips contain: " + trips.size());
                for(Trip trip : trips) {
                    Console.writeToLogs(TAG + ".tripServiceTaskListener()", "trip[]: " + trip.toString());
                }

                if (trips != null) {
                    broadcastTrips(trips);
                }
            }

            if (errorLog != null) {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        // Success sends broadcastTrips with the key name EXTRA_TRIPS_RESPONSE as the value, which
        // receivers can tell apart from TRIPS_TRIP_NULL.
        @Override
        public void tripPosted(String errorLog, Trip updatedTrip) {
            if (errorLog != null) {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            } else {
                broadcastTrips(EXTRA_TRIPS_RESPONSE);
            }
        }
    };

    /**
     * Each geocode result goes to its own broadcast on success; any error becomes
     * SERVER_RESPONSE_SERVER_ERROR.
     */
    private GeocodeTask.geocodeListener geocodeListener = new GeocodeTask.geocodeListener() {
        @Override
        public void findLocation(String errorMessage, Position pos) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".findLocation()", "position with no error");
                broadcastPosition(pos);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void findAddress(String errorMessage, Position pos) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".findAdress()", "position with no error");
                broadcastAddress(pos);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }
    };

    /**
     * Forwards favorite lookups, lists and searches as broadcasts, sending a server error when the
     * task reports one.
     */
    private  FavoriteServiceTask.TripsFavoriteServiceListener tripsFavoriteListener = new FavoriteServiceTask.TripsFavoriteServiceListener() {

        @Override
        public void favoriteWithIdGet(String errorMessage, Favorite favoriteWithId) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".favoriteWithIdGet()", "expensesReceived with no error");
                broadcastFavoriteWithId(favoriteWithId);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void getFavoriteList(String errorMessage, ArrayList<Favorite> listWithId) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".favoriteWithIdGet()", "expensesReceived with no error");
                broadcastFavoritesList(listWithId);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
            Console.writeToLogs(".favoriteWithIdGet()", "favList is called");

        }

        @Override
        public void searchFavorite(String errorMessage, ArrayList<Favorite> list) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".searchFavorite()", "search with no error");
                broadcastSerchFavorite(list);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
            Console.writeToLogs(".searchFavorite()", "searchFav is called");

        }
    };

    /**
     * Successful posts and deletes are only logged and send no broadcast; only failures, fetched
     * expenses and permissions reach the screens.
     */
    private ExpenseServiceController.ExpenseServiceControllerListener expenseServiceListener = new ExpenseServiceController.ExpenseServiceControllerListener() {
        @Override
        public void expensePosted(String errorMessage) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".expensePosted()", "expensePosted with no error");
            } else {
                Console.writeToLogs(TAG + ".expensePosted()", "expensePosted error" + errorMessage);
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void expensesReceived(String errorMessage, ArrayList<ExpenseFields> expenses) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".expensePosted()", "expensesReceived with no error");
                broadcastExpenses(expenses);
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        @Override
        public void expenseDelete(String errorMessage) {
            if (errorMessage == null) {
                Console.writeToLogs(TAG + ".expenseDelete()", "expenseDelete with no error");
            } else {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
            }
        }

        // Publishes the six expense permission flags under literal extra keys on "action expense
        // permissions"; receivers must use the same strings.
        @Override
        public void broadcastExpensePermission(boolean ifta, boolean add, boolean delete, boolean save, boolean approbation, boolean report) {
            Console.writeToLogs(TAG + ".broadcastExpensePermission()", "broadcastExpensePermission");
            Intent intent = new Intent();
            intent.setAction("action expense permissions");
            intent.setPackage(MiralinServices.this.getPackageName());
            intent.putExtra("extra permission ifta", ifta);
            intent.putExtra("extra permission add", add);
            intent.putExtra("extra permission delete", delete);
            intent.putExtra("extra permission save", save);
            intent.putExtra("extra permission approbation", approbation);
            intent.putExtra("extra permission report", report);
            MiralinServices.this.sendBroadcast(intent);
        }
    };

    /**
     * Applies a finished account load to the session and tells the screens the data is ready.
     */
    private LoginServiceTask.AccountServiceTaskListener accountServiceTaskListener = new LoginServiceTask.AccountServiceTaskListener() {
        private final String TAG_METHOD = ".accountServiceTaskListener()";

        @Override
        public void accountObtained(String errorLog, User user, Contact contact,
                                    ArrayList<GPSOdo> gpses, ArrayList<Contact> contacts,
                                    ArrayList<Vehicle> vehicles, TripFilter tripFilter, ArrayList<BranchPolicy> branches) {
            Console.writeToLogs(TAG + TAG_METHOD, "error " + errorLog);
            // On error the previous session values stay in place and ACTION_DATAS_RETREIVED is not
            // sent.
            if (errorLog != null) {
                broadcastServerResponse(SERVER_RESPONSE_SERVER_ERROR);
                return;
            }
            // On success, user, currentContact, contacts, vehicles, tripFilter and branchPolicies
            // are all replaced, including with null when the server returned none.
            MiralinServices.this.user = user;
            MiralinServices.this.currentContact = contact;
            MiralinServices.this.contacts = contacts;
            MiralinServices.this.vehicles = vehicles;
            MiralinServices.this.tripFilter = tripFilter;
            MiralinServices.this.branchPolicies = branches;
            broadcastAllDataRetreived();
        }
    };

}
