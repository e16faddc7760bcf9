/*
 * A full-screen help dialog that shows device and app version details, links to the FAQ, the
 * privacy policy PDF and a log-file email, and can run a two-step connectivity test.
 * testConnectivity first checks the device's active network, and only when it is online starts an
 * AsyncTask. That task fetches a JSON health report from the saved "mode" base URL and judges it
 * with validateServers. The results are kept in the fields internetConnectedTest,
 * miralinServerTest and serverDown, and shown by swapping tray images and icon opacity. The email
 * button either sends the stored results at once or runs the test first, so that onPostExecute can
 * send them after the server check.
 */
package ca.miralin.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ca.miralin.R;
import ca.miralin.tools.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Uses the light, full-screen device theme. The content view is set once in getCellInfos, and
 * later tests only change images, opacity and the result strings held in fields.
 */
public final class HelpDialog extends AlertDialog {

    private String tag = ErrorDialog.class.getSimpleName();
    private Context context;
    private ImageView firstTrayImv;
    private ImageView secondTrayImv;
    private ImageView earth_icon;
    private ImageView miralin_logo_icon;
    private ErrorDialog errorDialog;
    private Button emailSender;
    /**
     * Set by whichever button started the current test: true for the email button, false for the
     * test button. onPostExecute reads it to decide whether to open the email chooser once the
     * server check returns.
     */
    private boolean emailSenderRequired;
    /**
     * Becomes true only after the internet check passes and the server check is started, and
     * nothing sets it back to false. Once it is true, the email button sends the stored results
     * without testing again.
     */
    private boolean hasTestedConnection;
    private String appVersion;
    /**
     * Stored by setNewestAppVersion; getCellInfos copies whatever value this field holds at that
     * moment into the store version text.
     */
    private String newestAppVersion;

    private TextView faqLinks;
    private TextView sendLogsEmail;
    private TextView pravacyPolicy;
    private String privacy_pdf_fr = "http://www.tracker-site.example/wp-content/uploads/Politique-Protection-vie-priv%C3%A9e.pdf";
    private String privacy_pdf_en = "http://tracker-site.example/wp-content/uploads/Privacy-Policy.pdf";
    private String staging_privacy_pdf = "http://staging.tracker-site.example/wp-content/uploads/Privacy-Policy.pdf";

    /**
     * These result strings start as "Not tested" and are overwritten by the tests.
     * sendConnectionResult joins them with the device details into the support email body.
     */
    private String internetConnectedTest = "Not tested";
    private String miralinServerTest = "Not tested";

    /**
     * Built fresh on each sendConnectionResult call, so it always reflects the latest test
     * results.
     */
    private String deviceDetails;
    private String serverDown = "Not tested";


