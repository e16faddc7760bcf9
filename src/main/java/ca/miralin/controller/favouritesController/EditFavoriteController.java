package ca.miralin.controller.favouritesController;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.API_Miralin.model.Position;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.dto.PositionDTO;
import ca.miralin.API_Miralin.task.FavoriteServiceTask;
import ca.miralin.API_Miralin.task.GeocodeTask;
import ca.miralin.API_Miralin.task.TaskListener;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.dialogs.SpinningDialog;
import ca.miralin.fragments.Favorites.EditFavoritesFragment;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.tools.LocalisationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds the favourite being created or edited, and the map and Google location state for the edit
 * screen. The constructor only builds the location client. connect() must be called before
 * onConnected can fetch a location.
 */
public class EditFavoriteController implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FavoriteServiceTask.FavoriteServiceTaskListener
{
    public static final String EXTRA_START_LAT = "extra start lat";
    public static final String EXTRA_START_LNG = "extra start lng";
    private final String PERSONAL = "Personal";
    private final String BUSINESS = "Business";
    private final String CHARITY = "Charity";
    private final String MEDICAL = "Medical";
    public static final String EXTRA_VEHICLES_DESC = "extra vehicleDesc desc";
    public static final String VEHICLES_ID = "extra id vehicles";
    public static final String EXTRA_CURRENT_POSITION = "extra position position";
    public static final String EXTRA_START_ADDRESS = "extra start address";
    public static final String EXTRA_COMMENT = "extra comment";
    public static final String EXTRA_END_ADDRESS = "extra end address";
    public static final String EXTRA_VEHICLES = "extra vehicles";
    public static final String EXTRA_VEHICLES_ID = "extra vehicles id";
    public static final String EXTRA_SELECTED_VEHICLE_ID = "extra selected vehicle id";
    public static final String EXTRA_CONTACT_ID = "extra contact id";
    public static final String EXTRA_END_RADIUS = "extra end radius";
    public static final String EXTRA_START_RADIUS = "extra start radius";
    public static final String EXTRA_FAVORITE_ID = "extra favorite id";
    public static final String EXTRA_START_LOGB_ADDR = "extra startLogbook Address";
    public static final String EXTRA_END_LOGB_ADDR = "extra endLogbook Address";
    public static final String EXTRA_DATE = "extra date";
    public static final String EXTRA_APPLY_FOR_PERIOD = "extra apply for period";
    public static final String TRIP_TYPE = "extra trip type";
    public static final String ALL_VEHICLES = "extra all vehicles";
    /**
     * Google API Client object. This will provide the link between google API and the app.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last location available to the device. Type location. This will be provided by the android OS.
     */
    private android.location.Location mLastLocation;

    private MainActivity activity;
    private AsyncTask<Void, Void, ServerResponse> getLasLocation;
    /**
     * Dialog waiting for position
     */
    private SpinningDialog favoriteDialog;
    /**
     * Vehicle description
     */
    private String vehicleDesc;
    /**
     * List of vehicles that will be selected
     */
    private ArrayList<Vehicle> vehiclesSelected;
    /**
     * global context
     */
    private Context context;
    /**
     * Listeners for address lookup and saving the favorite
     */
    private favoriteListener listener, favListener;
    /**
     * Mode of the server
     */
    private String urlMode;
    /**
     * user name and password
     */
    private String username, password;
    /**
     * Id of the favorite being edited
     */
    private int favoriteId;
    /**
     * {@link EditFavoritesFragment} which will use this class
     */
    private EditFavoritesFragment editFrag;
    /**
     * {@link Favorite} object that the user create
     */
    private Favorite favorite;
    /**
     * Task for the favorite service
     */
    FavoriteServiceTask favoriteTask = null;
    /**
     * Start and end addresses passed from a trip
     */
    private String startFromTrip = null, destinationFromTrip = null;
    /**
     * Vehicle ids and contact id
     */
    private int vehiclesId, selectedVehicleId = -1, contactId;
    /**
     * All the vehicles
     */
    private ArrayList<Vehicle> vehicles;
    /**
     * Date of the favorite
     */
    private Date favDate = new Date();
    /**
     * Array list of the marker that was clicked by the user
     */
    private ArrayList<Marker> markers = new ArrayList<>();

