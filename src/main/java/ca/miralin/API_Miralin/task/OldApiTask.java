/*
 * Sends requests to the miralin-restfull endpoints as Android AsyncTasks. One task logs in with
 * the user name and password placed in the URL path. The other tasks POST XML built from a
 * PositionData. authenticate stores the session Set-Cookie header in the cookies field, and every
 * PositionDataTask of the same instance reads that field and sends it back as a Cookie header, so
 * authenticate must finish before any position task runs. Each task does its HTTP work in
 * doInBackground, wraps the code and body in a ServerResponse, and in onPostExecute turns it into
 * an error text or a body for the OldApiTaskListener.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.model.PositionData;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.tools.Console;
import ca.miralin.tools.PositionDataToXML;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OldApiTask extends TaskAbstract implements APIMiralinURL {
    private final String TAG = OldApiTask.class.getSimpleName();
    /**
     * Header read from the authenticate reply to obtain the session cookie.
     */
    private final static String COOKIES_KEY = "Set-Cookie";
    /**
     * Written only by authenticate's background thread on a 200 reply and read by
     * PositionDataTask; it stays null until then, or when the 200 reply carries no Set-Cookie
     * header.
     */
    private String cookies = null;
    /**
     * Local code, not sent by the server, that doInBackground returns when cookies is null, so
     * onPostExecute can tell this case apart from an HTTP failure and report the message below.
     */
    private static final int OLD_API_TASK_ERROR_CODE_COOKIES_NULL = 100;
    private static final String OLD_API_TASK_ERROR_COOKIES_NULL = "The cookies of old task api are null";
    /**
     * Format keys compared with equals in PositionDataTask to pick the XML builder; ODO10, ODO25
     * and ODO50 each map to their own PositionDataToXML method.
     */
    public static final String ODO10_FORMAT = "ODO-10 format", ODO25_FORMAT = "ODO-25 format", ODO50_FORMAT = "ODO-50 format", ODO_CONNECT_FORMAT = "ODOconnect format";

    /**
     * Callbacks run from onPostExecute on the UI thread; the listener inherited from TaskAbstract
     * must implement this interface, or the casts below throw ClassCastException.
     */
    public interface OldApiTaskListener extends TaskListener {
        public void authenticateObtained(String error, String JSESSIONID);

        public void pushPositionDataSended(String error, String response);
    }

    public OldApiTask(String mode, String username, String password) {
        super(mode, username, password);
    }

    /**
     * Tache qui permet l'authentification d'un service user
     * Doit être la première tache executé par un service user
     *
     * @return La tache
     */
    public AsyncTask<Void, Void, ServerResponse> authenticate() {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... voids) {
                int responseCode = -1;
                String responseServer = null;
                // Credentials travel as path segments, so each one is encoded to keep a slash or
                // space in it from changing the path.
                String url = urlMode + "/miralin-restfull/authenticate/" + encodePathSegment(username) + "/" + encodePathSegment(password);
                HttpURLConnection connection = connection(createURL(url));
                Console.writeToLogs(TAG + " -> authenticate()", "Verification réponse du serveur");
                responseCode = getResponseCode(connection);
                Console.writeToLogs(TAG + " -> authenticate()", "Response Code: " + responseCode);
                // Only a 200 reply is read; for any other code, cookies keeps its former value and
                // the body stays null.
                if (responseCode == 200) {
                    cookies = connection.getHeaderField(COOKIES_KEY);
                    Console.writeToLogs(TAG + " -> authenticate()", COOKIES_KEY + ": " + (cookies != null ? "reçu" : "absent"));
                    responseServer = getRequestResponse(connection);
                }
                deconnection(connection);
                return new ServerResponse(responseCode, responseServer);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                // error is null only for 200; on failure the second argument is null because the
                // body was never read.
                String error = (result.getResponseCode() == 200) ? null : getServerError(result.getResponseCode(), TAG + " authenticate()");
                ((OldApiTaskListener) listener).authenticateObtained(error, result.getRequestResponse());
            }
        };
    }

    /**
     * URLEncoder produces form encoding, where a space becomes '+', so '+' is swapped for '%20'; a
     * literal '+' was already turned into '%2B' and is left alone. Example: 'a b+c' becomes
     * 'a%20b%2Bc'. A null value returns null.
     */
    private static String encodePathSegment(String value) {
        if (value == null) return null;
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this fallback to the raw text
            // is not reached in practice.
            return value;
        }
    }

    /**
     * The send methods only build the task, which the caller must execute; the end and push
     * variants differ only in the endpoint suffix, and the format picks the XML layout.
     */
    public AsyncTask<Void, Void, ServerResponse> sendEndPositionOdo10(PositionData data) {
        return new PositionDataTask(urlMode, "/endPositionData", data, ODO10_FORMAT);
    }

    public AsyncTask<Void, Void, ServerResponse> sendPushPositionOdo10(PositionData data) {
        return new PositionDataTask(urlMode, "/pushPositionData", data, ODO10_FORMAT);
    }

    public AsyncTask<Void, Void, ServerResponse> sendEndPositionOdo25(PositionData data) {
        return new PositionDataTask(urlMode, "/endPositionData", data, ODO25_FORMAT);
    }

    public AsyncTask<Void, Void, ServerResponse> sendPushPositionOdo25(PositionData data) {
        return new PositionDataTask(urlMode, "/pushPositionData", data, ODO25_FORMAT);
    }

    public AsyncTask<Void, Void, ServerResponse> sendEndPositionOdo50(PositionData data) {
        return new PositionDataTask(urlMode, "/endPositionData", data, ODO50_FORMAT);
    }

    public AsyncTask<Void, Void, ServerResponse> sendPushPositionOdo50(PositionData data) {
        return new PositionDataTask(urlMode, "/pushPositionData", data, ODO50_FORMAT);
    }

    public AsyncTask<Void, Void, ServerResponse> sendPushPositionODOConnect(PositionData postion) {
        return new PositionDataTask(urlMode, "/pushPositionData", postion, ODO_CONNECT_FORMAT);
    }

    /**
     * AsyncTask d'envoi des données de position au format XML de l'appareil ODO
     */
    private class PositionDataTask extends AsyncTask<Void, Void, ServerResponse> {
        private PositionData data;
        /**
         * Holds the base URL passed in as urlMode, not a format; the ODO key is kept in format.
         */
        private final String mode;
        private final String serviceEndUrl;
        private String format;

        public PositionDataTask(String mode, String serviceEndUrl, PositionData data, String format) {
            super();
            this.mode = mode;
            this.serviceEndUrl = serviceEndUrl;
            this.data = data;
            this.format = format;
        }

        @Override
        protected ServerResponse doInBackground(Void... params) {
            int responseCode = -1;
            String responseServer = null;
            // For a base B and the suffix '/pushPositionData', this gives B +
            // '/miralin-restfull/pushPositionData'.
            String urlInfo = mode + "/miralin-restfull" + serviceEndUrl;
            URL url = createURL(urlInfo);
            HttpURLConnection conn = connection(url);

            // Without the session cookie from authenticate, no request is sent and code 100 is
            // returned, which onPostExecute maps to the cookies-null message.
            if (cookies != null) {
                /* Ajout du cookie de session à la connection */
                Console.writeToLogs(TAG + " -> sendPushPosition()", "Ajout des cookies");
                conn.setRequestProperty("Cookie", cookies);
                Console.writeToLogs(TAG + " -> sendPushPosition()", "ODO device " + format);

                String xml = null;
                // A format key not matched here leaves xml null, so no body is posted, the code
                // stays -1 and onPostExecute reports it through getServerError.
                if (format.equals(ODO10_FORMAT))
                    xml = PositionDataToXML.parseToXMLOdo10(data);
                else if (format.equals(ODO25_FORMAT))
                    xml = PositionDataToXML.parseToXMLOdo25(data);
                else if (format.equals(ODO50_FORMAT))
                    xml = PositionDataToXML.parseToXMLOdo50(data);

                Console.writeToLogs(TAG + "->sendPushPosition()", "xml:\n" + xml);
                if (xml != null) {
                    // setRequestPostXML returns the connection to use, so the reference is
                    // replaced before the response code is read.
                    conn = setRequestPostXML(conn, xml, false);

                    Console.writeToLogs(TAG + " -> sendPushPosition()", "Verification réponse du serveur");
                    responseCode = getResponseCode(conn);
                    Console.writeToLogs(TAG + " -> sendPushPosition()", "Response Code: " + responseCode);

                    // Other codes leave responseServer null, so the listener gets no body on
                    // failure.
                    if (responseCode == 200)
                        responseServer = getRequestResponse(conn);
                }
                deconnection(conn);
            } else {
                responseCode = OLD_API_TASK_ERROR_CODE_COOKIES_NULL;
                responseServer = null;
            }
            return new ServerResponse(responseCode, responseServer);
        }

        @Override
        protected void onPostExecute(ServerResponse object) {
            super.onPostExecute(object);
            String error = null, jsonResponse = null;

            // There are three cases: 200 passes the body on, 100 is the local cookies-null code,
            // and any other code, including -1, goes through getServerError.
            if (object.getResponseCode() == 200) {
                jsonResponse = object.getRequestResponse();
            } else if (object.getResponseCode() == OLD_API_TASK_ERROR_CODE_COOKIES_NULL) {
                error = OLD_API_TASK_ERROR_COOKIES_NULL;
            } else {
                error = getServerError(object.getResponseCode(), TAG + " sendEndPosition()");
            }

            ((OldApiTaskListener) listener).pushPositionDataSended(error, jsonResponse);
        }
    }
}
