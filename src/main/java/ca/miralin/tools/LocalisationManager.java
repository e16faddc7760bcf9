package ca.miralin.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ca.miralin.activities.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Wraps the network location provider. It registers for updates, keeps the latest fix, broadcasts
 * each new fix and keeps the last error text in status.
 */
public class LocalisationManager implements LocationListener {

    private static final String TAG = "LocalisationManager";

    /*
     * static variables for localisation
     * */
    public static final String EXTRA_LOCATION = "extra location";

    //GPS is not available
    public static final String E201 = "GPS is not available";

    //No last location available
    public static final String E202 = "No last location available";

    //error converting position to address
    public static final String E203 = "Error converting position to address";

    //no listener on GPS
    public static final String E204 = "No listener on GPS";

    //searching GPS
    public static final String E205 = "Searching GPS";

    //No network avalaible
    public static final String E206 = "No network avalaible";

    //No location service avalaible
    public static final String E207 = "No location service avalaible";

    //Accuracy is over 50m
    public static final String E208 = "Accuracy over 50m";


    public static final String INTENT_ACTION_LOCATION_CHANGE = "intent action location change";
    public static final String INTENT_ACTION_LOCATION_ENABLE = "intent action location enable";
    public static final String INTENT_ACTION_LOCATION_DISABLE= "intent action location disable";
    public static final String INTENT_LOCATION = "intent location";


    /**
     * Updates are requested at most once every 1000 ms, and only after a move of at least
     * minDistanceMeter (50 m).
     */
    private static final int minTimeMillis = 1000;


    /**
     * Minimum distance to get position update
     */
    private static final int minDistanceMeter = 50;

    public static final int LOCATION_REQUEST = 1;


    /**
     * Every request, last-known lookup and provider check uses this provider. onProviderDisabled
     * and onProviderEnabled ignore callbacks for any other provider name.
     */
    public static final String PROVIDER = LocationManager.NETWORK_PROVIDER;


    /*
     * Contexte de l'application
     *
     * */
    private static Context ctx = null;

    private Location location = null;

    /** Etat du gps */
    private String status = null;

    private LocationManager lm;

    /**
     * Indicateur gps pour savoir si il y a déjà une écout du gps afin de ne pas le doublé
     */
    private boolean isListeningGPS = false;

    private ConnectivityManager cm;
    private Listener listener;

    /**
     * Flag boolean indicating the acces to GPS
     */
    public static boolean accesToGPS = true;



    // Callback notified of each new location
    public interface  Listener{
        void locationReceived( Location location);
    }

    /*
     * Constructeur
     * */
    public LocalisationManager(Context ctx) {
        // ctx is a static field, so every new instance also replaces the context that the static
        // locationToStringAddress uses.
        this.ctx = ctx;
        // Updates start only if all of these hold: mobile or Wi-Fi is connected, the provider is
        // enabled, MainActivity.requestReceive is set and accesToGPS is true. Otherwise lm stays
        // null, and startGPSListening and getLastLocation can never register.
        if(ctx != null && (isNetworkAvailable(ctx) || isWifiAvailable(ctx))) {
            cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
             if (isLocationServiceAvailable(ctx) && MainActivity.requestReceive && accesToGPS) {
                    this.lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                    lm.requestLocationUpdates(PROVIDER, minTimeMillis, minDistanceMeter, this);
            } else {
                Log.e(TAG, "!isLocationServiceAvailable(ctx)");
                status = "E207-" + TAG + "->" + "LocalisationManager():" + E207;
             }

        } else {

            Log.e(TAG, "!isNetworkAvailable(ctx) && !isWifiAvailable(ctx)");

            status = "E206-" + TAG + "->" + "LocalisationManager():" + E206;
        }
    }



    public String currentlocationToStringAddress() throws IOException {
        return locationToStringAddress(location);

    }

