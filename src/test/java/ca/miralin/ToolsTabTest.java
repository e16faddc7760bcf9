/*
 * Robolectric tests of the Tools tab: circle-check reports on a vehicle (list, new form, signing,
 * countersigning, update, PDF) and the web portal. The user's steps are helpers that open the
 * circle-check screen, use the menu, type, sign, swipe, save and open rows. A static block copies
 * everything written to System.err into LOG, so tests can wait for the request lines the server
 * prints there. reportsOf() and signatures() copy server JSON under its lock, and createReport()
 * posts a report straight to the server to seed data. Requests finish off the main thread, so
 * checks poll with AppHost.waitFor.
 */
package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import ca.miralin.activities.MainActivity;
import ca.miralin.controller.MainActivityController;
import fleetstub.FleetServer;

/** Tools tab: circle checks (list, new, fill and sign, open, countersign, update, PDF) and the web portal. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {
    @Rule
    public final TestRule answered = AppHost.answeredRequests();
    /**
     * Sent as the signature's "bytes" by createReport().
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /** Reports of a vehicle for a date range, through the spinner, the date picker and pull to refresh. */
    @Test
    public void listsReportsOfAVehicleForADateRange() throws Exception {
        MainActivity main = openCircleChecks(1);
        ListView rows = AppHost.view(main, R.id.rds_listview);
        Spinner vehicles = AppHost.view(main, R.id.spr_vehicule);
        // Unit 1 opens on the vehicle "Autobus #103"; selecting index 1 makes the screen request
        // vehicle 102's reports.
        assertEquals("Autobus #103", vehicles.getSelectedItem());
        vehicles.setSelection(1);
        AppHost.waitFor(() -> requests().contains("GET /app/api/circlecheck/reports/vehicles/102?"));
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getCount() >= 2);
        // The server's reports for 102, newest first, must match the list row for row.
        JSONArray served = reportsOf(102);
        assertEquals(served.length(), rows.getCount());
        long first = served.getJSONObject(0).getLong("inspectionDate");
        View row0 = rows.getAdapter().getView(0, null, rows), row1 = rows.getAdapter().getView(1, null, rows);
        // The time left is the inspection time plus 24 hours minus now, in whole hours rounded
        // toward zero. A report inspected three hours ago gives (86400000 - 10800000) / 3600000 =
        // 21, shown as "21h".
        assertEquals((first + 86400000L - System.currentTimeMillis()) / 3600000L + "h",
                ((TextView) row0.findViewById(R.id.time_value_tev)).getText().toString());
        // The second, older row is past its 24 hours and shows R.string.expired.
        assertEquals(main.getString(R.string.expired), ((TextView) row1.findViewById(R.id.expires_time_tev)).getText().toString());

        AppHost.view(main, R.id.tev_search_date_from).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -3);
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app sends the start date as four-digit year, two-digit month and two-digit day run
        // together; %tY%<tm%<td builds the same text from the picked day.
        String day = String.format("%tY%<tm%<td", from);
        AppHost.waitFor(() -> requests().contains("vehicles/102?startDate=" + day));

        SwipeRefreshLayout swipe = AppHost.view(main, R.id.swipeContainer);
        // Counting before the refresh means only a new request can end the wait, not the one made
        // when the date was picked.
        int before = count("vehicles/102?startDate=" + day);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test call onRefresh as a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.waitFor(() -> count("vehicles/102?startDate=" + day) > before);
    }

    /** The add item fetches the lists in the device's language and opens the form on the vehicle type's list. */
    @Test
    public void newCircleCheckOpensOnTheListOfTheVehicleType() {
        MainActivity main = openCircleChecks(1);
        menu(main, R.id.action_add_RDS);
        AppHost.waitFor(() -> main.findViewById(R.id.list_item_rds_list) != null);
        // The lists are requested with lg=EN, the device's language under Robolectric.
        AppHost.waitFor(() -> requests().contains("GET /app/api/circlecheck/lists?lg=EN"));
        Spinner vehicle = AppHost.view(main, R.id.inspected_vehicle_edtText);
        Spinner list = AppHost.view(main, R.id.spr_type_category);
        assertEquals("Autobus #103", vehicle.getSelectedItem());
        // Vehicle #103's type opens the form on the bus list, whose first category is "Body".
        assertEquals(main.getString(R.string.bus), list.getSelectedItem());
        ListView categories = AppHost.view(main, R.id.list_item_rds_list);
        assertEquals("Body", firstCategory(categories));
        // Once the form is open the add item is hidden.
        assertFalse(main.getMenu().findItem(R.id.action_add_RDS).isVisible());
    }

    /** A vehicle type without a list is refused with the app's message. */
    @Test
    public void vehicleTypeWithoutListIsRefused() {
        // Unit 0's vehicle type has no list, so adding is refused with R.string.not_needed_rds and
        // save stays disabled.
        MainActivity main = openCircleChecks(0);
        menu(main, R.id.action_add_RDS);
        AppHost.waitFor(() -> main.findViewById(R.id.list_item_rds_list) != null);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        TextView message = refusal.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith(main.getString(R.string.not_needed_rds)));
        assertFalse(AppHost.view(main, R.id.imv_exp_save).isEnabled());
    }

    /**
     * Fill, sign and save a new check, a defect of the last category ticked by touch on a 360 x 640 dp
     * screen (its title still readable); a missing signature is refused; the PDF is downloaded; reopened, the
     * category shows its warning.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void filledAndSignedCheckReachesTheServerWithItsPdf() throws Exception {
        // The 360 x 640 dp qualifier fixes the screen size, so the layout (which row is last, what
        // needs a swipe) stays the same from run to run.
        MainActivity main = openCircleChecks(1);
        Spinner vehicles = AppHost.view(main, R.id.spr_vehicule);
        vehicles.setSelection(1);
        AppHost.waitFor(() -> requests().contains("vehicles/102?"));
        menu(main, R.id.action_add_RDS);
        AppHost.waitFor(() -> main.findViewById(R.id.list_item_rds_list) != null);
        type(main, R.id.company_edtText, "Transports Test");
        type(main, R.id.city_edtText, "Laval");
        type(main, R.id.odometer_txtv, "154900");
        ListView categories = AppHost.view(main, R.id.list_item_rds_list);
        // The last child currently laid out, which must be the "Tires" category.
        View row = categories.getChildAt(categories.getChildCount() - 1);
        TextView title = row.findViewById(R.id.title);
        assertEquals("Tires", title.getText().toString());
        // Tapping the title expands the category, so its checkboxes are laid out under it.
        title.performClick();
        AppHost.idle();
        // Box "cbx3.A" starts out of view; after the swipe it must be fully on screen before it is
        // tapped.
        swipeUp(categories);
        View box = row.findViewWithTag("cbx3.A");
        assertTrue(onScreen(box));
        box.performClick();
        AppHost.idle();
        // The title must still be at least as wide as its text once the category is expanded.
        assertTrue(title.getWidth() >= title.getPaint().measureText("Tires"));
        EditText comment = row.findViewWithTag("tev_comment_cbx3.A");
        assertEquals(View.VISIBLE, comment.getVisibility());
        // The app reads the window's current focus, so the comment field is given focus before its
        // text is set.
        focus(main, comment);
        comment.setText("Pneu crevé");

        // Saving before signing must show R.string.sign_report instead of sending anything.
        AppHost.view(main, R.id.imv_exp_save).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sign_report), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();

        sign(main, R.id.tev_exp_signature);
        // The count before saving; the wait ends only once a new report exists.
        int reports = reportsOf(102).length();
        save(main, true);
        AppHost.waitFor(() -> reportsOf(102).length() > reports);
        // reportsOf sorts newest first, so index 0 is the report just saved.
        JSONObject saved = reportsOf(102).getJSONObject(0);
        assertEquals("Laval", saved.getString("place"));
        assertEquals("Transports Test", saved.getString("company"));
        assertEquals(154900, saved.getInt("odometer"));
        assertEquals(1, saved.getInt("listUid"));
        JSONObject defect = saved.getJSONArray("defects").getJSONObject(0);
        // The ticked box is sent as defect 131 with the typed comment, and the signature belongs
        // to contact 1001 in role INSPECTOR.
        assertEquals(131, defect.getInt("id"));
        assertEquals("Pneu crevé", defect.getString("text"));
        JSONObject signature = saved.getJSONArray("signatures").getJSONObject(0);
        assertEquals(1001, signature.getJSONObject("contact").getInt("id"));
        assertEquals("INSPECTOR", signature.getString("role"));
        assertFalse(signature.getString("bytes").isEmpty());
        waitForPdf(main, saved.getInt("id"));

        ListView rows = AppHost.view(main, R.id.rds_listview);
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getCount() > reports);
        openRow(main, rows, 0);
        AppHost.idle();
        // Reopened, category 3 shows its red warning image because it has a defect.
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_item_rds_list).findViewWithTag("check_warning_red_imgView3").getVisibility());
    }

    /** The newest report opens in validating mode, an older one read-only. */
    @Test
    public void opensNewestForValidationAndOlderReadOnly() throws Exception {
        // A report by contact 1002 (the driver) on bus list 2, not designated; the admin's screen
        // sees it as someone else's.
        int id = createReport(AppHost.DRIVER, AppHost.DRIVER_PASSWORD, 1002, false);
        MainActivity main = openCircleChecks(1);
        ListView rows = AppHost.view(main, R.id.rds_listview);
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getCount() >= 2);
        openRow(main, rows, 0);
        // Opening the newest row loads list 2, the report's own list.
        AppHost.waitFor(() -> requests().contains("GET /app/api/circlecheck/lists/2?lg=EN"));
        assertEquals(main.getString(R.string.follow_rds), text(main, R.id.top_rds_text));
        // The odometer comes from createReport (88100) and is read-only in validating mode, where
        // the second signature box is shown.
        assertEquals("88100", text(main, R.id.odometer_txtv));
        assertFalse(AppHost.view(main, R.id.odometer_txtv).isEnabled());
        assertEquals(View.VISIBLE, AppHost.view(main, R.id.tev_exp_signature_2).getVisibility());

        // Back asks for confirmation; the positive button leaves the form and returns to the list.
        AppHost.view(main, R.id.imv_exp_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        ListView again = AppHost.view(main, R.id.rds_listview);
        AppHost.waitFor(() -> again.getAdapter() != null && again.getCount() >= 2);
        // Row 1 is older than row 0 and opens read-only, titled R.string.consult_rds.
        openRow(main, again, 1);
        assertEquals(main.getString(R.string.consult_rds), text(main, R.id.top_rds_text));
    }

    /** The second signature of a report signed by another contact reaches the server, then its PDF. */
    @Test
    public void countersignatureReachesTheServerWithItsPdf() throws Exception {
        // designated true marks the first signature as one that asks for a second signer.
        int id = createReport(AppHost.DRIVER, AppHost.DRIVER_PASSWORD, 1002, true);
        MainActivity main = openCircleChecks(1);
        ListView rows = AppHost.view(main, R.id.rds_listview);
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getCount() >= 1);
        openRow(main, rows, 0);
        sign(main, R.id.tev_exp_signature_2);
        save(main, true);
        // The new signature is appended at index 1, as DRIVER, with contact 1001, the admin's own
        // contact.
        AppHost.waitFor(() -> signatures(id).length() == 2);
        JSONObject driver = signatures(id).getJSONObject(1);
        assertEquals("DRIVER", driver.getString("role"));
        assertEquals(1001, driver.getJSONObject("contact").getInt("id"));
        // Request lines in LOG have the form method, path, "user=" and the account, "(basic)",
        // then "->" and the status.
        AppHost.waitFor(() -> requests().contains("POST /app/api/circlecheck/reports/signature user=admin@miralin.test (basic) -> 200"));
        waitForPdf(main, id);
    }

    /** A report whose last signer is the current contact is updated with PUT. */
    @Test
    public void ownReportIsUpdated() throws Exception {
        // The last signer is contact 1001, the admin's, so the form opens editable and saving
        // sends a PUT.
        int id = createReport(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1001, false);
        MainActivity main = openCircleChecks(1);
        ListView rows = AppHost.view(main, R.id.rds_listview);
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getCount() >= 1);
        openRow(main, rows, 0);
        assertTrue(AppHost.view(main, R.id.odometer_txtv).isEnabled());
        type(main, R.id.odometer_txtv, "99999");
        // false takes the negative button of the confirmation, saving without a PDF download.
        save(main, false);
        AppHost.waitFor(() -> requests().contains("PUT /app/api/circlecheck/reports/" + id + " user=admin@miralin.test (basic) -> 200"));
        synchronized (server().state()) {
            assertEquals(99999, server().find("reports", "id", id).getInt("odometer"));
        }
    }

    /** The toolbar's PDF item opens the downloaded report in a PDF viewer. */
    @Test
    public void pdfItemOpensTheDownloadedReport() {
        MainActivity main = openCircleChecks(1);
        menu(main, R.id.action_show_download_RDS);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets the report through the app's FileProvider content URI, with type
        // application/pdf.
        assertEquals("content://ca.miralin.fileprovider/odohybride/rapport/rapport.pdf", view.getData().toString());
    }

    /** The portal's WebView gets the login address of the environment the app is set to. */
    @Test
    public void portalGetsTheLoginAddressOfTheEnvironment() {
        AppHost host = new AppHost();
        MainActivity main = host.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1);
        // commit() writes the mode setting at once, before the portal is opened. The expected URL
        // is not the stored value: the app turns the mode into a login address and adds user and
        // password, with "@" encoded as "%40".
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("mode", "https://staging.service.example").commit();
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        tabs.getTabAt(MainActivityController.toolsTabIndex).select();
        AppHost.idle();
        AppHost.view(main, R.id.odomobile_lyt).performClick();
        AppHost.idle();
        WebView web = AppHost.view(main, R.id.webFragment);
        assertEquals("http://staging.fleetapp.example/mobile/login.jsp?user=admin%40miralin.test&pass=admin123",
                shadowOf(web).getLastLoadedUrl());
    }

    // ---- the user's steps ----

    private static MainActivity openCircleChecks(int unit) {
        // Signs in as admin on the given unit, then goes to the Tools tab and opens the security
        // item. It returns once the report list has an adapter; the rows may still be loading.
        MainActivity main = new AppHost().startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, unit);
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        tabs.getTabAt(MainActivityController.toolsTabIndex).select();
        AppHost.idle();
        AppHost.view(main, R.id.security_lyt).performClick();
        AppHost.idle();
        ListView rows = AppHost.view(main, R.id.rds_listview);
        AppHost.waitFor(() -> rows.getAdapter() != null);
        return main;
    }

    private static void menu(MainActivity main, int item) {
        // Fails if the item is hidden, since performIdentifierAction would still run a hidden
        // item.
        assertTrue(main.getMenu().findItem(item).isVisible());
        main.getMenu().performIdentifierAction(item, 0);
        AppHost.idle();
    }

    /**
     * Focus, text, then clearing focus, so any handler that commits a field's value on focus loss
     * runs.
     */
    private static void type(MainActivity main, int field, String text) {
        EditText edit = AppHost.view(main, field);
        focus(main, edit);
        edit.setText(text);
        edit.clearFocus();
    }

    /** Robolectric's activity reports the focus it is told, not the window's: tell it what the window has. */
    private static void focus(MainActivity main, EditText edit) {
        // requestFocus must succeed, or the field is not focusable and the rest of the step is
        // meaningless.
        assertTrue(edit.requestFocus());
        shadowOf(main).setCurrentFocus(edit);
    }

    /**
     * Opens the signature dialog from the given box. It draws one stroke on the first child of
     * signature_linear_lyt, from (10, 10) to (60, 40), then saves.
     */
    private static void sign(MainActivity main, int box) {
        AppHost.view(main, box).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = ((android.view.ViewGroup) dialog.findViewById(R.id.signature_linear_lyt)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        dialog.findViewById(R.id.save_signature_btn).performClick();
        AppHost.idle();
    }

    /** A finger drags the list up by its own height. */
    private static void swipeUp(View list) {
        // Starts one pixel above the bottom and ends at the top in two moves over 300 ms, fast
        // enough to scroll rather than tap.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 0, 0));
        AppHost.idle();
    }

    /** The whole view is within the window as laid out. */
    private static boolean onScreen(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when nothing of the view shows; equal sizes mean no
        // part is clipped.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && shown.width() == view.getWidth();
    }

    private static void save(MainActivity main, boolean downloadPdf) {
        // The form asked for storage when it opened. The check confirms STORAGE_REQUEST was the
        // last request, then answers it with a grant.
        if (downloadPdf) { // the form asked for storage when it opened: the user allows it
            assertEquals(MainActivity.STORAGE_REQUEST, shadowOf(main).getLastRequestedPermission().requestCode);
            main.onRequestPermissionsResult(MainActivity.STORAGE_REQUEST,
                    new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        }
        AppHost.view(main, R.id.imv_exp_save).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button saves and downloads the PDF; the negative one saves only.
        confirm.getButton(downloadPdf ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
    }

    private static void openRow(MainActivity main, ListView rows, int position) {
        // The click goes to security_round_lyt in a row view newly built by the adapter, so it
        // works whether or not that row is laid out.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.security_round_lyt).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.top_rds_text) != null);
    }

    private static void waitForPdf(MainActivity main, int id) {
        // Waits for both the PDF request, answered 200, and the R.string.download_complete toast.
        AppHost.waitFor(() -> requests().contains("GET /app/api/circlecheck/reports/" + id + ".pdf?lg=en user=admin@miralin.test (basic) -> 200")
                && main.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) AppHost.view(main, id)).getText().toString();
    }

    private static String firstCategory(ListView categories) {
        return ((TextView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.title)).getText().toString();
    }

    // ---- the server's side ----

    private static FleetServer server() {
        return AppHost.server();
    }

    /** The server's request log lines, as it prints them on System.err. */
    private static final StringBuffer LOG = new StringBuffer();

    static {
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
            // Each byte goes first to the real System.err, so the output still shows. The
            // single-byte path turns one byte into one char; the array path decodes UTF-8.
            @Override public void write(int b) { err.write(b); LOG.append((char) b); }
            @Override public void write(byte[] b, int off, int len) { err.write(b, off, len); LOG.append(new String(b, off, len, StandardCharsets.UTF_8)); }
        }, true));
    }

    private static String requests() {
        return LOG.toString();
    }

    private static int count(String part) {
        // split with limit -1 keeps trailing empty parts, so the number of matches is the part
        // count minus one. For example, "aXbX" split on "X" gives "a", "b", "" and so 2 matches.
        return requests().split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Keeps only the reports of the given vehicle, sorted by inspectionDate newest first. Each is
     * copied through toString, so later server changes leave the result unchanged.
     */
    private static JSONArray reportsOf(int vehicle) {
        JSONArray out = new JSONArray();
        synchronized (server().state()) {
          try {
            JSONArray all = server().state().getJSONArray("reports");
            java.util.List<JSONObject> mine = new java.util.ArrayList<>();
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("vehicleId") == vehicle) mine.add(all.getJSONObject(i));
            mine.sort((a, b) -> Long.compare(b.optLong("inspectionDate"), a.optLong("inspectionDate")));
            for (JSONObject r : mine) out.put(new JSONObject(r.toString()));
          } catch (org.json.JSONException e) {
            // JSONException becomes an AssertionError, so the method throws no checked exception
            // and can run inside waitFor lambdas.
            throw new AssertionError(e);
          }
        }
        return out;
    }

    private static JSONArray signatures(int id) {
        synchronized (server().state()) {
            try {
                // Returns a copy of the report's signatures, safe to read after the lock is
                // released.
                return new JSONArray(server().find("reports", "id", id).getJSONArray("signatures").toString());
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A report on vehicle 103 (bus list), inspected now and signed by the given contact, made through the server's API. */
    private static int createReport(String user, String password, int contact, boolean designated) throws Exception {
        // The report is signed by the given contact in role INSPECTOR, with the given designated
        // flag.
        JSONObject signature = new JSONObject().put("contact", new JSONObject().put("id", contact))
                .put("role", "INSPECTOR").put("designated", designated).put("bytes", PNG);
        JSONObject body = new JSONObject().put("listUid", 2).put("vehicleId", 103).put("company", "Transports Miralin Test")
                .put("place", "Laval, QC").put("inspectionDate", System.currentTimeMillis()).put("defects", new JSONArray())
                .put("signatures", new JSONArray().put(signature));
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/app/api/circlecheck/reports").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Basic authentication: "user:password" in UTF-8, Base64-encoded.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            // The odometer is added last, just before the body is written; the server must answer
            // 200.
            out.write(body.put("odometer", 88100).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        // The server's reply carries the new report's id, which the tests use to find it again.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("id");
    }
}
