/*
 * Turns touches on the remote screen's buttons into commands sent through a listener, and keeps
 * the screen's location label updated. Each touch may edit the shared currentConfiguration, such
 * as the trip or function in effect, and then sends it. A command goes out only when ctrlConfList
 * accepts it, and touch input then stays off until buttonDesableTimeout clears that list. The
 * constructor starts a location poll every 30 seconds and registers a receiver for location-change
 * broadcasts, which turns each location into an address label and stops GPS listening. destroy()
 * must be called to stop the poll and unregister the receiver.
 */
package ca.miralin.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.DataType;
import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.API_Miralin.model.CtrlConfList;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.dialogs.CommentsDialog;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.fragments.remote.LocationFragment;
import ca.miralin.fragments.remote.RemoteFragment;
import ca.miralin.tools.Console;
import ca.miralin.tools.LocalisationManager;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteController implements View.OnTouchListener {
    private static final String TAG = "RemoteController";
    /**
     * Delay in milliseconds between runs of updateLocation: 30000 ms, so about two polls a minute.
     */
    private final long localisationDelayMillisNormal = 30000; // 30 sec
    private MainActivity activity;
    private RemoteFragment remoteFragment;
    private final String tag = RemoteController.class.getSimpleName();
    private CommentsDialog cmtsDialog;
    private RemoteFragment.ControlsFragmentListener listener = null;
    private GPSOdo selectedGPS;
    public ControllerConfiguration currentConfiguration;
    private LocationFragment locDialog;
    LocationFragment locFragment;
    private Vibrator vibrator;
    private static final int VIBRATE_TIME_SMALL = 200;
    private LocalisationManager gps;
    private Handler LocationHandler;
    /**
     * Gate against repeated sends: when add returns false, onTouch skips the send, the vibration
     * and the lockout, and buttonDesableTimeout empties the list again.
     */
    private CtrlConfList ctrlConfList = new CtrlConfList();

    /**
     * Zero delay still goes through the Handler, so the runnable runs after the current touch
     * event has been handled, not inside it.
     */
    private final long validateUIDelay = 0;
    private Handler validateUIHandler;
    /**
     * Also zero, so buttons come back on the next pass of the main loop after a send.
     */
    private final long reenableDelayMillis = 0;
    private Handler spamHandler;
    private ErrorDialog errorDialog = null;
    public boolean configurationIsGet = false;

    /**
     * The no-argument Handler constructors below bind to the calling thread's Looper, so this must
     * be built on a thread that has one, normally the UI thread.
     */
    public RemoteController(MainActivity activity, RemoteFragment remoteFragment, GPSOdo gpsOdo,
                            RemoteFragment.ControlsFragmentListener listener) {
        this.activity = activity;
        this.remoteFragment = remoteFragment;
        this.listener = listener;
        this.selectedGPS = gpsOdo;
        // When GPS access is off, gps stays null: every poll then shows the unknown-location text,
        // and the receiver skips stopGPSListening.
        if (LocalisationManager.accesToGPS) {
            this.gps = new LocalisationManager(activity);
            this.gps.getProviders(activity);
        }
        currentConfiguration = new ControllerConfiguration();
        validateUIHandler = new Handler();
        spamHandler = new Handler();
        LocationHandler = new Handler();
        // post rather than a direct call, so the first findLocation runs after construction has
        // finished, with gps already set.
        LocationHandler.post(updateLocation);
        // Goes through the listener given here; if it was null, the request is only logged and the
        // constructor goes on.
        this.getControllerConfiguration(); // On va chercher les configurations de boutons

        IntentFilter f = new IntentFilter();
        f.addAction("intent action location change");
        // This registration is undone in destroy(); a receiver left registered when the activity
        // goes away is leaked.
        activity.registerReceiver(locationReceiver, f);
        // Vibrator
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * GPS listening starts only when there is a LocalisationManager and it reports a network; in
     * any other case the label is reset to unknown location at once.
     */
    private void findLocation() {
        if (gps != null && gps.isNetworkAvailable(activity)) {
            gps.startGPSListening();
        } else {
            remoteFragment.setLocation(activity.getString(R.string.unknown_location));
        }
    }

    /**
     * Returns false, so the event is never consumed and the view's own touch handling still runs.
     * DOWN usually only shows the pressed state; the command itself is built on UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String sendDatatype = null;

        // Each button checks connectivity again on every event, so a lost network blocks sending
        // on that very touch.
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        switch (v.getId()) {
            // On UP without a network, nothing is sent or animated and the trip in the
            // configuration is left as it was.
            case R.id.ctr_btn_lft:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Console.writeToLogs(tag, "Boutton business appuyee");
                    if (connManager != null && connManager.getActiveNetworkInfo() != null &&
                            connManager.getActiveNetworkInfo().isConnected()) {
                        currentConfiguration.setTripOn(DataType.BUSINESS_TRIP);
                        remoteFragment.btnStartAnim(R.id.ctr_btn_lft);
                        sendDatatype = DataType.BUSINESS_TRIP;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    remoteFragment.btnPressed(R.id.ctr_btn_lft);
                }
                break;
            // Unlike the other buttons, this acts on DOWN, needs no network and leaves the
            // configuration unchanged. ENDTRIP goes out with whatever trip and function are set.
            case R.id.ctr_btn_mdl:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Console.writeToLogs(tag, "Boutton endtrip appuyee");
                    sendDatatype = DataType.ENDTRIP;
                }
                break;
            case R.id.ctr_btn_rgt:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Console.writeToLogs(tag, "Boutton personnal appuyee");
                    if (connManager != null && connManager.getActiveNetworkInfo() != null &&
                            connManager.getActiveNetworkInfo().isConnected()) {
                        currentConfiguration.setTripOn(DataType.PERSONNAL_TRIP);
                        remoteFragment.btnStartAnim(R.id.ctr_btn_rgt);
                        sendDatatype = DataType.PERSONNAL_TRIP;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    remoteFragment.btnPressed(R.id.ctr_btn_rgt);
                }
                break;
            case R.id.ctr_btn_top: // boutton 1
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Console.writeToLogs(tag, "Boutton function 1 appuyee");
                    if (connManager != null && connManager.getActiveNetworkInfo() != null &&
                            connManager.getActiveNetworkInfo().isConnected()) {
                        sendDatatype = DataType.FUNCTION1;
                        // In PUNCH mode the function buttons also choose the trip: function 1 sets
                        // business, function 2 (below) sets personal.
                        if (currentConfiguration.getFeatureEnabled().equals("PUNCH"))
                            currentConfiguration.setTripOn(DataType.BUSINESS_TRIP);
                        currentConfiguration.setFctOn(sendDatatype);
                        remoteFragment.btnStartAnim(R.id.ctr_btn_top);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    remoteFragment.btnPressed(R.id.ctr_btn_top);
                }
                break;
            case R.id.ctr_btn_bot: // boutton 2
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (connManager != null && connManager.getActiveNetworkInfo() != null &&
                            connManager.getActiveNetworkInfo().isConnected()) {
                        sendDatatype = DataType.FUNCTION2;
                        if (currentConfiguration.getFeatureEnabled().equals("PUNCH"))
                            currentConfiguration.setTripOn(DataType.PERSONNAL_TRIP);
                        currentConfiguration.setFctOn(sendDatatype);
                        remoteFragment.btnStartAnim(R.id.ctr_btn_bot);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    remoteFragment.btnPressed(R.id.ctr_btn_bot);
                }
                break;
            case R.id.cmmts_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Console.writeToLogs(tag, "Bouton R.id.cmmts_btn appuyee");
                    if (connManager != null && connManager.getActiveNetworkInfo() != null &&
                            connManager.getActiveNetworkInfo().isConnected()){
                        // Only one comments dialog at a time; both listener callbacks set
                        // cmtsDialog back to null so the button can open a new one.
                        if (cmtsDialog == null) {
                            cmtsDialog = new CommentsDialog(activity);
                            cmtsDialog.setCommentsDialogListener(setCommentsDialogListener());
                            cmtsDialog.show(); // open dialog
                        }
                    } else {
                        Console.writeToLogs(tag + "->sendFunction()", "Auncune localisation disponible");
                        errorDialog = new ErrorDialog(activity, activity.getString(R.string.info_title), activity.getString(R.string.network_error));
                        errorDialog.show();
                    }
                }
                break;
            case R.id.localisation_btn:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On ouvre la fenetre de localisation seulement s'il n'y a rien d'ouvert
                    if (locDialog == null) {
                        Bundle extra = new Bundle();
                        locFragment = new LocationFragment();
                        // The selected GPS unit is handed to the fragment under "extra selected
                        // gps".
                        extra.putParcelable("extra selected gps", this.selectedGPS);
                        locFragment.setArguments(extra);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.main_content, locFragment);
                        // Back-stack entry, so Back returns to the remote screen; the tab bar is
                        // hidden while the location screen is shown.
                        transaction.addToBackStack("remote_controller");
                        transaction.commit();
                        activity.tabLayout.setSelected(false);
                        activity.tabLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }

        if (sendDatatype != null) {
            // On déclenche un timer qui empechera les utilisateurs d'utiliser la barre d'outil
            Date date = new Date();
            // Used only for the log text: "hh" is a 12-hour clock, so 14:05:07.123 prints as
            // 02:05:07.123.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss.SS");

            if (ctrlConfList != null) {
                // The date is passed with the command so the list can weigh it against earlier
                // entries; false skips the whole send branch, though validateUIRunnable below is
                // still rescheduled.
                if (ctrlConfList.add(sendDatatype, currentConfiguration, date)) {
                    Console.writeToLogs(tag+".onClick()", "sending:\n"+currentConfiguration.toString() + "\nat time " +
                            simpleDateFormat.format(date)+
                            "\nsendDatatype "+sendDatatype);
                    sendFunction(sendDatatype, currentConfiguration);
                    // On vibre l'appareil en envoyant les coordonnees au serveur
                    if (!activity.getFirstConfig()) vibrator.vibrate(VIBRATE_TIME_SMALL);
                    // Layout and touch listener stay disabled until buttonDesableTimeout runs;
                    // when remote_lyt is null, nothing is disabled.
                    if (remoteFragment.remote_lyt != null) {
                        remoteFragment.remote_lyt.setEnabled(false);
                        remoteFragment.disableTouchListener();
                    }

                    // Removing first keeps at most one re-enable pending, so quick repeated sends
                    // don't stack timers.
                    spamHandler.removeCallbacks(buttonDesableTimeout);
                    spamHandler.postDelayed(buttonDesableTimeout, reenableDelayMillis);
                }
            }
            // Same remove-then-post pattern; the runnable itself does nothing yet.
            validateUIHandler.removeCallbacks(validateUIRunnable);
            validateUIHandler.postDelayed(validateUIRunnable, validateUIDelay);
            Console.writeToLogs(tag+".onClick()", "currentConfiguration: "+ currentConfiguration.toString());
        } else Console.writeToLogs(tag+".onClick()", "sendDatatype  == " + sendDatatype);

        return false;
    }

    /**
     * The same configuration object onTouch edits is handed over, not a snapshot.
     */
    private void sendFunction(String datatype, ControllerConfiguration currentConf) {
        if (listener != null) {
            listener.sendFunction(datatype, currentConf);
        } else {
            Console.writeToLogs(tag + ".sendFunction()", "listener null");
        }
    }

    /**
     * The request goes to the listener, so it is only made when a listener is set; with none it is
     * just logged.
     */
    public void getControllerConfiguration() {
        Console.writeToLogs(tag + ".getControllerConfiguration()", "ON demande les configurations aux services miralin");
        if (listener != null) {
            listener.getControllerConfiguration();
        } else {
            Console.writeToLogs(tag + ".getControllerConfiguration()", "listener null");
        }
    }

    /**
     * Emptying the whole list lets the next button press pass ctrlConfList.add again.
     */
    private Runnable buttonDesableTimeout = new Runnable() {
        @Override
        public void run() {
            Console.writeToLogs(tag + ".buttonDesableTimeout()", "erase command from list and enable button");
            ctrlConfList.deleteAll();
            remoteFragment.remote_lyt.setEnabled(true);
            remoteFragment.enableTouchListener();
        }
    };

    private Runnable validateUIRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Builds a new listener for each dialog. Sending the comment both calls the controls listener
     * and broadcasts "action post comments" with the text under "extra comments".
     */
    private CommentsDialog.CommentsDialogListener setCommentsDialogListener() {
        return new CommentsDialog.CommentsDialogListener() {
            @Override
            public void commentsReceived(String data) {
                Console.writeToLogs(tag+".commentsReceived()", data);
                if (listener != null) {
                    listener.sendComments(data);
                } else Console.writeToLogs(tag+".commentsReceived()", "listener null");
                cmtsDialog = null;
                Intent intent = new Intent();
                intent.setAction("action post comments");
                intent.putExtra("extra comments", data);
                activity.sendBroadcast(intent);
            }

            @Override
            public void cancel() {
                cmtsDialog = null;
            }
        };
    }

    /**
     * Reschedules itself whatever findLocation did, so polling goes on every 30 s until destroy()
     * removes it.
     */
    private Runnable updateLocation = new Runnable() {
        @Override
        public void run() {
            findLocation();
            LocationHandler.postDelayed(this, localisationDelayMillisNormal);
        }
    };

    /**
     * A null location or a failed address conversion both end in the unknown-location text, since
     * adrString stays null. GPS listening is stopped after any broadcast this receiver gets.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent action location change")) {
                final Location location;
                String adrString = null;
                location = intent.getParcelableExtra("extra location");

                try {
                    adrString = LocalisationManager.locationToStringAddress(location);
                } catch (Exception e) {
                    Console.writeToLogs(tag+"->locationReceiver", "error converting location to address string with exception "+e.toString());
                }

                if (adrString != null) {
                    remoteFragment.setLocation(adrString);
                } else {
                    remoteFragment.setLocation(activity.getString(R.string.unknown_location));
                }
            }
            if (gps != null) gps.stopGPSListening();
        }
    };

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so a second
     * destroy() call only logs it.
     */
    public void destroy() {
        LocationHandler.removeCallbacks(updateLocation);
        try {
            activity.unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            Console.writeToLogs(RemoteController.class.getSimpleName() + "destroy", "Exception: "+e.toString());
        }
    }

    public void onResume() {
    }

    /**
     * Later sends, comment posts and configuration requests go to the new listener; null makes
     * them only log.
     */
    public void setListener(RemoteFragment.ControlsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Keys latitude and longitude under separate names; a null position gives an empty Bundle.
     */
    private Bundle createLocationBundle(LatLng myLatLng) {
        Bundle bundle = new Bundle();
        if (myLatLng != null) {
            bundle.putDouble("extra start location lat", myLatLng.latitude);
            bundle.putDouble("extra start location lng", myLatLng.longitude);
        }
        return bundle;
    }

    /**
     * Takes effect the next time the location button opens a LocationFragment; one that is already
     * open keeps the unit it was given.
     */
    public void setSelectedGPS(GPSOdo gpsOdo) {
        this.selectedGPS = gpsOdo;
    }
}
