/*
 * Wraps three calls to a device-controller HTTP API as Android AsyncTasks: fetching a controller
 * configuration for a GPS id, posting a comment, and posting a function. Each factory method
 * returns an unstarted task. Its doInBackground builds the URL from urlMode, attaches credentials,
 * reads the body only on HTTP 200, disconnects, and packs code and body into a ServerResponse.
 * onPostExecute then turns that into an error message or a result and passes it to the inherited
 * listener, cast to DeviceControllerTaskListener, so that field must hold such an implementation
 * when a task finishes.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.ControllerConfigurationDTO;
import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.API_Miralin.model.Function;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.tools.Console;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DeviceControllerTask extends TaskAbstract implements APIMiralinURL {

	private final String TAG = DeviceControllerTask.class.getSimpleName();
	/**
	 * Self-reference used by the anonymous AsyncTask bodies to reach this instance's listener
	 * field; it is equivalent to DeviceControllerTask.this.
	 */
	private final DeviceControllerTask dcTask = this;
	
	/**
	 * Reported to CommentSended when the server answers 200 but the body is anything other than
	 * exactly "true".
	 */
	public static final String DEV_CTRL_TASK_ERROR_NO_TRIP = "no current trip activated";
	
	/**
	 * Every callback is invoked from onPostExecute on the UI thread, and a null msgError means the
	 * call succeeded.
	 */
	public interface DeviceControllerTaskListener extends TaskListener {
		void ConfigurationObtained(String msgError, ControllerConfiguration configuration);
		void CommentSended(String msgError, int id, String comment);
		void FunctionSended(String msgError, ControllerConfiguration conf);
	}
	
	public DeviceControllerTask(String urlMode, String username, String password) {
		super(urlMode, username, password);
	}
	
	/**
	 * The returned task does nothing until the caller executes it; idGps is sent only as a query
	 * parameter of a GET-style request.
	 */
	public AsyncTask<Void, Void, ServerResponse> getConfiguration(final int idGps) {
		return new AsyncTask<Void, Void, ServerResponse> () {
			
			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				URL url = TaskAbstract.createURL(urlMode + "/app/api/deviceController/getConfiguration"+"?idGps="+Integer.toString(idGps));
				HttpURLConnection connection = setCredential(TaskAbstract.connection(url));
				
				Console.writeToLogs(TAG+" -> getConfiguration()" , "Verification r\ufffdponse du serveur");
				int responseCode = TaskAbstract.getResponseCode(connection);
				Console.writeToLogs(TAG+" -> getConfiguration()" , "Response Code: "+responseCode);
				
				String requestResponse = null;
				// The body is read only on 200, so for any other code requestResponse stays null
				// and onPostExecute works from the code alone.
				if(responseCode == HttpURLConnection.HTTP_OK) {
					requestResponse = TaskAbstract.getRequestResponse(connection);
				}
				// The connection is closed once the body has been read or skipped, before the
				// result leaves the background thread.
				TaskAbstract.deconnection(connection);
				
				return new ServerResponse(responseCode, requestResponse);
			}
			
			@Override
			protected void onPostExecute(ServerResponse response) {
				super.onPostExecute(response);
				String msgError = null;
				ControllerConfiguration conf = null;

				int responseCode = response.getResponseCode();
				
				if(responseCode == HttpURLConnection.HTTP_OK){
					try {
						String requestResponse = response.getRequestResponse();
						// A 200 with a null body leaves both msgError and conf null, so the
						// listener sees success with no configuration.
						if(requestResponse != null){
							Console.writeToLogs(TAG+" -> getConfiguration()" , "transformation JSON en Objet ControllerConfiguration");
							conf = ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor(requestResponse);
						}
					}
					catch(Exception e) {
						// The exception text is appended with no separator, unlike the message
						// built in postFunction.
						msgError = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + e.toString();
					}
				}
				else {
					msgError = TaskAbstract.getServerError(response.getResponseCode(), TAG+" getConfiguration()");
				}
				
				((DeviceControllerTaskListener)dcTask.listener).ConfigurationObtained(msgError, conf);
			}
		};
		
	}
	
	/**
	 * The comment travels URL-encoded in the query string, while the POST body is only an empty
	 * JSON object.
	 */
	public AsyncTask<Void, Void, ServerResponse> postComment(final int idGps, final String comment) {
		return new AsyncTask<Void, Void, ServerResponse> () {
			
			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				// If encoding throws, encode stays empty and the request is still sent with an
				// empty comment parameter; UTF-8 is a standard charset, so this branch is not
				// expected to run.
				String encode = "";
				try {
					encode = URLEncoder.encode(comment, "UTF-8");
					
				} catch (UnsupportedEncodingException e) {
					Console.writeToLogs(TAG+" -> postComment()" , "Error encoding: " + e);
				}
				
				URL url = TaskAbstract.createURL(urlMode + "/app/api/deviceController/postComment" +"?idGps="+Integer.toString(idGps)+"&comment="+encode);
				HttpURLConnection connection = setCredential(TaskAbstract.connection(url));
				
				connection = TaskAbstract.setRequestPost(connection, "{}", false);
				
				Console.writeToLogs(TAG+" -> postComment()" , "Verification r\ufffdponse du serveur");
				int responseCode = TaskAbstract.getResponseCode(connection);
				Console.writeToLogs(TAG+" -> postComment()" , "Response Code: "+responseCode);			
				
				String requestResponse = null;
				if(responseCode == HttpURLConnection.HTTP_OK) {
					requestResponse = TaskAbstract.getRequestResponse(connection);
				}
				TaskAbstract.deconnection(connection);
				
				return new ServerResponse(responseCode, requestResponse);
			}
			
			@Override
			protected void onPostExecute(ServerResponse response) {
				super.onPostExecute(response);
				
				String msgError = null;
				
				int responseCode = response.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK) {
					String requestResponse = response.getRequestResponse();
					// Only the exact body "true" counts as success; for example "false" or a null
					// body both produce DEV_CTRL_TASK_ERROR_NO_TRIP.
					if(!"true".equals(requestResponse)) {
						msgError = DEV_CTRL_TASK_ERROR_NO_TRIP;
					}
				}
				else {
					msgError = TaskAbstract.getServerError(response.getResponseCode(), TAG+" postComment()");
				}
				
				((DeviceControllerTaskListener)dcTask.listener).CommentSended(msgError, idGps, comment);
			}
		};
		
	}
	
	/**
	 * The function is serialized with toJSON and sent as the POST body, and the server's reply is
	 * parsed into a ControllerConfiguration in the same way as in getConfiguration.
	 */
	public AsyncTask<Void, Void, ServerResponse> postFunction(final Function function) {
		return new AsyncTask<Void, Void, ServerResponse> () {
			
			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				URL ur = TaskAbstract.createURL(urlMode + "/app/api/deviceController/postFunction");
				HttpURLConnection connection = setCredential(TaskAbstract.connection(ur));
				
				String sJSON = function.toJSON();
				Console.writeToLogs(TAG+" -> postFunction()", "postFucntion sJSON "+sJSON);
				connection = TaskAbstract.setRequestPost(connection, sJSON, true);
				
				
				Console.writeToLogs(TAG+" -> postFunction()" , "Verification r\ufffdponse du serveur");
				int responseCode = TaskAbstract.getResponseCode(connection);
				Console.writeToLogs(TAG+" -> postFunction()" , "Response Code: "+responseCode);
				
				String requestResponse = null;
				if(responseCode == HttpURLConnection.HTTP_OK) {
					 requestResponse = TaskAbstract.getRequestResponse(connection);
				}
				TaskAbstract.deconnection(connection);
				
				return new ServerResponse(responseCode, requestResponse);
			}
			
			@Override
			protected void onPostExecute(ServerResponse response) {
				super.onPostExecute(response);
				String msgError = null;
				ControllerConfiguration conf = null;

				int responseCode = response.getResponseCode();
				
				// A non-200 code skips parsing, so conf stays null and msgError comes from
				// getServerError.
				if(responseCode == HttpURLConnection.HTTP_OK){
					try {
						String requestResponse = response.getRequestResponse();
						if(requestResponse != null){
							Console.writeToLogs(TAG+" -> getConfiguration()" , "transformation JSON en Objet ControllerConfiguration");
							conf = ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor(requestResponse);
						}
					}
					catch(Exception e) {
						// Here the exception text is placed on its own line after the fixed
						// prefix.
						msgError = "ControllerConfigurationDTO.ControllerConfigurationDTOAdaptor -> Erreur JSON du serveur" + "\n" +e.toString();
					}
				}
				else {
					msgError = TaskAbstract.getServerError(response.getResponseCode(), TAG+" postFunction()");
				}
				
				((DeviceControllerTaskListener)dcTask.listener).FunctionSended(msgError, conf);
			}
		};
		
	}
	
}
