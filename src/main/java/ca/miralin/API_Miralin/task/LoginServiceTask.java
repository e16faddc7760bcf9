/*
 * Logs a user in by loading the account from the server and then the GPS/odometer list, and
 * delivers everything in one accountObtained callback; it also sends forgot-password requests. The
 * constructor creates an inner GPSServiceTask with the same credentials and registers this object
 * as its listener. getLoadAccount's UI-thread step fills the package-private fields and starts the
 * GPS fetch. GPSlistObtained then adds vehicle descriptions from those fields and fires the final
 * callback. The account load must therefore come first, and the listener must be an
 * AccountServiceTaskListener.
 */
package ca.miralin.API_Miralin.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.BranchPolicyDTO;
import ca.miralin.API_Miralin.dto.ContactDTO;
import ca.miralin.API_Miralin.dto.UserDTO;
import ca.miralin.API_Miralin.dto.VehicleDTO;
import ca.miralin.API_Miralin.model.BranchPolicy;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.API_Miralin.model.TripFilter;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.policy_granter.User;
import ca.miralin.tools.Console;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LoginServiceTask extends TaskAbstract implements APIMiralinURL, GPSServiceTask.GPSServiceTaskListener
{
	private final String TAG = LoginServiceTask.class.getSimpleName();
	/**
	 * Shares mode and credentials with this task; its result comes back through GPSlistObtained.
	 */
	private GPSServiceTask GpsServiceTask;
	/**
	 * These fields hold the last account load, so GPSlistObtained, which runs later, can report it
	 * together with the GPS list.
	 */
	ArrayList<GPSOdo> gpsList = null;
	String erreur = null;
	User user = null;
	ArrayList<Contact> contacts = null;
	Contact currentContact = null;
	ArrayList<Vehicle> vehicles = null;
	TripFilter tripFilter = null;
	private ArrayList<BranchPolicy> branchPolicies = null;

	private static final String USER = "user";
	private static final String CONTACT = "contact";
	private static final String VEHICLES = "vehicles";
	private static final String TRIP_FILTER = "tripFilter";
	private static final String GPSES = "gpses";
	private static final String CONTACT_LIST = "foreignContacts";


	public interface AccountServiceTaskListener extends TaskListener
	{
		public void accountObtained(String errorMessages, User user, Contact bean, ArrayList<GPSOdo> gpsOdoList, ArrayList<Contact> contacts, ArrayList<Vehicle> vehicle, TripFilter tripFilter, ArrayList<BranchPolicy> branchPolicies);
	}

	public LoginServiceTask(String mode, String username, String password)
	{
		super(mode, username, password);

		GpsServiceTask = new GPSServiceTask(mode, username, password);
		GpsServiceTask.setListener(this);
	}

	public AsyncTask<Void, Void, ServerResponse> forgotPassword()
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{


			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				ServerResponse servicesResponse = null;

				try
				{
					URL url;
					Log.d(TAG, "Cr\ufffdation URL...");

					// The language sent is the first two letters of the language's display name in
					// the default locale, lower-cased: "English" gives "en", "français" gives
					// "fr".
					String languageManufacturer = Locale.getDefault().getDisplayLanguage();
					String language = languageManufacturer.substring(0,2).toLowerCase();
					Log.i(TAG, "language: " + language);

					// No setCredential call here: the request carries only the Uri-encoded
					// username in the path.
					url = createURL(urlMode + "/app/api/accountService/forgotPassword/" + language + "/" + Uri.encode(username) + "/");

					HttpURLConnection connection = connection(url);

					Log.d(TAG, "Verification r\ufffdponse du serveur");
					int responseCode = getResponseCode(connection);
					if(responseCode == HttpURLConnection.HTTP_OK) // RAISON: 200
					{
						Log.d(TAG, "R\ufffdponse serveur: HTTP_OK -- ReqCode 200");

						//Chargement des données de réponse
						String requestResponse	= getRequestResponse(connection);
						servicesResponse = new ServerResponse(responseCode, requestResponse);

					}
					else
					{
						Log.e(TAG, "Mauvaise r\ufffdponse serveur: \nReqCode: " + responseCode);
					}
					deconnection(connection);

				}
				catch (Exception e)
				{
					Log.e(TAG, "Erreur URL: La classe APIRequest ne reconnait pas le mode qui sp\ufffdcifie la racine de url(www.adresse.com) : " + e);
				}

				// This is null unless the server answered 200; onPostExecute does nothing with it
				// and no listener is called.
				return servicesResponse;
			}


			protected void onPostExecute(ServerResponse response)
			{
				super.onPostExecute(response);


			}
		};
	}

	public AsyncTask<Void, Void, ServerResponse> getLoadAccount(final Context context)
	{
		return new AsyncTask<Void, Void, ServerResponse>()
		{
			private String METHOD_TAG = ".getLoadAccount()";
			@Override
			protected ServerResponse doInBackground(Void... params)
			{
				// Username and password go Uri-encoded into the path, and they are also applied
				// through setCredential below.
				URL url = createURL(urlMode + "/app/api/accountService/load/"+ Uri.encode(username) + "/" + Uri.encode(password) +"?trips=0&expenses=0&extcontacts=1&vehicleArchive=0");
				HttpURLConnection connection = connection(url);
				connection = setCredential(connection);

				Log.d(TAG + METHOD_TAG, "Verification r\u00e9ponse du serveur");
				int responseCode = getResponseCode(connection);
				Console.writeToLogs(TAG + METHOD_TAG, "Response Code: " + responseCode);
				String requestResponse = null;
				if(responseCode == HttpURLConnection.HTTP_OK) // RAISON: 200
				{
					requestResponse = getRequestResponse(connection);
				}
				else
				{
					// On failure the error stream is read instead, although onPostExecute only
					// uses the status code on that path.
					requestResponse = getRequestErrorResponse(connection);
				}

				deconnection(connection);

				return new ServerResponse(responseCode, requestResponse);
			}


			protected void onPostExecute(ServerResponse response)
			{
				super.onPostExecute(response);
				// Cleared so that an error from a previous load is not reported with this one.
				erreur = null;

				if (response.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					try
					{
						String requestRespons = response.getRequestResponse();

						// If a 200 comes with no body, neither the listener nor the GPS fetch is
						// called.
						if(requestRespons != null)
						{
							Log.d(TAG + METHOD_TAG, "transformation JSON en Objet User");
							JSONObject jsonObject = new JSONObject(requestRespons);

							// Each getJSONObject/getJSONArray call throws if its key is missing.
							// That jumps to the catch with whatever fields were already filled by
							// this load or an earlier one.
							user = UserDTO.userDTOAdaptor(jsonObject.getJSONObject(USER));
							currentContact = ContactDTO.contactDTOAdaptor(jsonObject.getJSONObject(CONTACT));
							vehicles = VehicleDTO.vehicleArrayListDTOAdaptor(jsonObject.getJSONArray(VEHICLES));
							contacts = ContactDTO.contactArrayListDTOAdaptor(jsonObject.getJSONArray(CONTACT_LIST));

							tripFilter = new TripFilter();
							// Roles granted VEHICLES_VIEW_RELATED_DATA get includeNullContact set
							// and the current contact's id; other roles keep a default TripFilter.
							if(PolicyGranter.grantByRole(user.getRole(), PolicyKey.VEHICLES_VIEW_RELATED_DATA))
							{
								tripFilter.setIncludeNullContact(true);
								tripFilter.setContactId(currentContact.getIdContact());
							}

							branchPolicies = BranchPolicyDTO.policyArrayDTOAdapto(jsonObject.getJSONArray("branchPolicies"));

							// The listener is not called here; the account data is delivered once
							// the GPS list arrives in GPSlistObtained.
							GpsServiceTask.getGPSList().execute();

						}
					}
					catch(Exception e)
					{
						// erreur was cleared at the start of this method, so on this path the JSON
						// error message is always built.
						if(erreur == null)
						{
							erreur = "UserDTO.userDTOAdaptor -> Erreur JSON User du serveur " + e;

							if(response != null)
							{
								Console.writeToLogs(TAG + METHOD_TAG, erreur+"code: " + response.getResponseCode());
							}
							else
							{
								Console.writeToLogs(TAG + METHOD_TAG, erreur);
							}
						}
						((AccountServiceTaskListener)listener).accountObtained(erreur, user, currentContact, gpsList, contacts, vehicles, tripFilter, branchPolicies);
					}
				}
				else
				{
					// getServerError turns the status code into the message; the account fields
					// still hold what an earlier load left, or null.
					erreur = getServerError(response.getResponseCode(), TAG+METHOD_TAG);

					if(response != null)
					{
						Console.writeToLogs(TAG + METHOD_TAG, erreur+"code: " + response.getResponseCode());
					}
					else
					{
						Console.writeToLogs(TAG + METHOD_TAG, erreur);
					}

					((AccountServiceTaskListener)listener).accountObtained(erreur, user, currentContact, gpsList, contacts, vehicles, tripFilter, branchPolicies);
				}
			}
		};
	}

	/**
	 * Runs on the UI thread after the inner GPS task finishes. The GPS error message is not
	 * forwarded: the callback carries erreur from the account load, which is null on the path that
	 * starts the GPS fetch.
	 */
	@Override
	public void GPSlistObtained(String errorMessages, ArrayList<GPSOdo> gpsList)
	{
		this.gpsList = gpsList;
		this.gpsList = addVehiculeDesc(this.gpsList, vehicles);

		((LoginServiceTask.AccountServiceTaskListener)listener).accountObtained(erreur, user, currentContact, this.gpsList, contacts, vehicles, tripFilter, branchPolicies);
	}

	/**
	 * Copies each vehicle's description onto the GPS records whose vehicle id matches, stopping at
	 * the first match for each record; null records and null vehicles are skipped. Example: a
	 * record with vehicle id 7, checked against vehicles with ids 3 and 7, gets the description of
	 * vehicle 7. vehicles must be non-null whenever gpsOdo holds a non-null entry.
	 */
	private ArrayList<GPSOdo> addVehiculeDesc(ArrayList<GPSOdo> gpsOdo, ArrayList<Vehicle> vehicles)
	{
		if(gpsOdo != null)
		{
			for(int i=0; i<gpsOdo.size(); i++)
			{
				GPSOdo gps = gpsOdo.get(i);
				if(gps!=null)
				{
					for(Vehicle vehicle: vehicles)
					{
						if(vehicle!=null)
						{
							if (gps.getIdVehicule().intValue() == vehicle.getIdVehicle())
							{
								gps.setVehiculeDesc(vehicle.getDescription());
								// This writes back the object already changed above, so the list
								// keeps its size and order.
								gpsOdo.set(i, gps);
								break;
							}
						}
					}
				}
			}
		}
		return gpsOdo;
	}
}