    private int iterator = 5;
    /**
     * Field for the radius around the marker
     */
    EditText rayon_edt;
    /**
     * TextEdit for the address
     */
    EditText edt;
    /**
     * Position object that's its filled with information from google map
     */
    private Position searchPosition, startPosition, endPosition;
    
    private EditText changingEdt;
    /**
     * boolean to know if the position is the current position
     */
    private boolean currenPos;
    
    /**
     * Constructor of the EditFavoritesController
     *
     * @param context    {@link Context} global context
     * @param editFrag   {@link EditFavoritesFragment}
     * @param activity   {@link MainActivity} to communication between the fragmentListener and the controller
     * @param urlMode    {@link String} Mode of the server
     * @param username   {@link String} password and the username  for the connection to the server
     * @param password   {@link String} password and the username  for the connection to the server
     */
    public EditFavoriteController(Context context,
                                  EditFavoritesFragment editFrag, MainActivity activity, String urlMode,String username,String password)
    {
        this.context = context;
        this.editFrag = editFrag;
        this.activity = activity;
        favorite = new Favorite();
        this.urlMode = urlMode;
        this.username = username;
        this.password = password;
        
        connectToGoogle();
    }
    /**
     * Connect to google api
     */
    private void connectToGoogle()
    {
        // The guard means repeated calls reuse the one client, so callbacks are registered only
        // once.
        if(mGoogleApiClient == null)
        {
            
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }
    
    /**
     * Needs the client built by the constructor, which always builds it.
     */
    public void connect()
    {
        mGoogleApiClient.connect();
    }
    
    public boolean isConnect() {return mGoogleApiClient.isConnected();}
    /**
     * Listener used to look up addresses and to save or update the favorite
     *
     * @param listener
     */
    public void setListListener(favoriteListener listener)
    {
        // Address lookups and saves in this class go only through this listener.
        this.favListener = listener;
    }
    /**
     * Stores a second listener
     *
     * @param listener
     */
    public void setListener(favoriteListener listener)
    {
        // This field is stored but none of this class's lookup or save calls use it.
        this.listener = listener;
    }
    /**
     * Method to disconnect the API client
     */
    public void disconnect()
    {
        mGoogleApiClient.disconnect();
    }
    
    public void findAddressWithName(String address)
    {
        // Any failure, including a missing listener, is swallowed, and the caller gets no sign
        // that the lookup did not start.
        try
        {
            favListener.findAddress(address);
        }
        catch(Exception e)
        {
        
        }
    }
    
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        Log.e("onConnectionFailed", "Connection to google API failed");
    }
    
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {

        // The last location is fetched, and initMap triggered, only when GPS access is flagged.
        // Otherwise this callback starts no map setup.
        if(LocalisationManager.accesToGPS){
            // The location passed in is stored but not read; the result goes straight into
            // mLastLocation.
            getAsyncLoc getLoc = new getAsyncLoc(mGoogleApiClient, mLastLocation);
            getLoc.execute();
        }

    }
    
    @Override
    public void onConnectionSuspended(int i)
    {
        Log.e("onConnectionSuspended", "Connection to google API suspended");
    }
    
    /**
     * This class will get the current location in background
     * It will fill the variable {@link #mLastLocation}
     * In onPostExecute() it tells the fragment to initialise the map
     */
    private class getAsyncLoc extends AsyncTask<String, String, JSONObject>
    {
        GoogleApiClient googleApiClient;
        Location location;
        private ProgressDialog progressDialog;
        
        public getAsyncLoc(GoogleApiClient googleApiClient, Location location)
        {
            super();
            this.googleApiClient = googleApiClient;
            this.location = location;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        
        @Override
        protected JSONObject doInBackground(String... params)
        {
            // FusedLocationApi.getLastLocation can return null when no fix is known, so
            // getLastLoc() may return null even after this runs.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // The returned object carries no data. Only the task's completion matters, because it
            // is what triggers initMap in onPostExecute.
            return new JSONObject();
        }
        
        @Override
        protected void onPostExecute(JSONObject result)
        {
            if(editFrag != null)
            {
                editFrag.initMap();
            }
            super.onPostExecute(result);
        }
    }
    
