/*
 * Robolectric tests that sign in through AppHost, select the Trips tab, and then drive the day
 * pager, the trip rows, the details fragment and its dialogs. They check what is shown against
 * trips held by AppHost.server(), and what the app writes back to that server state. The helpers
 * find the current page's fragment by its pager tag, and wait for rows by their end address. They
 * start a refresh through the SwipeRefreshLayout's listener, and add trips straight into the
 * server state under its lock. Delayed writes, a trip type or a comment, are flushed by advancing
 * the main looper 600 ms before polling the server.
 */
package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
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
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ca.miralin.API_Miralin.model.Trip;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.MainActivityController;
import ca.miralin.dialogs.CommentsDialog;
import ca.miralin.fragments.Favorites.EditFavoritesFragment;
import ca.miralin.fragments.trips.TripDetailsFragment;

/** The Trips tab, from sign-in, against the replacement fleet server. */
@RunWith(RobolectricTestRunner.class)
public class TripsTabTest {
    @Rule
    public final TestRule answered = AppHost.answeredRequests();
    /**
     * Pager position of today: position TODAY - n shows the day n days back, so jumping 10 days
     * back must land on 4989.
     */
    private static final int TODAY = 4999;
    /**
     * These end and start addresses match the seeded server trips exactly; rows are found by
     * string equality, so any change to the seeded text must be made here as well.
     */
    private static final String YUL = "Aéroport international Montréal-Trudeau, Dorval, QC H4Y 1H1, Canada";
    private static final String GARE = "895 Rue de la Gauchetière O, Montréal, QC H3B 4G1, Canada (Gare Centrale)";
    private static final String LAVAL = "1500 Boulevard Dagenais O, Laval, QC H7L 5A3, Canada";
    private static final String PVM = "1 Place Ville Marie, Montréal, QC H3B 2B6, Canada";

