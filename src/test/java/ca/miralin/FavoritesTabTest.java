/*
 * Drives the favorites tab through its real widgets under Robolectric, signed in as the admin
 * account. It checks both what the list and editor show and what the replacement server's JSON
 * state holds afterwards. Each test opens the main screen, acts through views, dialogs and
 * reflected private fields, then polls with AppHost.waitFor until the asynchronous work settles.
 * No Play services map exists, so mapReady hands a fragment a GoogleMap whose delegate is a Shape
 * proxy; every marker or circle added to it is recorded in drawn and everDrawn. Any test that
 * expects map drawing must go through mapReady or editor() first.
 */
package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.MainActivityController;
import ca.miralin.fragments.Favorites.EditFavoritesFragment;
import ca.miralin.fragments.Favorites.FavoritesFragment;
import ca.miralin.fragments.trips.TripDetailsFragment;
import fleetstub.FleetServer;

/** The Favorites tab, each test run from LoginActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    /**
     * Rule supplied by AppHost and applied around every test of this class.
     */
    @Rule
    public final TestRule answered = AppHost.answeredRequests();
    /**
     * drawn holds the shapes currently on the recording map, which clear empties and remove
     * shrinks; everDrawn keeps every shape ever added, so a test can still find pins the app has
     * since cleared.
     */
    private final List<Shape> drawn = new ArrayList<>(), everDrawn = new ArrayList<>();
    /**
     * Set by openTab, or directly in the trip test; every view lookup below reads from it.
     */
    private MainActivity main;

    @Test
    public void listsSearchesAndRefreshesFavorites() throws Exception {
        // Unit index 0 is passed to AppHost.startMain; the list is returned once its adapter
        // exists.
        ListView list = openTab(0);
        // Rows are matched by end address against the destination the server stores for favorites
        // 303 and 301.
        assertTrue(shows(list, destination(303)) && shows(list, destination(301)));
        EditText search = AppHost.view(main, R.id.search_bar);
        search.setText("navette");
        // The send action runs the search as the keyboard's send key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The term "navette" matches only favorite 303, so the list must shrink to exactly one
        // row.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(destination(303), ((Favorite) list.getAdapter().getItem(0)).getEndAddress());
        // The header above the list ends with the search term after a colon.
        assertTrue(((TextView) AppHost.view(main, R.id.recentText_tev)).getText().toString().endsWith(": navette"));
        search.setText("");
        // An empty search brings back the full list, so the test waits until it holds more than
        // one row and 301 is listed again.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 1 && shows(list, destination(301)));
        // pull to refresh: the layout's own listener, as the gesture calls it
        SwipeRefreshLayout swipe = AppHost.view(main, R.id.swipeContainer);
        // The current adapter is kept so the refresh is detected by a new adapter instance, not by
        // changed contents.
        Object before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // Refreshing must be on right after the listener call, and off again once the new adapter
        // is set.
        assertTrue(swipe.isRefreshing());
        AppHost.waitFor(() -> list.getAdapter() != before && !swipe.isRefreshing());
        assertTrue(shows(list, destination(303)));
    }

    @Test
    public void pinLocatesTheDestinationWithItsRadius() throws Exception {
        ListView list = openTab(0);
        // The fragment is found by its tag "favorites"; it is also the OnMapReadyCallback that
        // mapReady feeds.
        FavoritesFragment tab = (FavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("favorites");
        // The recording map must be in place before the pin click, or no shape would land in
        // drawn.
        mapReady(tab);
        int row = rowOf(list, 303);
        // getView builds a fresh row from the adapter, so clicks reach the row's listeners without
        // scrolling the real list.
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.pin_icon).performClick();
        // The list stays disabled while the destination is being located.
        assertFalse(list.isEnabled());
        // Two shapes are expected: first the destination marker, then its radius circle.
        AppHost.waitFor(() -> drawn.size() == 2);
        JSONObject laval = place("laval");
        // The marker must sit at the server place keyed "laval", compared as a LatLng.
        assertEquals(new LatLng(laval.getDouble("lat"), laval.getDouble("lng")), drawn.get(0).get("Position"));
        // The row's radius text is parsed as a Double because CircleOptions.getRadius returns a
        // double, e.g. "250" gives 250.0.
        assertEquals(Double.valueOf(((TextView) item.findViewById(R.id.radius_tev)).getText().toString()), drawn.get(1).get("Radius"));
        // The list is enabled again once both shapes are drawn.
        assertTrue(list.isEnabled());
    }

    @Test
    public void addsAFavoriteWithLookedUpAddressesAndTickedVehicles() throws Exception {
        ListView list = openTab(1); // unit 202: vehicles 102 and 103
        AppHost.view(main, R.id.add_favorite).performClick();
        AppHost.idle();
        // add_new_position in the dialog opened by the add button starts a new, empty favorite.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_new_position).performClick();
        EditFavoritesFragment editor = editor();
        // an empty favorite is refused with its message
        save();
        // Confirming an empty favorite raises an alert whose message is the
        // error_create_fav_address string.
        assertEquals(main.getString(R.string.error_create_fav_address), shadowMessage());
        // The error alert is closed before the form is filled.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        EditText dest = AppHost.view(main, R.id.dest_edt);
        // Focus goes to the destination field and then leaves it; losing focus is what starts the
        // address lookup.
        dest.requestFocus();
        dest.setText("laval");
        AppHost.view(main, R.id.comments_edt).requestFocus();
        // The end position is set only once the lookup answers, and the typed text is then
        // replaced by the place's formattedAddress.
        AppHost.waitFor(() -> editor.controller.getEndPosition() != null);
        assertEquals(place("laval").getString("formattedAddress"), dest.getText().toString());
        ((CheckBox) AppHost.view(main, R.id.start_adress_chbx)).setChecked(true);
        EditText start = AppHost.view(main, R.id.start_edt);
        start.setText("place ville marie");
        // The start address is looked up on the send action instead of a focus change.
        start.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.waitFor(() -> editor.controller.getStartPosition() != null);
        assertEquals(place("pvm").getString("formattedAddress"), start.getText().toString());
        ((EditText) AppHost.view(main, R.id.rayon_edt)).setText("400");
        ((EditText) AppHost.view(main, R.id.start_rayon_edt)).setText("120");
        ((CheckBox) AppHost.view(main, R.id.force_type_chbx)).setChecked(true);
        Spinner type = AppHost.view(main, R.id.force_type_edt);
        type.setSelection(1); // personal
        // idle runs the spinner's selection callback before the next step.
        AppHost.idle();
        ((CheckBox) AppHost.view(main, R.id.pass_trip_chbx)).setChecked(true);
        // Clicking the date field opens a DatePickerDialog, fetched below as the latest dialog.
        AppHost.view(main, R.id.pass_trip_edt).performClick();
        AppHost.idle();
        Calendar day = Calendar.getInstance();
        // The chosen date is three days back; it must come back as applyFrom in %tF form
        // (year-month-day).
        day.add(Calendar.DAY_OF_MONTH, -3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner vehicles = AppHost.view(main, R.id.vehicle_spinner);
        assertEquals(3, vehicles.getAdapter().getCount()); // all vehicles, 102 (ticked: the unit's), 103
        ((CheckBox) vehicles.getAdapter().getDropDownView(2, null, vehicles).findViewById(R.id.checkbox)).setChecked(true);
        // nanoTime makes the comment unique, so stored() finds this favorite rather than one left
        // by another test.
        String comment = "Livraisons " + System.nanoTime();
        ((EditText) AppHost.view(main, R.id.comments_edt)).setText(comment);
        save();

        // The server's favorites are polled until one carries this comment.
        AppHost.waitFor(() -> stored(comment) != null);
        JSONObject f = stored(comment);
        // Both addresses are stored as the lookup's formattedAddress, not as the typed text.
        assertEquals(place("laval").getString("formattedAddress"), f.getString("destination"));
        assertEquals(place("pvm").getString("formattedAddress"), f.getString("departure"));
        assertEquals(place("laval").getDouble("lat"), f.getDouble("endLatitude"), 1e-4);
        // Radii are stored as typed: 400 for the destination, 120 for the start.
        assertEquals(400, f.getInt("endRadius"));
        assertEquals(120, f.getInt("startRadius"));
        // Spinner entry 1 is stored as type "P".
        assertEquals("P", f.getString("type"));
        // 102 comes pre-ticked as the unit's vehicle, and dropdown entry 2 adds 103.
        assertEquals("[102,103]", f.getJSONArray("vehicles").toString());
        // idContact 1001 is also the contact the editor shows for favorite 301.
        assertEquals(1001, f.getInt("idContact"));
        // Ticking the date option stores applyForPeriod as true.
        assertTrue(f.getBoolean("applyForPeriod"));
        assertEquals(String.format("%tF", day), f.getString("applyFrom"));
        ListView shown = AppHost.view(main, R.id.favorites_list);
        // The new favorite must appear in the list under the id the server gave it; optInt yields
        // 0 if that key is missing.
        AppHost.waitFor(() -> shown.getAdapter() != null && rowOf(shown, f.optInt("idFavorite")) >= 0);
    }

    @Test
    public void editsAFavoriteFromItsPencilWithPut() throws Exception {
        ListView list = openTab(0);
        // check_icon on row 301 opens the editor for that existing favorite.
        list.getAdapter().getView(rowOf(list, 301), null, list).findViewById(R.id.check_icon).performClick();
        EditFavoritesFragment editor = editor();
        // The form is read only after the end position has been filled in from the favorite.
        AppHost.waitFor(() -> editor.controller.getEndPosition() != null);
        assertEquals(destination(301), ((EditText) AppHost.view(main, R.id.dest_edt)).getText().toString());
        // end_logBook_address holds the favorite's own label "Aéroport".
        assertEquals("Aéroport", ((EditText) AppHost.view(main, R.id.end_logBook_address)).getText().toString());
        assertEquals(1001, editor.controller.getCurrentFavorite().getIdContact());
        ((EditText) AppHost.view(main, R.id.rayon_edt)).setText("333");
        String comment = "Visites " + System.nanoTime();
        ((EditText) AppHost.view(main, R.id.comments_edt)).setText(comment);
        save();
        // The wait ends when the server's record 301 carries the new comment, which shows the
        // update reached the same record instead of a new one.
        AppHost.waitFor(() -> comment.equals(AppHost.server().find("favorites", "idFavorite", 301).optString("comment")));
        JSONObject f = AppHost.server().find("favorites", "idFavorite", 301);
        assertEquals(333, f.getInt("endRadius"));
        assertEquals(1001, f.getInt("idContact"));
        // The vehicle list is untouched by the edit and stays [101].
        assertEquals("[101]", f.getJSONArray("vehicles").toString());
        ListView shown = AppHost.view(main, R.id.favorites_list);
        // The list must reload and show 333 in row 301's radius text, looked up again on each poll
        // since rows may move.
        AppHost.waitFor(() -> shown.getAdapter() != null && rowOf(shown, 301) >= 0
                && "333".equals(((TextView) shown.getAdapter().getView(rowOf(shown, 301), null, shown).findViewById(R.id.radius_tev)).getText().toString()));
    }

    /** Favorite 302 applies to all vehicles; unticking one (entry 2: 102) saves the others only. */
    @Test
    public void untickingOneVehicleOfAnAllVehiclesFavoriteSavesTheOthers() throws Exception {
        // Unit index 1, whose list includes favorite 302.
        ListView list = openTab(1);
        list.getAdapter().getView(rowOf(list, 302), null, list).findViewById(R.id.check_icon).performClick();
        EditFavoritesFragment editor = editor();
        // Dropdown entries are read only after the editor has loaded the favorite.
        AppHost.waitFor(() -> editor.controller.getEndPosition() != null);
        Spinner vehicles = AppHost.view(main, R.id.vehicle_spinner);
        ((CheckBox) vehicles.getAdapter().getDropDownView(2, null, vehicles).findViewById(R.id.checkbox)).setChecked(false);
        String comment = "Sans 102 " + System.nanoTime();
        ((EditText) AppHost.view(main, R.id.comments_edt)).setText(comment);
        save();
        // The wait is on the server's own record 302, matched by the new comment.
        AppHost.waitFor(() -> comment.equals(AppHost.server().find("favorites", "idFavorite", 302).optString("comment")));
        JSONObject f = AppHost.server().find("favorites", "idFavorite", 302);
        assertEquals("[101,103,104,105,106]", f.getJSONArray("vehicles").toString()); // index 2 is 102
        // Unticking any vehicle turns the all-vehicles flag off, and the ticked vehicles are
        // listed instead.
        assertFalse(f.getBoolean("allVehicles"));
    }

    @Test
    public void editorFromATripStartsFromTheTripAddresses() throws Exception {
        // startMain is called directly because this test starts from the trips tab, not the
        // favorites tab.
        main = new AppHost().startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        // The activity's private controller supplies the vehicle list and the favorite listener
        // below.
        Object controller = field(main, "controller");
        main.tabLayout.getTabAt(MainActivityController.tripTabIndex).select();
        AppHost.idle();
        // the trip details as the trips list builds them (trip 5001: sherbrooke -> yul)
        String from = place("sherbrooke").getString("formattedAddress"), to = place("yul").getString("formattedAddress");
        // These argument keys are the ones TripDetailsFragment reads its trip from.
        Bundle args = new Bundle();
        args.putString("extra start address", from);
        args.putString("extra end address", to);
        args.putInt("extra vehicle id", 101);
        // The controller's own vehicle list is passed, as the trips list would pass it.
        args.putParcelableArrayList("extra vehicles", (ArrayList<Vehicle>) field(controller, "vehicles"));
        TripDetailsFragment details = new TripDetailsFragment();
        details.setArguments(args);
        // The listener wired here is the controller's, so promoting the trip opens the editor
        // inside the main activity.
        details.setFavListener((ca.miralin.controller.favouritesController.EditFavoriteController.favoriteListener)
                field(controller, "favoriteListener"));
        // commitNow makes the details view exist before its button is clicked.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, details).commitNow();
        details.getView().findViewById(R.id.promote_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // with start address
        EditFavoritesFragment editor = editor();
        // Both the end position and the search position must be known before the fields and pins
        // are checked.
        AppHost.waitFor(() -> editor.controller.getEndPosition() != null && editor.controller.getSearchPosition() != null);
        // The destination and start fields are filled from the trip's two addresses.
        assertEquals(to, ((EditText) AppHost.view(main, R.id.dest_edt)).getText().toString());
        assertEquals(from, ((EditText) AppHost.view(main, R.id.start_edt)).getText().toString());
        JSONObject yul = place("yul"), sherbrooke = place("sherbrooke");
        assertEquals(yul.getDouble("lat"), editor.controller.getEndPosition().getLatitude(), 1e-4);
        // everDrawn is scanned because the editor may clear pins after drawing them; both trip
        // ends must have been pinned at some point.
        List<Object> pins = new ArrayList<>();
        for (Shape s : everDrawn) if (s.get("Position") != null) pins.add(s.get("Position"));
        assertTrue(pins.contains(new LatLng(yul.getDouble("lat"), yul.getDouble("lng"))));
        assertTrue(pins.contains(new LatLng(sherbrooke.getDouble("lat"), sherbrooke.getDouble("lng"))));
    }

    // ---- the user's path to the tab, and what the server holds ----

    private ListView openTab(int unit) {
        // unit is the unit index passed to AppHost.startMain, with the admin's credentials.
        main = new AppHost().startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, unit);
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        // The tab is chosen through its TabLayout, as a tap would select it.
        tabs.getTabAt(MainActivityController.favoritesTabIndex).select();
        AppHost.idle();
        ListView list = AppHost.view(main, R.id.favorites_list);
        // The adapter stays null until favorites have been loaded.
        AppHost.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The editor once Play services would have called back: map ready, last location known. */
    private EditFavoritesFragment editor() {
        // The editor is found by its tag "EditFrag"; idle lets its views be created before use.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("EditFrag") != null);
        AppHost.idle();
        EditFavoritesFragment editor = (EditFavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("EditFrag");
        // The recording map is handed over first, and initMap is then called by hand.
        mapReady(editor);
        editor.initMap();
        AppHost.idle();
        return editor;
    }

    private void save() {
        // Save shows a confirmation alert, and its positive button sends the favorite; for an
        // empty form that leads to the error alert instead.
        AppHost.view(main, R.id.save_favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work posted by the confirmation.
        AppHost.idle();
    }

    private static String shadowMessage() {
        // Message text of the newest AlertDialog, read through its Robolectric shadow.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * True as soon as a row's end address equals the given one; false for an empty list.
     */
    private static boolean shows(ListView list, String destination) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (destination.equals(((Favorite) list.getAdapter().getItem(i)).getEndAddress())) return true;
        return false;
    }

    /**
     * Index of the row holding that favorite id, or -1; the waits above rely on -1 meaning not
     * listed yet.
     */
    private static int rowOf(ListView list, int idFavorite) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Favorite) list.getAdapter().getItem(i)).getIdFavorite() == idFavorite) return i;
        return -1;
    }

    private static String destination(int idFavorite) {
        // Destination text the server stores for that favorite id; optString gives an empty string
        // when the key is absent.
        return AppHost.server().find("favorites", "idFavorite", idFavorite).optString("destination");
    }

    private static JSONObject place(String key) {
        // The state object is locked while it is scanned, and the first place whose key matches is
        // returned; null when none does.
        synchronized (AppHost.server().state()) {
            org.json.JSONArray all = AppHost.server().state().optJSONArray("places");
            for (int i = 0; i < all.length(); i++)
                if (key.equals(all.optJSONObject(i).optString("key"))) return all.optJSONObject(i);
        }
        return null;
    }

    /**
     * First stored favorite with exactly this comment, or null until the app's save has reached
     * the server.
     */
    private static JSONObject stored(String comment) {
        FleetServer s = AppHost.server();
        synchronized (s.state()) {
            org.json.JSONArray all = s.state().optJSONArray("favorites");
            for (int i = 0; i < all.length(); i++)
                if (comment.equals(all.optJSONObject(i).optString("comment"))) return all.optJSONObject(i);
        }
        return null;
    }

    /**
     * getDeclaredFields sees only one class, so the loop climbs superclasses until it finds the
     * name; NoSuchFieldException if none declares it.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
        throw new NoSuchFieldException(name);
    }

    // ---- the map Play services would hand over (there are none here): it records what is drawn ----

    private void mapReady(OnMapReadyCallback fragment) {
        // The camera factory's Shape has no lists, so only calls that neither add, clear nor
        // remove may reach it.
        CameraUpdateFactory.zza(new Shape(null, null).as(ICameraUpdateFactoryDelegate.class));
        // The map delegate's Shape shares this test's drawn and everDrawn lists, so every shape
        // the fragment adds is recorded.
        fragment.onMapReady(new GoogleMap(new Shape(drawn, everDrawn).as(IGoogleMapDelegate.class)));
    }

    /**
     * Stands behind any Play services delegate interface: setters are stored in props, getters
     * read them back, and every call returning an interface yields a child Shape proxy over the
     * same two lists.
     */
    private static final class Shape implements InvocationHandler {
        /**
         * Keyed by the method name without its set or get prefix: setRadius(400.0) stores
         * "Radius", and getRadius then returns 400.0.
         */
        final Map<String, Object> props = new HashMap<>();
        final List<Shape> drawn, everDrawn;

        Shape(List<Shape> drawn, List<Shape> everDrawn) {
            this.drawn = drawn;
            this.everDrawn = everDrawn;
        }

        Object get(String key) {
            return props.get(key);
        }

        <T> T as(Class<T> type) {
            // The proxy implements only the given interface, and each of its calls goes to invoke
            // on this Shape.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            String n = m.getName();
            Class<?> r = m.getReturnType();
            // clear empties only drawn; everDrawn keeps its history.
            if (n.equals("clear")) drawn.clear();
            else if (n.equals("remove")) drawn.remove(this);
            else if (n.startsWith("set") && a != null && a.length == 1) props.put(n.substring(3), a[0]);
            else if (n.startsWith("get") && props.containsKey(n.substring(3))) return props.get(n.substring(3));
            // Interface results get a fresh Shape seeded from any MarkerOptions or CircleOptions
            // argument: addCircle with radius 400 gives a Shape holding Radius 400.0 and its
            // Center.
            if (r.isInterface()) {
                Shape s = new Shape(drawn, everDrawn);
                for (Object o : a == null ? new Object[0] : a) {
                    if (o instanceof MarkerOptions) s.props.put("Position", ((MarkerOptions) o).getPosition());
                    if (o instanceof CircleOptions) s.props.put("Radius", ((CircleOptions) o).getRadius());
                    if (o instanceof CircleOptions) s.props.put("Center", ((CircleOptions) o).getCenter());
                }
                // Only add calls count as drawing; other calls returning an interface get an
                // unrecorded Shape.
                if (n.startsWith("add")) drawn.add(s);
                if (n.startsWith("add")) everDrawn.add(s);
                return s.as(r);
            }
            // toString gives "map" so printing a proxy never reaches the default branches.
            if (n.equals("toString")) return "map";
            // equals is true only for the very same proxy; every other boolean method answers
            // false.
            if (r == boolean.class) return n.equals("equals") && proxy == a[0];
            // Other primitive returns are zero, and any other object return is null, including
            // getters never set.
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == long.class) return 0L;
            return null;
        }
    }
}