   /**
     * Asks the listener for the address corresponding to the position, showing a waiting dialog; the {@link EditText} fields are kept for the update.
     */
    public void getAdresses(LatLng latLng, EditText edt, EditText rayon_edt)
    {
        this.edt = edt;
        this.rayon_edt = rayon_edt;
        // Nothing happens without a listener: no dialog is shown and no lookup is made.
        if(favListener != null)
        {
            try
            {
                favoriteDialog = new SpinningDialog(activity,
                                                       activity.getResources().getString(R.string.looking_address),
                                                       activity.getResources()
                                                     .getString(R.string.looking_address));
                favoriteDialog.show();
            }
            catch(Exception e)
            {
            
            }
            favListener.findAddress(latLng);
        }
    }
    
    /**
     * Update the textField with the position
     *
     * @param search search position
     */
    public void updateTextView(Position search)
    {
        // This closes the waiting dialog opened by getAdresses once the lookup result arrives.
        if(favoriteDialog != null && favoriteDialog.isShowing())
        {
            favoriteDialog.dismiss();
        }
        searchPosition = search;
        // Only the destination field routes the result to the end position. Any other non-null
        // field counts as the start. The camera calls reuse the fields stored by the last
        // getAdresses call, so that call must come first.
        if(changingEdt != null && changingEdt.getId() == R.id.dest_edt)
        {
            endPosition = search;
            editFrag.setMovingCamera(edt, rayon_edt);
        }
        else if(changingEdt != null)
        {
            startPosition = search;
            editFrag.setMovingStartCamera(edt, rayon_edt);
        }
        else
        {
            // With no field being edited, only searchPosition changes.
            Log.d("updateTextView", "changingEdt == null");
        }
    }
    
    /**
     * Post the new favorite to the database
     */
    private void postFavorite()
    {
        if(favListener != null)
        {
            favListener.postFavorite(favorite);
        }
    }
    
    /**
     * Update the favorite on database
     */
    private void updateFavorite()
    {
        if(favListener != null)
        {
            favListener.updateFavorite(favorite);
        }
    }
    
