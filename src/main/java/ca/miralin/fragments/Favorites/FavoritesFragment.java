/*
 * A fragment that shows a contact's saved favorite places as a searchable, swipe-to-refresh list
 * beside an embedded Google map. It does no loading itself: each fetch, search and address lookup
 * goes to the listener given to setListener, which answers through setListFavorites, updateLoc and
 * the spinner and dialog helpers. The listUpdate flag is shared between onResume, setListFavorites
 * and onStop, so the list is fetched again only after a stop. The map handle is null until
 * onMapReady (or startTracking) runs, so the map-drawing callbacks must come after it.
 */
package ca.miralin.fragments.Favorites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Nmea;
import ca.miralin.API_Miralin.model.Position;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.task.FavoriteServiceTask;
import ca.miralin.API_Miralin.task.TrackingServiceTask;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.adaptor.FavoritesAdapter;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.dialogs.AddFavoriteDialog;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.preferences.SharedPreferences;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements SharedPreferences, TrackingServiceTask.TrackingServiceTaskListener, OnMapReadyCallback, View.OnClickListener, FavoriteServiceTask.TripsFavoriteServiceListener {

    /**
     * Bundle keys for this fragment's arguments or saved state; onCreateView reads EXTRA_VEHICLES,
     * EXTRA_VEHICLES_ID and EXTRA_CONTACT_ID.
     */
    public static final String EXTRA_CONTACT_ID = "extra contact id";
    public static final String EXTRA_VEHICLES = "extra vehicles";
    public static final String EXTRA_VEHICLES_ID = "extra vehicles id";
    public static final String EXTRA_SELECTED_VEHICLE_ID = "extra selected vehicle id";
    public static final String EXTRA_CURRENT_POSITION = "extra position position";
    /**
     * Map Location
     */

    private LatLng location;
    /**
     * Last NMEA coordinates; if LastNmeaObtained gets a null fix, the previous values are drawn
     * again (0.0, 0.0 before any fix).
     */
    private double latLocation, lngLocation;
    private Marker marker;
    private Circle circle;
    private GPSOdo selectedGps;
    private Position pos;
    private GoogleMap map;
    private int vehiclesId;

    private ListView favorites_list;
    private Button addView;
    /**
     * Controller that performs list fetches, searches and address lookups; null until setListener
     * is called.
     */
    private EditFavoriteController.favoriteListener favListener;
    private ArrayList<Vehicle> vehicles;
    private int contactId;
    private View rootView;
    private CheckBox chkbx;
    /**
     * Row view whose text updateLoc parses as the circle radius in meters; set by
     * findAddressWithName.
     */
    private TextView selctedRadius;
    private String mode, email, password;
    /**
     * True once a list has been delivered; onResume skips reloading while it is set, and onStop
     * clears it so the next return reloads.
     */
    private boolean listUpdate;
    private ArrayList<Favorite> fav = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    private TextView noFavFound;
    private EditText search_edt;
    LocationDialog locationDialog;
    private int iterator = 5;
    private TextView recent_tev;
    private boolean isClicked;
    private MainActivity activity;
    private ImageView imvLoadingSpinner;
    private Animation animLoadingSpinner;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When this instance builds its view again, the old root may still be attached to a
        // parent, so it is detached before a new one is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
        } catch (InflateException ignored) {

        }

        // The host must be MainActivity: the cast throws otherwise, and the activity supplies the
        // user role and preferences context.
        activity = (MainActivity) getActivity();
        // On first creation there is no saved state, so the caller's arguments bundle is read with
        // the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_VEHICLES)) {
            vehicles = savedInstanceState.getParcelableArrayList(EXTRA_VEHICLES);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_VEHICLES_ID)) {
            vehiclesId = savedInstanceState.getInt(EXTRA_VEHICLES_ID);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CONTACT_ID)) {
            contactId = savedInstanceState.getInt(EXTRA_CONTACT_ID);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_VEHICLES)) {
            vehicles = savedInstanceState.getParcelableArrayList(EXTRA_VEHICLES);
        }

        // The map is a child fragment inside this layout; getMapAsync calls onMapReady later, and
        // map stays null until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        addView = (Button) rootView.findViewById(R.id.add_favorite);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current vehicles, ids and the controller listener, so adding
                // a favorite goes through the same controller as list loading.
                AddFavoriteDialog addFavoritDialog = new AddFavoriteDialog(getContext(), getActivity(), vehicles, vehiclesId, contactId);
                addFavoritDialog.setListener(favListener);
                addFavoritDialog.show();

            }
        });

        // Only show the add button when the user's role allows adding favorites
        if (PolicyGranter.grantByRole(activity.getUserRole(), PolicyKey.FAVORITES_ADD_FAVORITE)) {
            addView.setVisibility(View.VISIBLE);
            addView.setEnabled(true);
        } else {
            addView.setVisibility(View.GONE);
            addView.setEnabled(false);
        }

        /**
         * find id and declare  swipeContainer, listView, search_edt, noFavFound, and recent_tev;
         */
        favorites_list = (ListView) rootView.findViewById(R.id.favorites_list);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Runs only on a user swipe after onCreateView returns, so search_edt, assigned further
        // down, is set by then. Empty search text reloads the full list; otherwise the search is
        // repeated and the header shows the query.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (search_edt.getText().toString().equals("")) {
                    if (favListener != null)
                        favListener.getListFavorites(contactId);
                } else {
                    favListener.searchFavorite(contactId, search_edt.getText().toString());
                    recent_tev.setText(getString(R.string.research) + ": " + search_edt.getText().toString());
                }
                // Keeps the refresh indicator on until setListFavorites or updateLoc turns it off.
                swipeContainer.setRefreshing(true);
            }
        });


        search_edt = (EditText) rootView.findViewById(R.id.search_bar);
        noFavFound = rootView.findViewById(R.id.noFavFound);
        imvLoadingSpinner = rootView.findViewById(R.id.id_imv_expenses_loading_spinner);
        recent_tev = (TextView) rootView.findViewById(R.id.recentText_tev);
        // The spinner starts animating at creation, but onResume hides it; showLoadingSpinner
        // makes it visible again.
        animLoadingSpinner = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading_spinner);
        imvLoadingSpinner.startAnimation(animLoadingSpinner);
        search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // While the search field has focus it receives the back key, so it needs the same handler
        // as the root. Acting only on ACTION_UP launches home once per press instead of also
        // popping this fragment.
        search_edt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    return true;
                } else
                    return false;
            }
        });

        // The keyboard's send action searches for non-empty text, and on empty text returns to the
        // recent list and resets the header.
        search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearchClicked = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!v.getText().toString().equals("")) {
                        favListener.searchFavorite(contactId, v.getText().toString());
                        recent_tev.setText(getString(R.string.research) + ": " + v.getText().toString());
                    } else {
                        favListener.getListFavorites(contactId);
                        recent_tev.setText(getString(R.string.recentFavorite));
                    }
                }
                // isSearchClicked is never changed, so false is returned and the editor keeps its
                // default handling of the action.
                return isSearchClicked;
            }
        });


        // Take focus so the back key sends the user to the home screen
        rootView.setFocusableInTouchMode(true);
        // The root must hold focus for its key listener to see the back key; setListFavorites does
        // this again after the keyboard is hidden.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    return true;
                } else
                    return false;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: on the first resume with an empty search, the refresh indicator starts and the
        // full list is requested. On a resume without a stop in between (say, after a dialog),
        // listUpdate is already true and nothing reloads. After a stop, the current query is
        // searched again.
        if (!listUpdate && search_edt.getText().toString().equals("") && favListener != null) {
            swipeContainer.setRefreshing(true);
            favListener.getListFavorites(contactId);
        } else if (!listUpdate && !search_edt.getText().toString().equals("")) {
            if (favListener != null) {
                favListener.searchFavorite(contactId, search_edt.getText().toString());
                recent_tev.setText(getString(R.string.research) + ": " + search_edt.getText().toString());
            }
        }
        // Hides the spinner on every resume, whether or not a request was just sent.
        imvLoadingSpinner.setVisibility(View.GONE);
    }

    /**
     * Lets collaborators show the spinner again and restart its animation while a request is
     * pending.
     */
    public void showLoadingSpinner() {
        imvLoadingSpinner.setVisibility(View.VISIBLE);
        imvLoadingSpinner.startAnimation(animLoadingSpinner);
    }

    @Override
    public void onStop() {
        super.onStop();
        listUpdate = false;
    }

    /**
     * Creates the dialog once and returns the same instance afterwards; showLocationDialog
     * replaces it with a new one.
     */
    public LocationDialog getLocationDialog() {
        if (locationDialog != null)
            return locationDialog;
        locationDialog = new LocationDialog(getContext(), "title", "title");
        return locationDialog;
    }

    /**
     * Callback with a fetched or searched list. It hides the keyboard, takes focus back from the
     * search field so back still goes home, stops the refresh indicator and rebinds the list.
     */
    public void setListFavorites(ArrayList<Favorite> favoriteList) {

        InputMethodManager inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    return true;
                } else
                    return false;
            }
        });

        swipeContainer.setRefreshing(false);

        // Nothing is bound and listUpdate stays false when the list view is absent, so the next
        // resume asks for the list again.
        if (favorites_list != null) {
            fav = favoriteList;
            // A new adapter is built on every delivery, with the listener, this fragment and the
            // activity, so rows can reach them; fav then refers to the caller's list.
            FavoritesAdapter adapter = new FavoritesAdapter(getContext(), R.layout.favorite_item, fav, favListener, FavoritesFragment.this, activity);
            favorites_list.setAdapter(adapter);
            // If a row view exists at that child index, its click handler is fired
            // programmatically.
            if (favorites_list.getChildAt(favorites_list.getFirstVisiblePosition() + 1) != null) {
                favorites_list.getChildAt(favorites_list.getFirstVisiblePosition() + 1).callOnClick();
            }
            // An empty list shows the "no favorites" message in place of rows.
            if (fav.size() <= 0)
                noFavFound.setVisibility(View.VISIBLE);
            else
                noFavFound.setVisibility(View.GONE);
            listUpdate = true;
        }
        // The spinner is stopped whether or not the list was bound.
        if (imvLoadingSpinner != null) {
            imvLoadingSpinner.clearAnimation();
            imvLoadingSpinner.setVisibility(View.GONE);
            imvLoadingSpinner.setEnabled(false);

        }
    }

    /**
     * Lets callers block or restore taps on the whole list.
     */
    public void disableFavoriteList() {
        favorites_list.setEnabled(false);
    }

    public void enableFavoriteList() {
        favorites_list.setEnabled(true);
    }

    /**
     * Must be called before onResume for the first load to happen; without a listener, onResume
     * and an empty-search refresh send nothing.
     */
    public void setListener(EditFavoriteController.favoriteListener listener) {
        this.favListener = listener;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void searchFavorite(String value, ArrayList<Favorite> searchedFavorites) {

    }

    @Override
    public void favoriteWithIdGet(String message, Favorite fav) {

    }

    /**
     * Replaces the map handle received in onMapReady with the given one.
     */
    public void startTracking(GoogleMap map) {
        this.map = map;
    }

    @Override
    public void getFavoriteList(String message, ArrayList<Favorite> favorites) {

    }

    /**
     * Remembers which row's radius view to use, so the updateLoc answer can draw a circle of that
     * size. Any exception from the lookup, including one from a missing listener, is discarded.
     */
    public void findAddressWithName(String address, TextView radius) {
        selctedRadius = radius;
        try {
            favListener.findAddress(address);
        } catch (Exception ex) {

        }
    }

    /**
     * Always builds and shows a new dialog, which replaces the one cached by getLocationDialog.
     */
    public void showLocationDialog() {
        locationDialog = new LocationDialog(getContext(), "Location", "Location");
        locationDialog.show();
    }

    /**
     * Dismisses only the most recently created dialog.
     */
    public void hideLocationDialog() {
        if (locationDialog != null) {
            locationDialog.dismiss();

        }
    }

    /**
     * Role check that tells whether the current user may edit a favorite.
     */
    public boolean getEditPermission() {
        if (PolicyGranter.grantByRole(activity.getUserRole(), PolicyKey.FAVORITES_EDIT_FAVORITE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws an address-lookup result and needs the map to be ready. For example, radius text "100"
     * gives a 100-meter circle; text that is not a whole number makes Integer.valueOf throw. The
     * camera zooms to level 15 on the point.
     */
    public void updateLoc(Position position) {
        swipeContainer.setRefreshing(false);
        LatLng first = new LatLng(position.getLatitude(), position.getLongitude());
        // Clearing first removes earlier markers and circles, including those drawn by
        // LastNmeaObtained.
        map.clear();
        map.addMarker(new MarkerOptions().position(first));
        if (selctedRadius != null) {
            map.addCircle(new CircleOptions()
                    .radius(Integer.valueOf(selctedRadius.getText().toString()))
                    .center(first)
                    .strokeColor(Color.TRANSPARENT)
                    .fillColor(0x550000FF));
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(first, 15);
        map.moveCamera(cameraUpdate);
        imvLoadingSpinner.clearAnimation();
        imvLoadingSpinner.setVisibility(View.GONE);
    }

    public void setPosition(Position pos) {
        this.pos = pos;
    }


    /**
     * Tracking callback with the latest fix. It zooms to level 17 and adds a marker and a fixed
     * 50-meter circle without clearing the map, so repeated calls leave earlier ones in place.
     */
    @Override
    public void LastNmeaObtained(String error, Nmea nmea) {
        if (nmea != null) {
            latLocation = nmea.getLatitude();
            lngLocation = nmea.getLongitude();
        }
        location = new LatLng(latLocation, lngLocation);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 17);
        map.moveCamera(cameraUpdate);
        marker = map.addMarker(new MarkerOptions().position(location));
        circle = map.addCircle(new CircleOptions()
                .center(location)
                .radius(50)
                .strokeColor(Color.TRANSPARENT)
                .fillColor(0x550000FF));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setSharedPreferences() {

    }

    /**
     * Loads the server mode and credentials from the default preferences, with fallbacks for keys
     * that are missing.
     */
    @Override
    public void getSharedPreferences() {
        android.content.SharedPreferences shrd = PreferenceManager.getDefaultSharedPreferences(activity);
        mode = shrd.getString("mode", "https://tracking-service.example");
        email = shrd.getString("email", "");
        password = shrd.getString("password", "");
    }

    /**
     * Keeps the map handle for the drawing callbacks and loads the stored settings once the map
     * exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        getSharedPreferences();
    }

    /**
     * Lets the controller start or stop the refresh indicator.
     */
    public void swipeRefreshing(boolean value) {
        swipeContainer.setRefreshing(value);
    }

    /**
     * Cancelable alert dialog that shows a fixed title and message.
     */
    public final class LocationDialog extends AlertDialog {
        private String tag = ErrorDialog.class.getSimpleName();

        /**
         * Protected, but still reachable from the enclosing fragment, which creates every instance
         * of it.
         */
        protected LocationDialog(final Context context, final String title, final String message) {
            super(context);
            setCancelable(true);
            setDialogContent(title, message);
        }

        /**
         * Set the title and body text of the dialog
         *
         * @param title   the title of the dialog
         * @param message the message content of the dialog
         */
        private void setDialogContent(final String title, final String message) {
            setTitle(title);
            setMessage(message);
        }
    }
}
