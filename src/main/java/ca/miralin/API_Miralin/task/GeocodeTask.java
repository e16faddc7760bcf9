/*
 * Geocodes through the server's map service in both directions: findLocation turns a free-text
 * address into a Position, and findAddress turns a longitude/latitude pair into one. Each method
 * returns an unstarted AsyncTask. Its background step builds the URL from the inherited urlMode,
 * sends the authenticated request and reads the body only on HTTP 200. Its UI-thread step parses
 * that body with PositionDTO and reports through the matching geocodeListener callback.
 * parseString normalises the address so that it can sit in the URL path.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.PositionDTO;
import ca.miralin.API_Miralin.model.Position;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.tools.Console;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GeocodeTask extends TaskAbstract implements APIMiralinURL
{
	/**
	 * In both callbacks errorMessages is null exactly when the server answered 200; position is
	 * null when parsing failed or produced nothing.
	 */
	public interface geocodeListener extends TaskListener
	{
		public void findLocation(String errorMessages, Position position);
		public void findAddress(String errorMessages, Position position);

	}

	private String TAG = "GeocodeTask";

	public GeocodeTask(String mode, String username, String password)
	{
		super(mode, username, password);
	}


	/**
	 * Lower-cases the text, folds the listed accented letters to their bare vowel and URL-encodes
	 * the result as UTF-8. It then turns the '+' that URLEncoder uses for spaces into '%20', so
	 * the text is valid as a path segment. A literal '+' in the input is already '%2B' by then, so
	 * it is untouched. Example: "Rue Côté" becomes "rue cote", then "rue+cote", then "rue%20cote".
	 */
	private String parseString(String strToParse)
	{
		String parsedStr = strToParse.toLowerCase();
		parsedStr = parsedStr.replace("\u00e9", "e");
		parsedStr = parsedStr.replace("\u00ea", "e");
		parsedStr = parsedStr.replace("\u00e8", "e");
		parsedStr = parsedStr.replace("\u00e0", "a");
		parsedStr = parsedStr.replace("\u00e2", "a");
		parsedStr = parsedStr.replace("\u00ef", "i");
		parsedStr = parsedStr.replace("\u00ee", "i");
		parsedStr = parsedStr.replace("\u00f4", "o");
		try
		{
			parsedStr = URLEncoder.encode(parsedStr, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		parsedStr = parsedStr.replace("+", "%20");

		return parsedStr;
	}

	public AsyncTask<Void, Void, ServerResponse> findLocation(final String address)
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			@Override
			protected ServerResponse doInBackground(Void... voids)
			{
				URL url;
				// These defaults reach onPostExecute unchanged when address is null and no request
				// is sent.
				int responseCode = -1;
				String requestResponse = null;
				if(address != null)
				{
					url = createURL(urlMode + "/app/api/mapService/geocode/" + parseString(address));
					HttpURLConnection connection = connection(url);
					connection = setCredential(connection);

					Log.d(TAG + "findLocation", "Verification r\ufffdponse du serveur");
					responseCode = getResponseCode(connection);
					Console.writeToLogs(TAG + "findLocation", "Response Code: " + responseCode);

					// On any other status the body stays null, so the parse in onPostExecute gets
					// null.
					if(responseCode == HttpURLConnection.HTTP_OK)
					{
						requestResponse = getRequestResponse(connection);
					}

					deconnection(connection);
				}

				return new ServerResponse(responseCode, requestResponse);
			}


			protected void onPostExecute(ServerResponse response)
			{
				super.onPostExecute(response);

				String errorMessages   = null;
				Position position = null;

				if (response.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
				}
				else
				{
					errorMessages = getServerError(response.getResponseCode(), TAG + " postFavorite()");
				}

				try
				{
					// Any exception from parsing is caught here and leaves position null, so the
					// code below decides the callback from that null.
					position = PositionDTO.transfertToPosition(response.getRequestResponse());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (listener != null)
				{
					if (position != null)
					{
						((geocodeListener)listener).findLocation(errorMessages, position);
					}
					else
					{
						Log.e("onPostExecute", "favorite null");
						// No address (the current position was chosen) asks the server nothing.
						if (address != null)
							((geocodeListener)listener).findLocation(errorMessages, null);
					}
				}
				else
				{
					Log.e(TAG+"findLocation", "listener null");
				}
			}
		};
	}


	public AsyncTask<Void, Void, ServerResponse> findAddress(final double longitude, final double latitude)
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			@Override
			protected ServerResponse doInBackground(Void... voids)
			{
				URL url;
				HttpURLConnection connection = null;
				// The coordinates go in as query parameters in Java's default double-to-string
				// form; for example, -73.5 and 45.5 give ?longitude=-73.5&latitude=45.5.
				url = createURL(urlMode + "/app/api/mapService/geocode/?longitude="+longitude + "&latitude="+latitude);
				connection = connection(url);
				connection = setCredential(connection);

				Log.d(TAG + "findLocation", "Verification r\ufffdponse du serveur");
				int responseCode = getResponseCode(connection);
				Console.writeToLogs(TAG + "findLocation", "Response Code: " + responseCode);
				String requestResponse = null;
				if(responseCode == HttpURLConnection.HTTP_OK)
				{
					requestResponse = getRequestResponse(connection);
				}

				deconnection(connection);

				return new ServerResponse(responseCode, requestResponse);
			}


			protected void onPostExecute(ServerResponse response)
			{
				super.onPostExecute(response);

				String errorMessages   = null;
				Position position = null;

				if (response.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
				}
				else
				{
					errorMessages = getServerError(response.getResponseCode(), TAG + " postFavorite()");
				}

				try
				{
					position = PositionDTO.transfertToPosition(response.getRequestResponse());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (listener != null)
				{
					if (position != null)
					{
						((geocodeListener)listener).findAddress(errorMessages, position);
					}
					else
					{
						// Unlike findLocation, this always calls the listener, passing a null
						// position when parsing gave nothing.
						Log.e("onPostExecute", "favorite null");
						((geocodeListener)listener).findAddress(errorMessages, null);
					}
				}
				else
				{
					Log.e(TAG+"findLocation", "listener null");
				}

			}
		};
	}
}
