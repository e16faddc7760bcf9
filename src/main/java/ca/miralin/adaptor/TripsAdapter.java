/*
 * Binds a list of Trip objects to trip_item rows, showing driver, vehicle, distance, end address,
 * end date, duration and a trip-type button, each only as far as PolicyGranter grants it to the
 * user's Role. Tapping a row's description opens a TripDetailsFragment in that row's own
 * container, whose id is derived from the position, and the adapter tracks the one open fragment
 * in showedDetailsFragment. Tapping the trip-type button steps the trip through the types allowed
 * for the contact's country, and comment edits from the details fragment go through a
 * CommentsDialog. Both edits change the shared trips list in place, then, after a short delay on
 * spamHandler, broadcast the updated trip and vibrate.
 */
package ca.miralin.adaptor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.enums.Country;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.Trip;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.dialogs.CommentsDialog;
import ca.miralin.fragments.trips.TripDetailsFragment;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.policy_granter.Role;
import ca.miralin.policy_granter.User;
import ca.miralin.tools.DistanceConverter;
import ca.miralin.tools.TripTypeButton;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TripsAdapter extends ArrayAdapter<Trip> {
    private static final String TAG = TripsAdapter.class.getSimpleName();
    /**
     * Locale of the app's resources, used to format the end date in getView.
     */
    Locale current;
    private static final int RESSOURCE = R.layout.trip_item;
    /**
     * Multiplier for the position when building each row's details container id in
     * createDetailsView, so each position gets its own thousand.
     */
    private static final int BASE_VIEW_ID = 1000;
    /**
     * Vibration length in milliseconds after a trip is broadcast.
     */
    private static final int VIBRATE_TIME = 1000;
    /**
     * Delay in milliseconds before a changed trip is broadcast; a newer change within this window
     * replaces the pending send.
     */
    private static final long SPAM_DELAY = 500;
    ImageView starFavorite;
    private FragmentActivity activity;
    private FragmentManager fm;
    private ArrayList<Trip> trips;
    private User user;
    private int dayOfYear;
    private ImageView moreDetails;
    private TripDetailsFragment showedDetailsFragment;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE , d MMMM yyyy . HH:mm", Locale.getDefault());
    /**
     * Starts as every TripTypeButton, but the constructor replaces it with the list for the
     * contact's country; the button cycles through this array in order.
     */
    private TripTypeButton[] TripTypes = TripTypeButton.values();
    /**
     * Index into TripTypes of the type last set or matched, shared by all rows rather than kept
     * per row.
     */
    private int currentTripTypeButton = 0;

    /**
     * Set from the contact once in the constructor, so every row uses the same unit.
     */
    private boolean distanceUnitIsMile = false;
    private EditFavoriteController.favoriteListener favListener;
    private ArrayList<Vehicle> vehicles;
    private Vibrator vibrator;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * adapter; the broadcasts run there.
     */
    private Handler spamHandler = new Handler();
    /**
     * Stays null when no contact is given, and is then put as a null parcelable in the details
     * bundle.
     */
    private Contact contact;

    public TripsAdapter(FragmentActivity context, ArrayList<Trip> objects, User user, int dayOfYear, Contact contact,ArrayList<Vehicle> vehicles) {
        super(context, RESSOURCE, objects);
        current = getContext().getResources().getConfiguration().locale;

        Log.d(TAG + ".contructor()", "creating adaptor for trips");

        this.activity = context;
        this.fm = activity.getSupportFragmentManager();
        this.trips = objects;
        this.user = user;
        this.vehicles = vehicles;
        this.dayOfYear = dayOfYear;
        // Without a contact, distances stay in kilometres.
        if (contact != null) {
            distanceUnitIsMile = contact.isMiles();
            this.contact = contact;
        }
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // Trip types available depend on the contact's country
        Country country = Country.CANADA;
        if (contact != null) {
            // The lookup may give null for an unknown state, which the next check turns back into
            // Canada.
            country = Country.findCountryFromFromStateId(contact.getState());
        }
        if (country == null) {
            country = Country.CANADA;
        }
        this.TripTypes = TripTypeButton.getTripTypeButtonAccessFromCountry(country);

        if (TripTypes == null) {
            Log.e(TAG + ".contructor()", "TripTypes == null");
        } else {
            for (TripTypeButton type : TripTypes) {
                Log.d(TAG + ".contructor()", "TripTypes == " + type.getType());
            }
        }
    }

    /**
     * Passed on to each TripDetailsFragment opened from a row, so call it before rows are tapped.
     */
    public void setFavListener(EditFavoriteController.favoriteListener listener) {
        this.favListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: a new row is inflated and its views looked up once, while a
        // recycled row reuses the Holder stored in its tag.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();

            Log.d(TAG + ".getView()", "inflating view trip_item");

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(RESSOURCE, parent, false);

            moreDetails = (ImageView) convertView.findViewById(R.id.imv_more_info);

            holder.llytDriver = (LinearLayout) convertView.findViewById(R.id.id_driver_layout);
            holder.llytVehicle = (LinearLayout) convertView.findViewById(R.id.id_vehicle_layout);
            holder.tripType = (ImageButton) convertView.findViewById(R.id.btn_trip_type);
            holder.endAddress = (TextView) convertView.findViewById(R.id.id_end_address);
            holder.driver = (TextView) convertView.findViewById(R.id.id_driver);
            holder.vehicle = (TextView) convertView.findViewById(R.id.id_vehicle);
            holder.distance = (TextView) convertView.findViewById(R.id.id_distance);
            holder.time = (TextView) convertView.findViewById(R.id.id_time);
            holder.distanceUnit = (TextView) convertView.findViewById(R.id.id_distance_unit);
            holder.endDate = (TextView) convertView.findViewById(R.id.tev_end_date);
            // found once: createDetailsView rewrites its id below
            holder.flytListContainer = (FrameLayout) convertView.findViewById(R.id.flyt_details_container);

            holder.view = convertView;

            convertView.setTag(holder);

        } else {
            Log.d(TAG + ".getView()", "view already inflated");
            holder = (Holder) convertView.getTag();
        }

        // The details listeners are rebound on every call, since a recycled row may now show
        // another trip at another position.
        if (user != null && user.getRole() != null) {
            Role role = user.getRole();
            createDetailsView(holder.view, position, trips.get(position), role, holder);
        }

        starFavorite = (ImageView)convertView.findViewById(R.id.star_favorites);
        Trip trip = trips.get(position);
        Log.d(TAG + ".getView()", "adding trip info");
        Log.i(TAG + ".getView()", trip.toString());

        // The role is the same for every row, so a field whose policy is denied is never set on
        // any row and keeps the layout's own text.
        if (user != null && user.getRole() != null) {
            Role role = user.getRole();

            if (PolicyGranter.grantByRole(role, PolicyKey.TRIPS_VIEW_DRIVER)) {
                if (trip.getContactName() != null) {
                    holder.driver.setText(trip.getContactName());

                    // A name that is empty or a single space counts as no driver, the same as
                    // null.
                    if (trip.getContactName().isEmpty() || trip.getContactName().equals(" ")) {
                        holder.driver.setText(getContext().getResources().getString(R.string.no_driver));
                    }
                } else {
                    holder.driver.setText(getContext().getResources().getString(R.string.no_driver));
                }
            }
            if (PolicyGranter.grantByRole(role, PolicyKey.TRIPS_VIEW_VEHICLE)) {
                holder.llytVehicle.setVisibility(View.VISIBLE);
                if (trip.getVehicleName() != null) {
                    holder.vehicle.setText(trip.getVehicleName());

                    // Empty, single-space or null vehicle names hide the vehicle block but keep
                    // its space in the layout.
                    if (trip.getVehicleName().isEmpty() || trip.getVehicleName().equals(" ")) {
                        holder.llytVehicle.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.llytVehicle.setVisibility(View.INVISIBLE);
                }
            }


            // Trips Buttons type
            setEnabledTripType(trip.getTripType());
            // Picks the icon from the trip's own type string, independent of the country list.
            TripTypeButton type = TripTypeButton.getTripTypeButtonFromStringType(trip.getTripType());
            Log.d(TAG + ".getView()", type.getType());
            holder.tripType.setBackground(activity.getResources().getDrawable(type.getDrawableId()));

            // Set Distance value
            double distance = trip.getDistance();


            // Kilometres are converted before formatting, so the pattern choice below applies to
            // the value actually shown.
            if (distanceUnitIsMile) {
                distance = DistanceConverter.kmToMile(distance);
                holder.distanceUnit.setText("Mi");
            }

            String pattern;
            // Example: 3.456 formats as "3.46" with "#0.00", and 12.3 formats as "12.30" with
            // "#00.00".
            if (distance < 10) {
                pattern = "#0.00";
            } else {
                pattern = "#00.00";
            }
            NumberFormat df = new DecimalFormat(pattern);

            holder.distance.setText(df.format(distance));

            // INFOR DETAILS
            if (PolicyGranter.grantByRole(role, PolicyKey.TRIPS_VIEW_ADDRESSES)) {
                holder.endAddress.setText(trip.getEndAddress());
            } else {
                Log.i(TAG + ".getView()", PolicyKey.TRIPS_VIEW_ADDRESSES + " DENIED");
                // Without the address policy, the row shows the personal-trip text instead of
                // hiding the field.
                holder.endAddress.setText(R.string.tev_personal_trip);
            }

            if (PolicyGranter.grantByRole(role, PolicyKey.TRIPS_VIEW_TIME)) {
                DateFormat dateFormat = DateFormat.getDateTimeInstance(
                        DateFormat.FULL, DateFormat.MEDIUM, current);
                String formattedDate = dateFormat.format(trip.getEndDate());
                holder.endDate.setText(formattedDate);
                // An end date at epoch zero is treated as no date and hidden, though the text is
                // still set.
                if (trip.getEndDate().getTime() == 0) {
                    holder.endDate.setVisibility(View.INVISIBLE);
                } else {
                    holder.endDate.setVisibility(View.VISIBLE);
                }
            }

            if (PolicyGranter.grantByRole(role, PolicyKey.TRIPS_VIEW_DURATION)) {
                holder.time.setText(formatDuration(trip.getDuration()));
                // A zero duration is hidden; formatDuration would give "0m0s" for it.
                if (trip.getDuration() == 0) {
                    holder.time.setVisibility(View.INVISIBLE);
                } else {
                    holder.time.setVisibility(View.VISIBLE);
                }
            }

            // ACTION ONCLICK
            holder.tripType.setEnabled(false);
            // The button is disabled first so a recycled row does not keep the edit rights of the
            // trip it showed before; its old listener stays attached but a disabled button
            // receives no clicks.
            holder.tripType.setClickable(false);

            // Trip edit not possible with restricted access
            if (!trip.isRestrictAccess() &&
                PolicyGranter.grantByRole(role, PolicyKey.TRIPS_EDIT_TRIP)) {
                // Trips edit
                if (PolicyGranter.grantByRole(role, PolicyKey.TRIPS_EDIT_TRIP_TYPE)) {
                    // Assign Event to trip type button
                    TripListener listener = new TripListener(position);
                    holder.tripType.setOnClickListener(listener);
                    holder.tripType.setEnabled(true);
                    holder.tripType.setClickable(true);
                }
            }

            trip.getIdFavorite();
        }
        return convertView;
    }

    /**
     * Finds the index of the type string in TripTypes; when no entry matches,
     * currentTripTypeButton keeps its previous value.
     */
    private void setEnabledTripType(String type) {
        for (int i = 0; i < TripTypes.length; i++) {
            if (TripTypes[i].getType().equals(type)) {
                currentTripTypeButton = i;
                break;
            }
        }
        Log.d(TAG + ".setEnabledTripType()", "currentTripTypeButton == " + currentTripTypeButton);
    }

    private void createDetailsView(View convertView, int position, Trip trip, Role role, Holder holder) {
        boolean isFavorite = false;

        // Any positive favourite id marks the trip as a favourite.
        if (trip.getIdFavorite() > 0) {
            isFavorite = true;
        }

        // Example: day 45 and position 3 give 45 + 3 * 1000 = 3045; as dayOfYear is at most 366,
        // different positions never share an id.
        holder.detailsContainerId = dayOfYear + position * TripsAdapter.BASE_VIEW_ID;

        // The container takes the derived id so that a fragment transaction can target this row's
        // container among all rows.
        holder.flytListContainer.setId(holder.detailsContainerId);

        holder.tripdesc = (RelativeLayout) convertView.findViewById(R.id.trip_desc_lyt);

        holder.rlyt_distance = (RelativeLayout) convertView.findViewById(R.id.distance_rlly);

        if (!trip.isRestrictAccess()) {

            holder.startLocation = null;
            holder.endLocation = null;

            // Without the trace policy both locations stay null and the bundle carries no
            // coordinates.
            if (PolicyGranter.grantByRole(role, PolicyKey.TRIPS_TRACE_TRIP)) {
                holder.startLocation = new LatLng(trip.getStartLocation().getLatitude(), trip.getStartLocation().getLongitude());
                holder.endLocation = new LatLng(trip.getEndLocation().getLatitude(), trip.getEndLocation().getLongitude());
            }

            // IT'S THE LAYOUT THAT SHOW THE TRIP DESCRIPTION : Addresses,names,distance etc...
            ItemClickListener listener = new ItemClickListener(activity.getSupportFragmentManager(), holder.flytListContainer, user.getRole(), position, trip.getStartAddress(), trip.getEndAddress(), holder.startLocation, holder.endLocation, trip.getComments(), isFavorite);
            holder.tripdesc.setOnClickListener(listener);

            // The distance block is optional in the layout; when present it opens the same
            // details.
            if (holder.rlyt_distance != null) {
                holder.rlyt_distance.setOnClickListener(listener);
            }
        } else {
            // a recycled row drops the listener of the trip it showed before
            holder.tripdesc.setOnClickListener(null);
            if (holder.rlyt_distance != null) holder.rlyt_distance.setOnClickListener(null);
        }
    }

    /**
     * Opens trip details for one row inside that row's container, keeping at most one details
     * fragment tracked by the adapter.
     */
    private class ItemClickListener implements View.OnClickListener {

        String TAG_METHOD = ".onClick()";

        private FragmentManager fm;
        private FrameLayout flytListContainer;
        private String startAddress;
        private String endAddress;
        private LatLng startLocalisation;
        private LatLng endLocalisation;
        private String comments;
        private int position;
        private Role userRole;
        private boolean isFavorite;

        public ItemClickListener(FragmentManager fm, FrameLayout flytListContainer, Role userRole, int position, String startAddress, String endAddress, LatLng startLocalisation, LatLng endLocalisation, String comments, boolean isFavorite) {
            this.fm = fm;
            this.flytListContainer = flytListContainer;
            this.startAddress = startAddress;
            this.endAddress = endAddress;
            this.startLocalisation = startLocalisation;
            this.endLocalisation = endLocalisation;
            this.comments = comments;
            this.position = position;
            this.userRole = userRole;
            this.isFavorite = isFavorite;
        }

        @Override
        public void onClick(View v) {
            // The id is read at click time, since createDetailsView sets it on each bind.
            int detailsContainerId = flytListContainer.getId();

            Log.d(TAG + TAG_METHOD, "detailsContainerId selected: " + detailsContainerId);

            // Comments come from the current list entry rather than the stored field, so an edit
            // made after binding is shown.
            Bundle args = createTripDetailsFragmentBundle(startAddress, endAddress, startLocalisation, endLocalisation, trips.get(position).getComments(), position,isFavorite);

            TripDetailsFragment fragment = new TripDetailsFragment();

            // The fragment gets the comment-edit listener only with both edit policies; otherwise
            // it cannot ask for the comment dialog.
            if (PolicyGranter.grantByRole(userRole, PolicyKey.TRIPS_EDIT_TRIP)) {
                if (PolicyGranter.grantByRole(userRole, PolicyKey.TRIPS_EDIT_TRIP_COMMENT)) {
                    fragment.setListener(tripDetailsListener);
                }
            }

            fragment.setArguments(args);
            fragment.setFavListener(favListener);

            // Begin the transaction
            if (showedDetailsFragment == null || showedDetailsFragment.getId() != detailsContainerId) {
                FragmentTransaction ft = fm.beginTransaction();
                // Replace the contents of the container with the new fragment
                ft.replace(detailsContainerId, fragment);
                // Complete the changes added above
                ft.commitAllowingStateLoss();
            }

            // Removes the fragment of the row opened before; it must run before the new fragment
            // is stored, or the new one would be removed.
            removeShowedDetailsFragment();

            // The new fragment is stored even when it was not added, as in the closing case above.
            showedDetailsFragment = fragment;
        }

        /**
         * Builds the argument bundle for TripDetailsFragment; vehicle id, favourite id and vehicle
         * name are read from the list entry at the given position.
         */
        private Bundle createTripDetailsFragmentBundle(String startAddress, String endAddress, LatLng startLocation, LatLng endLocation, String comments, int position, boolean isFavorite) {
            Bundle args = new Bundle();
            args.putString("extra comments", comments);
            args.putBoolean("extra favorite", isFavorite);
            args.putString("extra start address", startAddress);
            args.putString("extra end address", endAddress);
            args.putInt("extra vehicle id", trips.get(position).getIdVehicule());
            args.putInt("extra favorite id", trips.get(position).getIdFavorite());
            args.putString("extra vehicles desc",trips.get(position).getVehicleName());
            args.putParcelable("extra id contact",contact);
            args.putParcelableArrayList("extra vehicles",vehicles);
            // Coordinate keys are only present when the trace policy gave locations, so a reader
            // must handle their absence.
            if (startLocation != null) {
                args.putDouble("extra start location lat", startLocation.latitude);
                args.putDouble("extra start location lng", startLocation.longitude);
            }
            if (endLocation != null) {
                args.putDouble("extra end location lat", endLocation.latitude);
                args.putDouble("extra end location lng", endLocation.longitude);
            }
            // The position comes back from the fragment as the index passed to editComments.
            args.putInt("extra adaptor position", position);

            return args;
        }

    }

    /**
     * Called by the details fragment when the user asks to edit comments; a negative position is
     * ignored.
     */
    private TripDetailsFragment.TripDetailsListener tripDetailsListener = new TripDetailsFragment.TripDetailsListener() {
        @Override
        public void editComments(int idPosition, String comments) {
            Log.d(TAG + ".editComments()", "comments " + comments + " for position " + idPosition);
            if (idPosition >= 0) {
                changeCommentWithDialog(idPosition, comments);
            }
        }
    };

    /**
     * Shows a CommentsDialog prefilled with the current comments; the result goes to a
     * CommentsListener bound to the same position.
     */
    private void changeCommentWithDialog(final int position, String comments) {
        Log.i(TAG + ".editComments()", "creating comment dialog");
        Log.d(TAG + ".editComments()", "comments: " + comments);

        // Held in cmtsDialog until the dialog returns a result or is cancelled, when the field is
        // cleared.
        cmtsDialog = new CommentsDialog(activity, comments);
        cmtsDialog.setCommentsDialogListener(new CommentsListener(position));
        cmtsDialog.show();
    }

    /**
     * The one send waiting on spamHandler, replaced each time a trip is changed again.
     */
    private TripTypeSpamController pendingTripSend = null;

    /**
     * Broadcasts a changed trip with the action "action send trip" and vibrates once the
     * SPAM_DELAY wait has passed without being cancelled.
     */
    private class TripTypeSpamController implements Runnable {

        private Trip tripToSend = null;

        public TripTypeSpamController(Trip trip) {
            this.tripToSend = trip;
        }

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction("action send trip");
            intent.putExtra("extra trip", tripToSend);

            activity.sendBroadcast(intent);

            vibrator.vibrate(TripsAdapter.VIBRATE_TIME);
        }
    }

    private CommentsDialog cmtsDialog = null;
    private class CommentsListener implements CommentsDialog.CommentsDialogListener {

        private int position;

        public CommentsListener(int position) {
            this.position = position;
        }

        @Override
        public void commentsReceived(String result) {
            // The trip is changed in the list itself, so later rebinding and details clicks see
            // the new comments.
            Trip trip = trips.get(position);
            trip.setComments(result);

            trips.set(position, trip);
            // Only the details fragment that is open is updated; with none open the list still
            // holds the change.
            if (showedDetailsFragment != null) {
                Log.i(TAG + ".commentsReceived()", "changing comments in showedDetailsFragment");
                showedDetailsFragment.setComments(result);
            } else {
                Log.e(TAG + ".commentsReceived()", "showedDetailsFragment null");
            }

            // Temporise the fact the trip type can be send to server before sending it
            if (pendingTripSend != null) {
                spamHandler.removeCallbacks(pendingTripSend);
            }
            pendingTripSend = new TripTypeSpamController(trip);
            spamHandler.postDelayed(pendingTripSend, SPAM_DELAY);
            cmtsDialog = null;


        }

        @Override
        public void cancel() {
            cmtsDialog = null;
        }
    }

    /**
     * Steps a trip to the next type in TripTypes when its trip-type button is tapped, then
     * schedules the broadcast.
     */
    private class TripListener implements View.OnClickListener {

        private int tripPosition;

        public TripListener(int tripPosition) {
            this.tripPosition = tripPosition;
        }

        @Override
        public void onClick(View v) {
            Trip trip = trips.get(tripPosition);

            if (v.getId() == R.id.btn_trip_type) {
                Log.d(TAG + ".onClick()", "chkb_trip_type clicked");

                ImageButton tripType = (ImageButton) v;
                TripTypeButton actualTripType = TripTypeButton.getTripTypeButtonFromStringType(trip.getTripType());
                // Save value in adaptor for further use of this button: the next type of the
                // country's list, after the trip's own
                currentTripTypeButton = (java.util.Arrays.asList(TripTypes).indexOf(actualTripType) + 1) % TripTypes.length;

                tripType.setBackground(activity.getResources().getDrawable(TripTypes[currentTripTypeButton].getDrawableId()));
                trip.setTripType(TripTypes[currentTripTypeButton].getType());

                // personal trip type on simpleviewmode is unchangeable
                if (trip.isRestrictAccess() && trip.getTripType().equals("P")) {
                    tripType.setEnabled(false);
                    tripType.setOnClickListener(null);
                }

                trips.set(tripPosition, trip);
                Log.d(TAG + ".onClick()", "trip change to " + trip.getTripType());

                // Temporise the fact the trip type can be send to server before sending it
                if (pendingTripSend != null && pendingTripSend.tripToSend == trip) {
                    spamHandler.removeCallbacks(pendingTripSend);
                }
                pendingTripSend = new TripTypeSpamController(trip);
                spamHandler.postDelayed(pendingTripSend, SPAM_DELAY);
            }
        }
    }

    /**
     * Removes the open details fragment from its container, if any, and clears the reference; it
     * does nothing when no fragment is tracked.
     */
    public void removeShowedDetailsFragment() {
        if (showedDetailsFragment != null) {
            Log.d(TAG + ".removeShowedDetailsFragment()", "showedDetailsFragment removed");
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(showedDetailsFragment);
            ft.commitAllowingStateLoss();
            showedDetailsFragment = null;
        }
        Log.d(TAG + ".removeShowedDetailsFragment()", "showedDetailsFragment null");
    }

    /**
     * View references and per-row state kept in each row's tag, so getView looks them up only when
     * inflating.
     */
    private class Holder {
        public View view;
        public RelativeLayout tripdesc;
        public ImageButton tripType;
        public LinearLayout llytDriver;
        public LinearLayout llytVehicle;
        public TextView driver;
        public TextView distance;
        public TextView distanceUnit;
        public TextView time;
        public TextView endAddress;
        public TextView vehicle;
        public TextView endDate;
        /**
         * Derived per position in createDetailsView and written as the container's id.
         */
        public int detailsContainerId;
        public FrameLayout flytListContainer;

        /**
         * Set only for unrestricted trips with the trace policy, otherwise null; rewritten on each
         * bind.
         */
        public LatLng startLocation;
        public LatLng endLocation;
        public RelativeLayout rlyt_distance;
    }

    /**
     * Formats a duration in seconds as minutes and seconds, or as hours and minutes from one hour
     * up.
     */
    private String formatDuration(long duree) {
        long second = TimeUnit.SECONDS.toSeconds(duree);
        long minute = TimeUnit.SECONDS.toMinutes(duree);
        minute -= TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(duree));
        // Seconds are what is left after whole hours and whole minutes; example: 125 s gives 2
        // minutes and 125 - 0 - 120 = 5 seconds, so "2m5s".
        String mmss = String.format("%dm%ds", minute, second - TimeUnit.HOURS.toSeconds(TimeUnit.SECONDS.toHours(duree)) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(duree) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(duree))));

        // heures et minutes si durée >= 1H
        if (TimeUnit.SECONDS.toHours(duree) >= 1) {
            mmss = String.format("%dh%dm", TimeUnit.SECONDS.toHours(duree), minute);
        }
        return mmss;
    }

}
