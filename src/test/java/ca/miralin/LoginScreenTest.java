/*
 * Exercises LoginActivity under Robolectric against the replacement server. It covers sign-in
 * through AppHost, refusals shown as a field error or an ErrorDialog, and the keep-signed-in
 * switch prefilling a freshly built LoginActivity. It also covers the forgot-password request,
 * checked in the server's state, and the help dialog's connection test, its mail and the privacy
 * page. Asynchronous outcomes are awaited by polling with AppHost.waitFor on dialogs, toasts,
 * started activities or server state.
 */
package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.activities.LoginActivity;
import ca.miralin.activities.MainActivity;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.policy_granter.User;

/** The launcher: sign-in, its refusals, keep-me-signed-in, forgot password, help and privacy. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * Rule supplied by AppHost and applied around every test of this class.
     */
    @Rule
    public final TestRule answered = AppHost.answeredRequests();
    @Test
    public void signInOpensMainWithTheAccount() {
        // signIn returns the Intent the login started, checked here as aimed at MainActivity.
        Intent intent = new AppHost().signIn(AppHost.DRIVER, AppHost.DRIVER_PASSWORD);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        User user = intent.getParcelableExtra("extra user");
        // the role came through the Intent whole: the driver's denials still hold
        assertFalse(PolicyGranter.grantByRole(user.getRole(), PolicyKey.EXPENSES_DELETE_EXPENSE));
        // The driver is still granted EXPENSES_ACCESS, so the role is not simply empty.
        assertTrue(PolicyGranter.grantByRole(user.getRole(), PolicyKey.EXPENSES_ACCESS));
        ArrayList<GPSOdo> units = intent.getParcelableArrayListExtra("extra gpses");
        // The driver's account brings two units.
        assertEquals(2, units.size());
        assertNotNull(intent.getParcelableExtra("extra contact"));
        assertNotNull(intent.getParcelableArrayListExtra("extra vehicles"));
    }

    @Test
    public void wrongPasswordShowsErrorDialogAndEmptyFieldsAFieldError() {
        AppHost host = new AppHost();
        LoginActivity login = host.openLogin();
        login.findViewById(R.id.sign_in_button).performClick();
        // With both fields empty, a click only sets an error on the password field.
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());

        ((EditText) login.findViewById(R.id.email)).setText(AppHost.ADMIN);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // A wrong password ends in an ErrorDialog, polled for because the check is asynchronous.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        // No activity is started on a refused sign-in.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void keepSignedInFillsTheFieldsAtTheNextStart() {
        AppHost host = new AppHost();
        LoginActivity login = host.openLogin();
        ((SwitchCompat) login.findViewById(R.id.keep_signed_in)).setChecked(true);
        // The sign-in runs with the switch on, which is what makes the credentials persist.
        host.signIn(AppHost.ADMIN, AppHost.ADMIN_PASSWORD);

        // A new LoginActivity, built and set up from scratch, must come up with both fields
        // filled.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(AppHost.ADMIN, ((EditText) next.findViewById(R.id.email)).getText().toString());
        assertEquals(AppHost.ADMIN_PASSWORD, ((EditText) next.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void forgotPasswordReachesTheServer() throws Exception {
        LoginActivity login = new AppHost().openLogin();
        ((EditText) login.findViewById(R.id.email)).setText(AppHost.DRIVER);
        // The email typed in the field is what the reset request uses.
        login.findViewById(R.id.forgot_password).performClick();
        AppHost.waitFor(() -> {
            // optJSONArray gives null until the server has stored a first reset, hence the null
            // check.
            JSONArray resets = AppHost.server().state().optJSONArray("passwordResets");
            return resets != null && resets.toString().contains(AppHost.DRIVER);
        });
    }

    @Test
    public void helpTestsTheServerHealthAndPrivacyShowsThePolicy() {
        LoginActivity login = new AppHost().openLogin();
        login.findViewById(R.id.help_button).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog shows the app version "1.0".
        assertEquals("1.0", ((TextView) help.findViewById(R.id.app_version)).getText().toString());
        help.findViewById(R.id.connection_test_btn).performClick();
        String available = login.getString(R.string.server_available);
        // The connection test reports the server_available text in a toast.
        AppHost.waitFor(() -> available.equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.privacy_link).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_policies_wbv);
        // The privacy link opens a dialog whose WebView loads a URL ending in .pdf.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(".pdf"));
    }

    @Test
    public void helpMailsTheServerResultOfTheTestItRuns() {
        LoginActivity login = new AppHost().openLogin();
        login.findViewById(R.id.help_button).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.send_email_btn).performClick();
        // peek leaves the started activity in place, so getNextStartedActivity below can still
        // take it.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The started Intent wraps the mail in EXTRA_INTENT, and the mail's body must contain the
        // server_ok text from the test it ran.
        Intent mail = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(login.getString(R.string.server_ok)));
    }
}
