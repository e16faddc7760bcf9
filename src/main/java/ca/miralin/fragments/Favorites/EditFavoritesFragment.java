/*
 * Runs the Android screen that creates or edits a favorite trip: a destination address with a
 * radius, an optional start address with its own radius, logbook addresses, a comment, a forced
 * trip type, vehicles and a past-trip date. The favorite being edited lives in
 * EditFavoriteController, which also looks up addresses and keeps the last search result. Public
 * methods such as setMovingCamera, setMovingStartCamera, updateTextView and initMap read what the
 * controller stored and redraw the map overlays. The destination uses the marker/circle pair and
 * the start uses startMarker/startCircle. A save goes through the save button, the confirmation
 * dialog, saveFavorite, checkFavoriteValue and then controller.saveFavorite. The map comes from
 * getMapAsync, so any code that draws overlays needs onMapReady to have run first.
 */
package ca.miralin.fragments.Favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.enums.Country;
import ca.miralin.API_Miralin.model.Position;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.adaptor.StateVehicleSpinner;
import ca.miralin.adaptor.VehiclesItemsAdapter;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.preferences.SharedPreferences;
import ca.miralin.tools.Console;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is the host's map callback and its preference reader. getSharedPreferences loads
 * the connection settings that the controller constructor receives.
 */
public class EditFavoritesFragment extends Fragment implements SharedPreferences, OnMapReadyCallback, View.OnClickListener {

    public static final String END_LOGB_ADDR = "extra endLogbook Address";
    public static final String START_LOGB_ADDR = "extra startLogbook Address";
    public static final String EXTRA_END_ADDRESS = "extra end address";
    public static final String EXTRA_START_ADDRESS = "extra start address";
    public static final String EXTRA_APPLY_FOR_PERIOD = "extra apply for period";
    public static final String EXTRA_CONTACT_ID = "extra contact id";
    public static final String EXTRA_ALL_VEHICLES = "extra all vehicles";
    public static final String EXTRA_VEHICLES_DESC = "extra vehicles desc";
    public static final String EXTRA_VEHICLES_ID = "extra vehicles id";
    public static final String EXTRA_COMMENT = "extra comment";
    public static final String EXTRA_START_RADIUS = "extra start radius";
    public static final String EXTRA_END_RADIUS = "extra end radius";
    public static final String EXTRA_FAVORITE_ID = "extra favorite id";
    public static final String EXTRA_VEHICLES = "extra vehicles";
    public static final String EXTRA_CURRENT_POSITION = "extra position position";
    public static final String EXTRA_SELECTED_VEHICLE_ID = "extra selected vehicle id";
    public static final String TRIP_TYPE = "extra trip type";
    public static final String EXTRA_DATE = "extra date";

    //EndPoint
    private CheckBox chkbx;

    private Button save_btn;
    private EditText dest_edt;
    private EditText start_edt;
    /**
     * Holds the favorite's date as display text. Clicking it opens the controller's date picker,
     * and changeDate writes the picked date back here.
     */
    private TextView passTripDate_edt;
    /**
     * Destination radius in meters, used directly as the map circle radius. Its TextWatcher keeps
     * the text digits-only in practice: at most six characters, no leading zero and never empty.
     */
    private EditText dest_rayon_edt;
    private EditText start_rayon_edt;
    private EditText start_logBookAddress_edt;
    private EditText comments_edt;

    //Vehicles info
    private TextView veh_tev;

    //Trip type
    private Spinner type_spin;

    private Spinner veh_spin;

    /**
     * Created in onCreateView. It owns the favorite being edited, the connection, the address
     * lookups and the list of markers placed on the map.
     */
    public EditFavoriteController controller;

    //Lay force type
    private LinearLayout force_type_lay;
    //chbx force type
    private CheckBox chbx_force_type;
    private TextView force_type_txtView;

    //lay and chbx pass date
    private LinearLayout pass_date_lay;
    private CheckBox chbx_pass_date;
    private TextView pass_trip_txtView;

    //View Date pickers
    private EditFavoriteController.FavDatePicker dateDialog;

    //lay and chbx and txtView for start adress
    private CheckBox chbx_start_adress;
    private TextView txtView_start_adress;
    private LinearLayout start_adress_lay;

    //vehicle layout
    private RelativeLayout vehicle_layout;

    //waitDialog
    private WaitDialog waitDialog;
    WaitDialog saveDialog;

    //Vehicles
    private ArrayList<Vehicle> vehicles;

    /**
     * True when the favorite already has an end address when checkValueToEdit runs. saveFavorite
     * uses it to choose which warning to show.
     */
    private boolean isAnEdit;
    private EditText end_logBookAddress_edt;
    private double beforeEditRadius = 0;
    /**
     * Rows of the vehicle spinner. Row 0 is the "all vehicles" entry and row i stands for
     * controller.getVehicles().get(i - 1), a mapping that checkFavoriteValue depends on.
     */
    ArrayList<StateVehicleSpinner> svsListt = new ArrayList<>();

    private Activity activity;

    /**
     * Coordinates of the last known device location, copied in initMap when the controller is in
     * current-position mode.
     */
    private double latLocation;
    private double lngLocation;
    private EditFavoriteController.favoriteListener favListener;

    /**
     * Set to true by the map's camera-move-started listener and read through getIsMoving.
     */
    private boolean cameraIsMoving = false;

    //Google map for reseach trip
    private GoogleMap map;
    private SupportMapFragment mapFrag;
    /**
     * Position that moveCamera centers the destination on. It comes either from the last device
     * location or from looking up the favorite's end address.
     */
    private LatLng location;
    /**
     * Destination overlay. cleanDestFromMap sets it back to null so the null checks in the
     * listeners skip it.
     */
    private Marker marker;
    private Circle circle;

    /**
     * Start-address overlay, drawn by moveCameraWithStart and removed by cleanStartFromMap.
     */
    private Circle startCircle;
    private Marker startMarker;
    /**
     * Allows saveFavorite to proceed. moveCamera and a successful onEditorClick set it to true; a
     * second failed lookup in onEditorClick sets it to false.
     */
    private boolean endAddressIsValid;
    /**
     * Set to true once the camera has been fitted to both the destination and the start position.
     */
    private boolean hasTwoAddress = false;

    private boolean markersToFit = false;

    /**
     * Ids of the vehicles checked in the spinner, rebuilt on every checkFavoriteValue call.
     * saveFavorite reads its size to choose the vehicle warning.
     */
    ArrayList<Integer> idVehicleSelected = new ArrayList<>();
    /**
     * Fallback radius of 250 meters, used for the destination and for a start address that has no
     * valid stored radius.
     */
    private static final Integer DEAFULT_RADIUS = 250;

    private Button cancel_btn;

    /**
     * Labels of the type spinner, in the order business, personal, and for four entries medical
     * and charity. checkValueToEdit selects by these indices, so the order must stay the same.
     */
    private String[] typeNames;
    /**
     * Connection settings read by getSharedPreferences and passed to the controller constructor.
     */
    private String mode;
    private String email;
    private String password;


