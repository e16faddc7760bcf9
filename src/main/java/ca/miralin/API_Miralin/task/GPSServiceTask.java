/*
 * Fetches, off the UI thread, the GPS/odometer records of the devices for which the logged-in
 * contact is the driver, and hands them to a listener. getGPSList only builds the AsyncTask, so
 * the caller must call execute() on it. The inherited listener must already be set to a
 * GPSServiceTaskListener, because onPostExecute casts it without a check. The background step does
 * the HTTP exchange through the inherited helpers and returns the code and body. The UI-thread
 * step turns these into either a list or an error message.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.GPSOdoDTO;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.tools.Console;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GPSServiceTask extends TaskAbstract implements APIMiralinURL
{
	private final String TAG = GPSServiceTask.class.getSimpleName();


	/**
	 * errorMessages is null only when the server answered 200 and parsing succeeded; whenever it
	 * is set, gpsList is null.
	 */
	public interface GPSServiceTaskListener extends TaskListener
	{
		public void GPSlistObtained(String errorMessages, ArrayList<GPSOdo> gpsList);
	}

	public GPSServiceTask(String mode, String username, String password)
	{
		super(mode, username, password);
	}


	public AsyncTask<Void, Void, ServerResponse> getGPSList()
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{


			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				URL url;
				url = createURL(urlMode + "/app/api/gpsService/devicesForContactIsDriver");
				HttpURLConnection connection = connection(url);
				connection = setCredential(connection);

				Log.d(TAG + " -> getGPSList()", "Verification r\ufffdponse du serveur");
				int responseCode = getResponseCode(connection);
				Console.writeToLogs(TAG + " -> getGPSList()", "Response Code: " + responseCode);
				// The body is read for every status code, but only the 200 branch below uses it.
				String requestResponse = getRequestResponse(connection);
				deconnection(connection);

				return new ServerResponse(responseCode, requestResponse);
			}


			protected void onPostExecute(ServerResponse response)
			{
				super.onPostExecute(response);

				String errorMessages		= null;
				ArrayList<GPSOdo> gpsList	= null;



				// The status code alone picks the error text; for example, a 404 gives a message
				// ending in "-> 404".
				if(response.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					try
 					{
						gpsList = GPSOdoDTO.ArrayListGPSOdoDTOAdaptor(response.getRequestResponse());
					}
					catch (Exception e)
					{
						errorMessages = "GPSOdoDTO.ArrayListGPSOdoDTOAdaptor -> Erreur JSON du serveur";
					}

				}
				else if(response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					errorMessages = "GPSOdoDTO.ArrayListGPSOdoDTOAdaptor -> 401";
				}
				else if(response.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE)
				{
					errorMessages = "GPSOdoDTO.ArrayListGPSOdoDTOAdaptor -> 503";
				}
				else
				{
					errorMessages = "GPSOdoDTO.ArrayListGPSOdoDTOAdaptor -> " + response.getResponseCode();
				}

				((GPSServiceTaskListener)listener).GPSlistObtained(errorMessages, gpsList);

			}
		};
	}
}
