/*
 * Requests from the report controller endpoint the link to an expense report described by a
 * ReportQueriesForm, inside an AsyncTask that the caller must execute. doInBackground validates
 * the form, turns its fields into query parameters, sends a credentialed GET and keeps either the
 * link text (on 200) or an error text. onPostExecute hands the link or the error to the Listener.
 * The EXCEPTION_BAD_* constants hold message texts for invalid ids and dates.
 */
package ca.miralin.API_Miralin.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.API_Miralin.model.form.ReportQueriesForm;
import ca.miralin.tools.Console;

import java.net.HttpURLConnection;

public class ReportControllerTask extends TaskAbstract implements APIMiralinURL
{
    /**
     * Receives the report link as text on success or an error message otherwise; it is called from
     * onPostExecute on the UI thread.
     */
    public interface Listener extends TaskListener{
        void reportUrlReceived (String error, String urlReceived);
    }
    private final String TAG = ReportControllerTask.class.getSimpleName();
    public ReportControllerTask(String urlMode, String username, String password)
    {
        super(urlMode, username, password);
    }

    /**
     * Tache de récupération du lien d'un rapport de dépenses
     * @param form
     *            Le form contenant toutes les informations necessaire pour generer un lien
     * @return La tache
     */
    public AsyncTask<Void, Void, ServerResponse> getExpenseReport(final ReportQueriesForm form) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... voids) {
                int responseCode = -1;
                String responseServer = null;
                try
                {
                    // An invalid form either throws ReportQueriesException, caught below, or makes
                    // checkForm return false; in the second case no request is sent and the code
                    // and body keep -1 and null.
                    if(ReportQueriesForm.checkForm(form)) {

                        //On récupère les infos de la form
                        long startDateTimeStamp = form.getStartDate();
                        long endDateTimeStamp = form.getEndDate();
                        ReportQueriesForm.Language language = form.getLanguage();
                        ReportQueriesForm.MileageUnit mileageUnit = form.getMileageUnit();
                        ReportQueriesForm.FileFormat fileFormat = form.getFileFormat();
                        // Only the time zone is percent-encoded with Uri.encode, since zone ids
                        // can contain a slash; the other parameters are numbers or the enums'
                        // query values.
                        String timeZone = form.getTimeZone();
                        ReportQueriesForm.ReportType reportType = form.getReportType();
                        Log.d(".getExpenseReport()", "form vehicle id : "+form.getVehiculeId());
                        // A second id of -1 means none; otherwise it is appended after a comma, so
                        // ids 12 and 34 give vehicleId=12,34, and 12 with -1 gives vehicleId=12.
                        String vehicleId2 = form.getVehiculeIdFct2()==-1?"":","+form.getVehiculeIdFct2();
                        //On construit l'url
                        String url = urlMode + "/app/api/reportController/expenses?" +
                                "startDate=" + startDateTimeStamp + "&" +
                                "endDate=" + endDateTimeStamp + "&" +
                                "language=" + language.getQueryValue() + "&" +
                                "mileageUnit=" + mileageUnit.getQueryValue() + "&" +
                                "fileFormat=" + fileFormat.getQueryValue() + "&" +
                                "timeZone=" + Uri.encode(timeZone) + "&" +
                                "reportType=" + reportType.getQueryValue() + "&" +
                                "vehicleId=" + form.getVehiculeId() + vehicleId2;

                        HttpURLConnection connection = connection(createURL(url));
                        connection = setCredential(connection);

                        Log.d(TAG+".getExpenseReport()", "Verification réponse du serveur");
                        responseCode = getResponseCode(connection);
                        Console.writeToLogs(TAG+".getExpenseReport()", "Response Code: " + responseCode);
                        // On 200 the body is the report link; otherwise the getServerError text is
                        // stored in the same field, so onPostExecute can pass it straight on.
                        if (responseCode == 200) {
                            responseServer = getRequestResponse(connection);
                            Console.writeToLogs(TAG+".getExpenseReport()","Request Response: " + responseServer+"Vehicle id:"+form.getVehiculeId());
                        }else
                            responseServer = getServerError(responseCode, TAG+".getExpenseReport()");
                        deconnection(connection);
                    }
                }
                catch (ReportQueriesForm.ReportQueriesException exception)
                {
                        // A validation failure keeps the code at -1, so the exception text reaches
                        // the listener as the error.
                        Console.writeToLogs(TAG, "exception: " + exception.toString());
                        responseServer = exception.toString();
                }
                return new ServerResponse(responseCode, responseServer);
            }
            @Override
            protected void onPostExecute(ServerResponse result) {
                super.onPostExecute(result);
                String error = null;
                String url = null;
                // Every non-200 result, including -1 from validation, passes the stored text as
                // the error, and url stays null.
                if (result.getResponseCode() == 200) {
                    url = result.getRequestResponse();
                }
                else
                {
                        error=result.getRequestResponse();
                }
                if (listener != null) {
                    ((Listener) listener).reportUrlReceived(error, url);
                } else {
                    Log.e(TAG+".getExpenseReport()", "listener null");
                }
            }
        };
    }

    /**
     * Public message texts describing ids or dates that are not positive.
     */
    public static final String EXCEPTION_BAD_ID_VEHICLE = "id vehicle <= 0";
    public static final String EXCEPTION_BAD_START_DATE = "id start date <= 0";
    public static final String EXCEPTION_BAD_END_DATE = "id end date <= 0";
    public static final String EXCEPTION_BAD_ID_EXPENSE = "id expense <= 0";
}
