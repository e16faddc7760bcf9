/*
 * Builds Android AsyncTask objects that send expense requests to the remote expenseService
 * endpoints and report each outcome to the task's listener. Each factory method returns a task
 * that has not been started. The caller starts it; doInBackground does the network or permission
 * work off the main thread, and onPostExecute turns the result into an error string and calls one
 * listener method. The error string is null on HTTP 200. A response code of -1 marks a request
 * that failed locally or was never sent, with the message carried in the response text. The
 * permission task makes no request and instead combines the GPS trip processors with role policies
 * into an ExpensePermissions object.
 */
package ca.miralin.API_Miralin.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.ExpenseDTO;
import ca.miralin.API_Miralin.model.Expense;
import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.API_Miralin.model.TripProcessor;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.policy_granter.Role;
import ca.miralin.policy_granter.User;
import ca.miralin.tools.Console;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ExpenseServiceTask extends TaskAbstract implements APIMiralinURL{

    /**
     * Messages placed in the response text, with response code -1, when getExpenses or
     * deleteExpenses rejects an argument before any request is sent; onPostExecute hands them to
     * the listener unchanged as the error.
     */
    public static final String EXCEPTION_BAD_ID_VEHICLE = "id vehicle <= 0";
    public static final String EXCEPTION_BAD_START_DATE = "id start date <= 0";
    public static final String EXCEPTION_BAD_END_DATE = "id end date <= 0";
    public static final String EXCEPTION_BAD_ID_EXPENSE = "id expense <= 0";


    /**
     * Log tag prefix; method names are appended with no separator, for example
     * ExpenseServiceTaskpostExpense.
     */
    private final String TAG = ExpenseServiceTask.class.getSimpleName();

    /**
     * Constructeur
     */
    public ExpenseServiceTask(String urlMode, String username, String password) {
        super(urlMode, username, password);
    }


    //poster sur the server

    /**
     * Permet d'envoyer un expense vers le server
     *
     * @param fieldsExpense champs de l'expense à sauvegarder sur le server distant
     */
    public AsyncTask<Void,Void, ServerResponse> postExpense(Context context, User user, ExpenseFields fieldsExpense) {
        // The field form is converted into an Expense right away on the calling thread, before any
        // task runs, and the returned task is the one the Expense overload builds.
        Expense expense = ExpenseServiceController.convertExpenseFieldsToExpense(context, user, fieldsExpense);
        return postExpense(expense);
    }

    /**
     * Permet d'envoyer un expense vers le server
     *
     * @param expense Expense à sauvegarder sur le server distant
     */
    public AsyncTask<Void,Void, ServerResponse> postExpense(Expense expense) {
        // The task is returned without being started; doInBackground runs the request on a worker
        // thread and onPostExecute runs on the main thread, so the listener is called there.
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode;
                String requestResponse= null;
                // The connection and credentials are set up before the body is built. If building
                // the JSON or writing the body throws, the exception is logged, the connection is
                // closed and the listener receives an error.
                URL url = TaskAbstract.createURL(urlMode + "/app/api/expenseService/expense");
                HttpURLConnection urlConnection = TaskAbstract.connection(url);
                urlConnection = setCredential(urlConnection);
                try {
                    String jsonExpense = ExpenseDTO.transfertToJson(expense).toString();
                    // Caps the logged text at 500 characters so substring never runs past the end:
                    // a 1200-character JSON logs its first 500 characters, and a 300-character
                    // JSON logs all 300.
                    int minLength = jsonExpense.length() > 500 ? 500 : jsonExpense.length();
                    Log.i(TAG + "postExpense", "jsonTrip: " + jsonExpense.substring(0, minLength));
                    TaskAbstract.setRequestPost(urlConnection, jsonExpense, true);
                } catch (Exception e) {
                    Log.e(TAG + "postExpense","EXception on JSON EXPENSE_DTO " + e.toString());
                    TaskAbstract.deconnection(urlConnection);
                    // The -1 code marks a local failure; this task's onPostExecute does not test
                    // for it and passes -1 to getServerError like any other non-200 code.
                    return new ServerResponse(-1, e.toString());
                }

                //verification réponse
                Log.d(TAG + "postExpense", "Verification r\ufffdponse du serveur");
                responseCode = TaskAbstract.getResponseCode(urlConnection);
                Console.writeToLogs(TAG + "postExpense", "Response Code: " + responseCode);
                // Only a 200 reply has its body read; any other code leaves the response text
                // null, so the code alone describes the failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                }
                // The connection is closed on both the 200 path and the error-code path before the
                // result is handed to the main thread.
                TaskAbstract.deconnection(urlConnection);
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String error = null;
                // A null error tells the listener the post succeeded; expensePosted never receives
                // the server body.
                if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK){
                    error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
                }

                // listener is the task's inherited field; when set, it is cast without a type
                // check, so it must implement ExpenseServiceTaskListener.
                if (listener != null){
                    ((ExpenseServiceTaskListener) listener).expensePosted(error);
                }else{
                    Log.e(TAG + "postExpense", "listener null");
                }
            }
        };
    }

    /**
     * Permet de récupérer les expenses d'un véhicule depuis le server
     *
     * @param idVehicle id vehicule
     * @param startDate date de début
     * @param endDate date de fin
     */
    public AsyncTask<Void,Void, ServerResponse> getExpenses(final int idVehicle, final long startDate, final long endDate) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode = -1;
                String requestResponse = null;
                // Arguments are checked in the order vehicle id, start, end, and only the first
                // failure is reported. For example, idVehicle 0 with startDate 0 yields
                // EXCEPTION_BAD_ID_VEHICLE, and responseCode stays -1, so no request is made.
                if (idVehicle > 0){
                    if (startDate > 0){
                        if (endDate > 0){
                            // Both bounds are formatted in the device's default time zone. The
                            // start gets 000000 and the end gets 235900 appended, giving
                            // 14-character stamps, so the end day is covered up to 23:59.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                            String sStartDate = formatter.format(new Date(startDate)) + "000000";
                            String sEndDate = formatter.format(new Date(endDate)) + "235900"; //fin de journée incluse

                            // The query carries the vehicle id and the two formatted bounds;
                            // loadAttachment=true is sent on every call.
                            URL url = TaskAbstract.createURL(urlMode + "/app/api/expenseService/expenses" + "?idVehicule="+idVehicle+"&startDate="+sStartDate+"&endDate="+sEndDate+"&loadAttachment=true");

                            HttpURLConnection urlConnection = TaskAbstract.connection(url);
                            urlConnection = setCredential(urlConnection);


                            //verification réponse
                            Log.d(TAG + ".getExpenses()", "Verification r\ufffdponse du serveur");
                            responseCode = TaskAbstract.getResponseCode(urlConnection);
                            Console.writeToLogs(TAG + ".getExpenses()", "Response Code: " + responseCode);
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                            }else{
                                if (idVehicle <= 0){
                                    requestResponse = EXCEPTION_BAD_ID_VEHICLE;
                                }else{
                                    if (startDate <= 0){
                                        requestResponse = EXCEPTION_BAD_START_DATE;
                                    }else{
                                        if (endDate <= 0){
                                            requestResponse = EXCEPTION_BAD_END_DATE;
                                        }
                                    }
                                }
                            }

                            TaskAbstract.deconnection(urlConnection);
                        }else{
                            requestResponse = EXCEPTION_BAD_END_DATE;
                        }
                    }else{
                        requestResponse = EXCEPTION_BAD_START_DATE;
                    }
                }else{
                    requestResponse = EXCEPTION_BAD_ID_VEHICLE;
                }
                // Either the server code with its body, or -1 with one of the EXCEPTION_BAD_
                // messages, reaches onPostExecute.
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String error = null;
                ArrayList<Expense> expenses = null;
                // A negative code means a local validation failure, so the stored message becomes
                // the error; otherwise a non-200 code is translated by getServerError, and 200
                // leaves the error null.
                if (serverResponse.getResponseCode() < 0){
                    error = serverResponse.getRequestResponse();
                }else{
                    if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK){
                        error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
                    }else{
                        // A parse failure is printed and passed to the listener as the error,
                        // together with a null list.
                        try {
                            // The list stays null on every error path, so expensesReceived gets a
                            // non-null list only together with a null error.
                            expenses =
                                    ExpenseDTO.arrayListExpensesDTOAdaptor(serverResponse.getRequestResponse());
                            // A null result from the adaptor is logged as a count of 0 and passed
                            // on as a null list with no error.
                            Log.i(TAG + ".getExpenses()", "expenses list contains " + (expenses == null ? 0 : expenses.size()));
                        }catch (Exception e){
                            e.printStackTrace();
                            error = e.toString();
                        }
                    }
                }


                if (listener != null){
                    ((ExpenseServiceTaskListener) listener).expensesReceived(error, expenses);
                }else{
                    Log.e(TAG + ".getExpenses()", "listener null");
                }
            }
        };
    }


    /**
     * Permet de supprimer un expense du server
     *
     * @param idExpense id de l'expense
     */
    public AsyncTask<Void,Void, ServerResponse> deleteExpenses(final int idExpense) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode = -1;
                String requestResponse = null;
                // An id of 0 or less is rejected without a request: code -1 and
                // EXCEPTION_BAD_ID_EXPENSE reach onPostExecute, which reports that message as the
                // error.
                if (idExpense > 0){
                    URL url = TaskAbstract.createURL(urlMode + "/app/api/expenseService/expense" + "?idExpense="+idExpense);

                    HttpURLConnection urlConnection = TaskAbstract.connection(url);
                    urlConnection = setCredential(urlConnection);
                    // The request is configured before the response code is read, since an
                    // HttpURLConnection cannot be reconfigured once it has connected.
                    TaskAbstract.setRequestDelete(urlConnection);


                    //verification réponse
                    Log.d(TAG + ".deleteExpenses()", "Verification r\ufffdponse du serveur");
                    responseCode = TaskAbstract.getResponseCode(urlConnection);
                    Console.writeToLogs(TAG + ".deleteExpenses()", "Response Code: " + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                    }

                    TaskAbstract.deconnection(urlConnection);
                }else{
                    requestResponse = EXCEPTION_BAD_ID_EXPENSE;
                }
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String error = null;
                // Same mapping as getExpenses: a negative code gives the local message, other
                // non-200 codes go through getServerError, and 200 gives a null error.
                if (serverResponse.getResponseCode() < 0){
                    error = serverResponse.getRequestResponse();
                }else{
                    if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK){
                        error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " postExpense()");
                    }
                }

                if (listener != null){
                    ((ExpenseServiceTaskListener) listener).expenseDelete(error);
                }else{
                    Log.e(TAG + ".deleteExpenses()", "listener null");
                }
            }
        };
    }

    /**
     * Computes permissions on the device with no server call: the IFTA flag comes from the GPS
     * trip processors, and the other flags come from the user's role through PolicyGranter.
     */
    public AsyncTask<Void,Void, ExpensePermissions> expensePermission(User user, GPSOdo gps){
        return new AsyncTask<Void, Void, ExpensePermissions>() {
            @Override
            protected ExpensePermissions doInBackground(Void... params) {
                ExpensePermissions expensePermissions = new ExpensePermissions();

                ArrayList<TripProcessor> tripProcessors = gps.getTripProcessors();

                // A null or empty processor list leaves IFTA false. Otherwise the loop stops at
                // the first processor named exactly IFTA, so further matches change nothing.
                if (tripProcessors != null) {
                    if (!tripProcessors.isEmpty()) {
                        Console.writeToLogs(TAG + ".expensePermission()",
                                "tripProcessors != null && !tripProcessors.isEmpty()");
                        Iterator<TripProcessor> iterator = tripProcessors.iterator();

                        while (iterator.hasNext()) {
                            TripProcessor tripProcessor = iterator.next();
                            if (tripProcessor.getName().equals("IFTA")) {
                                expensePermissions.setIFTA(true);
                                Console.writeToLogs(TAG + ".expensePermission()", "isIfta");
                                break;
                            }
                        }
                    }
                }

                // Each flag is granted on its own from the same role, so a role can, for example,
                // be allowed to edit but not to add.
                Role userRole = user.getRole();
                expensePermissions.setAdd(PolicyGranter.grantByRole(userRole, PolicyKey.EXPENSES_ADD_EXPENSE));
                expensePermissions.setDelete(PolicyGranter.grantByRole(userRole, PolicyKey.EXPENSES_DELETE_EXPENSE));
                expensePermissions.setEdit(PolicyGranter.grantByRole(userRole, PolicyKey.EXPENSES_EDIT_EXPENSE));
                expensePermissions.setApprobation(PolicyGranter.grantByRole(userRole, PolicyKey.EXPENSES_MANAGE_APPROBATION));

                boolean hasReport = false;
                // Report access needs both policies: the expense-report policy is only checked
                // when REPORTS_ACCESS is granted, and hasReport stays false otherwise.
                if (PolicyGranter.grantByRole(userRole, PolicyKey.REPORTS_ACCESS)){
                    hasReport = PolicyGranter.grantByRole(userRole, PolicyKey.REPORTS_VIEW_EXPENSE_REPORTS);
                }
                expensePermissions.setReport(hasReport);

                return expensePermissions;
            }


            @Override
            protected void onPostExecute(ExpensePermissions expensePermissions) {
                // This task produces no error string; the permissions object reaches the listener
                // whenever one is set.
                if (listener != null){
                    ((ExpenseServiceTaskListener)listener).expensePermissions(expensePermissions);
                }else {
                    Log.e(TAG + ".expensePermission()", "listener null");
                }
            }
        };
    }


    /**
     * Callbacks receive a null error on success. On failure the error is either a local
     * EXCEPTION_BAD_ message or the text from getServerError, and the list argument of
     * expensesReceived is then null.
     */
    public interface ExpenseServiceTaskListener extends TaskListener{
        void expensePosted(String error);
        void expensesReceived(String error, ArrayList<Expense> expenses);
        void expenseDelete(String error);
        void expensePermissions(ExpensePermissions expensePermissions);
    }

    /**
     * Inner, non-static class, so each instance belongs to an ExpenseServiceTask; every flag
     * starts false and is turned on only through its setter, as expensePermission does.
     */
    public class ExpensePermissions{
        private boolean isIFTA = false;
        private boolean canAdd = false;
        private boolean canDelete = false;
        private boolean canEdit = false;
        private boolean hasApprobation = false;
        private boolean hasReport = false;

        public void setReport(boolean hasReport) {
            this.hasReport = hasReport;
        }

        public boolean hasReport() {
            return hasReport;
        }

        public void setApprobation(boolean approbation) {
            hasApprobation = approbation;
        }

        public boolean hasApprobation() {
            return hasApprobation;
        }

        /**
         * The Boolean argument is unboxed into the primitive field on assignment.
         */
        public void setEdit(Boolean edit) {
            canEdit = edit;
        }

        public boolean canEdit() {
            return canEdit;
        }

        public void setDelete(Boolean delete) {
            canDelete = delete;
        }

        public boolean canDelete() {
            return canDelete;
        }

        public void setAdd(Boolean add) {
            canAdd = add;
        }

        public boolean canAdd() {
            return canAdd;
        }

        public void setIFTA(boolean isIFTA) {
            this.isIFTA = isIFTA;
        }

        public boolean isIFTA() {
            return isIFTA;
        }
    }
}
