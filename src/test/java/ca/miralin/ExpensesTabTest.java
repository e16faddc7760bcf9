/*
 * Robolectric tests that drive the Expenses tab end to end against the replacement fleet server.
 * Every test goes through openExpenses, which signs in through AppHost, picks a unit and opens the
 * tab. The test then works the list and the detail form the way a person would. It checks both
 * what the list shows and the server's "expenses" JSON array. Helpers seed, find and read expenses
 * in that array while holding a lock on the server's state object.
 */
package ca.miralin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.MainActivityController;
import ca.miralin.fragments.expense.ExpensesListFragment;
import fleetstub.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTabTest {
    /**
     * Each test ends only once every background request it started has run and the main looper is
     * idle.
     */
    @Rule
    public final TestRule answered = AppHost.answeredRequests();

    /**
     * Static so the static openExpenses can set it. Each call replaces it, and the report test
     * reads host.main from it to pause and resume MainActivity.
     */
    private static AppHost host;

    /** Signs in, picks the unit, opens the Expenses tab and waits for its list. */
    private static MainActivity openExpenses(String email, String password, int unit) {
        // The user has granted the camera and storage permissions the app asks for.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new AppHost on each call, so the login and main controllers of an earlier test are
        // never reused.
        host = new AppHost();
        MainActivity main = host.startMain(email, password, unit);
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        // The user allows what the app asked for on the way (camera, storage, location).
        for (org.robolectric.shadows.ShadowActivity.IntentForResult asked; (asked = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            // Only permission requests carry this extra. Any other intent started for a result
            // gives null and is dropped unanswered. Draining the queue here means a later
            // getNextStartedActivityForResult sees only intents started after the tab opened.
            String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // asked permission comes back granted.
            if (names != null) main.onRequestPermissionsResult(asked.requestCode, names, new int[names.length]);
        }
        // The index comes from the controller, so the test follows the app's own tab order.
        tabs.getTabAt(MainActivityController.expenseTabIndex).select();
        // The list fragment and its adapter appear only after the tab change is handled, and list
        // returns null until then.
        AppHost.waitFor(() -> list(main) != null);
        return main;
    }

    /**
     * Null while the ListView is not in the hierarchy or has no adapter yet. The wait loops rely
     * on this.
     */
    private static ListAdapter list(Activity main) {
        ListView l = main.findViewById(R.id.lst_expenses);
        return l == null ? null : l.getAdapter();
    }

    /**
     * Linear scan over the adapter by expense id. Returns null when the adapter is missing or no
     * row matches, so callers can wait for a row to appear or to vanish.
     */
    private static ExpenseFields row(Activity main, int id) {
        ListAdapter a = list(main);
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (((ExpenseFields) a.getItem(i)).getId() == id) return (ExpenseFields) a.getItem(i);
        return null;
    }

    /**
     * Sends only an ACTION_DOWN at (1,1) and no UP. This reaches views that act on the touch
     * itself, where performClick would not.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.idle();
    }

    /**
     * Expects the latest dialog to be a DatePickerDialog. Calendar.MONTH is 0-based and so is
     * updateDate, so the month passes through unchanged. The positive button fires the app's date
     * listener.
     */
    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Idling after setSelection lets the selection listener and the work it posts run before the
     * test goes on.
     */
    private static void select(Spinner s, int position) {
        s.setSelection(position);
        AppHost.idle();
    }

    /**
     * Items are matched with equals, so they must be Strings identical to the text. A missing text
     * fails the test instead of returning -1.
     */
    private static int position(Spinner s, String text) {
        for (int i = 0; i < s.getCount(); i++) if (text.equals(s.getItemAtPosition(i))) return i;
        throw new AssertionError(text + " not in spinner");
    }

    /** Clicks the item at the position in the search bar's popup menu that is showing. */
    private static void popupItem(int position) {
        // The popup belongs to the application's shadow, not to a dialog. Its rows sit in the
        // first ListView found in its content.
        android.widget.PopupWindow w = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(w.getContentView(), ListView.class);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, items.getAdapter().getItemId(position));
        AppHost.idle();
    }

    /**
     * Depth-first, pre-order search that includes v itself. Returns the first view of the type, or
     * null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Holds the same lock as the other state helpers. A null result is read as "no such expense",
     * which the delete test waits for.
     */
    private static JSONObject server(int id) {
        FleetServer s = AppHost.server();
        synchronized (s.state()) { return s.find("expenses", "idExpense", id); }
    }

    /**
     * The newest expense is the one at the end of the array. An empty array makes
     * getJSONObject(-1) throw a JSONException.
     */
    private static JSONObject lastExpense() throws Exception {
        FleetServer s = AppHost.server();
        synchronized (s.state()) {
            org.json.JSONArray a = s.state().getJSONArray("expenses");
            return a.getJSONObject(a.length() - 1);
        }
    }

    @Test
    public void listsTheChosenVehicleForADateRange() throws Exception {
        MainActivity main = openExpenses(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1);
        // Seed expense 9004 belongs to the unit picked at index 1. Choosing the vehicle spinner's
        // second entry must swap it for 9005, so the list follows the spinner.
        AppHost.waitFor(() -> row(main, 9004) != null);
        select(AppHost.view(main, R.id.spr_vehicule), 1);
        AppHost.waitFor(() -> row(main, 9005) != null && row(main, 9004) == null);

        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        // the start's picker closed without a date leaves the next tap on the end to the end
        String from = ((TextView) AppHost.view(main, R.id.tev_search_date_from)).getText().toString();
        // Opening the start's picker and cancelling it must leave the start date as it was.
        touch(AppHost.view(main, R.id.tev_search_date_from));
        ShadowDialog.getLatestDialog().cancel();
        AppHost.idle();
        touch(AppHost.view(main, R.id.tev_search_date_to));
        pickDate(tenDaysAgo);
        assertEquals(from, ((TextView) AppHost.view(main, R.id.tev_search_date_from)).getText().toString());
        // The text is day-month-year with no zero padding. Calendar's month is 0-based, so day 7
        // of month index 0 reads "7-1-" followed by the year.
        assertEquals(tenDaysAgo.get(Calendar.DAY_OF_MONTH) + "-" + (tenDaysAgo.get(Calendar.MONTH) + 1) + "-" + tenDaysAgo.get(Calendar.YEAR),
                ((TextView) AppHost.view(main, R.id.tev_search_date_to)).getText().toString());
        // No expense falls in a range that ends ten days ago, so the list empties. The info text
        // stays hidden even then.
        AppHost.waitFor(() -> list(main).getCount() == 0);
        assertEquals(View.GONE, AppHost.view(main, R.id.id_tev_expenses_list_info).getVisibility());

        // An expense stored meanwhile in that range shows after a pull to refresh.
        int id = storeExpense(103, 1001, 20);
        // The pull gesture ends in the widget's refresh listener, the app's own.
        java.lang.reflect.Field pulled = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so reflection reaches it. Calling onRefresh
        // runs the app's reload without simulating the drag.
        pulled.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pulled.get(AppHost.view(main, R.id.swipeContainer_expense))).onRefresh();
        AppHost.waitFor(() -> row(main, id) != null);
    }

    @Test
    public void addsAnExpenseAndRefusesAZeroTotal() throws Exception {
        MainActivity main = openExpenses(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1);
        // The count before saving; the wait below detects the new expense by growth past it.
        int before = AppHost.server().state().getJSONArray("expenses").length();
        assertTrue(main.getMenu().performIdentifierAction(R.id.action_add_expense, 0));
        AppHost.idle();
        // Saving an empty form must stop at the no-total message without calling the server.
        AppHost.view(main, R.id.imv_exp_save).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.error_expense_no_total),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The menu icon reacts to the touch, not to a click, and opens the search bar's popup.
        touch(AppHost.view(main, R.id.menu_exp_imv));
        popupItem(0);
        AppHost.view(main, R.id.btn_exp_pay_cash).performClick();
        Spinner category = AppHost.view(main, R.id.spr_category);
        select(category, position(category, main.getString(R.string.category_fuel)));
        ((EditText) AppHost.view(main, R.id.edt_carburant_quantity)).setText("42.5");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        AppHost.view(main, R.id.tev_date).performClick();
        AppHost.idle();
        pickDate(yesterday);
        Spinner state = AppHost.view(main, R.id.spr_state);
        select(state, position(state, main.getString(R.string.ontario)));
        ((EditText) AppHost.view(main, R.id.edt_subtotal)).setText("40.00");
        ((EditText) AppHost.view(main, R.id.edt_tax_1)).setText("5.20");
        // The form adds subtotal and tax itself: 40.00 + 5.20 gives 45.20.
        assertEquals("45.20", ((EditText) AppHost.view(main, R.id.edt_total)).getText().toString());
        AppHost.view(main, R.id.imv_exp_save).performClick();
        // A JSON exception while the state is read counts as not yet saved, and the loop polls
        // again.
        AppHost.waitFor(() -> { try { return AppHost.server().state().getJSONArray("expenses").length() > before; } catch (Exception e) { return false; } });
        JSONObject e = lastExpense();
        int id = e.getInt("idExpense");
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(e.getLong("date"));
        // Only the day of the year is compared, because the stored time of day comes from the
        // form.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
        // The copy keeps just the listed keys, and the expected text lists them in that order.
        // Whole-number doubles print without a decimal, so 40.00 reads 40 and 0 reads 0. Fuel maps
        // to category 1, cash to payment method 2, Ontario to "ON" and unit index 1 to vehicle
        // 102.
        assertEquals("{\"idVehicule\":102,\"idContact\":1001,\"idCategory\":1,\"fuelQty\":42.5,\"paymentMethod\":2,\"state\":\"ON\","
                + "\"subTotal\":40,\"tax1\":5.2,\"tax2\":0,\"cost\":45.2}", new JSONObject(e, new String[] {"idVehicule", "idContact",
                "idCategory", "fuelQty", "paymentMethod", "state", "subTotal", "tax1", "tax2", "cost"}).toString());
        // The list shows the new expense once it has reloaded.
        AppHost.waitFor(() -> row(main, id) != null);
    }

    /** Stores an expense of today on the server for the vehicle, as another device would have. */
    private static int storeExpense(int vehicle, int contact) throws Exception {
        // A daysAgo of 0 dates the expense one minute before now.
        return storeExpense(vehicle, contact, 0);
    }

    /**
     * The id is 9100 or one past the highest id already stored, so it never clashes with the seeds
     * or an earlier insert. The date is now minus a minute minus daysAgo days. The long literal
     * keeps the product from overflowing int: 25 days is 2,160,000,000 ms, above int's
     * 2,147,483,647.
     */
    private static int storeExpense(int vehicle, int contact, int daysAgo) throws Exception {
        FleetServer s = AppHost.server();
        synchronized (s.state()) {
            org.json.JSONArray a = s.state().getJSONArray("expenses");
            int id = 9100;
            for (int i = 0; i < a.length(); i++) id = Math.max(id, a.getJSONObject(i).getInt("idExpense") + 1);
            a.put(new JSONObject().put("idExpense", id).put("idVehicule", vehicle).put("idContact", contact)
                    .put("date", System.currentTimeMillis() - 60000 - daysAgo * 86400000L).put("idCategory", 3).put("subTotal", 10.0).put("tax1", 0.0)
                    .put("tax2", 0.0).put("cost", 10.0).put("fuelQty", 0).put("paymentMethod", 1).put("state", "QC")
                    .put("approved", false).put("comments", "").put("files", new org.json.JSONArray()));
            return id;
        }
    }

    /** Taps the row of the expense in the list, as the user does to open it. */
    private static void openRow(MainActivity main, int id) {
        // Taps the info region, which is one of the four regions that open the detail.
        openRow(main, id, R.id.rlyt_exp_item_info);
    }

    /** Taps that region of the expense's row; each of the row's four regions opens it. */
    private static void openRow(MainActivity main, int id, int region) {
        // The row has to be listed before it can be tapped.
        AppHost.waitFor(() -> row(main, id) != null);
        ListView l = main.findViewById(R.id.lst_expenses);
        // getView with a null convertView builds a fresh, detached row. Its click listener on the
        // region still opens the detail.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (((ExpenseFields) l.getAdapter().getItem(i)).getId() == id)
                l.getAdapter().getView(i, null, l).findViewById(region).performClick();
        AppHost.idle();
        // Fails unless the detail form with its save button is now showing.
        AppHost.view(main, R.id.imv_exp_save);
    }

    private static void save(MainActivity main) {
        AppHost.view(main, R.id.imv_exp_save).performClick();
        AppHost.idle();
    }

    /**
     * Polls until the server holds the expense and the predicate accepts it, then returns that
     * last snapshot. The array lets the lambda hand it out.
     */
    private static JSONObject waitServer(int id, java.util.function.Predicate<JSONObject> done) {
        JSONObject[] e = new JSONObject[1];
        AppHost.waitFor(() -> (e[0] = server(id)) != null && done.test(e[0]));
        return e[0];
    }

    @Test
    public void editsAnExpense() throws Exception {
        int id = storeExpense(102, 1001);
        // a fuel expense of 60 L: its quantity is shown and kept when the user leaves it as it is
        synchronized (AppHost.server().state()) { server(id).put("idCategory", 1).put("fuelQty", 60.0); }
        MainActivity main = openExpenses(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1);
        // the form's own spinner fill reports its selection once, from layout, as on a device
        // (Robolectric's setSelection otherwise calls onItemSelected at once as well)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is cleared in finally, so later opens use Robolectric's default spinner
        // behaviour even if this one fails.
        try {
            openRow(main, id);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // The stored 60.0 comes back through Double's toString, as "60.0".
        assertEquals("60.0", ((EditText) AppHost.view(main, R.id.edt_carburant_quantity)).getText().toString());
        AppHost.view(main, R.id.btn_exp_pay_debit).performClick();
        // The form's vehicle spinner at position 1 is vehicle 103, which the wait below uses as
        // its sign that the save landed.
        select(AppHost.view(main, R.id.spr_vehicle), 1);
        ((EditText) AppHost.view(main, R.id.edt_subtotal)).setText("12.00");
        save(main);
        JSONObject e = waitServer(id, x -> x.optInt("idVehicule") == 103);
        // The debit button stores payment method 5.
        assertEquals(5, e.getInt("paymentMethod"));
        // The seed has taxes of 0, so the cost equals the new subtotal of 12.
        assertEquals(12.0, e.getDouble("cost"), 0.001);
        // The fuel quantity left untouched survives the save.
        assertEquals(60.0, e.getDouble("fuelQty"), 0.001);
    }

    @Test
    public void deletesAnExpenseAfterConfirmation() throws Exception {
        int id = storeExpense(101, 1001);
        MainActivity main = openExpenses(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        openRow(main, id);
        AppHost.view(main, R.id.imv_exp_delete).performClick();
        AppHost.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server drops the expense first. Then the reloaded list must still hold seed 9001 but
        // not the deleted row.
        AppHost.waitFor(() -> server(id) == null);
        AppHost.waitFor(() -> list(main) != null && row(main, 9001) != null && row(main, id) == null);
    }

    @Test
    public void attachesAReceiptFromTheCameraAndViewsIt() throws Exception {
        int id = storeExpense(101, 1001);
        MainActivity main = openExpenses(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        openRow(main, id);
        TextView name = AppHost.view(main, R.id.tev_exp_attachment);
        // Before anything is attached, the name field shows the hint text.
        assertEquals(main.getString(R.string.hint_attachment_name), name.getText().toString());
        AppHost.view(main, R.id.imv_exp_attachment).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        AppHost.idle();
        // The permission intents were drained in openExpenses, so the next intent started for a
        // result is the camera's.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes the photo where the app asked, then answers RESULT_OK.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The folder for the output file may not exist yet.
        photo.getParentFile().mkdirs();
        // Any small valid JPEG will do. The upload is later compared byte for byte with this file.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Feeds the result back as if the camera activity had finished.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AppHost.idle();
        assertEquals(photo.getName(), name.getText().toString());
        save(main);
        // The save is done once the server lists exactly one file for the expense.
        JSONObject e = waitServer(id, x -> x.optJSONArray("files").length() == 1);
        String path = e.getJSONArray("files").getJSONObject(0).getString("path");
        // The stored path carries a server folder prefix. Stripping it gives the path the stub
        // serves the file under.
        byte[] stored = AppHost.server().file(path.replace("/usr/local/tomcat/webapps", ""));
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), stored);

        // Reopened from the list, the detail shows the server's copy and hands its URL to a viewer.
        String url = AppHost.server().baseUrl() + path.replace("/usr/local/tomcat/webapps", "");
        // The list must reload until the row's attachment is the server's http URL, not the local
        // file.
        AppHost.waitFor(() -> row(main, id) != null && String.valueOf(row(main, id).getAttachmentUri()).startsWith("http"));
        openRow(main, id);
        android.widget.ImageView thumbnail = AppHost.view(main, R.id.imv_exp_attachment);
        // The thumbnail is loaded from the server in the background, so the test waits for the
        // bitmap.
        AppHost.waitFor(() -> thumbnail.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        thumbnail.performClick();
        AppHost.idle();
        // The attachment dialog's view button hands the server URL to a viewer with ACTION_VIEW.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_view).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void commentsAndApprovesWhereTheRoleAllows() throws Exception {
        int id = storeExpense(101, 1001);
        MainActivity main = openExpenses(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        openRow(main, id);
        AppHost.view(main, R.id.tev_exp_comments).performClick();
        AppHost.idle();
        Dialog comments = ShadowDialog.getLatestDialog();
        ((EditText) comments.findViewById(R.id.comts_edt)).setText("Stationnement client");
        // The comment dialog's save reacts to a touch, so touch is used instead of a click.
        touch(comments.findViewById(R.id.save_comts));
        android.widget.CheckBox approved = AppHost.view(main, R.id.chkb_approved);
        // The admin's role allows approval, so the checkbox is enabled.
        assertTrue(approved.isEnabled());
        approved.performClick();
        save(main);
        // The save is done once the approval has landed; the comment must have been stored with
        // it.
        JSONObject e = waitServer(id, x -> x.optBoolean("approved"));
        assertEquals("Stationnement client", e.getString("comments"));
    }

    @Test
    public void approvalIsOffWithoutTheRole() throws Exception {
        MainActivity driver = openExpenses(AppHost.DRIVER, AppHost.DRIVER_PASSWORD, 0);
        // Opens seed 9005 through the payment-method region, one of the row's other regions.
        openRow(driver, 9005, R.id.btn_exp_item_payment_method);
        assertFalse(((android.widget.CheckBox) AppHost.view(driver, R.id.chkb_approved)).isEnabled());
    }

    @Test
    public void downloadsAnExpenseReportAndOpensTheReportsFolder() throws Exception {
        MainActivity main = openExpenses(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 1);
        // Opening a row and going back must return to a list that still shows 9004.
        openRow(main, 9004);
        AppHost.view(main, R.id.imv_exp_back).performClick();
        AppHost.waitFor(() -> row(main, 9004) != null);
        host.main.pause().resume();
        AppHost.idle();
        // After a pause and resume there must be exactly one list fragment, not a second one added
        // on top.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ExpensesListFragment).count());
        assertTrue(main.getMenu().performIdentifierAction(R.id.action_report, 0));
        AppHost.idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int rb : new int[] {R.id.rbtn_language_en, R.id.rbtn_mileage_mi, R.id.rbtn_report_type_summary})
            dialog.findViewById(rb).performClick();
        // Confirms English, miles and the summary type, which the PDF check below reads back as
        // "Unit: MI".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app downloads the URL the server gave into the reports folder and offers to open it.
        File reports = new File(Environment.getExternalStorageDirectory(), "ODOhybride/expenses/reports");
        // Waits for exactly one file in the folder and for a dialog other than the report dialog,
        // the offer to open it.
        AppHost.waitFor(() -> reports.list() != null && reports.list().length == 1 && ShadowDialog.getLatestDialog() != dialog);
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text.
        String pdf = new String(java.nio.file.Files.readAllBytes(reports.listFiles()[0].toPath()), "ISO-8859-1");
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Expense report") && pdf.contains("Unit: MI"));
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Exactly one shown AlertDialog mentions a .pdf, so the offer was shown only once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog
                && String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()).contains(".pdf")).count());
        assertTrue(shadowOf(offer).getMessage().toString().contains(reports.listFiles()[0].getName()));
        // Clears earlier started activities, so the next one read is the one the offer starts.
        shadowOf(main).clearNextStartedActivities();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        // The folder is handed out as a content URI of the app's FileProvider, not as a file path.
        assertEquals("content://ca.miralin.fileprovider/odohybride/expenses/reports", open.getDataString());
        // The toolbar's downloads item opens the same folder.
        assertTrue(main.getMenu().performIdentifierAction(R.id.action_show_download, 0));
        // The toolbar item must start an intent with the same folder URI.
        assertEquals(open.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