    /**
     * Builds the screen in a fixed order: preferences, then the controller, then its arguments,
     * then the views, then the listeners. A listener attached before its view exists would throw.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_favorites_fragment, container, false);

        // Must be set before getSharedPreferences, which reads the preferences through this
        // activity.
        activity = getActivity();

        //get contact info
        getSharedPreferences();

        // The cast requires the host to be MainActivity, otherwise it throws ClassCastException.
        // The constructor needs mode, email and password, which is why the preferences are read on
        // the line before.
        controller = new EditFavoriteController(getContext(), this, (MainActivity) getActivity(), mode, email, password);

        // On a first creation there is no saved state, so the fragment arguments are used instead.
        // Either one may still be null when it reaches controller.getArgs.
        if (null == savedInstanceState) {
            savedInstanceState = getArguments();
        }

        // The address-search wait dialog stays up until initMap, setMovingCamera,
        // setMovingStartCamera or updateTextView cancels it.
        showWaitDialog();
        // Progress dialog for saving. It is shown only when the user confirms in saveDialog() and
        // is closed by the failure paths and by the wait dialog's dismiss listener.
        saveDialog = new WaitDialog(getContext(), "", "Saving...");
        controller.getArgs(savedInstanceState);
        // The map arrives later through onMapReady. Until then map is null, and moveCamera
        // dereferences it.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        //Check box to snap on current position
        chkbx = (CheckBox) view.findViewById(R.id.snap_checkbox);
        // Checking the box here fires nothing, because setListener has not attached its listener
        // yet. The box is set back to unchecked at the end of onCreateView.
        chkbx.setChecked(true);

        save_btn = view.findViewById(R.id.save_favorite);
        cancel_btn = view.findViewById(R.id.cancel_favorite);


        dest_edt = (EditText) view.findViewById(R.id.dest_edt);
        start_edt = (EditText) view.findViewById(R.id.start_edt);

        dest_rayon_edt = (EditText) view.findViewById(R.id.rayon_edt);

        start_rayon_edt = (EditText) view.findViewById(R.id.start_rayon_edt);
        // Clearing the transformation method stops the fields from masking or transforming their
        // text, so both radius fields show the digits exactly as typed.
        start_rayon_edt.setTransformationMethod(null);
        dest_rayon_edt.setTransformationMethod(null);

        comments_edt = (EditText) view.findViewById(R.id.comments_edt);

        //Infos for veh
        veh_tev = (TextView) view.findViewById(R.id.spinner_tev);

        vehicle_layout = (RelativeLayout) view.findViewById(R.id.vehicle_layout);


        //Logbook addresses and pass trip date
        end_logBookAddress_edt = (EditText) view.findViewById(R.id.end_logBook_address);
        start_logBookAddress_edt = (EditText) view.findViewById(R.id.start_logBook_address);

        passTripDate_edt = (TextView) view.findViewById(R.id.pass_trip_edt);

        //Spinner
        veh_spin = (Spinner) view.findViewById(R.id.vehicle_spinner);
        type_spin = (Spinner) view.findViewById(R.id.force_type_edt);
        //Start Adress view
        chbx_start_adress = (CheckBox) view.findViewById(R.id.start_adress_chbx);
        //Toggle the checkbox when its label is clicked
        txtView_start_adress = (TextView) view.findViewById(R.id.start_adress_txtView);
        // Clicking the label toggles the box. This also fires chkxListener, so the linked layout
        // appears or disappears as if the box itself had been tapped. The two labels below follow
        // the same pattern.
        txtView_start_adress.setOnClickListener((v) -> {
            if (chbx_start_adress.isChecked()) {
                chbx_start_adress.setChecked(false);
            } else {
                chbx_start_adress.setChecked(true);
            }
        });

        chbx_pass_date = (CheckBox) view.findViewById(R.id.pass_trip_chbx);
        pass_trip_txtView = (TextView) view.findViewById(R.id.pass_trip_txtView);
        pass_trip_txtView.setOnClickListener((v) -> {
            if (chbx_pass_date.isChecked()) {
                chbx_pass_date.setChecked(false);
            } else {
                chbx_pass_date.setChecked(true);
            }
        });

        //Force type
        chbx_force_type = (CheckBox) view.findViewById(R.id.force_type_chbx);
        force_type_txtView = (TextView) view.findViewById(R.id.force_type_txtView);
        force_type_txtView.setOnClickListener((v) -> {
            if (chbx_force_type.isChecked()) {
                chbx_force_type.setChecked(false);
            } else {
                chbx_force_type.setChecked(true);
            }
        });

        //Layout
        start_adress_lay = (LinearLayout) view.findViewById(R.id.start_lay);
        force_type_lay = (LinearLayout) view.findViewById(R.id.force_type_lay);
        pass_date_lay = (LinearLayout) view.findViewById(R.id.pass_trip_lay);

        // To know what trype spinner is to be fill
        if (((MainActivity) activity).getCurrentContact() != null
                && Country.findCountryFromFromStateId(((MainActivity) activity).getCurrentContact().getState()) == Country.UNITED_STATE) {
            typeNames = new String[4];
            typeNames[0] = getResources().getString(R.string.business_trip);
            typeNames[1] = getResources().getString(R.string.personnal_trip);
            typeNames[2] = getResources().getString(R.string.medical_type);
            typeNames[3] =  getResources().getString(R.string.charity_type);
        } else {
            typeNames = new String[2];
            typeNames[0] = getResources().getString(R.string.business_trip);
            typeNames[1] = getResources().getString(R.string.personnal_trip);
        }
        ArrayAdapter<String> type_adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_expense,
                typeNames);

        type_spin.setAdapter(type_adapter);

        // The vehicle adapter is set before setListener attaches the item-selected listener.
        // Setting the adapter therefore reports no selection to the controller.
        fillVehicleSpinner();

        setListener();

        checkPermission();
        //listener
        controller.setListListener(favListener);

        // A favorite that already carries a date has that date pushed to the date view through the
        // controller.
        if (controller.getCurrentFavorite().getFavDate() != null) {
            controller.changeDate();
        }

        // The snap listener is attached by now, but it only acts when the box is checked, so
        // unchecking it here moves nothing.
        chkbx.setChecked(false);

        // moveCamera calls map.clear(), so this succeeds only if location is set and onMapReady
        // has already supplied the map.
        if (location != null)
            moveCamera(location);

        return view;
    }

    /**
     * Reuses a single wait dialog. The dismiss listener is attached only when the dialog is first
     * created. Because Dialog.cancel also dismisses, every cancel of the wait dialog also closes a
     * showing save dialog.
     */
    private void showWaitDialog() {
        if (waitDialog != null) {
            if (!waitDialog.isShowing())
                waitDialog.show();
        } else {
            waitDialog = new WaitDialog(getContext(), "", getString(R.string.finding_address));
            waitDialog.show();
            waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (saveDialog != null)
                        if (saveDialog.isShowing())
                            saveDialog.dismiss();
                }
            });
        }


    }

    /**
     * A method and a field may share the name saveDialog in Java. Here the method builds the
     * confirmation box and the field is the progress dialog.
     */
    private void saveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.favorites))
                .setMessage(R.string.save_favorite_confirmation);
        // Cancel closes the progress dialog if it is showing, then the confirmation box itself.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (saveDialog.isShowing())
                    saveDialog.dismiss();
                dialog.dismiss();
            }
        });
        // The progress dialog is shown before saveFavorite runs. Each failure path in saveFavorite
        // dismisses it again.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveDialog.show();
                dialog.dismiss();
                saveFavorite();
            }
        }).show();
    }

    /**
     * Does the same as setListener(favoriteListener) below. Both only store the listener, which
     * onCreateView passes on to the controller.
     */
    public void setListListener(EditFavoriteController.favoriteListener listener) {
        this.favListener = listener;
    }

    /**
     * onStop cancels the dialogs. On restart, the wait dialog comes back only when the controller
     * has lost its connection and must reconnect.
     */
    @Override
    public void onStart() {
        if (controller != null) {
            if (!controller.isConnect()) {
                showWaitDialog();
                controller.connect();
            }
        }
        super.onStart();
    }

    /**
     * Unchecking the box already fires chkxListener, which hides the layout and clears the start
     * overlay. The explicit calls after it leave the same end state.
     */
    public void disableStartChkbx() {
        chbx_start_adress.setEnabled(false);
        chbx_start_adress.setChecked(false);
        start_adress_lay.setVisibility(View.GONE);
        cleanStartFromMap();
    }

    /**
     * Closes both dialogs whenever the fragment stops, so neither stays on screen over another
     * screen.
     */
    @Override
    public void onStop() {
        if (waitDialog != null)
            waitDialog.cancel();
        if (saveDialog != null)
            saveDialog.cancel();

        super.onStop();
    }

    /**
     * Ends the connection that onStart opens with controller.connect.
     */
    @Override
    public void onDestroy() {
        controller.disconnect();
        super.onDestroy();
    }

    /**
     * Turns off current-position mode on the controller. After that, setMovingCamera moves the
     * camera for searched addresses, because it only does so when getCurrentPos is false.
     */
    @Override
    public void onPause() {
        if (controller != null)
            controller.setCurrentPos(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * Fill spinner with vehicle info
     */
    private void fillVehicleSpinner() {
        // Three outcomes. With no vehicle list and a favorite not set to all vehicles, the spinner
        // gets no adapter and only the description may be set. With permission and at least one
        // vehicle, or without permission, the adapter is built. With permission and an empty list,
        // only an error is logged.
        String[] allVehicles;
        // In this branch the spinner stays without an adapter. The controller's description
        // becomes the "all vehicles" label only if no description was set yet.
        if (controller.getVehicles() == null && !controller.getCurrentFavorite().getAllVehicles()) {
            if (controller.getVehicleDesc() == null) {
                allVehicles = new String[1];
                allVehicles[0] = getResources().getString(R.string.all_vehicles);
                controller.setVehicleDesc(allVehicles[0]);
                Console.writeToLogs("fillVehicleSpinner()", "controller.getVehicle() == null");
            }
        } else {
            // The array is never filled; only its length is used, as the emptiness test below.
            // Without the all-vehicles permission it has length 1, so the list is built anyway.
            if (controller.getFavToAllVehiclesPermission()) {
                veh_spin.setPrompt(getResources().getString(R.string.selected_vehicle));
                allVehicles = new String[controller.getVehicles().size()];

            } else {
                allVehicles = new String[1];
                veh_spin.setPrompt(getResources().getString(R.string.selected_vehicle));
            }

            if (allVehicles.length != 0) {

                StateVehicleSpinner allVehiclesItem = new StateVehicleSpinner();
                allVehiclesItem.setTitle(getString(R.string.all_vehicles));
                svsListt.add(allVehiclesItem);
                // Rows are appended after the "all vehicles" row, all unselected. For vehicles A
                // (id 7) and B (id 9) the list becomes [All, A/7, B/9].
                for (int i = 0; i < controller.getVehicles().size(); i++) {
                    StateVehicleSpinner svs = new StateVehicleSpinner();

                    svs.setSelected(false);
                    svs.setTitle(controller.getVehicles().get(i).getDescription());
                    svs.setId(controller.getVehicles().get(i).getIdVehicle());
                    svsListt.add(svs);
                }
                // The adapter starts either with every vehicle selected or with the favorite's
                // existing selection, depending on the favorite's all-vehicles flag.
                VehiclesItemsAdapter vehicleAdapter = new VehiclesItemsAdapter(getActivity(), R.layout.spinner_expense, svsListt, veh_tev, controller);
                if (controller.getCurrentFavorite().getAllVehicles()) {
                    vehicleAdapter.setToAllVehicles();
                } else
                    vehicleAdapter.findSelectedVehicles();


                // Returning false lets the spinner handle the touch normally after the adapter is
                // marked as clicked.
                veh_spin.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        vehicleAdapter.setClicked();
                        return false;
                    }
                });
                veh_spin.setAdapter(vehicleAdapter);

                checkPermission();
            } else {
                Log.e("fillVehicleSpinner()", "vehicles.lenght == 0");
            }

        }
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    private void hideKeyboards(View view) {
        ((InputMethodManager) getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Wires every input. Address fields start a lookup when they lose focus, logbook fields push
     * their text to the controller, radius fields keep their text numeric and resize the circles,
     * and the buttons and spinners report to the controller.
     */
    private void setListener() {
        final EditFavoritesFragment owner = this;

        // When the snap box is checked, the camera zoom is fitted to the destination radius. A
        // radius of 0 changes nothing.
        chkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Integer radius = Integer.valueOf(dest_rayon_edt.getText().toString());
                    if (radius > 0)
                        updateCameraToFit(radius);

                }
            }
        });

        // Losing focus starts the destination lookup, but only while the fragment is visible. This
        // keeps a hidden fragment from starting lookups when focus leaves a field.
        dest_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (owner != null && owner.isVisible()) {
                        onEditorClick(dest_edt, dest_rayon_edt);
                        hideKeyboards(v);
                    } else if (owner == null) {
                        Log.e("onEditorAction", "Fragment null");
                    }
                }
            }

        });
        // The start address is looked up and its raw text stored in the controller. The
        // pressed-Send handler below does the same thing.
        start_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (owner != null && owner.isVisible()) {
                        onEditorClick(start_edt, start_rayon_edt);
                        controller.setStartAddress(start_edt.getText().toString());
                        hideKeyboards(v);
                    }
                }
            }

        });
        // Returning false does not consume the action, so the keyboard's own handling still runs
        // after the lookup.
        start_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                //VALIDATE ADDRESS Update

                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    onEditorClick(start_edt, start_rayon_edt);
                    controller.setStartAddress(start_edt.getText().toString());
                    hideKeyboards(view);
                }
                return false;
            }
        });
        // The logbook addresses are pushed to the controller as soon as their field loses focus.
        // checkFavoriteValue pushes them again at save time.
        end_logBookAddress_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    controller.setEndLogBookAddress(end_logBookAddress_edt.getText().toString());
                    hideKeyboards(v);
                }
            }

        });
        start_logBookAddress_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    controller.setStartLogBookAddress(start_logBookAddress_edt.getText().toString());
                    hideKeyboards(v);
                }
            }

        });
        // Normalizes the destination radius. More than six characters are cut to six, a leading
        // zero is dropped, and empty text becomes "0". Each setText re-enters this watcher with
        // text that is already normalized, so the recursion ends.
        dest_rayon_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // The circle follows the typed value directly. For example, "0250" parses to 250,
                // and the zero is stripped just below.
                if (circle != null && s.length() != 0 && s.length() <= 6) {
                    circle.setRadius(Integer.valueOf(s.toString()));
                } else if (s.length() > 6) {
                    s = s.toString().substring(0, 6);
                    dest_rayon_edt.setText(s);
                    dest_rayon_edt.setSelection(dest_rayon_edt.length());
                    if (circle != null)
                        circle.setRadius(Integer.valueOf(s.toString()));
                }

                String ss = s.toString();

                // For example, "05" becomes "5". The deletion edits the field's own text and fires
                // the watcher again.
                if (dest_rayon_edt.getText().length() > 1) {
                    if (ss.startsWith("0")) {
                        ss = dest_rayon_edt.getText().delete(0, 1).toString();
                        dest_rayon_edt.setText(ss);
                        dest_rayon_edt.setSelection(dest_rayon_edt.getText().length());
                    }

                }
                // An empty field becomes "0". This keeps the Integer.valueOf calls elsewhere from
                // seeing empty text.
                if (dest_rayon_edt.getText().length() == 0) {
                    dest_rayon_edt.setText("0");
                    dest_rayon_edt.setSelection(dest_rayon_edt.getText().length());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        start_rayon_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Same rules as the destination watcher, but the leading-zero and empty-text fixes
                // run before the start circle is resized.
                String text = s.toString();

                if (start_rayon_edt.getText().length() > 1) {
                    if (text.startsWith("0")) {
                        text = start_rayon_edt.getText().delete(0, 1).toString();
                        start_rayon_edt.setText(text);
                        start_rayon_edt.setSelection(start_rayon_edt.getText().length());
                    }

                }
                if (start_rayon_edt.getText().length() == 0) {
                    start_rayon_edt.setText("0");
                    start_rayon_edt.setSelection(start_rayon_edt.getText().length());
                }

                // Parses with Double.valueOf, which accepts the same digit strings as the integer
                // parse used for the trimmed case.
                if (startCircle != null && s.length() > 0 && s.length() <= 6) {
                    startCircle.setRadius(Double.valueOf(s.toString()));
                } else if (s.length() > 6) {

                    s = s.toString().substring(0, 6);
                    start_rayon_edt.setText(s);
                    start_rayon_edt.setSelection(start_rayon_edt.length());
                    if (startCircle != null) {
                        startCircle.setRadius(Integer.valueOf(s.toString()));
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Asks the controller for a new picker on every click and shows it under the "DatePicker"
        // tag.
        passTripDate_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog = controller.getNewDateDialog();
                dateDialog.show(getFragmentManager(), "DatePicker");
            }
        });

        //Listener on check box
        chbx_force_type.setOnCheckedChangeListener(chkxListener);
        // All three option boxes share chkxListener, which tells them apart by view id in
        // setViewVisibility.
        chbx_start_adress.setOnCheckedChangeListener(chkxListener);
        chbx_pass_date.setOnCheckedChangeListener(chkxListener);

        save_btn.setOnClickListener(saveClickListener);
        cancel_btn.setOnClickListener(cancelListener);

        veh_spin.setOnItemSelectedListener(vehOnClickListener);
        type_spin.setOnItemSelectedListener(selectedTypeListener);

    }


    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveDialog();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            controller.cancel();
        }
    };

    /**
     * Removes every character in the class ; / : * ? " < > | & , ( ) ' #. For example, "A/B (1)"
     * becomes "AB 1". The backslash only escapes the slash, so a backslash in the text is kept.
     */
    private String replaceString(String s) {
        s = s.replaceAll(
                "[;\\/:*?\"<>|&,()'#]", "");
        return s;
    }

    public void setListener(EditFavoriteController.favoriteListener favListener) {
        this.favListener = favListener;
    }

    /**
     * Chooses the lookup from the field and the start box. The start field with the box checked
     * goes to findAddressToMoveWithStart. The destination with a non-empty radius is looked up,
     * the zoom fitted and the address marked valid. Any other field gets an error when the radius
     * is set.
     */
    private void onEditorClick(final EditText addressEdt, EditText rayonEdt) {
        try {
            controller.setChangingEdt(addressEdt);
            // The controller is told which field is changing before any lookup, so it knows which
            // field the results belong to.
            if (addressEdt.getId() == R.id.start_edt && chbx_start_adress.isChecked()) {
                findAddressToMoveWithStart(addressEdt, rayonEdt, false);
            } else if (addressEdt.getId() == R.id.dest_edt && !(dest_rayon_edt.getText().toString().equals(""))) {
                findAddressToMove(addressEdt, rayonEdt, false);
                updateCameraToFit(Integer.valueOf(dest_rayon_edt.getText().toString()));
                endAddressIsValid = true;
            } else if (!dest_rayon_edt.getText().toString().equals("")) {
                addressEdt.setError(activity.getString(R.string.error_address));
            }

        } catch (IndexOutOfBoundsException e) {
            // An index error from the plain lookup triggers one retry for the destination. The
            // retry uses the completer form, which keeps the text from the first space on.
            addressEdt.setError(activity.getString(R.string.error_address));
            try {
                if (!(addressEdt.getId() == R.id.start_edt && chbx_start_adress.isChecked())
                        && addressEdt.getId() == R.id.dest_edt) {
                    findAddressToMove(addressEdt, rayonEdt, true);
                    if (!dest_rayon_edt.getText().toString().equals("")) {
                        updateCameraToFit(Integer.valueOf(dest_rayon_edt.getText().toString()));
                        endAddressIsValid = true;
                    } else
                        addressEdt.setError(activity.getString(R.string.error_address));
                }
            } catch (IndexOutOfBoundsException ee) {
                // A second failure shows an error dialog and removes both overlays. A failed
                // destination also disables the start box, because the start option waits for a
                // known destination.
                ErrorDialog error = new ErrorDialog(getContext(), activity.getString(R.string.error_address), activity.getString(R.string.error_address_message));
                error.show();


                if (addressEdt.getId() == R.id.dest_edt) {
                    disableStartChkbx();
                }
                cleanDestFromMap();
                cleanStartFromMap();
                endAddressIsValid = false;

            }
        }
    }

    /**
     * Either argument may be null, and null is skipped.
     */
    private void clearMapObject(Marker marker, Circle circle) {
        if (marker != null)
            marker.remove();
        if (circle != null)
            circle.remove();

    }

    /**
     * Search the start address typed by the user; for a completer address the text before the first space is dropped
     */
    private void findAddressToMoveWithStart(EditText changingEdt, EditText rayonEdt, boolean isAddressOfCompleter) {

        // rayonEdt is accepted but not read. Only the address text is sent to the controller.
        String address;
        if (isAddressOfCompleter) {
            address = changingEdt.getText().toString();
            int index = address.indexOf(" ");

            // substring(index) keeps the space. "12 Main St" becomes " Main St". Text with no
            // space gives index -1, and substring throws StringIndexOutOfBoundsException, an
            // IndexOutOfBoundsException that onEditorClick catches.
            address = address.substring(index);
            controller.findAddressWithName(address);
        } else {
            address = changingEdt.getText().toString();
            controller.findAddressWithName(address);
        }
    }

    /**
     * Move camera on the new pos Where maker is placed
     */
    public void setMovingStartCamera(EditText changingEdt, EditText rayonEdt) {
        // Handles the controller's latest start search result. With a result it fills the start
        // field and fits the camera. Without one it marks the field as in error. In both cases it
        // closes the wait dialog.
        Position p = null;

        if (controller.getSearchPosition() != null) {
            p = controller.getSearchPosition();

            // updateTextView also stores the formatted address as the start address. When the snap
            // box is unchecked, it draws the start marker and circle as well.
            updateTextView(p, start_edt, start_rayon_edt);

            // Called with no marker, so this only drops the controller's last marker and schedules
            // fitting the camera to both points.
            moveCameraWithStart(new LatLng(p.getLatitude(), p.getLongitude()), false);

            start_edt.setError(null);

        } else {
            changingEdt.setError(activity.getString(R.string.error_address));
        }
        // Runs whether or not a position was found, so the wait dialog never stays open after a
        // search.
        if (waitDialog != null) {
            if (waitDialog.isShowing())
                waitDialog.cancel();
        }
    }

    /**
     * Search the destination address typed by the user; for a completer address the text before the first space is dropped
     */
    private void findAddressToMove(EditText changingEdt, EditText rayonEdt, boolean isAddressOfCompleter) {

        String address;
        if (isAddressOfCompleter) {
            address = changingEdt.getText().toString();
            int index = address.indexOf(" ");

            address = address.substring(index);
            controller.findAddressWithName(address);
        } else {
            address = changingEdt.getText().toString();
            controller.findAddressWithName(address);
        }
    }

    /**
     * Handles the controller's latest destination search result. The field is always updated, but
     * the camera moves and the end coordinates are stored only when the controller is not in
     * current-position mode.
     */
    public void setMovingCamera(EditText changingEdt, EditText rayonEdt) {
        Position p = null;

        if (controller.getSearchPosition() != null) {

            p = controller.getSearchPosition();

            updateTextView(p, dest_edt, dest_rayon_edt);
            // With a known destination the start option can be used, so the start box is enabled
            // here.
            if (!controller.getCurrentPos()) {
                LatLng latLng = new LatLng(controller.getSearchPosition().getLatitude(), controller.getSearchPosition().getLongitude());
                chbx_start_adress.setEnabled(true);
                // Narrows the double to a float through its text form. For example, -73.5673
                // becomes "-73.5673" and then -73.5673f.
                controller.setEndLng(Float.valueOf(String.valueOf(controller.getSearchPosition().getLongitude())));
                controller.setEndLat(Float.valueOf(String.valueOf(controller.getSearchPosition().getLatitude())));
                moveCamera(latLng);
                dest_edt.setError(null);
            }
        } else if (changingEdt != null) {
            changingEdt.setError(activity.getString(R.string.error_address));
        }
        if (waitDialog != null) {
            if (waitDialog.isShowing())
                waitDialog.cancel();
        }
    }


    /**
     * The fields are nulled after removal, so later null checks treat the start overlay as gone.
     */
    private void cleanStartFromMap() {
        clearMapObject(startMarker, startCircle);
        startMarker = null;
        startCircle = null;
    }


    /**
     * Same as cleanStartFromMap, for the destination marker and circle.
     */
    private void cleanDestFromMap() {
        clearMapObject(marker, circle);
        marker = null;
        circle = null;
    }


    /**
     * Control if user has pemission for disable or enable item in spinner
     */
    private void checkPermission() {
        // Without type permission the force-type box is disabled, so the user cannot force a trip
        // type.
        if (!controller.getTypePermission()) {
            if (chbx_force_type != null) {
                chbx_force_type.setEnabled(false);
            }
        }

        // Without the all-vehicles permission the last spinner row is dimmed to half opacity and
        // disabled. getChildAt counts views that are laid out, so it returns null before the
        // spinner is drawn and nothing changes.
        if (!controller.getFavToAllVehiclesPermission()) {
            if (veh_spin.getAdapter() != null && !(veh_spin.getAdapter().getCount() == 0)) {
                View myView = veh_spin.getChildAt(veh_spin.getAdapter().getCount() - 1);
                if (myView != null) {
                    myView.setEnabled(false);
                    myView.setAlpha((float) 0.5);
                }
            }
        }
    }

    /**
     * Control if view is visible or nor according of checkBox
     */
    private void setViewVisibility(CompoundButton buttonView, boolean isChecked) {
        // Shows or hides the layout linked to each option box, selected by view id.
        int id = buttonView.getId();
        if (id == R.id.force_type_chbx) {
            if (isChecked) {
                force_type_lay.setVisibility(View.VISIBLE);
            } else {
                force_type_lay.setVisibility(View.GONE);
            }
        } else if (id == R.id.pass_trip_chbx) {
            if (isChecked) {
                pass_date_lay.setVisibility(View.VISIBLE);
            } else {
                pass_date_lay.setVisibility(View.GONE);
            }
        } else if (id == R.id.start_adress_chbx) {
            if (isChecked) {
                start_adress_lay.setVisibility(View.VISIBLE);
                // A negative stored start radius counts as unset. Both the field and the
                // controller get 250.
                if (controller.getCurrentFavorite().getStartCircleRadius() < 0) {
                    start_rayon_edt.setText(String.valueOf(DEAFULT_RADIUS));
                    controller.setStarttRay(DEAFULT_RADIUS);
                }
                // While a start address is shown, the snap box is disabled, because a checked snap
                // box drags the destination marker with the camera.
                chkbx.setEnabled(false);
            } else {
                cleanStartFromMap();
                start_adress_lay.setVisibility(View.GONE);
                chkbx.setEnabled(true);
            }
        }
    }

    private AdapterView.OnItemSelectedListener vehOnClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Stores the row text as the vehicle description and copies the controller's current
            // vehicle ids into its vehicle id.
            controller.setVehicleDesc(adapterView.getItemAtPosition(i).toString());
            controller.setIdVehicle(controller.getVehiclesId());
            }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener selectedTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The controller receives the displayed label text, not a one-letter type code.
            controller.setType(type_spin.getItemAtPosition(i).toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Shared by the three option boxes.
     */
    private CompoundButton.OnCheckedChangeListener chkxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setViewVisibility(buttonView, isChecked);
        }
    };

    /**
     * Removes the start and destination overlays and resets their fields.
     */
    private void refreshMap() {
        cleanStartFromMap();
        cleanDestFromMap();
    }

    /**
     * Maps the radius to a zoom level around the destination marker: (0,100] gives 18, (100,500]
     * gives 15, (500,1000] gives 14, and above 1000 gives 13. For example, 250 gives zoom 15. With
     * a radius of 0 or less, or no marker, the camera stays where it is.
     */
    private void updateCameraToFit(Integer radius) {
        CameraUpdate cameraUpdate = null;
        if (marker != null) {
            if (radius <= 100 && radius > 0)
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), (float) 18);
            else if (radius > 100 && radius <= 500)
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), (float) 15);
            else if (radius > 500 && radius <= 1000)
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), (float) 14);
            else if (radius > 1000)
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), (float) 13);
        }
        if (cameraUpdate != null)
            map.moveCamera(cameraUpdate);
    }

    /**
     * Sets the text of the date view. It is public, so the date picker flow can write back the
     * chosen date.
     */
    public void changeDate(String s) {
        passTripDate_edt.setText(s);
    }

    /**
     * Hands the position and the target fields to the controller, which fills them in.
     */
    private void adressToString(LatLng latLng, EditText addressEdt, EditText rayonEdt) {
        controller.getAdresses(latLng, addressEdt, rayonEdt);
    }

    /**
     * Writes a found position into the given field and into the favorite. If the snap box is
     * unchecked, it also redraws the matching overlay. Then it closes the wait dialog, once the
     * awaited lookup has finished.
     */
    public void updateTextView(Position position, EditText addressEdt, EditText rayonEdt) {

        AlertDialog.Builder error = new AlertDialog.Builder(getContext());
        if (position != null) {

            controller.formatAddressToString(position, addressEdt);

            // Sends the formatted address to the controller's destination or start address, chosen
            // by the field's id.
            addressToFavorite(addressEdt, position);

            LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
            // With the snap box checked the camera is controlling the marker, so the overlay is
            // not redrawn.
            if (!chkbx.isChecked()) {
                if (addressEdt.getId() == R.id.dest_edt) {
                    this.moveCamera(latLng);
                    //Keep info on the current  rayon
                    if (circle != null) {
                        // moveCamera made the new circle from this same field, so writing back its
                        // whole-number radius only normalizes the text.
                        String s = String.valueOf((int) circle.getRadius());
                        rayonEdt.setText(s);
                    }
                } else {
                    this.moveCameraWithStart(latLng, true);
                    if (startCircle != null) {
                        String s = String.valueOf((int) startCircle.getRadius());
                        start_rayon_edt.setText(s);
                    }

                }
            }

        }

        // A favorite with a start address waits for the start field's update before closing the
        // wait dialog. Any other favorite closes it on the first update.
        if (controller.getCurrentFavorite().getStartAddress() != null) {
            if (addressEdt.getId() == R.id.start_edt) {
                if (waitDialog != null) {
                    waitDialog.cancel();
                }
            }

        } else if (waitDialog != null) {
            waitDialog.cancel();
        }

    }


    /**
     * A field other than the two address fields, or null, changes nothing.
     */
    private void addressToFavorite(EditText editt, Position position) {
        String address = position.getFormattedAddress();
        if (editt != null && editt.getId() == R.id.dest_edt) {
            controller.setDestAddress(address);
        } else if (editt != null && editt.getId() == R.id.start_edt) {
            controller.setStartAddress(address);
        }
    }

    /**
     * Rebuilds the destination overlay at latlng. The radius comes from the field, or 50 meters if
     * it is empty. The camera then frames either both points or just the destination, and the zoom
     * is fitted to the radius at the end.
     */
    private void moveCamera(LatLng latlng) {
        cleanDestFromMap();
        if (latlng != null) {

            int rad;
            CameraUpdate cameraUpdate = null;

            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, (float) 17);
            // map.clear() removes every overlay, including the start marker. The start overlay is
            // drawn again below only when the favorite has a start address and the start box is
            // checked.
            map.clear();
            if (dest_rayon_edt.getText().length() != 0)
                rad = Integer.valueOf(dest_rayon_edt.getText().toString());
            else
                rad = 50;

            marker = this.map.addMarker(new MarkerOptions().position(latlng));
            controller.addMarkers(marker);

            circle = this.map.addCircle(new CircleOptions()
                    .center(latlng)
                    .radius(rad)
                    .strokeColor(Color.TRANSPARENT)
                    .fillColor(0x550000ff));

            endAddressIsValid = true;


            // The stored start coordinates are used, so the start overlay reappears even after
            // map.clear().
            if (controller.getCurrentFavorite().getStartAddress() != null && chbx_start_adress.isChecked()) {
                moveCameraWithStart(new LatLng(controller.getCurrentFavorite().getStartLat(), controller.getCurrentFavorite().getStartLng()), true);
            } else {
                map.moveCamera(cameraUpdate);
            }

            // Parses the field again. This relies on the radius watcher never leaving the field
            // empty.
            updateCameraToFit(Integer.valueOf(dest_rayon_edt.getText().toString()));
        }
    }

    /**
     * With WithMarker set, draws the start marker and circle. The radius is the favorite's stored
     * start radius when it is 0 or more, else 250. In every case the camera is then framed on the
     * destination marker and the start position once the map has loaded.
     */
    private void moveCameraWithStart(LatLng position, boolean WithMarker) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (position != null) {
            if (WithMarker) {
                int rad;
                // Uses the favorite's stored radius, not the text in the start radius field.
                if (controller.getCurrentFavorite().getStartCircleRadius() >= 0)
                    rad = controller.getCurrentFavorite().getStartCircleRadius();
                else
                    rad = DEAFULT_RADIUS;
                cleanStartFromMap();

                startMarker = this.map.addMarker(new MarkerOptions().position(position));
                controller.addMarkers(startMarker);
                startCircle = this.map.addCircle(new CircleOptions()
                        .center(startMarker.getPosition())
                        .radius(rad)
                        .strokeColor(Color.TRANSPARENT)
                        .fillColor(0x550000ff));
            }
            // Runs even without a new marker. The controller keeps track of which marker is
            // removed.
            controller.removeLastMarkers();

        }
        // The bounds are built only after the map has loaded. Each call replaces any earlier load
        // callback, so only the newest start position is used.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (controller.getListMarkers().size() > 0) {
                    if (marker != null)
                        builder.include(marker.getPosition());

                    if (position != null)
                        builder.include(position);

                    // 20 pixels of padding around the bounds that contain the destination marker
                    // and the start position.
                    CameraUpdate cameraUpdate1 = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
                    hasTwoAddress = true;
                    chkbx.setChecked(false);
                    // newLatLngBounds throws IllegalStateException if the map view has no size
                    // yet. One retry is made after logging.
                    try {
                        map.moveCamera(cameraUpdate1);
                    } catch (IllegalStateException ee) {
                        Log.e("moveCameraWithStar()", ee.toString());
                        map.moveCamera(cameraUpdate1);
                    }
                }
            }
        });

    }


    /**
     * Clears every field error, so each validation pass starts with a clean form.
     */
    private void clearError () {
        dest_edt.setError(null);
        dest_rayon_edt.setError(null);
        end_logBookAddress_edt.setError(null);
        start_edt.setError(null);
        start_rayon_edt.setError(null);
        start_logBookAddress_edt.setError(null);
        comments_edt.setError(null);
    }


    /**
     * Fills the controller from the form and saves the favorite. It returns false without saving
     * when the destination radius is missing, when there is neither a comment nor an end logbook
     * address nor complete start data, when the start data is inconsistent, or when the favorite's
     * vehicle id is -1.
     */
    private boolean checkFavoriteValue () {
        if (dest_rayon_edt.getText().length() > 0) {
            controller.setDestRay(Integer.valueOf(dest_rayon_edt.getText().toString()));
            controller.setEndLogBookAddress(end_logBookAddress_edt.getText().toString());
            // Needs at least one of: a comment, an end logbook address, or a start logbook address
            // together with a start address and a start radius. For example, a comment alone
            // passes.
            if ((comments_edt.getText().length() == 0) && (end_logBookAddress_edt.length() == 0) &&
                    (start_logBookAddress_edt.length() == 0 || (start_edt.length() == 0) || (start_rayon_edt.getText().length() == 0))) {
                return false;
            }
            controller.setComment(comments_edt.getText().toString());

            if (start_logBookAddress_edt.getText().length() > 0) {
                controller.setStartLogBookAddress(start_logBookAddress_edt.getText().toString());
            }
            // The start radius is stored only while the start box is checked.
            if (chbx_start_adress.isChecked() && start_rayon_edt.length() > 0) {
                controller.setStarttRay(Integer.valueOf(start_rayon_edt.getText().toString()));
            }
            // Fails when there is a start address without a radius, or when the start box is
            // checked with no start address.
            if (start_edt.getText().length() != 0 && start_rayon_edt.getText().length() == 0 ||
                    (chbx_start_adress.isChecked() && start_edt.getText().length() == 0)) {
                return false;
            }
            //VEHICLE
            idVehicleSelected.clear();
            // Row 0 is skipped and row i maps to vehicle i - 1. For [All, A/7 selected, B/9] the
            // result is [7].
            for (int i = 0; i < svsListt.size(); i++) {
                if (svsListt.get(i).isSelected() && i != 0) {
                    idVehicleSelected.add(controller.getVehicles().get(i - 1).getIdVehicle());
                }

            }
            controller.setVehiclesSelected(controller.getVehicles());
            controller.getCurrentFavorite().setIdVehicles(idVehicleSelected);
            // Checked after the ids are set, so a favorite whose vehicle id is still -1 is
            // rejected here.
            if (controller.getCurrentFavorite().getIdVehicle() == -1) {
                return false;
            }
            // A missing end position ends in the NullPointerException handler below. Any failure
            // to read the start position is ignored, leaving the start coordinates as they were.
            try {
                controller.setEndLat((float) controller.getEndPosition().getLatitude());
                controller.setEndLng((float) controller.getEndPosition().getLongitude());
                try {
                    controller.setStartLng((float) controller.getStartPosition().getLongitude());
                    controller.setStartLat((float) controller.getStartPosition().getLatitude());
                } catch (Exception ee) {
                }

                controller.getCurrentFavorite().setApplyForPeriod(chbx_pass_date.isChecked());

                controller.saveFavorite(chbx_start_adress.isChecked(), chbx_force_type.isChecked(), chbx_pass_date.isChecked());

            } catch (NullPointerException e) {
                // The progress dialog is closed and a connectivity error shown. The method still
                // returns true, so saveFavorite adds no warning of its own.
                saveDialog.dismiss();
                ErrorDialog error = new ErrorDialog(getContext(), getString(R.string.connectivity_problems), getString(R.string.connecyion_problems_text));
                error.show();
            }

            return true;
        }
        return false;
    }

    /**
     * Empties the start address and start logbook address in the form and in the controller, and
     * sets both start radii to 250.
     */
    private void setDefaultStartValue () {
        start_edt.setText("");
        start_logBookAddress_edt.setText("");
        controller.setStartLogBookAddress(start_logBookAddress_edt.getText().toString());
        controller.setStartAddress("");
        start_rayon_edt.setText(String.valueOf(DEAFULT_RADIUS));
        controller.setStarttRay(DEAFULT_RADIUS);
    }

    /**
     * Prepares the form once the controller is ready. In current-position mode it takes the last
     * known location. It then fills the fields and closes the wait dialog.
     */
    public void initMap () {
        if (controller != null && controller.getCurrentPos()) {
            //Update Current local
            Location lastLoc = controller.getLastLoc();
            // Without a last location, location keeps its earlier value and a short error toast
            // appears.
            if (lastLoc != null) {
                latLocation = lastLoc.getLatitude();
                lngLocation = lastLoc.getLongitude();
                location = new LatLng(latLocation, lngLocation);
            } else
                Toast.makeText(getContext(), getResources().getString(R.string.error_address), Toast.LENGTH_SHORT).show();

        }
        // Starts the destination radius at 250. For an existing favorite, checkValueToEdit then
        // replaces it with the stored value.
        dest_rayon_edt.setText(String.valueOf(DEAFULT_RADIUS));
        checkValueToEdit();

        if (waitDialog != null) {
            waitDialog.cancel();
        }
    }

    /**
     * Copies the favorite into the form. An existing favorite or current-position mode fills
     * addresses, radii, texts, date and type. A new favorite gets defaults instead. A favorite
     * opened from a trip's end address is then looked up and drawn.
     */
    private void checkValueToEdit () {
        // A favorite is treated as an edit exactly when it already has an end address.
        isAnEdit = controller.getCurrentFavorite().getEndAddress() != null;
        //Check if endTrip address is known && if is true we need to fill endPoint edt

        if (isAnEdit || controller.getCurrentPos()) {
            // A known location is turned into an address for the destination field, which the line
            // below then overwrites with the stored end address.
            if (location != null) {
                adressToString(location, dest_edt, dest_rayon_edt);
            }


            dest_edt.setText(controller.getCurrentFavorite().getEndAddress());
            if (dest_edt.getError() != null) {
                dest_edt.setError(null);
                chbx_start_adress.setEnabled(true);
            }

            controller.setChangingEdt(dest_edt);
            // The destination field is marked as changing before the lookup, so the result is
            // written into it.
            controller.findAddressWithName(controller.getCurrentFavorite().getEndAddress());

            moveCamera(location);
            // A stored non-empty start address checks the start box, which shows its layout. The
            // field radius is the stored one unless that is 0, in which case it is 250.
            if (controller.getCurrentFavorite().getStartAddress() != null && !controller.getCurrentFavorite().getStartAddress().equals("")) {
                chbx_start_adress.setChecked(true);
                start_edt.setText(controller.getCurrentFavorite().getStartAddress());
                if (controller.getCurrentFavorite().getStartCircleRadius() != 0)
                    start_rayon_edt.setText(String.valueOf(controller.getCurrentFavorite().getStartCircleRadius()));
                else
                    start_rayon_edt.setText(String.valueOf(DEAFULT_RADIUS));


            } else {
                if (start_edt.length() == 0 && start_rayon_edt.length() == 0) {
                    setDefaultStartValue();
                }

            }

            // Overwrites the earlier default with the stored end radius.
            dest_rayon_edt.setText(String.valueOf(controller.getCurrentFavorite().getEndCircleRadius()));

            if (controller.getCurrentFavorite().getStartCircleRadius() != 0) {
                start_rayon_edt.setText(String.valueOf(controller.getCurrentFavorite().getStartCircleRadius()));
            }

            if (controller.getCurrentFavorite().getComments() != null) {
                comments_edt.setText(controller.getCurrentFavorite().getComments());
            }
            if (controller.getCurrentFavorite().getIdFavorite() != -1) {
                controller.setIdFavorite(controller.getCurrentFavorite().getIdFavorite());
            }
            if (controller.getCurrentFavorite().getEndLogbookAddress() != null) {
                end_logBookAddress_edt.setText(controller.getCurrentFavorite().getEndLogbookAddress());
            }

            if (controller.getCurrentFavorite().getStartLogbookAddress() != null) {
                start_logBookAddress_edt.setText(controller.getCurrentFavorite().getStartLogbookAddress());
            }

            //Check when currentFavorite is pass trip
            Calendar calendar = Calendar.getInstance();
            // Builds the moment one year before today at midnight. For example, at 14:35:12.500
            // each field is subtracted, leaving 00:00:00.000 on the same date one year back.
            calendar.add(Calendar.YEAR, -1);
            calendar.add(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
            calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
            calendar.add(Calendar.SECOND, -calendar.get(Calendar.SECOND));
            calendar.add(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));
            Date d = new Date(calendar.getTimeInMillis());
            // A date different from that moment, with apply-for-period on, is kept and checks the
            // past-trip box. Any other case falls to today's date with the box unchecked.
            if (controller.getCurrentFavorite().getFavDate() != null &&
                    controller.getCurrentFavorite().getFavDate().getTime() != d.getTime() && controller.getCurrentFavorite().getApplyForPeriod()) {
                controller.setFavDate(controller.getCurrentFavorite().getFavDate());
                chbx_pass_date.setChecked(true);

            } else if (controller.getCurrentFavorite().getFavDate() == d) {
                chbx_pass_date.setChecked(false);
            } else {
                controller.setFavDate(new Date(Calendar.getInstance().getTimeInMillis()));
                chbx_pass_date.setChecked(false);
                controller.changeDate();

            }

            // A stored type checks the force-type box and selects by code: "B" selects 0, "P"
            // selects 1, "M" selects 2 and "C" selects 3.
            if (controller.getCurrentFavorite().getType() != null) {
                chbx_force_type.setChecked(true);

                if (controller.getCurrentFavorite().getType().equals("P")) {
                    type_spin.setSelection(1);
                } else if (controller.getCurrentFavorite().getType().equals("B")) {
                    type_spin.setSelection(0);
                } else if (controller.getCurrentFavorite().getType().equals("M")) {
                    // A non-US contact has only two labels, so the four-label adapter is installed
                    // first to make index 2 or 3 exist.
                    if (((MainActivity) activity).getCurrentContact() == null
                            || Country.findCountryFromFromStateId(((MainActivity) activity).getCurrentContact().getState()) != Country.UNITED_STATE) {
                        typeNames = new String[4];
                        typeNames[0] = getResources().getString(R.string.business_trip);
                        typeNames[1] = getResources().getString(R.string.personnal_trip);
                        typeNames[2] = getResources().getString(R.string.medical_type);
                        typeNames[3] =  getResources().getString(R.string.charity_type);
                        ArrayAdapter<String> type_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_expense,
                                typeNames);
                        type_spin.setAdapter(type_adapter);

                    }
                    type_spin.setSelection(2);

                } else if (controller.getCurrentFavorite().getType().equals("C")) {
                    if (((MainActivity) activity).getCurrentContact() == null
                            || Country.findCountryFromFromStateId(((MainActivity) activity).getCurrentContact().getState()) != Country.UNITED_STATE) {
                        typeNames = new String[4];
                        typeNames[0] = getResources().getString(R.string.business_trip);
                        typeNames[1] = getResources().getString(R.string.personnal_trip);
                        typeNames[2] = getResources().getString(R.string.medical_type);
                        typeNames[3] =  getResources().getString(R.string.charity_type);
                        ArrayAdapter<String> type_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_expense,
                                typeNames);
                        type_spin.setAdapter(type_adapter);
                    }
                    type_spin.setSelection(3);
                }
            }

            //vehicles
            vehicle_layout.setVisibility(View.GONE);
        }

        // A new favorite starts with the default radius and today's date, with the past-trip box
        // unchecked.
        if (!isAnEdit) {
            dest_rayon_edt.setText(String.valueOf(DEAFULT_RADIUS));
            controller.setFavDate(new Date(Calendar.getInstance().getTimeInMillis()));
            chbx_pass_date.setChecked(false);
            controller.changeDate();
        }

        // When the favorite comes from a trip's end address, that address is looked up to get the
        // map position.
        if (controller.getEndAddressFromTrip()) {
            location = controller.getLocationFromAddress(controller.getCurrentFavorite().getEndAddress());
            // A missing result, or one with latitude or longitude exactly 0, marks the field with
            // an error instead of filling it.
            if (location != null && (location.latitude != 0) && (location.longitude != 0)) {
                adressToString(location, dest_edt, dest_rayon_edt);
                dest_edt.setText(controller.getCurrentFavorite().getEndAddress());
            }else{
                dest_edt.setError("Adresse introuvable");
            }

            // Looks up the end address again and draws the destination at the result. moveCamera
            // does nothing when the result is null.
            location = controller.getLocationFromAddress(controller.getCurrentFavorite().getEndAddress());
            if (location != null) {
                adressToString(location, dest_edt, dest_rayon_edt);
            }
            moveCamera(location);
            if (controller.getCurrentFavorite().getStartAddress() != null && !controller.getCurrentFavorite().getStartAddress().equals("")) {
                chbx_start_adress.setChecked(true);
                start_edt.setText(controller.getCurrentFavorite().getStartAddress());
                // Here a stored start radius of 0 is kept, because only a negative one falls back
                // to 250.
                if (controller.getCurrentFavorite().getStartCircleRadius() >= 0) {
                    start_rayon_edt.setText(String.valueOf(controller.getCurrentFavorite().getStartCircleRadius()));
                } else {
                    start_rayon_edt.setText(String.valueOf(DEAFULT_RADIUS));
                }
                moveCameraWithStart(controller.getLocationFromAddress(controller.getCurrentFavorite().getStartAddress()), true);
            }
        }

    }


    /**
     * Joins the vehicle ids, each followed by a comma, so ids 7 and 9 give "7,9,". The joined text
     * is then split and written to the debug log.
     */
    private void selectCars (ArrayList < Vehicle > list) {
        String st = new String();
        for (int i = 0; i < list.size(); i++) {
            st = st + String.valueOf(list.get(i).getIdVehicle() + ",");

        }
        Log.d("selectCars()", "tempCars: " + st.split(","));
    }

    /**
     * Reads the host activity's default preferences. Email and password fall back to empty
     * strings. activity must be assigned first.
     */
    @Override
    public void getSharedPreferences () {
        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        mode = sharedPreferences.getString("mode", "https://tracker.example");
        email = sharedPreferences.getString("email", "");
        password = sharedPreferences.getString("password", "");
    }

    /**
     * The click callback required by View.OnClickListener has an empty body.
     */
    @Override
    public void onClick (View v){


    }

    @Override
    public void setSharedPreferences () {

    }

    /**
     * Stores the map and attaches the camera listeners. Before this runs, no code here can draw on
     * the map.
     */
    @Override
    public void onMapReady (GoogleMap googleMap){
        map = googleMap;
        map.setOnCameraMoveStartedListener(
                new GoogleMap.OnCameraMoveStartedListener() {

                    @Override
                    public void onCameraMoveStarted(int reason) {
                        setCameraIsMoving(true);
                        Log.d("OnMapReady()" + "onCameraMoveStarted", "camearMoveStart is called");
                    }
                });

        // While the snap box is checked, the destination marker and circle follow the camera
        // center as the user drags the map.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (chkbx.isChecked()) {

                    // The local location hides the field, so the field keeps its earlier value
                    // while the overlay moves.
                    LatLng location = map.getCameraPosition().target;

                    if (marker != null && circle != null) {
                        marker.setPosition(location);
                        circle.setFillColor(0x550000ff);
                        circle.setCenter(location);
                    }
                }
            }
        });

    }

    /**
     * Reports whether a camera move has started, as set through setCameraIsMoving.
     */
    public boolean getIsMoving () {
        return cameraIsMoving;
    }

    public void setCameraIsMoving ( boolean b){
        this.cameraIsMoving = b;
    }

    /**
     * Validates before saving. A missing or unverified destination, or an empty destination
     * radius, shows a warning right away. Otherwise checkFavoriteValue saves, and when it returns
     * false a warning names the first problem found.
     */
    private void saveFavorite () {
        // All three must hold: a destination text, a radius, and an address confirmed by a lookup
        // or by moveCamera.
        if (dest_edt.getText().toString().equals("") || dest_rayon_edt.getText().toString().equals("") || !endAddressIsValid) {
            clearError();
            String desc = null;
            // With the address present and valid, only the radius can be missing here, so the
            // warning names the radius. Any other case names the address.
            if (!dest_edt.getText().toString().equals("") && endAddressIsValid) {
                if (dest_rayon_edt.getText().toString().equals("")) {
                    desc = getResources().getString(R.string.error_create_fav_radius);
                    dest_rayon_edt.setError(activity.getString(R.string.error_radius));
                }
            } else {
                desc = getResources().getString(R.string.error_create_fav_address);
                dest_edt.setError(getResources().getString(R.string.error_address));
            }


            // The progress dialog shown by the confirmation box is closed before the warning
            // appears.
            if (saveDialog != null)
                if (saveDialog.isShowing())
                    saveDialog.dismiss();

            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.warning_fav))
                    .setIcon(getResources().getDrawable(R.drawable.warning_icon))
                    .setMessage(desc)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();

        } else {
            // The radius field is known to be non-empty here, so it parses. checkFavoriteValue
            // stores it again itself.
            controller.setDestRay(Integer.valueOf(dest_rayon_edt.getText().toString()));
            if (!checkFavoriteValue()) {
                String desc;
                clearError();

                // Messages are chosen in priority order: a start address without a radius, then a
                // checked start box with no start address, then a vehicle problem on a new
                // favorite, and last a general error on the optional fields.
                if (start_edt.getText().length() != 0 && start_rayon_edt.getText().length() == 0) {
                    start_rayon_edt.setError(activity.getString(R.string.error_radius));
                    desc = getResources().getString(R.string.error_create_start_radius);

                } else if (chbx_start_adress.isChecked() && start_edt.getText().length() == 0) {
                    desc = getResources().getString(R.string.error_create_fav_start_address);
                    start_edt.setError(activity.getString(R.string.error_address_message));

                } else if ((idVehicleSelected.size() == 0 && (comments_edt.getText().length() != 0 || end_logBookAddress_edt.length() != 0)
                        || (start_logBookAddress_edt.length() != 0 && start_edt.length() != 0 && start_rayon_edt.getText().length() != 0)) && !isAnEdit) {
                    // Reached only when the favorite is new (isAnEdit is false) and the data
                    // looked complete enough, so the vehicle choice is reported.
                    desc = getString(R.string.error_vehicles);
                } else {
                    // The general case marks the comment and both logbook fields, since at least
                    // one of them must be filled.
                    desc = getResources().getString(R.string.error_create_fav);
                    comments_edt.setError(activity.getString(R.string.error));
                    start_logBookAddress_edt.setError(activity.getString(R.string.error));
                    end_logBookAddress_edt.setError(activity.getString(R.string.error));
                }

                if (saveDialog != null)
                    saveDialog.dismiss();

                new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.warning_fav))
                        .setIcon(getResources().getDrawable(R.drawable.warning_icon))
                        .setMessage(desc)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();

            }
        }
    }

    /**
     * A confirmation dialog that cannot be closed by the back button. It shows only the given
     * title and message.
     */
    public final class SaveConfirmDialog extends AlertDialog {
        private String tag = ErrorDialog.class.getSimpleName();

        protected SaveConfirmDialog(Context context, String title, String message) {
            super(context);
            // With cancelable off, only code can close the dialog.
            this.setCancelable(false);
            setDialogContent(title, message);
        }

        private void setDialogContent(final String title, final String description) {
            setTitle(title);
            setMessage(description);
        }
    }

    /**
     * A blocking progress dialog. The back button cannot close it, only cancel or dismiss called
     * from code, which this fragment does after lookups, on failures and in onStop.
     */
    public final class WaitDialog extends AlertDialog {
        private String tag = ErrorDialog.class.getSimpleName();

        protected WaitDialog(Context context, String title, String message) {
            super(context);
            this.setCancelable(false);
            setDialogContent(title, message);
        }

        private void setDialogContent(final String title, final String description) {
            setTitle(title);
            setMessage(description);
        }
    }

}