    /**
     * Get data passed in the activity for initialize the information in the controller as well as the variable given to the intent
     *
     * @param arg passed by the intent of the main activity
     */
    public void getArgs(Bundle arg)
    {
        // Only keys present in the bundle change the favourite; every missing key leaves the
        // current value.
        if(arg != null)
        {
            if(arg.containsKey(EXTRA_CURRENT_POSITION))
            {
                currenPos = arg.getBoolean(EXTRA_CURRENT_POSITION);
            }
            
            if(arg.containsKey(EXTRA_END_ADDRESS))
            {
                destinationFromTrip = arg.getString(EXTRA_END_ADDRESS);
                favorite.setEndAddress(destinationFromTrip);
            }
            
            if(arg.containsKey(EXTRA_START_ADDRESS))
            {
                startFromTrip = arg.getString(EXTRA_START_ADDRESS);
                favorite.setStartAddress(startFromTrip);
            }
            
            if(arg.containsKey(EXTRA_VEHICLES))
            {
                vehicles = arg.getParcelableArrayList(EXTRA_VEHICLES);
                favorite.setVehicle(vehicles);
            }
            
            if(arg.containsKey(EXTRA_VEHICLES_ID))
            {
                selectedVehicleId = arg.getInt(EXTRA_VEHICLES_ID);
                favorite.setIdVehicle(selectedVehicleId);
            }
            
            if(arg.containsKey(EXTRA_CONTACT_ID))
            {
                contactId = arg.getInt(EXTRA_CONTACT_ID);
                favorite.setIdContact(contactId);
            }
            
            if(arg.containsKey(EXTRA_END_RADIUS))
            {
                favorite.setEndCircleRadius(arg.getInt(EXTRA_END_RADIUS));
            }
            
            if(arg.containsKey(EXTRA_START_RADIUS))
            {
                favorite.setStartCircleRadius(arg.getInt(EXTRA_START_RADIUS));
            }
            
            if(arg.containsKey(EXTRA_COMMENT))
            {
                favorite.setComments(arg.getString(EXTRA_COMMENT));
            }
            // With no favourite id in the bundle the favourite is marked new (-1). A null bundle
            // skips this too and leaves the id as Favorite sets it.
            if(arg.containsKey(EXTRA_FAVORITE_ID))
            {
                favoriteId = arg.getInt(EXTRA_FAVORITE_ID);
                favorite.setIdFavorite(favoriteId);
            }
            else
            {
                favorite.setIdFavorite(-1);
            }
            if(arg.containsKey(EXTRA_END_LOGB_ADDR))
            {
                favorite.setEndLogbookAddress(arg.getString(EXTRA_END_LOGB_ADDR));
            }
            if(arg.containsKey(EXTRA_START_LOGB_ADDR))
            {
                favorite.setStartLogbookAddress(arg.getString(EXTRA_START_LOGB_ADDR));
            }
            if(arg.containsKey(EXTRA_DATE))
            {
                // The date is carried as epoch milliseconds.
                favorite.setDate(new Date(arg.getLong(EXTRA_DATE)));
            }
            if(arg.containsKey(EXTRA_APPLY_FOR_PERIOD))
            {
                favorite.setApplyForPeriod(arg.getBoolean(EXTRA_APPLY_FOR_PERIOD));
            }
            if(arg.containsKey(TRIP_TYPE))
            {
                favorite.setType(arg.getString(TRIP_TYPE));
            }
            if(arg.containsKey(ALL_VEHICLES))
            {
                favorite.setAllVehicles(arg.getBoolean(ALL_VEHICLES));
            }
            // EXTRA_VEHICLES_ID is an int: the favourite's vehicles are those of EXTRA_VEHICLES
            // with that id.
            if(arg.containsKey(EXTRA_VEHICLES_ID) && vehicles != null)
            {
                ArrayList<Vehicle> vehicleList = new ArrayList<>();
                for(Vehicle v : vehicles)
                    if(v.getIdVehicle() == selectedVehicleId)
                        vehicleList.add(v);
                favorite.setVehicles(vehicleList);
            }
            // This key is read after EXTRA_VEHICLES_ID, so when both are present this value wins
            // as the favourite's vehicle id.
            if(arg.containsKey(EXTRA_SELECTED_VEHICLE_ID))
            {
                favorite.setIdVehicle(arg.getInt(EXTRA_SELECTED_VEHICLE_ID));
            }
            if(arg.containsKey(EXTRA_START_LNG))
            {
                favorite.setStartLng(arg.getFloat(EXTRA_START_LNG));
            }
            if(arg.containsKey(EXTRA_START_LAT))
            {
                favorite.setStartLat(arg.getFloat(EXTRA_START_LAT));
            }
        }
    }
    
    /**
     * Get all the vehicle from the argument of the app
     *
     * @return Array list of all the vehicles
     */
    public ArrayList<Vehicle> getVehicles()
    {
        return vehicles;
    }
    
    public void setVehicles(ArrayList<Vehicle> vehicles)
    {
        getCurrentFavorite().setVehicles(vehicles);
    
    }
    
    /**
     * Used at the creation to know if we should put the address of the trip in the end address of the favorite
     *
     * @return boolean True will put the adresses false someting is wrong
     */
    public boolean getEndAddressFromTrip()
    {
        // Null and empty both count as no end address from the trip.
        return destinationFromTrip != null && !destinationFromTrip.equals("");
    }
    
    /**
     * Used at the creation to know if we should put the address of the trip in the start address of the favorite
     *
     * @return boolean True will put the adresses false someting is wrong
     */
    public boolean getStartAdressFromTrip()
    {
        // Only null counts as absent here; an empty start address still returns true.
        return startFromTrip != null;
    }
    
    /**
     * Format an address to fill a {@link EditText} fields of the address
     *
     * @param addr {@link Position}
     * @param edt  {@link EditText}
     */
    public void formatAddressToString(Position addr, EditText edt)
    {
        String addrStr = addr.getFormattedAddress();
        
        // The field keeps its old text when the position has no formatted address.
        if(edt != null && addrStr != null)
        {
            edt.setText(addrStr);
        }
    }
    
    /**
     * Get the vehicles id
     *
     * @return vehicleId
     */
    public int getVehiclesId()
    {
        return vehiclesId;
    }
    