    /**
     * The whole content view is built and assigned before the constructor returns, so the dialog
     * can be shown right away; the title is set to an empty string.
     */
    public HelpDialog(Context context, String code) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.context = context;
        setDialogContent("");
        getCellInfos();
    }

    public void setNewestAppVersion(String appVersion) {
        this.newestAppVersion = appVersion;
    }

    /**
     * Inflates the info layout and keeps the views that later tests update. It then wires the four
     * click listeners, fills in the device and version fields and makes the layout this dialog's
     * view.
     */
    private void getCellInfos() {
        String os_version = String.valueOf(Build.VERSION.RELEASE);
        setCancelable(true);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.infos_dialog, null);
        TextView os_version_text = layoutView.findViewById(R.id.os_version_text);
        TextView model_text = layoutView.findViewById(R.id.model_text);
        TextView brand_text = layoutView.findViewById(R.id.brand_text);
        TextView app_version_text = layoutView.findViewById(R.id.app_version);
        TextView onStoreApp_version_text = layoutView.findViewById(R.id.onStore_app_version);
        Button test_connection = layoutView.findViewById(R.id.connection_test_btn);

        emailSender = layoutView.findViewById(R.id.send_email_btn);
        firstTrayImv = layoutView.findViewById(R.id.first_tray_imv);
        secondTrayImv = layoutView.findViewById(R.id.second_tray_imv);
        earth_icon = layoutView.findViewById(R.id.earth_icon_imv);
        miralin_logo_icon = layoutView.findViewById(R.id.miralin_icon_imv);
        faqLinks = layoutView.findViewById(R.id.faq_tev);
        // The underline flag is OR-ed into the existing paint flags, so antialiasing and other
        // flags already set are kept.
        faqLinks.setPaintFlags(faqLinks.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        sendLogsEmail = layoutView.findViewById(R.id.send_email_tev);
        sendLogsEmail.setPaintFlags(faqLinks.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        pravacyPolicy = layoutView.findViewById(R.id.pravacy_policyt_tev);
        pravacyPolicy.setPaintFlags(faqLinks.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        faqLinks.setOnClickListener(clickListener);
        sendLogsEmail.setOnClickListener(clickListener);
        pravacyPolicy.setOnClickListener(clickListener);
        emailSender.setOnClickListener(emailSenderListener);

        // the diagnostic layouts are only shown when not on the default server
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        RelativeLayout datasLayout = layoutView.findViewById(R.id.datas_layout);
        RelativeLayout sendEmailLyt = layoutView.findViewById(R.id.send_email_lyt);
        // Compares the saved "mode" base URL with the default. With no saved mode the default is
        // returned and both diagnostic sections stay hidden; any other saved base URL, such as a
        // staging one, shows them.
        if (!preferences.getString("mode", "https://fleet-server.example").equals("https://fleet-server.example")) {
            datasLayout.setVisibility(View.VISIBLE);
            sendEmailLyt.setVisibility(View.VISIBLE);
        } else {
            datasLayout.setVisibility(View.GONE);
            sendEmailLyt.setVisibility(View.GONE);
        }
        brand_text.setText(Build.BRAND);
        os_version_text.setText(os_version);
        model_text.setText(Build.MODEL);
        onStoreApp_version_text.setText(newestAppVersion);

        // Reads the installed versionName for this package; any exception leaves the text "not
        // accessible" in appVersion, which is also what the support email reports.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (Exception e) {
            appVersion = "not accessible";
        }
        app_version_text.setText(appVersion);

        // setView must run before the dialog is shown for an AlertDialog to use this layout.
        setView(layoutView);

        test_connection.setOnClickListener(test_connection_listener);
    }

    /**
     * Puts both trays back to the starting animation drawable and both icons back to full opacity,
     * so a repeated test starts from a neutral look before the new results are drawn.
     */
    private void resetStatus() {
        firstTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.transition_tray_first_anim));
        secondTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.transition_tray_first_anim));
        earth_icon.setAlpha(1.0f);
        miralin_logo_icon.setAlpha(1.0f);
    }

    /**
     * Builds a single-recipient ACTION_SEND intent and attaches the file returned by
     * Console.createCachedFile through a FileProvider content URI. The IOException from creating
     * the file goes to the caller, which shows a toast.
     */
    public static Intent getSendEmailIntent(Context context,
                                            String email,
                                            String subject,
                                            String emailtext,
                                            String attachmentFile) throws IOException {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        File file = Console.createCachedFile(context, attachmentFile);

        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
        // The grant flags let the receiving mail app open the content URI without any storage
        // permission of its own.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File myfile = new File(Environment.getExternalStorageDirectory().getPath(), attachmentFile);

        // The authority must match a FileProvider declared for the app, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "ca.miralin.fileprovider", file);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        return emailIntent;
    }

    /**
     * The network request runs in doInBackground off the main thread. Its Boolean result is
     * applied in onPostExecute on the main thread, which is the only place this check touches
     * views.
     */
    private void testServerAvailability() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                HttpURLConnection urlConnection = null;
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String mode = preferences.getString("mode", "https://fleet-server.example");
                    URL urlService;
                    String baseUrl;
                    // The health endpoint is the saved base URL with /app/api/servers/health
                    // appended, so the check always targets the same server the app is set to use.
                    baseUrl = mode + "/app/api/servers/health";
                    urlService = new URL(baseUrl);
                    urlConnection = (HttpURLConnection) urlService.openConnection();
                    // Only the connect phase is bounded here, at 10000 ms.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.connect();

                    // Any status other than 200 stores "The connection failed: " plus the code in
                    // serverDown; for example, a 503 reply gives "The connection failed: 503".
                    int response = urlConnection.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        // read the whole health report into one string
                        InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                        BufferedReader buff = new BufferedReader(in, 8192);
                        String line;
                        String jsonResponse = "";
                        try {
                            while ((line = buff.readLine()) != null) {
                                // Lines are joined without separators, which is fine here because
                                // JSON does not need line breaks between tokens.
                                jsonResponse += line;
                            }
                        } finally {
                            in.close();
                        }
                        if (validateServers(jsonResponse)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        serverDown = "The connection failed: " + response;
                        return false;
                    }
                } catch (MalformedURLException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                } finally {
                    // Disconnecting in finally releases the connection on every path, including
                    // the early returns.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean isAccessable) {
                super.onPostExecute(isAccessable);
                haveAccess(isAccessable);
                if (emailSenderRequired) {
                    sendConnectionResult();
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the JSON has all seven keys with true values; success also stores the
     * "servers up" string in serverDown. Unparsable text returns false with serverDown unchanged.
     * A missing or non-boolean key makes getBoolean throw, which also returns false.
     */
    private Boolean validateServers(final String serverData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(serverData);
        } catch (Exception e) {
            Log.d("validateServers", "Cannot parse the data from the server");
        }
        if (jsonObject == null) {
            return false;
        }
        try {
            if (jsonObject.getBoolean("MySQL") && jsonObject.getBoolean("Odoservices")
                    && jsonObject.getBoolean("MongoDB") && jsonObject.getBoolean("Google")
                    && jsonObject.getBoolean("OdoEvent") && jsonObject.getBoolean("RabbitMQ")
                    && jsonObject.getBoolean("DataLogger")) {
                serverDown = context.getString(R.string.servers_up);
                Console.writeToLogs("connection test", serverDown);
                return true;
            } else {
                // findWhichServerIsDown is called for its side effect as well: it overwrites
                // serverDown, which the support email later includes.
                Log.d("validateServers", findWhichServerIsDown(jsonObject) + " is down");
                return false;
            }
        } catch (Exception e) {
            Log.d("validateServers", "Cannot get the value of the value parsed");
            return false;
        }
    }

    /**
     * Checks the keys in the same order as validateServers and stores the first false one. For
     * example, MySQL true and Odoservices false gives " Odoservices", with its leading space. If
     * getBoolean throws, serverDown keeps its previous value, and that value is still logged and
     * returned.
     */
    private String findWhichServerIsDown(JSONObject jsonObject) {
        try {
            if (!jsonObject.getBoolean("MySQL")) {
                serverDown = "MySQL";
            } else if (!jsonObject.getBoolean("Odoservices")) {
                serverDown = " Odoservices";
            } else if (!jsonObject.getBoolean("MongoDB")) {
                serverDown = " MongoDB";
            } else if (!jsonObject.getBoolean("Google")) {
                serverDown = " Google";
            } else if (!jsonObject.getBoolean("OdoEvent")) {
                serverDown = " OdoEvent";
            } else if (!jsonObject.getBoolean("RabbitMQ")) {
                serverDown = " RabbitMQ";
            } else if (!jsonObject.getBoolean("DataLogger")) {
                serverDown = " DataLogger";
            } else {
                serverDown = "all server are up";
            }
        } catch (Exception e) {
            Log.d("validateServers", "Cannot find the server down");
            Console.writeToLogs("connection test", "Cannot find the server down");
        }

        Console.writeToLogs("connection", serverDown);

        return serverDown;
    }

    /**
     * Shows the server result on the second tray and the logo's opacity. On failure it also opens
     * an ErrorDialog that uses the same string for title and message; on success it shows a toast.
     */
    private void haveAccess(Boolean isAccessable) {
        if (!isAccessable) {
            errorDialog = new ErrorDialog(context,
                    context.getResources().getString(R.string.problem_occured),
                    context.getResources().getString(R.string.problem_occured));
            errorDialog.show();
            secondTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.red_tray));
            miralin_logo_icon.setAlpha(0.5f);
            miralinServerTest = context.getString(R.string.server_not_available);
            Console.writeToLogs("connection test", miralinServerTest);
        } else {
            Toast.makeText(context, R.string.server_available, Toast.LENGTH_SHORT).show();
            secondTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.green_tray));
            miralin_logo_icon.setAlpha(1.0f);
            miralinServerTest = context.getString(R.string.server_ok);
            Console.writeToLogs("connection test", miralinServerTest);

        }
    }

    /**
     * A purely local check: no active network, or one that is not connected, counts as offline.
     * The server itself is probed separately in testServerAvailability.
     */
    private boolean testInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * Marks that the email is wanted, then either starts a test whose completion sends the email,
     * or sends the results of the earlier successful test at once.
     */
    private final View.OnClickListener emailSenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            emailSenderRequired = true;
            if (!hasTestedConnection) {
                testConnectivity();
            } else {
                sendConnectionResult();
            }
        }
    };
    /**
     * Clears the email request before testing, so a plain test never opens the email chooser, even
     * if an earlier email request was pending.
     */
    private final View.OnClickListener test_connection_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            emailSenderRequired = false;
            testConnectivity();
        }
    };
    /**
     * Dispatches on the view id of the three link texts; any other id falls through the switch and
     * does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.faq_tev:
                    Intent i;
                    // Compares the display name of the default locale's language, so only a locale
                    // whose language name displays as "français" gets the French FAQ. The privacy
                    // case below compares the language code "fr" instead.
                    if (Locale.getDefault().getDisplayLanguage().equals("français")) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker-site.example/fr-ca/faq/"));
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker-site.example/en-ca/helpfaq/"));
                    }
                    context.startActivity(i);
                    break;
                case R.id.send_email_tev:
                    Date currentDate = new Date();
                    // The date uses Locale.US so the digits are always ASCII, and the name points
                    // at the current day's log file.
                    String logsFileName = "Miralin_logAction_" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(currentDate) + "_j.txt";
                    try {
                        context.startActivity(getSendEmailIntent(context, "android@tracker-site.example",
                                "Tracker logs",
                                "See attached",
                                logsFileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.problem_occured, Toast.LENGTH_SHORT).show();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.pravacy_policyt_tev:
                    if (Locale.getDefault().getLanguage().equals("fr")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_pdf_fr));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_pdf_en));
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    };

    private void setDialogContent(String code) {
        setTitle(code);
    }

    private static final String LOG_TAG = "SendMail";

    /**
     * Combines the device details and the three test results into one text and opens a chooser for
     * an email send. The same text is logged whether or not a mail client was found.
     */
    private void sendConnectionResult() {

        ConfirmationDialog emailSentDialog = new ConfirmationDialog(context, "Send", "Send connectivity state to Trackly?");

        EmailDialog emailDialog = new EmailDialog(context);
        deviceDetails = "Version Android: " + Build.VERSION.RELEASE + "\n"
                + context.getString(R.string.device_name) + Build.DEVICE + "\n"
                + context.getString(R.string.model) + Build.MODEL + "\n"
                + context.getString(R.string.brand) + Build.BRAND + "\n"
                + context.getString(R.string.app_version) + appVersion + "\n"
                + context.getString(R.string.internet_test) + internetConnectedTest + "\n"
                + context.getString(R.string.server_test) + miralinServerTest + "\n"
                + context.getString(R.string.server_down) + serverDown;

        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser mostly to apps that handle email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@tracker-site.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.connectivity));
            i.putExtra(Intent.EXTRA_TEXT, deviceDetails);
            try {
                context.startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        Console.writeToLogs("connection test", deviceDetails);
    }

    /**
     * The order matters: resetStatus runs first, then the local network check, and only when
     * online does it start the async server check and set hasTestedConnection. When offline no
     * server check runs, so onPostExecute never fires, and a test started by the email button
     * opens no chooser.
     */
    private void testConnectivity() {
        resetStatus();
        if (!testInternetConnection()) {
            errorDialog = new ErrorDialog(context,
                    context.getResources().getString(R.string.connectivity_problems),
                    context.getResources().getString(R.string.no_internet));
            errorDialog.show();
            firstTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.red_tray));
            earth_icon.setAlpha(0.5f);
            internetConnectedTest = "Internet not available";
        } else {
            Toast.makeText(context, "Internet OK", Toast.LENGTH_SHORT).show();
            firstTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.green_tray));
            earth_icon.setAlpha(1.0f);
            internetConnectedTest = "Internet OK";
            testServerAvailability();
            hasTestedConnection = true;
        }
    }

    /**
     * Uses the two-argument fromHtml on API 24 and up, where the one-argument form is deprecated;
     * compact mode separates block elements with single newlines.
     */
    private Spanned getSpannedText(String value) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(value);
        }
        return spanned;
    }

    /**
     * Uses matches(), so the whole sequence must fit the platform email pattern; an address with
     * extra surrounding text fails.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Handles the outcome of an email attempt. On success it shows a confirmation whose OK button
     * also dismisses this help dialog. On failure it shows an ErrorDialog with the given message
     * and leaves this dialog open.
     */
    public void emailSent(boolean success, String message) {

        if (success) {
            final ConfirmationDialog emailSentDialog = new ConfirmationDialog(context, context.getResources().getString(R.string.send), context.getResources().getString(R.string.email_sent));
            emailSentDialog.setButton(ConfirmationDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.action_ok), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HelpDialog.this.dismiss();
                }
            });
            emailSentDialog.show();
        } else {
            ErrorDialog errorDialog = new ErrorDialog(context, context.getResources().getString(R.string.error), message);
            errorDialog.show();
        }
    }
}