    /**
     * Returns null for a null location. Otherwise it returns locality, country and first address
     * line, each followed by a newline when present. It uses the static ctx, so a manager must
     * have been constructed first. An empty geocoder result also returns null.
     */
    public static String locationToStringAddress(Location location) throws IOException{
        String strAddress = null;
        if( location != null) {
            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty())
                return strAddress;
            strAddress = "";
            String part =  addresses.get(0).getLocality();
            if( part != null)
                strAddress += part + "\n";

            part =  addresses.get(0).getCountryName();
            if( part != null)
                strAddress += part + "\n";

            part =  addresses.get(0).getAddressLine(0);
            if( part != null)
                strAddress += part + "\n";
        }
        return strAddress;
    }


    /**
     * Asks only on API 23 and above, where runtime permissions exist. When accesToGPS is false,
     * permission is asked again even if already granted. The answer comes back with request code
     * LOCATION_REQUEST.
     */
    public static void checkLocationPermission(Activity activity){

        // Check for API level
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            // Check if we have location permission granted
            int hasLocationPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if ((hasLocationPermission != PackageManager.PERMISSION_GRANTED) || !accesToGPS) {

                // Ask for the location permission
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_REQUEST);
            } else {
                // Already granted: no answer will come, so it counts as received.
                MainActivity.requestReceive = true;
            }
        } else {
            // Before API 23 the permission comes with the install: no answer will come either.
            MainActivity.requestReceive = true;
        }
    }

    /**
     * Reads the last known fix only when lm exists, no location is held yet and accesToGPS is
     * true. Any other case sets E207, and E202 means the provider had no fix.
     */
    private void getLastLocation(){
        /**
         * first we test if the provider GPS network is enable
         * then set the current location to the last known position
         */
         if ( lm != null  && location == null && accesToGPS) {
            location = lm.getLastKnownLocation(PROVIDER);
            if (location == null) {
                status = "E202: " + E202;
            }
         } else {
             status = "E207-LocalisationManage->getLastLocation():" + E207;
         }

    }

    /** Return whether or not Internet connection is available. */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null
                && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Side effect: the stored location is cleared whenever this returns false.
     */
    public boolean isLocationServiceAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isProviderEnabled(PROVIDER)) {
            location = null;
            return false;
        }
        return true;
    }

    /** Return whether or not WiFi connection is available. */
    public boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Interface implemented LocationListener
     * @param location new obtained location, broadcast and passed to the listener
     */
    @Override
    public void onLocationChanged(Location location) {
        // setAction replaces the action passed to the constructor, so receivers must match
        // INTENT_ACTION_LOCATION_CHANGE. The fix travels as the Parcelable extra EXTRA_LOCATION.
        Intent intent = new Intent(INTENT_LOCATION);
        intent.setAction(INTENT_ACTION_LOCATION_CHANGE);
        intent.putExtra(EXTRA_LOCATION, location);
        ctx.sendBroadcast(intent);


        // A new fix clears any error, so getLocation returns it again.
        status = null;
        this.location = location;

        if (listener != null) {
            listener.locationReceived(this.location);
        }
    }


    @Override
    public void onProviderDisabled(String provider) {
        // Dropping the fix makes getLocation return null until the next update arrives.
        if ( provider.equals(PROVIDER)) {
            status = "E207-" + TAG + "->" + ":" + E207;
            location = null;
            Log.d(TAG + ".onProviderDisabled()", "network disable");

            Intent intent = new Intent(INTENT_LOCATION);
            intent.setAction(INTENT_ACTION_LOCATION_DISABLE);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if ( provider.equals(PROVIDER)) {
            status = null;
            location = null;
            Log.d(TAG + ".onProviderEnabled()", "network enable");
            Intent intent = new Intent(INTENT_LOCATION);
            intent.setAction(INTENT_ACTION_LOCATION_ENABLE);
        }
    }

    @Override
    public void onStatusChanged(String provider, int providerStatus, Bundle extras) {

        // Any status other than AVAILABLE, or any other provider name, is handled as a disable and
        // sets E207.
        if ( provider.equals(PROVIDER)  && LocationProvider.AVAILABLE == providerStatus) {
            status = null;
            Log.d(TAG + ".onStatusChanged()", "network enable");
            Intent intent = new Intent(INTENT_LOCATION);
            intent.setAction(INTENT_ACTION_LOCATION_ENABLE);
        } else {
            status = "E207-" + TAG + "->" + " onStatusChanged():" + E207;
            Log.d(TAG + ".onStatusChanged()", "network disable");
            Intent intent = new Intent(INTENT_LOCATION);
            intent.setAction(INTENT_ACTION_LOCATION_DISABLE);
        }

    }

    public void getProviders(Context context) {

    }

    /**
     * Uses Locale.CANADA and joins all address lines with no separator, unlike
     * locationToStringAddress. A location must be held first. Only IOException is caught, which
     * leaves the result null and sets E203.
     */
    public String getLastLocationName() {
        Geocoder geocoder = new Geocoder(ctx, Locale.CANADA);
        String strAddress = null;
        if (location == null)
            return strAddress;
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty())
                return strAddress;
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                sb.append(address.getAddressLine(i));
            }
            strAddress = sb.toString();
        } catch (IOException ioEx) {
            status = "E203: " + E203;
        }

        return strAddress;
    }


    /**
     * status is cleared first, so after a successful registration it stays null until a callback
     * or getter sets it.
     */
    public void startGPSListening() {
        status = null;
        if (lm != null && accesToGPS) {
            lm.requestLocationUpdates(PROVIDER, minTimeMillis, minDistanceMeter, this);
        } else
            status = "E207-" + TAG + "->" + "startGPSListening():" + E207;

        Intent intent = new Intent(INTENT_LOCATION);
        intent.setAction(INTENT_ACTION_LOCATION_ENABLE);
    }

    /**
     * Always ends with status E204 and no location. getLocation therefore returns null until
     * startGPSListening clears status and a new fix arrives.
     */
    public void stopGPSListening() {
        if (lm != null && accesToGPS) {
            lm.removeUpdates(this);

        } else {
            status = "E207-" + TAG + "->" + "stopGPSListening():" + E207;
        }

        Intent intent = new Intent(INTENT_LOCATION);
        intent.setAction(INTENT_ACTION_LOCATION_DISABLE);

        location = null;
        isListeningGPS = false;
        status  = "E204: " + E204;
    }

    public void getStringAddressAtTime(long timeCorrespondingTo_event) {

    }
    /*
     * Getter and setter
     * */
    public Location getLocation() {
        // Any pending error hides the location. The error is then rewritten as a getLocation E207
        // message, so the earlier code (for example E204) is lost after the first call.
        if (status == null) {
            return location;
        } else {
            status = "E207-" + TAG + "->" + "getLocation():" + E207;
        }
        return null;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getStatus() {
        return status;
    }

    public void setListener(Listener listener){  this.listener = listener;}
}
