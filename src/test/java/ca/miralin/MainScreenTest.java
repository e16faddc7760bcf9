/*
 * Robolectric tests of MainActivity, each started through its own AppHost as a given user on a
 * given unit. They check which tabs the role gets, the signed-in name on the user menu item, the
 * error shown by tabs that need a unit, date pickers across a screen rebuild, and log-out followed
 * by a fresh sign-in. tabs() turns the tab bar into one space-joined string, so a role's whole tab
 * set is compared in a single assertion.
 */
package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import ca.miralin.activities.LoginActivity;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.MainActivityController;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.tools.LocalisationManager;

/** The main screen: the unit choice, the tabs that the role grants, who is signed in, log-out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every test runs inside the rule that AppHost.answeredRequests() returns; what the rule does
     * is defined in AppHost.
     */
    @Rule
    public final TestRule answered = AppHost.answeredRequests();
    /**
     * Joins each tab's text with one space and trims the trailing one. For example, three tabs
     * give "Remote Trips Tools", and a bar with no tabs gives "".
     */
    private static String tabs(MainActivity main) {
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) b.append(tabs.getTabAt(i).getText()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void tabsFollowTheRoleAndTheUserItemNamesWhoIsSignedIn() {
        // The last argument picks the unit; 0 is the first one offered.
        MainActivity admin = new AppHost().startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        assertEquals("Remote Trips Expenses Favorites Tools", tabs(admin));
        // each tab's icon shows on the dark bar before any selection
        TabLayout bar = AppHost.view(admin, R.id.tabs);
        for (int i = 0; i < bar.getTabCount(); i++) {
            // The cast assumes every tab icon is a BitmapDrawable; any other drawable type fails
            // the test with a ClassCastException.
            Bitmap icon = ((BitmapDrawable) bar.getTabAt(i).getIcon()).getBitmap();
            // Only the centre pixel is sampled. A luminance above 0.5 means a light icon, which
            // stays visible on the dark bar.
            assertTrue(Color.luminance(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) > 0.5f);
        }
        assertEquals(AppHost.ADMIN, admin.getMenu().findItem(R.id.user).getTitle().toString());
        assertNotNull(admin.getSupportFragmentManager().findFragmentById(R.id.main_content));

        // The same comparison for the viewer role leaves out Expenses and Favorites, so that role
        // sees three tabs instead of five.
        MainActivity viewer = new AppHost().startMain(AppHost.VIEWER, AppHost.VIEWER_PASSWORD, 0);
        assertEquals("Remote Trips Tools", tabs(viewer));
    }

    @Test
    public void tripsAndFavoritesWithoutAChosenUnitSayNoUnitIsSelected() {
        // With -1 no unit is chosen at start, and the unit dialog is still the latest dialog
        // shown.
        MainActivity main = new AppHost().startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, -1);
        // the user closes the unit dialog by tapping outside it, choosing none
        ShadowDialog.getLatestDialog().cancel();
        AppHost.idle();
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        // The same check runs for both tabs that need a unit: each must show an ErrorDialog whose
        // message is R.string.gps_null.
        for (int tab : new int[] {MainActivityController.tripTabIndex, MainActivityController.favoritesTabIndex}) {
            tabs.getTabAt(tab).select();
            AppHost.idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown instanceof ErrorDialog);
            assertEquals(main.getString(R.string.gps_null), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
            shown.dismiss();
            // Switching to the expense tab between rounds makes the next select() a real change of
            // tab; TabLayout reports selecting the current tab as a reselection, not a selection.
            tabs.getTabAt(MainActivityController.expenseTabIndex).select();
            AppHost.idle();
        }
    }

    /** A date picker that is open when the screen is made anew (a setting changed) closes; a tap opens it again. */
    @Test
    public void openDatePickersCloseWhenTheScreenIsRecreated() {
        // Each row pairs a tab index with the view that opens a picker. The expense tab appears
        // twice: once for the date field of a new expense, once for the start of the search range.
        int[][] pickers = {{MainActivityController.tripTabIndex, R.id.id_day_indicator},
                {MainActivityController.expenseTabIndex, R.id.tev_date}, {MainActivityController.expenseTabIndex, R.id.tev_search_date_from}};
        // Declared outside the loop so that after it they hold the last case's host and dialog,
        // which the final check uses.
        AppHost host = null;
        Dialog open = null;
        for (int[] picker : pickers) {
            host = new AppHost();
            MainActivity main = host.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
            // the user has allowed the location that the screen asks for when it is made
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            ((TabLayout) AppHost.view(main, R.id.tabs)).getTabAt(picker[0]).select();
            // The trip tab's picker view exists as soon as the tab loads. On the expense tab the
            // test waits for the expense list instead, because tev_date only appears after the add
            // action.
            AppHost.waitFor(() -> main.findViewById(picker[0] == MainActivityController.tripTabIndex ? picker[1] : R.id.lst_expenses) != null);
            if (picker[1] == R.id.tev_date) {
                assertTrue(main.getMenu().performIdentifierAction(R.id.action_add_expense, 0));
                AppHost.idle();
                AppHost.view(main, R.id.tev_date).performClick();
            } else {
                // The search date fields react to a touch-down rather than to a click, so a raw
                // ACTION_DOWN event is sent.
                AppHost.view(main, picker[1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
            AppHost.idle();
            open = ShadowDialog.getLatestDialog();
            assertTrue(open instanceof DatePickerDialog);
            // recreate() on host.main rebuilds the activity as a setting change would, while the
            // picker is still open.
            host.main.recreate();
            AppHost.idle();
        }
        // host.main.get() returns the rebuilt activity. A touch on its search field must open a
        // new DatePickerDialog, not show the one opened before the rebuild.
        AppHost.view(host.main.get(), R.id.tev_search_date_from).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.idle();
        assertTrue(ShadowDialog.getLatestDialog() != open && ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void logOutReleasesTheScreenAndASecondSignInWorks() {
        AppHost first = new AppHost();
        MainActivity main = first.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        // The receiver count before log-out; log-out must bring it down.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logOut));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size() < receivers);
        // Log-out must also unbind at least one service connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
        // no main screen stays behind for Back: it is finished, and its end releases the remote's
        // location receiver
        assertTrue(main.isFinishing());
        // The finishing activity is driven through pause, stop and destroy. Afterwards no
        // registered receiver may still listen for LocalisationManager's location-change action.
        first.main.pause().stop().destroy();
        for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(r.getIntentFilter().hasAction(LocalisationManager.INTENT_ACTION_LOCATION_CHANGE));

        // A second host that signs in as the driver must get a main content fragment, so nothing
        // left by the log-out blocks a new session.
        MainActivity again = new AppHost().startMain(AppHost.DRIVER, AppHost.DRIVER_PASSWORD, 0);
        assertNotNull(again.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }
}