    public boolean getTypePermission()
    {
        // True only when the user's role grants forcing a trip type on favourites.
        if(PolicyGranter.grantByRole(activity.getUserRole(), PolicyKey.FAVORITES_FORCE_TRIP_TYPE))
        {
            return true;
        }
        return false;
    }
    
    public boolean getFavToAllVehiclesPermission()
    {
        // True only when the user's role grants assigning a favourite to all vehicles.
        if(PolicyGranter.grantByRole(activity.getUserRole(), PolicyKey.FAVORITES_ASSIGN_ALL_VEHICLES))
        {
            return true;
        }
        return false;
    }
    
    public boolean getEditPermission()
    {
        // True only when the user's role grants editing favourites.
        if(PolicyGranter.grantByRole(activity.getUserRole(), PolicyKey.FAVORITES_EDIT_FAVORITE))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Get the information of {@link Favorite} to send the favorite on the database ad remove the fragment {@link EditFavoritesFragment}
     *
     * @param endchecked  first flag passed to {@link Favorite#setChecked}
     * @param periodcheck second flag passed to {@link Favorite#setChecked}
     * @param mainChecked third flag passed to {@link Favorite#setChecked}
     */
    public void saveFavorite(boolean endchecked,
                             boolean periodcheck,
                             boolean mainChecked)
    {
        // The three flags are passed to the favourite in the order end, period, main.
        favorite.setChecked(endchecked, periodcheck, mainChecked);
        
        Log.d("saveFavorite()", "End address : " + favorite.getEndAddress() + " / End logbook address : " + favorite
                .getEndLogbookAddress() + " / end circle radius : " + favorite.getEndCircleRadius());
        Log.d("saveFavorite()", "Start adresse : " + favorite.getStartAddress() + " / Start logBook address : " + favorite
                .getStartLogbookAddress() + " / start circle Radius : " + favorite.getStartCircleRadius());
        Log.d("saveFavorite()", "Type : " + favorite.getType() + " / Pass trip date : " + favorite.getFavDate() + " / Comments : " + favorite
                .getComments() + " / vehicle : " + favorite.getVehicles() + " / id vehicle : " + favorite.getIdVehicle()+ "contactId: "+ favorite.getIdContact());
    
        // A start radius of -1 is sent as 0. Other values, including other negatives, are sent
        // unchanged.
        if(favorite.getStartCircleRadius() == -1)
        {
            favorite.setStartCircleRadius(0);
        }
    
    
        // -1 marks a new favourite, set by getArgs when the bundle has no EXTRA_FAVORITE_ID. Any
        // other id sends an update of that existing favourite.
        if(getCurrentFavorite().getIdFavorite() == -1)
        {
            postFavorite();
        }
        else
        {
            updateFavorite();
        }
        // The screen is closed right after the post or update is handed to the listener. It does
        // not wait for the server's answer, which only reaches favoritePosted.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        activity.getSupportFragmentManager().popBackStack();
        fragmentTransaction.commit();
    
    }
    
    /**
     * Called when the cancel button is pressed
     */
    public void cancel()
    {
        // Closes the screen without sending anything; changes made to the favourite are not
        // posted.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        activity.getSupportFragmentManager().popBackStack();
        fragmentTransaction.commit();
    }
    
    /**
     * Method of the {@link DatePickerDialog} for changing the date on edit Favorite fram
     */
    public void changeDate()
    {
        // When the favourite has no date yet, it takes the controller's favDate, which defaults to
        // the moment the controller was built. Afterwards both point to the same Date instance.
        if(getCurrentFavorite().getFavDate() == null)
        {
            if(favDate != getCurrentFavorite().getFavDate())
            {
                getCurrentFavorite().setDate(favDate);
            }
        }
        favDate = getCurrentFavorite().getFavDate();
        String date = formatDate(favDate);
        editFrag.changeDate(date);
        favorite.setDate(favDate);
    }
    
    /**
     * Format the date got in
     *
     * @param date the date to be formatted
     * @return String of the formatted date
     */
    public String formatDate(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar months start at 0
        return String.valueOf(cal.get(Calendar.DAY_OF_MONTH) + " / " + (cal.get(Calendar.MONTH) + 1)) + " / " + cal.get(Calendar.YEAR);
    }
    
    /**
     * Add markeur to the newMarkerList
     *
     * @param m kmarker
     */
    public void addMarkers(Marker m)
    {
        markers.add(m);
    }
    
    /**
     * When more than three markers are stored, move the last one to the first slot and drop the last slot
     */
    public void removeLastMarkers()
    {
        // This only runs once the list holds four or more markers. The newest marker overwrites
        // slot 0 and the last slot is dropped. For example [a,b,c,d] becomes [d,b,c], and
        // [a,b,c,d,e] becomes [e,b,c,d]. Each call shrinks the list by one at most.
        if(markers.size() > 3)
        {
            markers.set(0, markers.get(markers.size() - 1));
            markers.remove(markers.size() - 1);
        }
    }
    
    /**
     * Get markers
     *
     * @return array list of markers
     */
    public ArrayList<Marker> getListMarkers()
    {
        return markers;
    }
    
    public Location getLastLoc()
    {
        return mLastLocation;
    }
    
    public void setDestAddress(String address)
    {
        favorite.setEndAddress(address);
    }
    
    public void setVehiclesSelected(ArrayList<Vehicle> vehiclesSelected)
    {
        favorite.setVehicles(vehiclesSelected);
    }
    
    public void setStartAddress(String address)
    {
        favorite.setStartAddress(address);
    }
    
    public void setDestRay(int radius)
    {
        favorite.setEndCircleRadius(radius);
    }
    
    public void setStarttRay(int radius)
    {
        favorite.setStartCircleRadius(radius);
    }
    
    public void setComment(String comment)
    {
        favorite.setComments(comment);
    }
    
    public void setEndLogBookAddress(String address)
    {
        favorite.setEndLogbookAddress(address);
    }
    
    public void setStartLogBookAddress(String address)
    {
        favorite.setStartLogbookAddress(address);
    }
    
    public void setVehicleDesc(String vehicleDesc)
    {
        ArrayList<Vehicle> matchingVehicles = new ArrayList<>();
        ArrayList<Vehicle> chosenVehicles;
        // The vehicle list loaded from EXTRA_VEHICLES must be set before this is called, since it
        // is iterated directly.
        for(Vehicle v : this.vehicles)
        {
            if(vehicleDesc != null &&
               vehicleDesc.equals(v.getDescription()))
            {
                matchingVehicles.add(v);
            }
        }
        // The localised "all vehicles" label selects the full list. Any other text selects the
        // vehicles whose description equals it exactly. A null or unmatched description gives an
        // empty list.
        chosenVehicles = vehicleDesc != null && vehicleDesc.equals(activity.getResources().getString(R.string.all_vehicles))
                ?
                    this.vehicles
                :
                    matchingVehicles;
        favorite.setVehicle(chosenVehicles);
    }
    
    public void setFavDate(Date dateOfFav)
    {
        this.favDate = dateOfFav;
    }
    
    public void setIdVehicle(int idVehicle)
    {
        favorite.setIdVehicle(idVehicle);
    }
    
    public void setIdFavorite(int idFavorite)
    {
        favorite.setIdFavorite(idFavorite);
    }
    
    public void setStartLat(float startLat)
    {
        favorite.setStartLat(startLat);
    }
    
    public void setStartLng(float startLng)
    {
        favorite.setStartLng(startLng);
    }
    
    public void setEndLat(float endLat)
    {
        favorite.setEndLat(endLat);
    }
    
    public void setEndLng(float endLng)
    {
        favorite.setEndLng(endLng);
    }
    
    public String getVehicleDesc()
    {
        return vehicleDesc;
    }

    public boolean getCurrentPos(){
        return currenPos;
    }

    public void setCurrentPos(boolean current)
    {
        currenPos = current;
    }
    
    public Favorite getCurrentFavorite()
    {
        return favorite;
    }
    
    public Date getFavDate()
    {
        return favDate;
    }
    
    /**
     * Get the end logbook address
     *
     * @return String endLogBookAddress
     */
    public String getEndLogBookAddress()
    {
        return favorite.getEndLogbookAddress();
    }
    
    public void setType(String trip)
    {
        // Localised labels are turned into the fixed English type values sent to the server. Any
        // other text is stored exactly as given. trip must not be null.
        if(trip.equals(activity.getResources().getString(R.string.personnal_trip)))
        {
            trip = PERSONAL;
        }
        else if(trip.equals(activity.getResources().getString(R.string.business_trip)))
        {
            trip = BUSINESS;
        }
        else if(trip.equals(activity.getResources().getString(R.string.medical_type)))
        {
            trip = MEDICAL;
        }
        else if(trip.equals(activity.getResources().getString(R.string.charity_type)))
        {
            trip = CHARITY;
        }
        favorite.setType(trip);
    }
    
    /**
     * Create a new date picker dialog
     */
    public FavDatePicker getNewDateDialog()
    {
        return new FavDatePicker(this);
    }
    
    /**
     * Dialog for date
     */
    @SuppressLint("ValidFragment")
    public static class FavDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        /**
         * Reused by each onCreateDialog to split favDate into year, month and day.
         */
        Calendar c = Calendar.getInstance();
        
        EditFavoriteController editFavoriteController;
        
        public FavDatePicker(EditFavoriteController editFavoriteController)
        {
            this.editFavoriteController = editFavoriteController;
        }
        
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            Calendar cal = Calendar.getInstance();
            // DatePicker months are 0-based like Calendar's, so they pass through unchanged.
            cal.set(year, month, day);
            
            // favDate is modified in place, so the favourite and anything else holding this Date
            // instance see the new day at once. The time of day stays that of the moment the
            // picker was confirmed.
            editFavoriteController.favDate.setTime(cal.getTimeInMillis());
            editFavoriteController
                    .getCurrentFavorite()
                    .setDate(editFavoriteController.favDate);
            
            editFavoriteController.changeDate();
            
            dismiss();
        }
        
        @NonNull
        @Override
        public DatePickerDialog onCreateDialog(@Nullable Bundle savedInstance)
        {
            super.onCreate(savedInstance);
            // The picker opens on the controller's current favDate.
            c.setTime(editFavoriteController.favDate);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dateDial = new DatePickerDialog(getContext(), this, year, month, day);
            
            dateDial.setCancelable(true);
            // The upper bound is today at 23:59:59, so any day up to today can be chosen but no
            // future day.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            
            dateDial.getDatePicker().setMaxDate(cal.getTimeInMillis());
            
            cal = Calendar.getInstance();
            
            // Calendar month 1 is February, so the lower bound is the first of February of that
            // year, one second after midnight.
            cal.set(2008, 1, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 1);
            
            dateDial.getDatePicker().setMinDate(cal.getTimeInMillis());
            return dateDial;
        }
        
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
        }
    }
    
    /**
     * Logs the result of posting the favorite
     *
     * @param result result returned by the service
     */
    @Override
    public void favoritePosted(String result)
    {
        Log.e("postFavorite", "Favorite posted, result is : " + result);
    }
    /**
     * Listener for the map and server connection
     */
    public interface favoriteListener extends TaskListener
    {
        void getListFavorites(int contactId);
        void postFavorite(Favorite favorite);
        void updateFavorite(Favorite favorite);
        void findAddress(LatLng latLng);
        void findAddress(String name)throws Exception;
        void getFavoriteWithId(int favoriteId);
        void searchFavorite(int contactId, String search);
    }
    /**
     * get search position
     *
     * @return {@link Position}
     */
    public Position getSearchPosition()
    {
        return searchPosition;
    }
    /**
     * set the text field currently being edited
     *
     * @param edt {@link EditText}
     */
    public void setChangingEdt(EditText edt)
    {
        this.changingEdt = edt;
    }
    /**
     * get start position
     *
     * @return {@link Position}
     */
    public Position getStartPosition()
    {
        return startPosition;
    }
    /**
     * get end position
     *
     * @return {@link Position}
     */
    public Position getEndPosition()
    {
        return endPosition;
    }


    /**
     * Looks the address up with the server's geocoding, as the address fields do, and waits for
     * the answer. Returns null when the server finds nothing.
     */
    public LatLng getLocationFromAddress(String address){
        try {
            Position p = PositionDTO.transfertToPosition(new GeocodeTask(urlMode, username, password).findLocation(address).execute().get().getRequestResponse());
            return new LatLng(p.getLatitude(), p.getLongitude());
        } catch (Exception e) {
            return null;
        }
    }
}
