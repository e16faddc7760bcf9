/*
 * Calls the device remote endpoints under /app/api/devices/{gpsId}/remote with credentialed HTTP
 * requests, each wrapped in an AsyncTask that the caller must execute. getConfiguration GETs the
 * status and parses it into a ControllerConfiguration. postFunction POSTs a Function as JSON and
 * parses the configuration returned in the reply. sendComment POSTs a comment as JSON. Each
 * doInBackground returns a ServerResponse with the code and body (for non-200 POSTs, the error
 * stream text), and each onPostExecute turns it into calls on a DeviceControllerTaskListener.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.ControllerConfigurationDTO;
import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.API_Miralin.model.Function;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.tools.Console;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class RemoteServiceTask extends TaskAbstract implements APIMiralinURL {
    private final String TAG = ExpenseServiceTask.class.getSimpleName();

    /**
     * The listener field inherited from TaskAbstract must implement this interface;
     * getConfiguration and postFunction cast it without a null check, while sendComment checks for
     * null first.
     */
    public interface DeviceControllerTaskListener extends TaskListener {
        void ConfigurationObtained(String error, ControllerConfiguration configuration);

        void FunctionSended(String error, ControllerConfiguration configuration);

        /**
         * gpsId and comment are passed back so the caller can match the reply to the request it
         * made.
         */
        void CommentSended(String error,int gpsId, String comment);
    }

    public RemoteServiceTask(String urlMode, String username, String password) {
        super(urlMode, username, password);
    }

    /**
     * Tache de récupération de la configuration d'un contrôleur associé à un device
     *
     * @param gpsId
     *            L'id du device associé au contrôleur
     * @return La tache
     */
    public AsyncTask<Void, Void, ServerResponse> getConfiguration(final int gpsId) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... voids) {
                int responseCode = -1;
                String responseServer = null;
                // Example: gpsId 42 gives urlMode + '/app/api/devices/42/remote/status'.
                String url = urlMode + "/app/api/devices/" + gpsId + "/remote/status";

                HttpURLConnection connection = connection(createURL(url));
                // Credentials are set before getResponseCode, because that call sends the request
                // and HttpURLConnection refuses new request headers once connected.
                connection = setCredential(connection);
                Console.writeToLogs(TAG + " -> getConfiguration()", "Verification réponse du serveur");
                responseCode = getResponseCode(connection);
                Console.writeToLogs(TAG + " -> getConfiguration()", "Response Code: " + responseCode);
                // The body is read only on 200; other codes leave responseServer null and are
                // reported through getServerError.
                if (responseCode == 200) responseServer = getRequestResponse(connection);
                deconnection(connection);
                return new ServerResponse(responseCode, responseServer);
            }
            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                ControllerConfiguration ctrlCfg = null;
                String error = null;
                if (result.getResponseCode() == 200) {
                    try {
                        String jsonResponse = result.getRequestResponse();
                        // A 200 reply with a null body produces neither an error nor a
                        // configuration, so the listener receives null for both.
                        if (jsonResponse != null) {
                            Console.writeToLogs(TAG + " -> getConfiguration()", "transformation JSON en Objet ControllerConfiguration");
                            ctrlCfg = ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor(jsonResponse);
                        }
                    } catch (Exception e) {
                        // Any exception from the adaptor is caught, not only JSON errors, and its
                        // text is appended to the message; ctrlCfg then stays null.
                        error = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e;
                    }
                } else {
                    error = getServerError(result.getResponseCode(), TAG + " getConfiguration()");
                }
                ((DeviceControllerTaskListener) listener).ConfigurationObtained(error, ctrlCfg);
            }
        };
    }
    /**
     * Tache d'envoi d'une function au contrôleur associé à un device
     *
     * @param fct
     *            La function à envoyer
     * @return La tache
     */
    public AsyncTask<Void, Void, ServerResponse> postFunction(final Function fct,final int gpsId) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... voids) {
                int responseCode = -1;
                String responseServer = null;
                String url = urlMode + "/app/api/devices/" + gpsId + "/remote/function";

                HttpURLConnection connection = connection(createURL(url));
                connection = setCredential(connection);

                // The Function serialises itself; the text is logged and then written as the POST
                // body by setRequestPost.
                String sJSON = fct.toJSON();
                Console.writeToLogs(TAG + " -> postFunction()", "postFucntion sJSON " + sJSON);
                connection = setRequestPost(connection, sJSON, true);
                Console.writeToLogs(TAG + " -> postFunction()", "Verification réponse du serveur");
                responseCode = getResponseCode(connection);
                Console.writeToLogs(TAG + " -> postFunction()", "Response Code: " + responseCode);
                // On failure the server's error body is read instead, so its text is kept in the
                // ServerResponse, although onPostExecute reports only getServerError for these
                // codes.
                if (responseCode == 200) {
                    responseServer = getRequestResponse(connection);
                }
                else
                {
                    try {
                        // The array is used only for its length, which sizes the BufferedReader at
                        // 8192 chars.
                        char buf[] = new char[8192];
                        InputStreamReader paramReader = new InputStreamReader(connection.getErrorStream());
                        BufferedReader paramBufReader = new BufferedReader(paramReader, buf.length);
                        String line;
                        // Lines are joined without separators, so a multi-line error body becomes
                        // a single line.
                        responseServer = "";
                        while ((line = paramBufReader.readLine()) != null) {
                            responseServer+=line;
                        }
                        paramReader.close();
                    }
                    catch (Exception ex)
                    {
                    }

                }

                deconnection(connection);
                return new ServerResponse(responseCode, responseServer);
            }
            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                ControllerConfiguration ctrlCfg = null;
                String error = null;
                // On success the parsed configuration goes to both ConfigurationObtained and
                // FunctionSended, so both callbacks see the state returned after the function.
                if (result.getResponseCode() == 200) {
                    try {
                        String jsonResponse = result.getRequestResponse();
                        if (jsonResponse != null) {
                            Console.writeToLogs(TAG + " -> getConfiguration()", "transformation JSON en Objet ControllerConfiguration");
                            ctrlCfg = ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor(jsonResponse);
                            ((DeviceControllerTaskListener) listener).ConfigurationObtained(null, ctrlCfg);
                            ((DeviceControllerTaskListener) listener).FunctionSended(null, ctrlCfg);
                        }
                    } catch (Exception e) {
                        // A parse failure sets error, and the check at the end then calls
                        // FunctionSended with a null configuration.
                        error = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur\n" + e.toString();
                    }
                } else {
                    error = getServerError(result.getResponseCode(), TAG + " postFunction()");
                }
                // This is the only place FunctionSended receives an error; it covers both parse
                // failures and non-200 codes, since success was reported above.
                if (error != null) ((DeviceControllerTaskListener) listener).FunctionSended(error, null);
            }
        };
    }
    /**
     * Tache de sauveguarde d'un commentaire sur un phone d'administration d'un contôleur
     */
    public AsyncTask<Void, Void, ServerResponse> sendComment(final String comment, final int gpsId)
    {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... voids) {

                //On initialise la connection
                HttpURLConnection conn = connection(createURL(urlMode+"/app/api/devices/"+String.valueOf(gpsId)+"/remote/comment"));
                conn = setCredential(conn);
                //On construit le JSON du commentaire
                try{
                    // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes
                    // and control characters, so any comment text yields a valid JSON string
                    // value.
                    String jsonComment = "{\"comment\": "+JSONObject.quote(encodedString(comment))+"}";
                    setRequestPost(conn, jsonComment, true);
                }
                catch(Exception e)
                {
                    // If building or writing the body fails, the failure is only logged and
                    // execution still goes on to read the response.
                    Log.e(TAG+"postExpense","EXception on JSON EXPENSE_DTO "+e.toString());
                }

                //On attend la reponse du server
                Log.d(TAG+"postExpense","Verification réponse du serveur");
                int responseCode = getResponseCode(conn);
                String responseServer = null;
                Console.writeToLogs(TAG+"postExpense","Response Code: "+responseCode);
                if (responseCode == 200)
                    responseServer = getRequestResponse(conn);

                else {
                    // getErrorStream returns null when the server sent no error body, hence the
                    // check; a read failure leaves responseServer null.
                    InputStream errorStream = conn.getErrorStream();
                    if (errorStream != null) {
                        try {
                            BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));
                            StringBuilder body = new StringBuilder();
                            String line;
                            while ((line = errorReader.readLine()) != null) body.append(line);
                            errorReader.close();
                            responseServer = body.toString();
                        } catch (Exception e) {
                        }
                    }
                }

                deconnection(conn);

                return new ServerResponse(responseCode, responseServer);
            }
            @Override
            protected void onPostExecute(ServerResponse object) {
                super.onPostExecute(object);
                String error = null;
                // Success only notifies the listener; any other code, including -1, becomes an
                // error text from getServerError.
                if (object.getResponseCode()==200)
                {
                    //En cas de succès on ne fait rien
                }
                else{
                    error = getServerError( object.getResponseCode(), TAG + " postExpense()");
                }
                // CommentSended is called with a null error on success, so the listener hears
                // about both outcomes.
                if (listener != null) {
                    ((DeviceControllerTaskListener) listener).CommentSended(error,gpsId, comment);
                } else {
                    Log.e(TAG + "postExpense", "listener null");
                }
            }
        };
    }

    private static String encodedString(String destination) {
        String encodedDestination = destination;
        try {
            URLEncoder.encode(encodedDestination,"utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encodedDestination;
    }
}
