/*
 * Wraps three trip endpoints of the remote service as Android AsyncTask objects: one fetches a
 * vehicle's trips for a date range, one starts an active trip for a vehicle, and one posts a full
 * trip. Each task builds a URL from urlMode, opens and authenticates a connection through the
 * TaskAbstract helpers, and packs the status code and body into a ServerResponse in
 * doInBackground. Then onPostExecute, on the UI thread, turns that into an error message or a
 * result for the inherited listener, cast to TripServiceTaskListener. The methods only build
 * tasks, so the caller must execute them. Contacts, vehicles and the filter given to the
 * constructor are shared by every task from the same instance.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.TripDTO;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.API_Miralin.model.Trip;
import ca.miralin.API_Miralin.model.TripFilter;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.policy_granter.User;
import ca.miralin.tools.Console;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TripServiceTask extends TaskAbstract implements APIMiralinURL{

    private final String TAG = TripServiceTask.class.getSimpleName();

    /**
     * Contacts and vehicles are forwarded as is to TripDTO.arrayListTripsDTOAdaptor when a trip
     * list is parsed, so trips can be matched to these objects.
     */
    private ArrayList<Contact> contacts = null;
    private ArrayList<Vehicle> vehicles = null;
    private User user = null;
    /**
     * A null filter means getTrips adds no filter parameters to its query.
     */
    private TripFilter tripFilter = null;

    /**
     * The URL mode and credentials go to TaskAbstract, and the rest are kept for the tasks built
     * later.
     */
    public TripServiceTask(final String urlMode, final String username, final String password,
                           User user, ArrayList<Contact> contacts, ArrayList<Vehicle> vehicles, TripFilter filter)
    {
        super(urlMode, username, password);

        this.contacts=contacts;
        this.vehicles=vehicles;
        this.user = user;
        this.tripFilter = filter;
    }


     /**
      * Returns an unstarted task, and startDate and endDate must not be null because both are
      * formatted into the query string.
      */
     public AsyncTask<Void, Void, ServerResponse> getTrips
        (final int vehiculeId, final Date startDate, final Date endDate)
    {
       return new AsyncTask<Void, Void, ServerResponse>()
       {
           // Each task gets its own SimpleDateFormat because that class is not thread-safe; the
           // pattern gives fourteen digits (year, month, day, 24-hour hour, minute, second) with
           // no separators, in the device's default time zone.
           private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
           private String METHOD_TAG = ".getTrips()";

           @Override
           protected ServerResponse doInBackground(Void... params) {

               // With contactId 12 and includeNullContact false this builds
               // "&contactId=12&includeNullContact=false"; a contactId of 0 or less is left out,
               // but includeNullContact is appended whenever a filter exists.
               String filterOptionParam = "";
               if(tripFilter != null)
               {
                   if(tripFilter.getContactId() > 0)
                   {
                       filterOptionParam += "&contactId=" + tripFilter.getContactId();
                   }
                   filterOptionParam += "&includeNullContact=" + tripFilter.isIncludeNullContact();
               }

               //tripService/trips
               URL url = createURL(urlMode + "/app/api/tripService/trips?vehicleId=" + vehiculeId
                       + "&startDate=" + format.format(startDate) + "&endDate=" +format.format(endDate) + filterOptionParam);

               // The filter text starts with "&", so it follows the vehicleId, startDate and
               // endDate parameters already in the query.
               HttpURLConnection connection = connection(url);

               // The returned connection replaces the local one, so later steps use the one with
               // credentials attached.
               connection = setCredential(connection);



               Console.writeToLogs(TAG + METHOD_TAG, "Verification r\ufffdponse du serveur");

               int responseCode = getResponseCode(connection);

               Console.writeToLogs(TAG + METHOD_TAG, "Response Code: " + responseCode);

               String requestResponse = null;

               // The body is read only on 200; for any other code it stays null and onPostExecute
               // decides from the code alone.
               if(responseCode == HttpURLConnection.HTTP_OK)
               {
                   requestResponse = getRequestResponse(connection);
               }

               // deconnection
               deconnection(connection);

               return new ServerResponse(responseCode, requestResponse);
           }

           // Runs on the UI thread after doInBackground, so calling the listener from here is safe
           // for UI updates.
           protected void onPostExecute(ServerResponse serverResponse)
           {
               super.onPostExecute(serverResponse);

               // Both values start null and are passed to the listener whatever happens, so a
               // listener may get (null, null), for example when a 200 response has no body.
               String errorMessage = null;

               ArrayList<Trip>  trips = null;

               // check response of the server
               if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
               {
                   //authentification r\ufffdussi
                   try
                   {
                       String requestResponse = serverResponse.getRequestResponse();

                       if(requestResponse != null)
                       {
                           Console.writeToLogs(TAG + METHOD_TAG, "transformation JSON en Objet Trip");
                           // Any exception from parsing is caught below, leaving trips null and
                           // appending the exception text to the error message.
                           trips =  TripDTO.arrayListTripsDTOAdaptor(requestResponse, contacts, vehicles);
                            Log.i(TAG + METHOD_TAG, "trips " + trips);
                           if(trips != null)
                           Log.i(TAG + METHOD_TAG, "trips contians " + trips.size());

                       }

                   }
                   catch(Exception e)
                   {
                       errorMessage = "TripDTO.arrayListTripsDTOAdaptor -> Erreur JSON du serveur" + e;
                       Console.writeToLogs(TAG + METHOD_TAG, errorMessage);
                   }
               }// check if user is authenticated
               else
               {
                   // Every non-200 code, including authentication failures, is turned into a
                   // message by getServerError, and trips stays null.
                   errorMessage = getServerError(serverResponse.getResponseCode(), TAG + METHOD_TAG);
               }

               ((TripServiceTaskListener) listener).tripsObtained(errorMessage, trips);
           }

       };


    }

    /**
     * Masks trips the current user may not see: it finds the contact whose idUser equals the
     * user's id, then each trip that is restricted, belongs to another contact and is not of type
     * "P" is replaced by a copy with empty text fields, zero dates and zero in its other long
     * field. Example: user 5 maps to contact 9, so a restricted trip of contact 3 with type "B" is
     * masked, while one of contact 9 is kept. Returns null for a null trip list and an empty list
     * when no matching contact is found.
     */
    private ArrayList<Trip> checkTripsForRestriction(final User currentUser,
                                      final ArrayList<Contact> contacts, final ArrayList<Trip> unCheckTrips)
    {
        ArrayList<Trip> checkedTrips = null;


        Log.i(TAG + ".checkTripsForRestriction()", "currentUser\n" + currentUser);
        if(currentUser != null)
            Log.i(TAG + ".checkTripsForRestriction()", "currentUserId " + currentUser.getIdUser());
        Log.i(TAG + ".checkTripsForRestriction()", "contactsToCheck\n" + contacts);
        Log.i(TAG + ".checkTripsForRestriction()", "unCheckTrips\n" + unCheckTrips);

         // -1 means no match, and a matching contact whose id is 0 or less also counts as no match
         // because of the greater-than-zero test below.
         int contactId = -1;
        if(currentUser != null && contacts != null && !contacts.isEmpty())
        {
            for(Contact contact : contacts)
            {
                if(contact.getIdUser() == currentUser.getIdUser())
                {
                    contactId = contact.getIdContact();
                    break;
                }
            }
        }

        if(unCheckTrips != null && contactId > 0)
        {
            checkedTrips = new ArrayList<Trip>();
            for(Trip trip : unCheckTrips)
            {

                // getTripType() must not be null here or the equals call throws.
                if(trip.isRestrictAccess() && contactId != trip.getIdContact()
                        && !trip.getTripType().equals("P")) {

                    // The epoch time zero is used for both dates, so start and end times are
                    // hidden.
                    Date unknownDate = new Date(0L);
                    Date unknownEndDate = new Date(0L);
                    Trip restrictedTrip = new Trip(trip.getTripId(), "",
                            trip.getStartLocation(), unknownDate,
                            "", trip.getEndLocation(), unknownEndDate,
                            trip.getIdGps(), trip.getIdVehicule(),
                            trip.getIdContact(), trip.getIdFavorite(),
                            trip.isActive(), 0L, trip.getIdStatus(),
                            true, trip.isCompleted(), trip.getDistance(), "",
                            trip.getTripType(),
                            trip.getVehicleName(),
                            trip.getContactName());

                    checkedTrips.add(restrictedTrip);
                }
                else
                {
                    // Kept trips are changed in place, so the caller's list objects also lose
                    // their restrict flag.
                    trip.setRestrictAccess(false);
                    checkedTrips.add(trip);
                }
            }
        }
        else if(unCheckTrips != null)
        {
            // No matching contact gives an empty list, which hides every trip rather than
            // returning them unchecked.
            checkedTrips = new ArrayList<Trip>();
        }

        return checkedTrips;
    }

    /**
     * Sends {"idVehicle": 7, "comment": "..."} as a POST, and a null comment is sent as JSON null.
     */
    public AsyncTask<Void, Void, ServerResponse> postActiveTrip(final int vehicleId, final String comments)
    {
        return new AsyncTask<Void, Void, ServerResponse>()
        {
            private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            private String METHOD_TAG = ".postActiveTrip()";

            @Override
            protected ServerResponse doInBackground(Void... params)
            {
                URL url = createURL(urlMode +"/app/api/tripService/activeTrip");

                HttpURLConnection connection = connection(url);

                connection = setCredential(connection);

                // escape the comment so it stays a valid JSON string value
                String escapedComments = comments == null ? null : comments.replace("\\", "\\\\")
                        .replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are escaped first so the backslashes added for quotes and line
                // breaks are not doubled; for example the text He said "hi" becomes He said \"hi\"
                // inside the quotes.
                String jsonTrip = "{\"idVehicle\": " + vehicleId + ", \"comment\": "
                        + (escapedComments == null ? "null" : "\"" + escapedComments + "\"") + "}";
                Console.writeToLogs(TAG + METHOD_TAG, "jsonTrip: " + jsonTrip);
                setRequestPost(connection, jsonTrip, true);


                Console.writeToLogs(TAG + METHOD_TAG, "Verification r\ufffdponse du serveur");

                int responseCode = getResponseCode(connection);

                Console.writeToLogs(TAG + METHOD_TAG, "Response Code: " + responseCode);

                String requestResponse = null;

                if(responseCode == HttpURLConnection.HTTP_OK)
                {
                    requestResponse = getRequestResponse(connection);
                }

                // deconnection
                deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            protected void onPostExecute(ServerResponse serverResponse)
            {
                super.onPostExecute(serverResponse);

                // On 200 the listener gets a null error, and in every case it gets a null trip,
                // because the body is fetched but never parsed.
                String errorMessage = null;

                // check response of the server
                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    //authentification r\ufffdussi
                    try
                    {
                        serverResponse.getRequestResponse();
                    }
                    catch(Exception e)
                    {
                        errorMessage = "TripDTO.arrayListTripsDTOAdaptor -> Erreur JSON du serveur" + e;
                        Console.writeToLogs(TAG + METHOD_TAG, errorMessage);
                    }
                }// check if user is authenticated
                else
                {
                    errorMessage = getServerError(serverResponse.getResponseCode(), TAG + METHOD_TAG);
                }

                ((TripServiceTaskListener) listener).tripPosted(errorMessage, null);
            }


        };
    }

    /**
     * Serializes the given trip with Trip.toJson and POSTs it to the trip endpoint.
     */
    public AsyncTask<Void, Void, ServerResponse> postTrip(final Trip trip)
    {
        return new AsyncTask<Void, Void, ServerResponse>()
        {
            private String METHOD_TAG = ".postTrip()";

            @Override
            protected ServerResponse doInBackground(Void... params)
            {
                URL url = createURL(urlMode +"/app/api/tripService/trip");

                HttpURLConnection connection = connection(url);

                connection = setCredential(connection);

                String jsonTrip = Trip.toJson(trip);
                Console.writeToLogs(TAG + METHOD_TAG, "jsonTrip: " + jsonTrip);
                setRequestPost(connection, jsonTrip, true);

                Console.writeToLogs(TAG + METHOD_TAG, "Verification r\ufffdponse du serveur");

                int responseCode = getResponseCode(connection);

                Console.writeToLogs(TAG + METHOD_TAG, "Response Code: " + responseCode);

                String requestResponse = null;

                if(responseCode == HttpURLConnection.HTTP_OK)
                {
                    requestResponse = getRequestResponse(connection);
                }

                // deconnection
                deconnection(connection);

                return new ServerResponse(responseCode, requestResponse);
            }

            protected void onPostExecute(ServerResponse serverResponse)
            {
                super.onPostExecute(serverResponse);

                String errorMessage = null;

                // check response of the server
                Trip currentTrip = null;

                if(serverResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // On success the listener gets back the same Trip object that was sent; the
                    // response body is read but not used to update it.
                    currentTrip = trip;
                }
                else
                {
                    errorMessage = getServerError(serverResponse.getResponseCode(), TAG + METHOD_TAG);
                }

                ((TripServiceTaskListener) listener).tripPosted(errorMessage, currentTrip);
            }

        };
    }

    /**
     * Both callbacks are called from onPostExecute on the UI thread; tripPosted serves both
     * postActiveTrip, whose trip is always null, and postTrip.
     */
    public interface TripServiceTaskListener extends TaskListener
    {
        void tripsObtained(final String errorMessage, final ArrayList<Trip> trips);
        void tripPosted(final String errorMessage, final Trip trip);
    }

}
