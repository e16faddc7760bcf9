package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.TrackDevicesDTO;
import ca.miralin.API_Miralin.model.Nmea;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.tools.Console;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the last NMEA of a unit, with the credentials given here.
 */
public class TrackingServiceTask extends TaskAbstract implements APIMiralinURL {

    private final String TAG = TrackingServiceTask.class.getSimpleName();

    /**
     * Interface du Tracking Service Task.
     */
    public interface TrackingServiceTaskListener extends TaskListener {
        // Permet de retourné le LastNmea s'il s'es déroulé avec succes.
        void LastNmeaObtained(String error, Nmea lastNmea);
    }

    /**
     * Constructeur du Tracking Service Task
     * @param urlMode
     * @param username
     * @param password
     */
    public TrackingServiceTask(String urlMode, String username, String password) {
        super(urlMode, username, password);
    }

    /**
     * Fonction qui obtient les dernières Nmea du device à partir de l'unit id
     * @param unitId
     * @return la tâche asynchrone
     */
    public AsyncTask<Void, Void, ServerResponse> getLastNmeaFromUnitId(final long unitId) {
        // The AsyncTask is returned unstarted, so the caller must execute() it. A
        // TrackingServiceTaskListener must already be set when onPostExecute runs, because it is
        // cast without a check.
        return new AsyncTask<Void, Void, ServerResponse>() {
            /**
             * Fonction qui envoie une requête à l'url
             * @param params
             * @return la réponse du serveur
             */
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode = -1;
                String requestResponse = null;

                // Crée l'url à partir du mode et de l'unit id.
                String sURL = urlMode + "/app/api/trackingService/trackDevice/" + Long.toString(unitId) + "/2";
                // For unitId 42 the path is urlMode + "/app/api/trackingService/trackDevice/42/2".
                // The last segment is fixed.
                URL url = createURL(sURL);
                HttpURLConnection urlConnection = connection(url);

                // Ajoute l'authentification
                setCredential(urlConnection);

                // Vérification de la réponse du serveur
                Console.writeToLogs(TAG+".getLastNmeaFromUnitId()", "Verification r\ufffdponse du serveur");
                // With no method set, this sends a GET. It blocks, which is why it runs in
                // doInBackground.
                responseCode = getResponseCode(urlConnection);
                Console.writeToLogs(TAG+".getLastNmeaFromUnitId()", "Response Code: " + responseCode);

                // The body is read only on 200. Otherwise ServerResponse carries a null body,
                // along with the code, which is -1 on failure.
                if (responseCode == 200) {
                    // Si la requête c'est bien passé, on converti le body
                    requestResponse = getRequestResponse(urlConnection);
                }

                // Déconnecte l'url
                deconnection(urlConnection);

                // On retourne la réponse
                return new ServerResponse(responseCode, requestResponse);
            }

            /**
             * Fonction qui retourne la réponse au listener.
             * @param responseServer
             */
            @Override
            protected void onPostExecute(ServerResponse responseServer) {
                // Runs on the UI thread.
                super.onPostExecute(responseServer);

                // errorMessage stays null on 200 unless parsing throws. On 200 with a null body,
                // both values reach the listener as null.
                String errorMessage = null;
                Nmea lastNmea = null;

                // Si la réponse du serveur est correcte
                if (responseServer.getResponseCode() == 200)
                {
                    try {
                        // On valide le body
                        String returnResponse = responseServer.getRequestResponse();
                        if (returnResponse != null) {
                            Console.writeToLogs(TAG + ".getLastNmeaFromUnitId()", "transformation JSON en Objet Nmea");
                            lastNmea = TrackDevicesDTO.getLastNmea(returnResponse);
                        }
                    } catch (Exception e) {
                        // A parse failure is reported through errorMessage, and lastNmea stays
                        // null.
                        errorMessage = "TrackDevicesDTO.getLastNmea -> Erreur JSON du serveur" + e;
                    }
                }
                else {
                    // Every status other than 200, including -1, is turned into a message by
                    // getServerError.
                    errorMessage = getServerError(responseServer.getResponseCode(), TAG + " getConfiguration()");
                }

                // On appele la méthode chargé d'effectuer le return du task.
                ((TrackingServiceTaskListener) listener).LastNmeaObtained(errorMessage, lastNmea);

            }
        };
    }


}
