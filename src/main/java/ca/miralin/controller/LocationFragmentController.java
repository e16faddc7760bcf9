/*
 * Shows the last known position of one GPS unit on a Google map. startTracking stores the map and
 * loads the server mode and credentials from default preferences. It then asks a
 * TrackingServiceTask for the unit's last NMEA record. The task calls back LastNmeaObtained, which
 * records the coordinates, centres the camera at zoom 17 and adds a marker. The map is stored
 * before the request starts because the callback draws on it.
 */
package ca.miralin.controller;

import android.app.Activity;
import android.preference.PreferenceManager;

import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Nmea;
import ca.miralin.API_Miralin.task.TrackingServiceTask;
import ca.miralin.preferences.SharedPreferences;
import ca.miralin.tools.Console;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationFragmentController implements SharedPreferences,TrackingServiceTask.TrackingServiceTaskListener {
    private Activity activity;
    private String mode;
    private String email;
    private String password;
    private LatLng location;
    private GoogleMap map;
    private GPSOdo selectedGps ;
    private double latLocation;
    private double lngLocation;

    public LocationFragmentController(Activity activity, GPSOdo selectedGps){
        this.activity = activity;
        this.selectedGps = selectedGps;
    }

    public void startTracking(GoogleMap mMap){
        map = mMap;
        getSharedPreferences();
        // Any exception while building or starting the request is only logged, and the map is not
        // touched here.
        try {
            TrackingServiceTask trackingServiceTask = new TrackingServiceTask(mode, email,  password);
            trackingServiceTask.setListener(this);
            trackingServiceTask.getLastNmeaFromUnitId(selectedGps.getUnitId()).execute();

        }
        catch (Exception e){
            Console.writeToLogs(".startTracking","Exception on TrackingService Task " + e.toString());
        }
    }


    @Override
    public void setSharedPreferences() {

    }

    @Override
    public void getSharedPreferences() {
        // Reads the same keys and default mode that LoginController writes, so the request uses
        // the account last saved at login.
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        mode = preferences.getString("mode", "https://service.example");
        email = preferences.getString("email", "");
        password = preferences.getString("password", "");
    }


    @Override
    public void LastNmeaObtained(String error,Nmea nmea) {
            // With no record, the error is logged and both the map and the stored coordinates are
            // left as they were.
            if(nmea!=null) {
                latLocation = nmea.getLatitude();
                lngLocation = nmea.getLongitude();
            } else {
                Console.writeToLogs(".LastNmeaObtained","No last location: " + error);
                return;
            }
        // The fix is drawn as a camera move to zoom 17 centred on the point, plus a plain marker
        // there; markers from earlier calls are not removed.
        location= new LatLng(latLocation,lngLocation);
        CameraUpdate center=
                CameraUpdateFactory.newLatLngZoom(location,17);
        map.animateCamera(center);
        map.addMarker(new MarkerOptions()
                .position(location));
    }
    /**
     * These return 0.0 until a record has arrived, because the double fields start at zero; the
     * value is boxed into a Double.
     */
    public Double getLatLocation(){
        return latLocation;
    }
    public Double getLngLocation(){
        return lngLocation;
    }
}
