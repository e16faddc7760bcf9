/*
 * Drives the login screen. It reads the typed credentials, picks the server base URL from a marker
 * in the email text and saves everything to default preferences. It then starts an account-loading
 * task whose result comes back through accountObtained. A Handler timeout guards the task: after
 * 15 s with the network up it cancels and retries once with a 30 s limit, otherwise it shows an
 * error. attemptLogin, the timeout and the callback share the retry flag, dialog, handler and
 * running task, and each ending path clears the flag. On success, the loaded account data goes
 * into a Bundle and MainActivity starts.
 */
package ca.miralin.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import ca.miralin.API_Miralin.model.BranchPolicy;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.API_Miralin.model.TripFilter;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.task.LoginServiceTask;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.dialogs.SpinningDialog;
import ca.miralin.policy_granter.User;
import ca.miralin.preferences.SharedPreferences;
import ca.miralin.tools.Console;

import java.util.ArrayList;

public class LoginController implements LoginServiceTask.AccountServiceTaskListener, SharedPreferences {


    /**
     * Milliseconds before an attempt counts as stalled; the automatic retry gets the longer limit.
     */
    private static final int LOAD_ACCOUNT_TIMEOUT = 15000;
    private static final int LOAD_ACCOUNT_TIMEOUT_FOR_RETRY = 30000;
    private final Activity activity;
    private String tag = LoginController.class.getSimpleName();
    /**
     * Server base URL. The constructor replaces it with the stored value, and checkWichMode may
     * change it.
     */
    private String mode = "https://service.example";
    private LoginServiceTask loginServiceTask;
    AutoCompleteTextView mEmailView;
    EditText mPasswordView;

    private Handler handler = null;
    private String email = null;
    private String password = null;
    private boolean keepSignIn = false;
    /**
     * True while the single automatic retry runs. It picks which timeout is posted and whether the
     * dialog is kept open.
     */
    private boolean hasRetriedConnexion = false;
    private SwitchCompat mKeepSingInChbx;

    private AsyncTask<Void, Void, ServerResponse> accountTask;

    private SpinningDialog spinningDia;

    /**
     * Posted by attemptLogin and run only if accountObtained has not removed it first.
     */
    private Runnable accountTaskTimeout = new Runnable() {


        @Override
        public void run() {
            // On a first timeout with network up, the dialog stays open so the retry can reuse it
            // with a longer-wait message. It closes only after the retry, or when the network is
            // gone.
            if (spinningDia != null && (hasRetriedConnexion == true || !testInternetConnection())) {
                spinningDia.dismiss();
                spinningDia = null;
            }

            // The stalled task is cancelled before any retry so it does not run alongside the new
            // one.
            if (accountTask != null) {
                accountTask.cancel(true);
                accountTask = null;
            }

            if(testInternetConnection()) {

                // The flag is set before calling attemptLogin so that call takes the retry path:
                // the dialog message changes and the 30 s timeout is posted.
                if (hasRetriedConnexion == false) {
                    hasRetriedConnexion = true;
                    attemptLogin(mEmailView, mPasswordView, mKeepSingInChbx);
                } else {
                    String title = activity.getString(R.string.info_title);
                    String message = activity.getString(R.string.login_unavailable);
                    ErrorDialog errorDialog = new ErrorDialog(activity, title, message);
                    errorDialog.show();
                    // Cleared so a later manual login starts again with the short timeout.
                    hasRetriedConnexion = false;
                }
            }
            else{
                String title = activity.getString(R.string.info_title);
                String message = activity.getString(R.string.internet_loss);
                ErrorDialog errorDialog = new ErrorDialog(activity, title, message);
                errorDialog.show();
                hasRetriedConnexion = false;
            }

        }
    };


    public LoginController(Activity mActivity) {
        activity = mActivity;
        // Loads the stored mode, credentials and keep-signed-in flag before any view is filled.
        getSharedPreferences();
    }


    public void setLoginInformation(AutoCompleteTextView emailView, EditText passwordView, SwitchCompat keepMeSingIn) {

        // Without keep-signed-in the fields are shown empty. Only these in-memory copies are
        // blanked; the preferences are not written here.
        if (keepSignIn == false) {
            email = "";
            password = "";
        }
        emailView.setText(email);
        passwordView.setText(password);
        keepMeSingIn.setChecked(keepSignIn);

    }

