/*
 * Fetches a report over HTTP with Basic authentication built from the email and password kept in
 * the default shared preferences. It writes the response body to rapport.pdf in the given
 * directory and reports the outcome with a toast. downloadFile calls createBasicAuth to build the
 * header. Both toasts are posted through runOnUiThread, so downloadFile can run on a worker
 * thread, which Android requires for network calls.
 */
package ca.miralin.tools;

import static ca.miralin.preferences.ISharedPreferencesLogin.EMAIL;
import static ca.miralin.preferences.ISharedPreferencesLogin.PASSWORD;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.fragments.expense.ExpenseFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * This class connect to a URL, download the file and save it locally.
 */
public class FileDownloader {

    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Download a file from a given URL and save it locally.
     * @param sourceURL file URL.
     * @param saveDirectory File directory.
     * @param activity calling activity.
     */
    public static void downloadFile(String sourceURL, File saveDirectory, MainActivity activity) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Missing keys default to empty strings, so the request still goes out; a rejection by
            // the server then surfaces as an exception in the catch block.
            String basicAuth = createBasicAuth(prefs.getString(EMAIL, ""), prefs.getString(PASSWORD, ""));

            // ignoreContentType lets Jsoup accept a non-HTML body such as a PDF, and
            // maxBodySize(0) removes the size limit so large files are not cut short.
            Connection.Response res =
                    Jsoup.connect(sourceURL).ignoreContentType(true).maxBodySize(0).
                            header("Authorization", "Basic " + basicAuth).execute();

            // The name is fixed, so each download overwrites the previous rapport.pdf in that
            // directory.
            FileOutputStream file = new  FileOutputStream(new File(saveDirectory + "/rapport.pdf"));
            try {
                file.write(res.bodyAsBytes());
            } finally {
                file.close();
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity,
                            R.string.download_complete, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // Every failure ends here, whether network, HTTP status or file writing. Only the
            // message is logged, nothing is rethrown, and the caller learns the outcome only
            // through the toast.
            Log.e("Error: ", String.valueOf(e.getMessage()));

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, R.string.download_problem, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Authentication for file downloading.
     * @param username username.
     * @param password password.
     * @return authentication in base 64.
     */
    public static String createBasicAuth(String username, String password) {
        Log.d(ExpenseFragment.TAG, "createBasicAuth()");
        // Joins user and password with a colon before encoding, e.g. a and b give "a:b", which
        // encodes to "YTpi". NO_WRAP keeps the value on one line so it fits in a header.
        String typedPwd = username + ":" + password;
        byte[] bytesEncoded = Base64.encode(typedPwd.getBytes(), Base64.NO_WRAP);
        String basicAuth = new String(bytesEncoded);
        Log.i(ExpenseFragment.TAG, "Username = " + username);

        return basicAuth;
    }

}
