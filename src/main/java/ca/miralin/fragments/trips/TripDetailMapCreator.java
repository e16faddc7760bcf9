/*
 * Centers and fits a Google map on a trip's start and end points once the map is ready, then drops
 * a titled marker on each point that is present. TripDetailsFragment constructs it with the two
 * locations and registers it through getMapAsync. onMapReady builds a bounding box from whichever
 * points are non-null, moves the camera to fit that box, and adds markers titled from the
 * start/end date string resources with their colons removed.
 */
package ca.miralin.fragments.trips;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import ca.miralin.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/* 标记类 用于标记坐标 */
public class TripDetailMapCreator implements OnMapReadyCallback {

    private static final String TAG = TripDetailMapCreator.class.getSimpleName();

    /**
     * Used only to reach the string resources for the marker titles.
     */
    private FragmentActivity activity;
    /**
     * Set once in the constructor; either location may be null, and onMapReady handles both, one
     * or neither being present.
     */
    private LatLng startLocation;
    private LatLng endLocation;

    /* 构造 */
    public TripDetailMapCreator(FragmentActivity activity,LatLng startLocation,LatLng endLocation) {
        this.activity = activity;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    /* 重写 onMapReady 方法 OnMapReadyCallback接口方法 //当地图准备就绪时onMapReady callback 会触发 */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.i(TAG + "onMapReady()", "the map is ready");
        LatLng centerLocation = null;
        CameraUpdate cameraUpdate = null;

        // Collects every point the camera must keep in view; the finished bounds, not
        // centerLocation, decide where the camera goes.
        LatLngBounds.Builder LatLngBuilder = new LatLngBounds.Builder();    //an object for specifying a geographical bounding box

        // With both points, centerLocation is their midpoint; beyond logging it only serves as the
        // flag that at least one point was included.
        if (startLocation != null && endLocation != null) {
            centerLocation = this.getCenterPosition(startLocation, endLocation);
            LatLngBuilder.include(startLocation);
            LatLngBuilder.include(endLocation);

        } else {
            // With a single point, the bounds hold just that point, so the camera is fitted to a
            // zero-size box around it.
            if (startLocation != null)
                centerLocation = startLocation;
            else if (endLocation != null)
                centerLocation = endLocation;

            if (centerLocation != null)
                LatLngBuilder.include(centerLocation);
        }

        // The bounds are built only when a location was included, because LatLngBounds.Builder.build() throws
        // IllegalStateException when no point was included. The 200 is padding in pixels around
        // the bounds.
        if (centerLocation != null)
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(LatLngBuilder.build(), 200);

        //we move the anchor (center of map view) to the center point
        if (centerLocation != null && cameraUpdate != null) {
            Log.i(TAG + "onMapReady()", "moving to centerLocation " + centerLocation.toString());
            // moveCamera jumps straight to the fitted view without animation.
            googleMap.moveCamera(cameraUpdate);
        } else {
            Log.e(TAG + "onMapReady()", "centerPosition == null");
        }
        if (startLocation != null) {
            Log.i(TAG + "onMapReady()", "adding marker to " + startLocation.toString());
            // The title is the start-date label with any colon stripped, so a label such as
            // "Start:" becomes "Start"; showInfoWindow opens the title bubble at once.
            String markerTitle = activity.getResources().getString(R.string.trip_details_start_date).replace(":", "");
            googleMap.addMarker(addMarkerWithOptions(startLocation, markerTitle)).showInfoWindow();
        }

        if (endLocation != null) {
            Log.i(TAG + "onMapReady()", "adding marker to " + endLocation.toString());
            String markerTitle = activity.getResources().getString(R.string.trip_details_end_date).replace(":", "");
            // The map shows one info window at a time, so when both markers exist the end marker's
            // window is the one left open.
            googleMap.addMarker(addMarkerWithOptions(endLocation, markerTitle)).showInfoWindow();//drawing a marker on the map
        }
    }

    /* 创建 mark */
    private MarkerOptions addMarkerWithOptions(LatLng location, String title) {
        // Returns null for a null location; onMapReady only calls it with a non-null location.
        MarkerOptions markerOptions = null;
        //drawing a marker on the map
        if (location != null) {
            markerOptions = new MarkerOptions().position(location);
            if (title != null)
                markerOptions.title(title);
        }
        return markerOptions;
    }

    /* 获取中心位置 */
    private LatLng getCenterPosition(LatLng startLocation, LatLng endLocation) {
        LatLng centerLocation = null;
        if (startLocation != null && endLocation != null) {
            // Subtracting half the difference from the start gives the plain average of the
            // coordinates: start latitude 45.0 and end 46.0 give lat_diff -0.5 and a center
            // latitude of 45.5.
            double lat_diff = (startLocation.latitude - endLocation.latitude) / 2;
            double lng_diff = (startLocation.longitude - endLocation.longitude) / 2;
            centerLocation = new LatLng(startLocation.latitude - lat_diff,
                    startLocation.longitude - lng_diff);
        }
        return centerLocation;
    }

    /* 根据 start and end 位置 获取缩放值 */
    private int getZoomValueFromLocations(LatLng startLocation, LatLng endLocation) {
        // Picks an integer zoom from the coordinate spread, never below minZoom 8, and returns 1
        // when either location is missing.
        int zoom = 1;
        int targetZoom = 1;
        int minZoom = 8;

        if (startLocation != null && endLocation != null) {

            double lat_diff = startLocation.latitude - endLocation.latitude;
            double lng_diff = startLocation.longitude - endLocation.longitude;

            // Each axis maps its absolute spread linearly to a zoom: a latitude spread of 0.05
            // gives floor(-4.25 + 14.5) = 10, and a longitude spread of 0.2 gives floor(-3.4 +
            // 14.5) = 11.
            double lat_zoom = Math.floor(-85 * Math.abs(lat_diff) + 14.5);
            double lng_zoom = Math.floor(-17 * Math.abs(lng_diff) + 14.5);

            Log.d(TAG + "getZoomValueFromLocations()", "lat_diff: " + lat_diff);
            Log.d(TAG + "getZoomValueFromLocations()", "lng_diff: " + lng_diff);
            Log.d(TAG + "getZoomValueFromLocations()", "lat_zoom: " + lat_zoom);
            Log.d(TAG + "getZoomValueFromLocations()", "lng_zoom: " + lng_zoom);

            // The smaller of the two zooms wins because it keeps the wider span in view; in the
            // example above that is 10.
            if (lat_zoom > lng_zoom)
                targetZoom = (int) lng_zoom;
            else
                targetZoom = (int) lat_zoom;

            // Large spreads are clamped: a longitude spread of 1.0 gives floor(-2.5) = -3, which
            // is raised to 8.
            if (targetZoom >= minZoom)
                zoom = targetZoom;
            else
                zoom = minZoom;

        } else {
            zoom = 1;
        }

        return zoom;
    }

}
