/*
 * Tests of the Remote tab against the server that AppHost.server() exposes. The server's JSON
 * state is read inside synchronized blocks on state(), because requests from the app change it
 * from other threads. press() builds a raw down/up touch, as the remote's buttons read it.
 * command() presses a button and waits until the server logs exactly one more function for the
 * unit and the "Command sent" toast appears. The map test replaces the Maps library's delegates
 * with recording proxies. The address test shadows Geocoder and feeds Location fixes built by
 * fix().
 */
package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ca.miralin.activities.MainActivity;
import ca.miralin.fragments.remote.LocationFragment;
import ca.miralin.tools.LocalisationManager;

/** The Remote tab, signed in from LoginActivity on a chosen unit, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTabTest {
    @Rule
    public final TestRule answered = AppHost.answeredRequests();
    /**
     * JUnit builds a new instance for each test method, so each test gets a host of its own.
     */
    private final AppHost host = new AppHost();

    /**
     * Finds the device entry whose idGps matches and returns its "remote" object, the state the
     * tab displays.
     */
    private static JSONObject remote(long idGps) throws Exception {
        return AppHost.server().find("devices", "idGps", idGps).getJSONObject("remote");
    }

    /** Commands the server logged for the unit. */
    private static int commands(long idGps) {
        // Locking the state stops the app's request threads from changing functionLog while it is
        // counted.
        synchronized (AppHost.server().state()) {
            JSONArray log = AppHost.server().state().optJSONArray("functionLog");
            int n = 0;
            // Counts the log entries for this unit; with no functionLog yet the loop never runs
            // and the count is 0.
            for (int i = 0; log != null && i < log.length(); i++) if (log.optJSONObject(i).optLong("idGps") == idGps) n++;
            return n;
        }
    }

    /** A finger down then up, as the remote's touch listener reads it. */
    private static void press(View v) {
        // Both events share the down time t; the up comes 50 ms later at the same point (5, 5),
        // inside any view larger than 5 pixels.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static boolean checked(MainActivity main, int id) {
        return ((CheckBox) AppHost.view(main, id)).isChecked();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) AppHost.view(main, id)).getText().toString();
    }

    private static int icon(MainActivity main, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) AppHost.view(main, id)).getDrawable()).getCreatedFromResId();
    }

    /** Presses a remote button: the server takes one command and the app says it was sent. */
    private static void command(MainActivity main, int id, long idGps) {
        // Taking the count first and clearing toasts stops an earlier command or toast from
        // satisfying the wait.
        int before = commands(idGps);
        ShadowToast.reset();
        press(AppHost.view(main, id));
        AppHost.waitFor(() -> commands(idGps) == before + 1 && "Command sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsTheUnitsRemoteStateFromTheServer() throws Exception {
        MainActivity main = host.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1); // unit 202, VEHICLE
        JSONObject rm = remote(202);
        // The labels arrive asynchronously, so the test first waits for the top label to match the
        // server's first label; the other fields are then read directly.
        AppHost.waitFor(() -> text(main, R.id.ctr_tev_top).equals(rm.optJSONArray("labelFunctions").optString(0)));
        assertEquals(rm.getJSONArray("labelFunctions").getString(1), text(main, R.id.ctr_tev_bot));
        assertEquals(R.drawable.ctr_btn_vehicle, icon(main, R.id.ctr_imv_fct1));
        // Function 22 checks the top button and 44 the bottom one; tripType "B" checks the left
        // button and "P" the right one.
        assertEquals(rm.getInt("activeFunction") == 22, checked(main, R.id.ctr_btn_top));
        assertEquals(rm.getInt("activeFunction") == 44, checked(main, R.id.ctr_btn_bot));
        assertEquals(rm.getString("tripType").equals("B"), checked(main, R.id.ctr_btn_lft));
        assertEquals(rm.getString("tripType").equals("P"), checked(main, R.id.ctr_btn_rgt));
    }

    @Test
    public void switchesTheTripToPersonalAndBusinessAndEndsIt() throws Exception {
        MainActivity main = host.startMain(AppHost.DRIVER, AppHost.DRIVER_PASSWORD, 1); // unit 204
        // Exactly one of left and right being checked shows that the trip type has loaded.
        AppHost.waitFor(() -> checked(main, R.id.ctr_btn_lft) != checked(main, R.id.ctr_btn_rgt));
        command(main, R.id.ctr_btn_rgt, 204);
        assertEquals("P", remote(204).getString("tripType"));
        assertTrue(checked(main, R.id.ctr_btn_rgt) && !checked(main, R.id.ctr_btn_lft));
        command(main, R.id.ctr_btn_lft, 204);
        assertEquals("B", remote(204).getString("tripType"));
        assertTrue(checked(main, R.id.ctr_btn_lft) && !checked(main, R.id.ctr_btn_rgt));
        // a second press while the first is pending is refused
        int before = commands(204);
        press(AppHost.view(main, R.id.ctr_btn_rgt));
        press(AppHost.view(main, R.id.ctr_btn_lft));
        AppHost.waitFor(() -> commands(204) == before + 1 && checked(main, R.id.ctr_btn_rgt));
        assertEquals("P", remote(204).getString("tripType"));
        // The middle button ends the trip: every trip of unit 204 on the server must then have a
        // non-zero endDate.
        command(main, R.id.ctr_btn_mdl, 204);
        synchronized (AppHost.server().state()) {
            JSONArray trips = AppHost.server().state().getJSONArray("trips");
            for (int i = 0; i < trips.length(); i++)
                if (trips.getJSONObject(i).getInt("idGps") == 204) assertTrue(trips.getJSONObject(i).getLong("endDate") != 0);
        }
    }

    @Test
    public void punchesInAndOutWithFunctionsOneAndTwo() throws Exception {
        MainActivity main = host.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0); // unit 201, PUNCH
        // On a PUNCH unit the top label reads "Punch in" once the remote has loaded.
        AppHost.waitFor(() -> text(main, R.id.ctr_tev_top).equals("Punch in"));
        assertEquals(R.drawable.ctr_btn_punch_in, icon(main, R.id.ctr_imv_fct1));
        command(main, R.id.ctr_btn_top, 201);
        assertEquals(22, remote(201).getInt("activeFunction"));
        assertTrue(checked(main, R.id.ctr_btn_top) && checked(main, R.id.ctr_btn_lft));
        // Function 44 (bottom) punches out: the server sets tripType to "P" and the right button
        // becomes checked.
        command(main, R.id.ctr_btn_bot, 201);
        assertEquals(44, remote(201).getInt("activeFunction"));
        assertEquals("P", remote(201).getString("tripType"));
        assertTrue(checked(main, R.id.ctr_btn_bot) && checked(main, R.id.ctr_btn_rgt));
        // the command went with the server's configuration, its PUNCH rule applied
        assertEquals("PUNCH", host.service.getGpsSelected().getConfiguration().getFeatureEnabled());
        assertEquals("45", host.service.getGpsSelected().getConfiguration().getTripOn());
        synchronized (AppHost.server().state()) {
            JSONArray ts = AppHost.server().state().getJSONArray("timesheets");
            // Every timesheet of unit 201 must have a non-zero punchOut after the punch-out.
            for (int i = 0; i < ts.length(); i++)
                if (ts.getJSONObject(i).getInt("idGps") == 201) assertTrue(ts.getJSONObject(i).getLong("punchOut") != 0);
        }
    }

    @Test
    public void sendsACommentOnTheCurrentTrip() {
        MainActivity main = host.startMain(AppHost.DRIVER, AppHost.DRIVER_PASSWORD, 1); // unit 204
        // The nanoTime suffix makes the text unique, so indexOf equal to lastIndexOf in the whole
        // state shows it was stored once.
        String comment = "Remote comment " + System.nanoTime();
        press(AppHost.view(main, R.id.cmmts_btn));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comts_edt)).setText(comment);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.save_comts));
        AppHost.waitFor(() -> "Comments sent".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (AppHost.server().state()) {
            String state = AppHost.server().state().toString();
            assertTrue(state.contains(comment));
            assertEquals("sent once", state.indexOf(comment), state.lastIndexOf(comment));
        }
        // an empty comment is not sent
        ShadowToast.reset();
        press(AppHost.view(main, R.id.cmmts_btn));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.save_comts));
        AppHost.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheUnitsLastPositionAndDirectionsToIt() throws Exception {
        MainActivity main = host.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0); // unit 201
        press(AppHost.view(main, R.id.localisation_btn));
        AppHost.idle();
        LocationFragment location = (LocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The location screen hides the tab bar; the back button later brings it back.
        assertEquals(View.GONE, main.tabLayout.getVisibility());
        // No Play services here, so onMapReady never comes: stand in for them with a map that records.
        Map<String, Object[]> calls = new HashMap<>();
        // One handler serves both proxies. Object methods get fixed answers: hashCode 0, equals by
        // identity, and the string "map" otherwise. Every other call is recorded by method name, a
        // later call replacing an earlier one. Methods that return IObjectWrapper get their
        // arguments wrapped, so CameraUpdate objects can be built.
        InvocationHandler rec = (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : "map";
            calls.put(m.getName(), a);
            return m.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(a) : null;
        };
        ClassLoader loader = getClass().getClassLoader();
        // The recording proxy is passed to CameraUpdateFactory.zza before the map is ready, so the
        // newLatLngZoom call asserted below lands in calls.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(loader, new Class<?>[] {ICameraUpdateFactoryDelegate.class}, rec));
        // onMapReady is called directly with a GoogleMap around the recording delegate.
        location.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader, new Class<?>[] {IGoogleMapDelegate.class}, rec)));
        AppHost.waitFor(() -> calls.containsKey("addMarker"));
        JSONObject last = null;
        synchronized (AppHost.server().state()) {
            // Picks the position with the greatest dateTime. The comparison is strict, so among
            // equal times the first one in the array is kept.
            JSONArray pos = AppHost.server().find("devices", "idGps", 201).getJSONArray("positions");
            for (int i = 0; i < pos.length(); i++)
                if (last == null || pos.getJSONObject(i).getLong("dateTime") > last.getLong("dateTime")) last = pos.getJSONObject(i);
        }
        LatLng at = ((MarkerOptions) calls.get("addMarker")[0]).getPosition();
        assertEquals(last.getDouble("latitude"), at.latitude, 1e-9);
        assertEquals(last.getDouble("longitude"), at.longitude, 1e-9);
        // The camera must centre on the marker itself, at zoom 17.
        assertEquals(at, calls.get("newLatLngZoom")[0]);
        assertEquals(17f, calls.get("newLatLngZoom")[1]);
        assertTrue(calls.containsKey("animateCamera"));
        AppHost.view(main, R.id.itinary).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The directions intent's data ends with "&daddr=" then latitude, a comma and longitude,
        // taken from the marker.
        assertTrue(maps.getData().toString().endsWith("&daddr=" + at.latitude + "," + at.longitude));
        AppHost.view(main, R.id.back_btn).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, main.tabLayout.getVisibility());
        // Back returns to the remote, whose top label loads again as "Punch in".
        AppHost.waitFor(() -> "Punch in".equals(text(main, R.id.ctr_tev_top)));
    }

    /** The phone's geocoder, which Robolectric leaves empty: it names a place by its coordinates. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Returns one address for any max. Its single address line is the two coordinates joined
         * by a space, so the screen shows locality, country and coordinates, each followed by a
         * newline.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CANADA);
            address.setLocality("Montreal");
            address.setCountryName("Canada");
            address.setAddressLine(0, latitude + " " + longitude);
            return Collections.singletonList(address);
        }
    }

    private static Location fix(double latitude, double longitude) {
        // A network-provider fix stamped with the current time; the test enables that provider
        // before sending fixes.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void showsThePhonesOwnAddressAndRefreshesIt() {
        // Starts with no unit chosen, so the unit dialog stays open until row 0 is clicked below.
        MainActivity main = host.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, -1);
        // location is on and the person allows it when asked at start, then picks the unit
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the permission callback with a grant, as the system would after the user allows
        // location.
        main.onRequestPermissionsResult(LocalisationManager.LOCATION_REQUEST, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        ListView units = ShadowDialog.getLatestDialog().findViewById(R.id.gpsodo_list);
        units.performItemClick(units.getAdapter().getView(0, null, units), 0, units.getAdapter().getItemId(0));
        AppHost.idle();
        shadowOf(lm).simulateLocation(fix(45.5, -73.57));
        AppHost.idle();
        // The fix (45.5, -73.57) goes through DeviceGeocoder and is shown as "Montreal", "Canada"
        // and "45.5 -73.57", each on its own line.
        assertEquals("Montreal\nCanada\n45.5 -73.57\n", text(main, R.id.loc_tev));
        // one fix per listening; the next is taken by the refresh 30 s later
        shadowOf(lm).simulateLocation(fix(45.51, -73.6));
        AppHost.idle();
        assertEquals("Montreal\nCanada\n45.5 -73.57\n", text(main, R.id.loc_tev));
        // Advancing the main looper by 30 s runs the scheduled refresh, which listens again, so
        // the third fix is the one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        shadowOf(lm).simulateLocation(fix(45.52, -73.61));
        AppHost.idle();
        assertEquals("Montreal\nCanada\n45.52 -73.61\n", text(main, R.id.loc_tev));
        // the next launch: location was allowed before, so nothing is asked and a fix still shows
        MainActivity next = new AppHost().startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        shadowOf(lm).simulateLocation(fix(45.53, -73.62));
        AppHost.idle();
        assertEquals("Montreal\nCanada\n45.53 -73.62\n", text(next, R.id.loc_tev));
    }
}