    /**
     * The mode comes from a marker at the end of the email, or at its start for "#L#", where
     * everything after those three characters becomes the base URL. Suffix markers are tested
     * first, so "#L#...#P#" selects prod. With no marker the current mode stays. The marker is not
     * stripped from the email, and the chosen mode is saved with the other preferences, so it
     * persists.
     */
    public void checkWichMode(String emailString) {
        if (emailString.endsWith("#P#")) {
            Toast.makeText(activity, "mode prod active", Toast.LENGTH_SHORT).show();
            mode = "https://service.example";
        } else if (emailString.endsWith("#S#")) {
            Toast.makeText(activity, "mode staging active", Toast.LENGTH_SHORT).show();
            mode = "https://staging.service.example";
        } else if (emailString.endsWith("#D#")) {
            Toast.makeText(activity, "mode dev active", Toast.LENGTH_SHORT).show();
            mode = "http://dev.service.example";
        } else if (emailString.endsWith("#D3#")) {
            Toast.makeText(activity, "mode dev3 active", Toast.LENGTH_SHORT).show();
            mode = "http://dev3.service.example";
        } else if (emailString.endsWith("#U#")) {
            Toast.makeText(activity, "mode uat active", Toast.LENGTH_SHORT).show();
            mode = "http://uat.service.example";
        } else if (emailString.startsWith("#L#")) {
            mode = emailString.substring(3);
            Toast.makeText(activity, "mode local: " + mode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Showing creates a new dialog and keeps it in spinningDia. Hiding dismisses it only if it is
     * still on screen.
     */
    private void showProgress(boolean show) {
        if (show) {
            spinningDia = new SpinningDialog(activity, "", activity.getString(R.string.please_wait));
        } else {
            if (spinningDia != null) {
                if (spinningDia.isShowing())
                    spinningDia.dismiss();
            }

        }
    }


    public void attemptLogin(AutoCompleteTextView emailView, EditText passwordView, SwitchCompat keepMeSingIn) {
        // The views are kept so the timeout can call this method again for the retry.
        mPasswordView=passwordView;
        mEmailView=emailView;
        mKeepSingInChbx = keepMeSingIn;

        emailView.setError(null);
        passwordView.setError(null);

        email = emailView.getText().toString();
        password = passwordView.getText().toString();
        keepSignIn = keepMeSingIn.isChecked();
        // Mode and preferences are saved before validation, so even an attempt with an empty field
        // stores what was typed.
        checkWichMode(email);
        setSharedPreferences();

        // If either field is empty, the error goes on the password field and no request is made.
        if (TextUtils.isEmpty(password)||TextUtils.isEmpty(email)) {

            passwordView.setError(activity.getString(R.string.error_identification));

        } else {
            // The first attempt opens a new progress dialog; the retry keeps the existing one and
            // only changes its message.
            if (hasRetriedConnexion == false) {
                showProgress(true);
            } else {
                if (spinningDia != null) {
                    spinningDia.setMessage(activity.getString(R.string.connexion_longer));
                }
            }

            loginServiceTask = new LoginServiceTask(mode, email, password);
            loginServiceTask.setListener(this);
            // Any earlier account task is cancelled so only the latest attempt runs.
            if (accountTask != null) {
                accountTask.cancel(true);
                accountTask = null;
            }
            accountTask = loginServiceTask.getLoadAccount(activity);
            accountTask.execute();

            // The earlier pending timeout is removed so only one stays armed. new Handler() binds
            // to the calling thread's Looper, so this must run on a thread that has one, such as
            // the UI thread.
            if (handler != null) {
                handler.removeCallbacks(accountTaskTimeout);
            }
            handler = new Handler();
            if (hasRetriedConnexion == false) {
                handler.postDelayed(accountTaskTimeout, LOAD_ACCOUNT_TIMEOUT);
            } else {
                handler.postDelayed(accountTaskTimeout, LOAD_ACCOUNT_TIMEOUT_FOR_RETRY);
            }
            Console.writeToLogs("AttemptLogin", "Attempting to login: " + email);
        }
    }




    /**
     * Needs an active connection, otherwise only an error dialog appears. The reset request sends
     * the email field with a null password, and any exception it throws is dropped. An email app
     * is then launched right after the request is issued.
     */
    public void forgetPassword(AutoCompleteTextView mEmailView) {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }

        if (networkInfo != null && networkInfo.isConnected()) {


            try {
                String email = mEmailView.getText().toString();
                LoginServiceTask loginServiceTask = new LoginServiceTask(mode, email, null);
                loginServiceTask.forgotPassword().execute();
            } catch (Exception ex) {

            }
            Intent emailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
            activity.startActivity(emailIntent);


        } else {
            String title = activity.getString(R.string.info_title);
            String message = activity.getResources().getString(R.string.network_error);
            ErrorDialog errorDialog = new ErrorDialog(activity, title, message);
            errorDialog.show();
        }
    }



    /**
     * True only when there is an active network that reports itself connected.
     */
    private boolean testInternetConnection() {


        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if(isConnected){
            return true;
        }

        return false;
    }

    /**
     * Receives the account load result; a null errorMessage means success.
     */
    @Override
    public void accountObtained(String errorMessage, User user, Contact userContact, ArrayList<GPSOdo> allUserOdos, ArrayList<Contact> externalContacts,
                                ArrayList<Vehicle> vehicles, TripFilter tripFilter, ArrayList<BranchPolicy>  branchesPolicies) {

        // Cleanup runs first on both outcomes: the dialog closes, the pending timeout is removed
        // and the retry flag is cleared. This way a late timeout cannot retry a finished login.
        if (spinningDia != null) {
            showProgress(false);
            spinningDia = null;

        }

        if (handler != null) {
            handler.removeCallbacks(accountTaskTimeout);
        }
        hasRetriedConnexion = false;

        if (errorMessage == null) {
            Intent intent = new Intent(activity, MainActivity.class);
            // Saved again so the preferences hold the credentials that just worked.
            setSharedPreferences();
            Bundle mainActivityBundle = createMainActivityBundle(user, userContact, allUserOdos, externalContacts, vehicles, tripFilter, branchesPolicies);
            intent.putExtras(mainActivityBundle);
            activity.startActivity(intent);

        } else if (errorMessage != null) {
            showErrorDialogFor(errorMessage);
        }
    }

    /**
     * Null arguments are left out instead of stored, so anything reading this Bundle finds those
     * keys missing.
     */
    private Bundle createMainActivityBundle(User user, Contact userContact, ArrayList<GPSOdo> allUserGpses, ArrayList<Contact> externalContacts, ArrayList<Vehicle> vehicles, TripFilter tripFilter, ArrayList<BranchPolicy> branchesPolicies) {
        Bundle bundle = new Bundle();


        if (user != null) {
            bundle.putParcelable(Extra.USER, user);
        }
        if (userContact != null) {
            bundle.putParcelable(Extra.CONTACT, userContact);
        }
        if (allUserGpses != null) {
            bundle.putParcelableArrayList(Extra.GPSES, allUserGpses);
        }

        if (externalContacts != null) {
            bundle.putParcelableArrayList(Extra.EXTERNAL_CONTACTS, externalContacts);
        }

        if (vehicles != null) {
            bundle.putParcelableArrayList(Extra.VEHICLES, vehicles);
        }
        if (tripFilter != null) {
            bundle.putParcelable(Extra.TRIP_FILTER, tripFilter);
        }
        if (branchesPolicies != null) {
            bundle.putParcelableArrayList(Extra.BRANCH_POLICY, branchesPolicies);
        }


        return bundle;
    }

    private void showErrorDialogFor(String errorMessage) {
        ErrorDialog errorDialog = new ErrorDialog(activity, "info", errorMessage);
        errorDialog.show();
    }

    @Override
    public void setSharedPreferences() {
        // Logs the email, keep-signed-in flag and mode, but not the password.
        Console.writeToLogs("setSharedPreferences()","Username: " + email + " Keep me sign in: " + keepSignIn + " Mode: " + mode );

        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("email", email);
        editor.putString("password", password);
        editor.putBoolean("keep me sign in", keepSignIn);
        editor.putString("mode", mode);
        // Writes all four values together; apply() updates the in-memory preferences at once and
        // writes to disk in the background.
        editor.apply();
    }

    @Override
    public void getSharedPreferences() {
        Log.d(tag, "getSharedPreferences()");
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // First-run defaults: production URL, empty credentials and keep-signed-in off.
        mode = preferences.getString("mode", "https://service.example");
        email = preferences.getString("email", "");
        password = preferences.getString("password", "");
        keepSignIn = preferences.getBoolean("keep me sign in", false);
    }

    /**
     * Keys for the extras placed in the MainActivity Bundle; SELECTED_GPS is not written by this
     * class.
     */
    public interface Extra {

        String USER = "extra user";
        String CONTACT = "extra contact";
        String GPSES = "extra gpses";
        String EXTERNAL_CONTACTS = "extra external contacts";
        String VEHICLES = "extra vehicles";
        String TRIP_FILTER = "extra tripFilter";
        String SELECTED_GPS = "extra selected gps";
        String BRANCH_POLICY = "extra branchPolicy";
    }









}