    /** The day pager asks for each day's trips of the vehicle and the filter's contact. */
    @Test
    public void browsesTheVehicleTripsDayByDay() {
        MainActivity main = openTrips(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        View today = rowWithEnd(main, YUL);
        assertEquals("Alice Tremblay", text(today, R.id.id_driver));
        assertEquals("Ford F-150 #101", text(today, R.id.id_vehicle));
        assertEquals("21.40", text(today, R.id.id_distance));
        assertEquals("Km", text(today, R.id.id_distance_unit));
        assertNotNull(rowWithEnd(main, LAVAL));
        // Only the laid-out rows are checked, so this holds only while the day's rows all fit on
        // screen.
        assertTrue(endAddresses(main).stream().noneMatch(PVM::equals)); // 5002: another driver's

        swipeTo(main, TODAY - 1);
        View yesterday = rowWithEnd(main, GARE); // 5004: no driver, kept by includeNullContact
        assertEquals(main.getString(R.string.no_driver), text(yesterday, R.id.id_driver));

        swipeTo(main, TODAY - 3);
        // An empty day shows no rows, so this waits on the page's info text instead; only then is
        // the adapter count checked.
        AppHost.waitFor(() -> main.getString(R.string.tev_trips_list_view_info_no_trips)
                .equals(text(page(main).getView(), R.id.id_tev_trips_list_info)));
        assertEquals(0, list(main).getAdapter().getCount());
    }

    /** Date picker, vehicle spinner and pull to refresh. */
    @Test
    public void jumpsToADateChoosesTheVehicleAndRefreshes() {
        // Two trips ten days back, one for each vehicle of the unit, so that both the date jump
        // and the vehicle switch have a row to wait for.
        addTrip(102, 1001, 10, "B", "Jump 102");
        addTrip(103, 1001, 10, "B", "Jump 103");
        MainActivity main = openTrips(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1); // unit 202: vehicles 102, 103
        TextView day = AppHost.view(main, R.id.id_day_indicator);
        // The day indicator is opened with a raw ACTION_DOWN touch rather than performClick, and
        // idling lets the picker dialog be shown.
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Same calendar arithmetic as the seeded trips: 10 days before now, which the pager must
        // turn into position TODAY - 10.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -10);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rowWithEnd(main, "Jump 102");
        assertEquals(TODAY - 10, ((ViewPager) AppHost.view(main, R.id.containers)).getCurrentItem());
        // The indicator text keeps a leading and a trailing space, so the format string holds both
        // to compare exactly.
        assertEquals(new SimpleDateFormat(" d MMM yyyy ", Locale.getDefault()).format(date.getTime()), day.getText().toString());

        Spinner vehicles = AppHost.view(main, R.id.nav_spr_vehicule);
        assertTrue(vehicles.isEnabled());
        // Index 1 is the unit's second vehicle, 103; the list reloads for it and the row "Jump
        // 103" appears.
        vehicles.setSelection(1);
        rowWithEnd(main, "Jump 103");
        // show_model is looked up from the activity's content root because it lies outside the
        // trip page.
        assertEquals("Autobus #103", text(main.findViewById(android.R.id.content), R.id.show_model));

        // A trip added after the list loaded shows up only after the refresh below.
        addTrip(103, 1001, 10, "B", "Refresh 103");
        refresh(main);
        rowWithEnd(main, "Refresh 103");
        // Once the reload ends, the spinner must be stopped, or the page would stay in its
        // refreshing state.
        assertFalse(((SwipeRefreshLayout) page(main).getView().findViewById(R.id.swipeContainer)).isRefreshing());

        // a day of an earlier year shows that very day
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.idle();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2019, Calendar.JUNE, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The position counts back the days from the picked date to today; a date 400 days back
        // must give position 4599.
        assertEquals(TODAY - java.time.temporal.ChronoUnit.DAYS.between(LocalDate.of(2019, 6, 15), LocalDate.now()),
                ((ViewPager) AppHost.view(main, R.id.containers)).getCurrentItem());
        // Reuses the calendar only for its date part, since the format prints no time.
        date.set(2019, Calendar.JUNE, 15);
        assertEquals(new SimpleDateFormat(" d MMM yyyy ", Locale.getDefault()).format(date.getTime()), day.getText().toString());
    }

    /** A trip's details: addresses, comment, favorite button, and the map's two points. */
    @Test
    public void opensATripsDetails() throws Exception {
        MainActivity main = openTrips(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        View details = openDetails(main, rowWithEnd(main, LAVAL)); // trip 5003
        assertEquals(GARE, text(details, R.id.tev_details_start_date));
        assertEquals(LAVAL, text(details, R.id.tev_details_end_date));
        assertEquals("Tarif 50% (taxes incluses)", text(details, R.id.tev_comments));
        TextView favorite = details.findViewById(R.id.promote_btn);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        assertEquals(main.getString(R.string.edit_favorite), favorite.getText().toString());
        // The map: a SupportMapFragment in the details' container, drawn (once ready) from the
        // trip's start and end points.
        assertEquals(View.VISIBLE, details.findViewById(R.id.flyt_map_container).getVisibility());
        TripDetailsFragment fragment = shownDetails(main);
        // The map fragment is a child of the details fragment, not one added to the activity's own
        // fragment manager, as the next assertion checks.
        assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.flyt_map_container) instanceof SupportMapFragment);
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SupportMapFragment));
        // The fragment's start and end points are private, so they are read by reflection through
        // field().
        assertEquals(new LatLng(45.4996, -73.5664), field(fragment, "startLocation"));
        assertEquals(new LatLng(45.5783, -73.7866), field(fragment, "endLocation"));
    }

    /** The trip type button sends the next type after its delay; a refresh shows it. */
    @Test
    public void changesATripsTypeThroughTheUsTypes() {
        // us.driver: contact in NY, so business, personal, medical and charity; trip 5050 is medical.
        MainActivity main = openTrips("us.driver@miralin.test", "usdrive1", 0);
        View row = rowWithEnd(main, "Central Park, New York, NY, USA");
        // This driver's trips are shown in miles.
        assertEquals("Mi", text(row, R.id.id_distance_unit));
        row.findViewById(R.id.btn_trip_type).performClick();
        // Checked straight after the click: the change is held back for a delay, so the server
        // still has the old type.
        assertEquals("M", AppHost.server().find("trips", "idTrip", 5050).optString("tripType")); // not before the delay
        // Moving the looper clock 600 ms past the delay lets the pending send run; the wait then
        // polls until the server holds the next type after medical.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppHost.waitFor(() -> "C".equals(AppHost.server().find("trips", "idTrip", 5050).optString("tripType")));
        refresh(main);
        AppHost.waitFor(() -> {
            Trip t = tripWithEnd(main, "Central Park, New York, NY, USA");
            return t != null && "C".equals(t.getTripType());
        });
    }

    /** On two trips: a type changed on a second trip within the delay still leaves the first one's sent. */
    @Test
    public void typesOfTwoTripsChangedInQuickSuccessionAreBothSent() {
        // Both trips share one day, vehicle and start type, so both rows are on the same page.
        addTrip(101, 1001, 21, "B", "Quick 1");
        addTrip(101, 1001, 21, "B", "Quick 2");
        MainActivity main = openTrips(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        swipeTo(main, TODAY - 21);
        // The second click comes within the first one's delay; both trips must still reach the
        // server. The waits only require a change from "B", not one exact next type.
        rowWithEnd(main, "Quick 1").findViewById(R.id.btn_trip_type).performClick();
        rowWithEnd(main, "Quick 2").findViewById(R.id.btn_trip_type).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppHost.waitFor(() -> !"B".equals(serverType("Quick 2")));
        AppHost.waitFor(() -> !"B".equals(serverType("Quick 1")));
    }

    /**
     * Returns the type of the first server trip ending at the address, or null when there is none;
     * the state is read under its own lock, the same monitor addTrip takes.
     */
    private static String serverType(String end) {
        JSONObject s = AppHost.server().state();
        synchronized (s) {
            for (int i = 0; i < s.optJSONArray("trips").length(); i++)
                if (end.equals(s.optJSONArray("trips").optJSONObject(i).optString("endAddress")))
                    return s.optJSONArray("trips").optJSONObject(i).optString("tripType");
        }
        return null;
    }

    /** The comment edited in the details is shown, sent (quotes included) and read back. */
    @Test
    public void editsATripsComment() {
        // A driver account, whose unit holds trip 5020.
        MainActivity main = openTrips(AppHost.DRIVER, AppHost.DRIVER_PASSWORD, 0); // unit 203, trip 5020
        View details = openDetails(main, rowWithEnd(main, GARE));
        details.findViewById(R.id.llyt_comments).performClick();
        AppHost.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Quotes, an ampersand and a percent sign check that the text survives the send and the
        // read-back unchanged.
        String comment = "Pick up \"Bob\" at 7h & 50% off";
        ((EditText) dialog.findViewById(R.id.comts_edt)).setText(comment);
        // The save control is pressed with a raw ACTION_DOWN touch, as with the day indicator.
        dialog.findViewById(R.id.save_comts).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.idle();
        // The details show the new comment at once, before any request is sent.
        assertEquals(comment, text(details, R.id.tev_comments));
        // The comment reaches the server only after the delay, so the clock is advanced before
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppHost.waitFor(() -> comment.equals(AppHost.server().find("trips", "idTrip", 5020).optString("comments")));
        // After a refresh, the trip in the adapter must carry the comment back from the server.
        refresh(main);
        AppHost.waitFor(() -> {
            Trip t = tripWithEnd(main, GARE);
            return t != null && comment.equals(t.getComments());
        });
    }

    /** The details' favorite button leads to the favorite editor with the trip's addresses. */
    @Test
    public void makesAFavoriteFromATrip() {
        MainActivity main = openTrips(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        swipeTo(main, TODAY - 1);
        View details = openDetails(main, rowWithEnd(main, GARE)); // trip 5004, no favorite yet
        TextView button = details.findViewById(R.id.promote_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(main.getString(R.string.promote_favorite), button.getText().toString());
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With this choice the editor receives LAVAL as its start and GARE as its end, as asserted
        // below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // with the start address
        AppHost.idle();
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        // Choosing an option also moves the tab bar to the favorites tab.
        assertEquals(MainActivityController.favoritesTabIndex, tabs.getSelectedTabPosition());
        Fragment editor = main.getSupportFragmentManager().findFragmentByTag("EditFrag");
        assertTrue(editor instanceof EditFavoritesFragment);
        assertEquals(LAVAL, editor.getArguments().getString("extra start address"));
        assertEquals(GARE, editor.getArguments().getString("extra end address"));
        assertEquals(101, editor.getArguments().getInt("extra vehicles id"));
    }

    /** A recycled row opens the details of the trip it now shows. */
    @Test
    public void aRecycledRowOpensItsOwnTrip() {
        // Eight trips on one day, more than fit on screen, so that scrolling reuses the rows of
        // the first ones.
        for (int i = 0; i < 8; i++) addTrip(101, 1001, 20, "B", "Recycled " + i);
        MainActivity main = openTrips(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        swipeTo(main, TODAY - 20);
        rowWithEnd(main, "Recycled 0");
        View[] last = new View[1];
        // Each pass scrolls a third of the list's height and idles, then looks at the last
        // laid-out row. It repeats until that row shows "Recycled 7"; the one-element array
        // carries the row out of the lambda.
        AppHost.waitFor(() -> { // scrolled down to the end, the rows of the first trips are reused
            ListView list = list(main);
            list.scrollListBy(list.getHeight() / 3);
            AppHost.idle();
            last[0] = list.getChildAt(list.getChildCount() - 1);
            return "Recycled 7".equals(text(last[0], R.id.id_end_address));
        });
        // The reused row must open trip 7, not the trip it was first built for.
        View details = openDetails(main, last[0]);
        assertEquals("Recycled 7", text(details, R.id.tev_details_end_date));
    }

    /** A trip with a favorite: the button opens that favorite in the editor. */
    @Test
    public void opensTheFavoriteOfATrip() {
        MainActivity main = openTrips(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        TextView button = openDetails(main, rowWithEnd(main, YUL)).findViewById(R.id.promote_btn); // trip 5001, favorite 301
        assertEquals(main.getString(R.string.edit_favorite), button.getText().toString());
        button.performClick();
        // The positive button opens the trip's favorite, and the editor is waited for because it
        // is added after the dialog closes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("EditFrag") != null);
        assertEquals(301, main.getSupportFragmentManager().findFragmentByTag("EditFrag").getArguments().getInt("extra favorite id"));
    }

    /** The role decides: a viewer sees the trips but may not change type or comment nor promote. */
    @Test
    public void aViewerSeesTripsButChangesNothing() {
        MainActivity main = openTrips("viewer@miralin.test", "view1234", 0); // unit 205, trip 5040
        View row = rowWithEnd(main, "Parliament Hill, Ottawa, ON K1A 0A9, Canada");
        // A viewer's type button is disabled, so no type change can start.
        assertFalse(row.findViewById(R.id.btn_trip_type).isEnabled());
        View details = openDetails(main, row);
        assertEquals(View.GONE, details.findViewById(R.id.promote_btn).getVisibility());
        details.findViewById(R.id.llyt_comments).performClick();
        AppHost.idle();
        // Pressing the comment area must not open a comments dialog; a null latest dialog passes
        // too, since instanceof is false on null.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommentsDialog);
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity openTrips(String email, String password, int unit) {
        // The third argument picks the unit; per the tests' comments, 1 gives unit 202 with
        // vehicles 102 and 103.
        MainActivity main = new AppHost().startMain(email, password, unit);
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        tabs.getTabAt(MainActivityController.tripTabIndex).select();
        // Idling after the tab switch lets the pager build its pages before any lookup.
        AppHost.idle();
        return main;
    }

    private static ViewPager pager(MainActivity main) {
        return AppHost.view(main, R.id.containers);
    }

    /** The TripsFragment of the pager's current page. */
    private static Fragment page(MainActivity main) {
        // Builds the tag under which a FragmentPagerAdapter files a page,
        // "android:switcher:<container id>:<position>"; it is null while that page is not
        // attached.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.containers + ":" + pager(main).getCurrentItem());
    }

    private static ListView list(MainActivity main) {
        return page(main).getView().findViewById(R.id.ltv_trips);
    }

    private static void swipeTo(MainActivity main, int position) {
        // Idling lets the new page's fragment be created and its trips start loading.
        pager(main).setCurrentItem(position);
        AppHost.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> endAddresses(MainActivity main) {
        List<String> out = new ArrayList<>();
        ListView list = list(main);
        // Collects only the laid-out children, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.id_end_address));
        return out;
    }

    /** Waits for the current page's row ending at the address. */
    private static View rowWithEnd(MainActivity main, String end) {
        // The wait gives up a pass while the page or its view is not ready; if several rows match,
        // the last one is kept.
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            if (page(main) == null || page(main).getView() == null) return false;
            ListView list = list(main);
            for (int i = 0; i < list.getChildCount(); i++)
                if (end.equals(text(list.getChildAt(i), R.id.id_end_address))) row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Reads the adapter's items rather than rows, so off-screen trips are found too; it returns
     * null when no adapter is set or no trip matches.
     */
    private static Trip tripWithEnd(MainActivity main, String end) {
        ListView list = list(main);
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Trip t = (Trip) list.getAdapter().getItem(i);
            if (end.equals(t.getEndAddress())) return t;
        }
        return null;
    }

    private static void refresh(MainActivity main) {
        try {
            SwipeRefreshLayout swipe = page(main).getView().findViewById(R.id.swipeContainer);
            // The listener is private in SwipeRefreshLayout, so it is reached by reflection;
            // calling onRefresh stands in for the pull gesture. A reflection failure fails the
            // test as an AssertionError.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppHost.idle();
    }

    private static View openDetails(MainActivity main, View row) {
        // The row's description area is what opens the details, so a click anywhere else in the
        // row would not.
        row.findViewById(R.id.trip_desc_lyt).performClick();
        AppHost.idle();
        TripDetailsFragment details = shownDetails(main);
        assertNotNull(details);
        return details.getView();
    }

    private static TripDetailsFragment shownDetails(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TripDetailsFragment && f.getView() != null) return (TripDetailsFragment) f;
        return null;
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Adds a trip (10:00-10:30, days back from today) to the server for the vehicle's unit. */
    private static void addTrip(int vehicle, int contact, int daysBack, String type, String end) {
        JSONObject s = AppHost.server().state();
        synchronized (s) {
            try {
                // Start is 10:00 local time, daysBack days ago, in epoch milliseconds; the end is
                // 1 800 000 ms later, matching the 1800 s duration of 30 minutes.
                long start = LocalDate.now().minusDays(daysBack).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                // New ids are above every existing one and at least 6000: with trips up to 5050
                // the first gets 6000 and the next 6001.
                long id = 6000;
                for (int i = 0; i < s.getJSONArray("trips").length(); i++)
                    id = Math.max(id, s.getJSONArray("trips").getJSONObject(i).getLong("idTrip") + 1);
                // The GPS id is the vehicle plus 100, e.g. 201 for vehicle 101, and the start
                // address is "Start " plus the end address.
                s.getJSONArray("trips").put(new JSONObject().put("idTrip", id).put("idGps", vehicle + 100)
                        .put("idVehicule", vehicle).put("idContact", contact).put("idFavorite", 0)
                        .put("startDate", start).put("endDate", start + 1_800_000).put("duration", 1800)
                        .put("active", "N").put("completed", true).put("idStatus", 1).put("distance", 12.5).put("tripType", type)
                        .put("startAddress", "Start " + end).put("endAddress", end)
                        .put("startG", 45.5).put("startL", -73.6).put("endG", 45.6).put("endL", -73.7).put("comments", ""));
            } catch (Exception e) {
                // Any JSON failure fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        }
    }
}
