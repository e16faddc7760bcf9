/*
 * Builds Android background tasks that call the circle-check REST endpoints under the base URL
 * held in urlMode. They fetch check lists, list a vehicle's reports over a date range, create or
 * update a report, post a signature and request a report PDF. Each public method only builds and
 * returns an AsyncTask, so the caller must execute it. In doInBackground the task opens a
 * connection through the inherited helpers, adds credentials, reads the response code (and the
 * body for 200), disconnects, and wraps the result in a ServerResponse. onPostExecute then turns
 * that into model objects or an error message and passes them to the matching
 * CircleSecurityServiceTaskListener method on the enclosing task's listener.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.CircleCheckListDTO;
import ca.miralin.API_Miralin.dto.CircleCheckReportDTO;
import ca.miralin.API_Miralin.dto.CircleCheckSignatureDTO;
import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.CircleCheckSignature;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.tools.Console;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CircleSecurityCheckTask extends TaskAbstract implements APIMiralinURL {

    /**
     * Inside the anonymous AsyncTask subclasses, "this" is the AsyncTask, so the enclosing task is
     * kept here to reach its listener field from onPostExecute.
     */
    private final CircleSecurityCheckTask dcTask = this;
    /**
     * Prefix for every log line written by the tasks below, so messages from this class can be
     * filtered together.
     */
    private final String TAG = CircleSecurityCheckTask.class.getSimpleName();

    /**
     * The three values go to TaskAbstract; urlMode is read below as the prefix of every request
     * URL, and the credentials are presumably applied by setCredential.
     */
    public CircleSecurityCheckTask(String urlMode, String username, String password) {
        super(urlMode, username, password);
    }

    /**
     * Fetches one check list by id in a chosen language and reports it through listReceivedForEdit
     * rather than listReceived, so the caller can tell an edit fetch apart. Example: id 7 with
     * French gives urlMode + "/app/api/circlecheck/lists/7?lg=FR".
     */
    public AsyncTask<Void, Void, ServerResponse> getCircleCheckListForEdit(
            final int id, final boolean isLanguageFrench) {
        // Only two language codes are ever sent; false selects EN.
        final String language = (isLanguageFrench) ? "FR" : "EN";

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url;
                HttpURLConnection connection;

                // The URL is built by plain concatenation, so urlMode must not end with a slash or
                // the path gets a double slash.
                url = createURL(urlMode + "/app/api/circlecheck/lists/" + id + "?lg=" + language);
                connection = connection(url);
                connection = setCredential(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Response Code: " + responseCode);

                // The body is read only on 200; for any other code the ServerResponse carries a
                // null body and the error text is built later from the code alone.
                String response = null;
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                }
                // Disconnecting comes after the body has been read, since the body is read from
                // this same connection.
                deconnection(connection);

                return new ServerResponse(responseCode, response);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;
                CircleCheckList circleCheckListDTO = null;

                // On 200 with a null body, both errorMsg and the list stay null and the listener
                // receives two nulls. A parse exception is caught and becomes errorMsg, with the
                // list left null.
                if (result.getResponseCode() == 200) {
                    try {
                        String json = result.getRequestResponse();
                        if (json != null) {
                            Console.writeToLogs(TAG + " getCircleCHeck list", "transformation JSON en Objet ControllerConfiguration");
                            circleCheckListDTO = CircleCheckListDTO.CheckListDTOAdaptor(json);
                        }
                    } catch (Exception e) {
                        errorMsg = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e;
                    }
                } else {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " getCircleCHeck list");
                }

                // Precondition: the listener must be set and implement
                // CircleSecurityServiceTaskListener before the task finishes. Otherwise the cast
                // throws ClassCastException, or the call throws NullPointerException on the UI
                // thread.
                CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                listener.listReceivedForEdit(errorMsg, circleCheckListDTO);
            }
        };
    }

    /**
     * Same flow as getCircleCheckListForEdit but without the lg query parameter, and the result
     * goes to listReceived. Example: id 7 gives urlMode + "/app/api/circlecheck/lists/7".
     */
    public AsyncTask<Void, Void, ServerResponse> getCircleCheckList(
            final int id) {

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url;
                HttpURLConnection connection;

                url = createURL(urlMode + "/app/api/circlecheck/lists/" + id);
                connection = connection(url);
                connection = setCredential(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Response Code: " + responseCode);

                String response = null;
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode, response);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;
                CircleCheckList circleCheckListDTO = null;

                // Success needs exactly 200; a 201 or 204 would still be routed to getServerError.
                if (result.getResponseCode() == 200) {
                    try {
                        String json = result.getRequestResponse();
                        if (json != null) {
                            Console.writeToLogs(TAG + " getCircleCHeck list", "transformation JSON en Objet ControllerConfiguration");
                            circleCheckListDTO = CircleCheckListDTO.CheckListDTOAdaptor(json);
                        }
                    } catch (Exception e) {
                        errorMsg = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e;
                    }
                } else {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " getCircleCHeck list");
                }

                CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                listener.listReceived(errorMsg, circleCheckListDTO);
            }
        };
    }

    /**
     * Fetches every check list in one language; the body is parsed as a collection by
     * CheckListsDTOAdaptor and delivered to listsReceived. Example: false gives
     * "/app/api/circlecheck/lists?lg=EN".
     */
    public AsyncTask<Void, Void, ServerResponse> getCircleCheckLists(
            final boolean isLanguageFrench) {
        final String language = (isLanguageFrench) ? "FR" : "EN";

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url;
                HttpURLConnection connection;

                url = createURL(urlMode + "/app/api/circlecheck/lists?lg=" + language);
                connection = connection(url);
                connection = setCredential(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Response Code: " + responseCode);

                String response = null;
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode, response);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;
                // Stays null unless a 200 body is present and parses; the listener must treat null
                // as "no lists", not as an empty list.
                ArrayList<CircleCheckList> cCLists = null;

                if (result.getResponseCode() == 200) {
                    try {
                        String json = result.getRequestResponse();
                        if (json != null) {
                            Console.writeToLogs(TAG + " getCircleCHeck list", "transformation JSON en Objet ControllerConfiguration");
                                cCLists = CircleCheckListDTO.CheckListsDTOAdaptor(json);
                        }
                    } catch (Exception e) {
                        errorMsg = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e;
                    }
                } else {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " getCircleCHeck list");
                }

                CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                listener.listsReceived(errorMsg, cCLists);
            }
        };
    }


    /**
     * Updates an existing report with a PUT to reports/{id}, where the id comes from the report
     * itself. downloadReport plays no part in the request and is handed back unchanged to
     * rdsPosted, so the caller can decide what follows.
     */
    public AsyncTask<Void, Void, ServerResponse> putReport(
            final CircleCheckReport circleCheckReport, final boolean downloadReport) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            // Written in doInBackground when serialization or writing fails. doInBackground then
            // returns null, so onPostExecute must test this before it touches result.
            private Exception jsonError;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url;
                HttpURLConnection connection;

                url = createURL(urlMode + "/app/api/circlecheck/reports/" + circleCheckReport.getId());
                connection = connection(url);
                connection = setCredential(connection);

                // If building or writing the JSON throws, the exception is logged and kept, the
                // request is abandoned, and the listener receives it as an error.
                try {
                    String jsonRp = CircleCheckReportDTO.transfertToJson(circleCheckReport).toString();
                    // Logs at most the first 500 characters: a 1200-character body logs characters
                    // 0 to 499, and a 120-character body is logged whole, so substring never goes
                    // past the end.
                    int jsonLength = jsonRp.length();
                    if (jsonLength > 500) {
                        jsonLength = 500;
                    }
                    Log.i(TAG + "postExpense", "jsonReport: " + jsonRp.substring(0, jsonLength));
                    setRequestPut(connection, jsonRp, true);
                } catch (Exception e) {
                    Log.e(TAG + "postExpense", "Exception on JSON REPORT_DTO " + e.toString());
                    jsonError = e;
                    deconnection(connection);
                    return null;
                }

                Log.d(TAG + "postExpense", "Verification r\ufffdponse du serveur");

                int responseCode = getResponseCode(connection);
                Console.writeToLogs(TAG + "postExpense", "Response Code: " + responseCode);

                String response = null;
                // Unlike the GET tasks, a non-200 response has its error body read into the
                // ServerResponse instead of leaving it null.
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                } else {
                    response = getRequestErrorResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode,
                        response);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;
                CircleCheckReport report = null;

                // On a 200 with a parsable body the listener gets the server's copy of the report.
                // On any other code, or if parsing fails, it gets the caller's own report object.
                // errorMsg is set when the JSON could not be sent or the code is not 200.
                if (jsonError != null) {
                    errorMsg = "Exception on JSON REPORT_DTO " + jsonError.toString();
                } else if (result.getResponseCode() == 200) {
                    try {
                        report = CircleCheckReportDTO.reportToAdaptor(result.getRequestResponse());
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } else {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " putReport()");
                }
                // With no listener, the outcome is only logged and the report is dropped; nothing
                // is thrown.
                if (dcTask.listener != null) {
                    if (report != null) {
                        CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                        listener.rdsPosted(errorMsg, report, downloadReport);
                    } else {
                        CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                        listener.rdsPosted(errorMsg, circleCheckReport, downloadReport);
                    }
                } else {
                    Log.e(TAG + "postExpense", "listener null");
                }
            }
        };
    }

    /**
     * Creates a report with a POST to the reports collection. Unlike putReport, the listener gets
     * only the report parsed from the server reply, or null on any failure, together with the
     * unchanged downloadReport flag.
     */
    public AsyncTask<Void, Void, ServerResponse> postReport(
            final CircleCheckReport circleCheckReport, final boolean downloadReport) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            private Exception jsonError;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url;
                HttpURLConnection connection;

                url = createURL(urlMode + "/app/api/circlecheck/reports");
                connection = connection(url);
                connection = setCredential(connection);

                try {
                    // Serialization happens inside the try so a failure in transfertToJson or in
                    // writing the request follows the same abandon-and-report path as in
                    // putReport.
                    String jsonRp = CircleCheckReportDTO.transfertToJson(circleCheckReport).toString();
                    int jsonLength = jsonRp.length();
                    if (jsonLength > 500) {
                        jsonLength = 500;
                    }
                    Log.i(TAG + "postExpense", "jsonReport: " + jsonRp.substring(0, jsonLength));

                    setRequestPost(connection, jsonRp, true);
                } catch (Exception e) {
                    Log.e(TAG + "postExpense", "Exception on JSON REPORT_DTO " + e.toString());
                    jsonError = e;
                    deconnection(connection);
                    return null;
                }

                Log.d(TAG + "postExpense", "Verification r\ufffdponse du serveur");

                int responseCode = getResponseCode(connection);
                Console.writeToLogs(TAG + "postExpense", "Response Code: " + responseCode);

                String response = null;
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                } else {
                    response = getRequestErrorResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode, response);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;
                CircleCheckReport report = null;

                // jsonError is checked first because result is null in that case, and calling
                // getResponseCode on it would throw.
                if (jsonError != null) {
                    errorMsg = "Exception on JSON REPORT_DTO " + jsonError.toString();
                } else if (result.getResponseCode() != 200) {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " postReport()");
                } else {
                    try {
                        report = CircleCheckReportDTO.reportToAdaptor(result.getRequestResponse());
                    } catch (Exception e) {
                        // A parse failure here is printed and passed to the listener as errorMsg.
                        e.printStackTrace();
                        errorMsg = "cannot parse id report " + e;
                    }
                }

                // The listener gets the parsed report, or errorMsg after a non-200 or a parse
                // failure.
                if (dcTask.listener != null) {
                    CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                    listener.rdsPosted(errorMsg, report, downloadReport);
                } else {
                    Log.e(TAG + "postExpense", "listener null");
                }
            }
        };
    }

    /**
     * Lists one vehicle's reports between two instants given as epoch milliseconds. Both instants
     * are formatted as eight yyyyMMdd digits. Example: vehicle 12 gives
     * "/app/api/circlecheck/reports/vehicles/12?startDate=" followed by eight digits, then
     * "&endDate=" and eight more.
     */
    public AsyncTask<Void, Void, ServerResponse> getReportsList(
            final int vehicleID, final long fromDateLong, final long toDateLong) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                // The formatter uses the device's default time zone, so an instant near midnight
                // can turn into a different calendar day depending on where the app runs. A new
                // instance per run also avoids sharing SimpleDateFormat across threads.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                String fromDate = formatter.format(new Date(fromDateLong));
                String toDate = formatter.format(new Date(toDateLong));

                String query = "/app/api/circlecheck/reports/vehicles/" + vehicleID + "?startDate=" + fromDate + "&endDate=" + toDate;
                URL url;
                HttpURLConnection connection;

                url = createURL(urlMode + query);
                connection = connection(url);
                connection = setCredential(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Response Code: " + responseCode);

                String response = null;
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode, response);

            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;
                ArrayList<CircleCheckReport> circleCheckReportList = null;

                // Same result handling as the list fetches: errorMsg and the list both stay null
                // on a 200 with no body.
                if (result.getResponseCode() == 200) {
                    try {
                        String json = result.getRequestResponse();
                        if (json != null) {
                            Console.writeToLogs(TAG + " getCircleCHeck list", "transformation JSON en Objet ControllerConfiguration");
                            circleCheckReportList = CircleCheckReportDTO.reportListToAdaptor(json);
                        }
                    } catch (Exception e) {
                        errorMsg = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e;
                    }
                } else {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " getCircleCHeck list");
                }
                // Same precondition as the other GET tasks: the listener must be set and of the
                // listener type, or this line throws.
                CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                listener.reportListReceived(errorMsg, circleCheckReportList);

            }
        };
    }

    /**
     * Posts a signature to reports/signature. The reply body is never parsed, and the listener is
     * told only whether it worked, through errorMsg. It also receives the report id and the
     * downloadReport flag.
     */
    public AsyncTask<Void, Void, ServerResponse> postSignature(
            final CircleCheckSignature signature, final boolean downloadReport) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            private Exception jsonError;

            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url;
                HttpURLConnection connection;

                url = createURL(urlMode + "/app/api/circlecheck/reports/signature");
                connection = connection(url);
                connection = setCredential(connection);

                try {
                    String jsonRp = CircleCheckSignatureDTO.transfertToJson(signature).toString();
                    int jsonLength = jsonRp.length();
                    if (jsonLength > 500) {
                        jsonLength = 500;
                    }
                    Log.i(TAG + "postExpense", "jsonReport: " + jsonRp.substring(0, jsonLength));

                    setRequestPost(connection, jsonRp, true);
                } catch (Exception e) {
                    Log.e(TAG + "postExpense", "Exception on JSON REPORT_DTO " + e.toString());
                    jsonError = e;
                    deconnection(connection);
                    return null;
                }
                Log.d(TAG + "postExpense", "Verification r\ufffdponse du serveur");

                int responseCode = getResponseCode(connection);
                Console.writeToLogs(TAG + "postExpense", "Response Code: " + responseCode);

                String response = null;
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                } else {
                    response = getRequestErrorResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode,
                        response);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;
                // jsonError is tested first because result is null when serialization failed. A
                // 200 leaves errorMsg null, which is the success signal.
                if (jsonError != null) {
                    errorMsg = "Exception on JSON REPORT_DTO " + jsonError.toString();
                } else if (result.getResponseCode() != 200) {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " postReport()");
                }

                if (dcTask.listener != null) {
                    CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                    // The report id comes from the caller's signature object, not from the server
                    // reply, so it is available even when the request failed.
                    listener.postSignature(errorMsg, signature.getReportId(), downloadReport);
                } else {
                    Log.e(TAG + "postExpense", "listener null");
                }
            }
        };
    }

    /**
     * Requests the PDF of one report from reports/{reportID}/pdf. The body is read as text and
     * only checked for null; the outcome reaches the listener through reportListReceived with a
     * null list, so a null errorMsg is the only sign of success.
     */
    public AsyncTask<Void, Void, ServerResponse> getReportPDF(
            final int vehicleID, final int reportID) {

        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                URL url;
                HttpURLConnection connection;

                // Only reportID goes into the path.
                url = createURL(urlMode + "/app/api/circlecheck/reports/" + reportID + "/pdf");
                connection = connection(url);
                connection = setCredential(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Verification r\ufffdponse du serveur");
                int responseCode = getResponseCode(connection);

                Console.writeToLogs(TAG + " -> getCircleCHeck list", "Response Code: " + responseCode);

                String response = null;
                if (responseCode == 200) {
                    response = getRequestResponse(connection);
                }
                deconnection(connection);

                return new ServerResponse(responseCode, response);
            }

            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String errorMsg = null;

                if (result.getResponseCode() == 200) {
                    try {
                        String json = result.getRequestResponse();
                        if (json != null) {
                            Console.writeToLogs(TAG + " getCircleCHeck list", "transformation JSON en Objet ControllerConfiguration");
                        }
                    } catch (Exception e) {
                        errorMsg = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e;
                    }
                } else {
                    errorMsg = getServerError(result.getResponseCode(), TAG + " getCircleCHeck list");
                }
                // No null check here, so the listener must be set before this task finishes.
                CircleSecurityServiceTaskListener listener = (CircleSecurityServiceTaskListener) dcTask.listener;
                listener.reportListReceived(errorMsg, null);

            }
        };
    }

    /**
     * Callbacks for the tasks above, each called from onPostExecute on the main thread. A non-null
     * errorMsg always means failure, but a null errorMsg does not guarantee non-null data: a 200
     * with an empty body also yields nulls.
     */
    public interface CircleSecurityServiceTaskListener extends TaskListener {

        /**
         * Shared by putReport and postReport. After a put, the report is the server's parsed copy
         * or the caller's own object; after a post, it is the parsed copy or null.
         */
        void rdsPosted(String errorMsg, CircleCheckReport report, boolean downloadReport);

        /**
         * Receives the parsed lists from getCircleCheckLists, or null on any failure or empty
         * body.
         */
        void listsReceived(String errorMsg, ArrayList<CircleCheckList> cCLists);

        /**
         * Receives the list fetched by id without a language parameter.
         */
        void listReceived(String errorMsg, CircleCheckList circleCheckListDTO);

        /**
         * Called by getReportsList with the parsed reports, and also by getReportPDF with a null
         * list.
         */
        void reportListReceived(String errorMsg, ArrayList<CircleCheckReport> circleCheckReportList);

        /**
         * Called once the signature request ends; reportId is taken from the posted signature.
         */
        void postSignature(String errorMsg, int reportId, boolean downloadReport);

        /**
         * Receives the list fetched by id with a language parameter, kept apart from listReceived
         * for edit screens.
         */
        void listReceivedForEdit(String errorMsg, CircleCheckList circleCheckListDTO);
    }

}
