/*
 * Runs a vehicle inspection form: the user picks an inspected vehicle, whose type selects one of
 * three defect checklists, ticks defects (each showing a comment field and a group warning icon),
 * fills company, city and odometer, signs, and saves. All form data lives in a
 * CircleCheckFormController. The host hands in lists, contact, report, vehicles and listener
 * through the public setters, several of which create the controller if it does not exist yet.
 * onCreateView then builds the views and locks or unlocks them. When the controller holds an
 * existing report, the form turns read-only and a second person may sign it. Save runs the
 * controller's field validation, then saves, passing the yes or no answer of a confirmation
 * dialog, and pops the back stack.
 */
package ca.miralin.fragments.Tools_fragment.Circle_check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.model.CircleCheckCategories;
import ca.miralin.API_Miralin.model.CircleCheckDefect;
import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.adaptor.CircleCheckAdapters.CircleCheckFormAdapter;
import ca.miralin.controller.RDSControllers.CircleCheckController;
import ca.miralin.controller.RDSControllers.CircleCheckFormController;
import ca.miralin.dialogs.ConfirmationDialog;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.dialogs.SignatureDialog;
import ca.miralin.tools.Console;
import ca.miralin.tools.LocalisationManager;
import ca.miralin.tools.Vehicle_type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jsoup.helper.StringUtil;

/**
 * The fragment instance keeps its controller, checklists and root view between view creations, so
 * onCreateView rebuilds listeners and state on the same views rather than on fresh ones.
 */
public class CircleCheckForm extends Fragment
{
    /**
     * Holds the report being filled or validated; created by whichever runs first of the public
     * setters (setCircleCheck, setListener, setReport and others) or invalidatingController, and
     * never replaced once it exists.
     */
    private CircleCheckFormController controller;
    /**
     * Rebuilt on each setListLayout call and bound to rds_listView.
     */
    private CircleCheckFormAdapter formAdapter;
    private EditText first_name_edtText;
    private EditText last_name_edtText;
    private EditText first_name_driver_edtText;
    private EditText last_name_driver_edtText;
    private EditText compagy_edtText;
    private EditText city_edtText;
    private EditText odomoter_edtText;
    private EditText plate_edtText;
    private Spinner vehicule_spinner;
    private ListView rds_listView;
    private LinearLayout signature_textView;
    private LinearLayout signature_2_textView;
    private TextView signature_2_label_textView;
    private LinearLayout white_background2;
    private LinearLayout driver_linearLyt;
    private CheckBox designated_cbx;
    private CheckBox designated_2_cbx;
    private RelativeLayout save_lyt;
    /**
     * Only one of dialog and dialog_signature_2 is non-null at a time: opening either pad nulls
     * the other, and the signature handlers use that to tell which pad is being signed.
     */
    private SignatureDialog dialog;
    private SignatureDialog dialog_signature_2;
    private ImageView closeFragment_btn;
    private ImageView saveFragment_btn;
    private ImageView refuse_btn;
    private RelativeLayout refuse_btn_rlyt;
    private TextView top_rds_text;
    private Spinner car_list_spnr;
    /**
     * View handed in by setCheckedDefect; getCurrentTypeWarning and showCommentSectionForAdaptrer
     * look up icons and comment fields in it when rootView lacks them. Stays null until
     * setCheckedDefect runs.
     */
    private View adapterView;
    private ArrayAdapter<String> carListAdapter;
    private boolean expired;

    /**
     * Inflated once; a later onCreateView returns the same tree, so the view fields bound in
     * setLayoutAttribute stay valid.
     */
    private View rootView;

    /**
     * Spinner position of the last accepted vehicle, used to revert a declined change; -1 means a
     * revert is under way, so the selection event caused by that revert is accepted without asking
     * again. Starts at 0.
     */
    private int selectedVehicleIndex;
    final int DEFAULT_LIST_SELECTED_ID = 0;


    /**
     * The three checklists handed in by the host; getSelectedCheckList chooses among them by the
     * controller's list id (1 heavy, 2 bus, anything else autocar).
     */
    private CircleCheckList heavyCarList;
    private CircleCheckList busList;
    private CircleCheckList autocarList;
    /**
     * Vehicle id preselected by setVehicleSpinner; -1 turns the preselection off. Stays 0 unless
     * setDefaultVehicle is called.
     */
    private int defaultSelectedVehicleId;
    /**
     * True while the form is locked. The form starts locked and only unblockForm clears the flag;
     * setCheckedDefect and disableCheckbox read it to keep the defect checkboxes disabled.
     */
    private boolean blockForm = true;

    private LocationManager mLocationManager;
    /**
     * Receives the one-shot updates that getLastKnownLocation requests for providers without a
     * cached fix; its callbacks only log, so those updates never reach the city field.
     */
    private final LocationListener mLocationListener = new LocationListener() {

        public Location bestLocation;

        @Override
        public void onLocationChanged(Location location) {
            Log.d("onLocationChanged", "location set");
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };






    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate and bind only once; setLayoutAttribute must run before the listener and spinner
        // setup below, which use the bound fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_check_form_fragment, container, false);

            setLayoutAttribute();
        }
        ((MainActivity) getActivity()).setVisibleRDSMenuItem(false);

        setListenerOnViews();

        // The controller must exist before disableNamesField and every later step, which all read
        // from it.
        invalidatingController();

        disableNamesField();

        setRoleSpinner();
        // The category spinner gets its adapter before the vehicle spinner, because accepting a
        // vehicle selection sets carListAdapter on car_list_spnr in checkWhichTypeIsSelectionned.
        setCarListSpinner();


        setVehicleSpinner();
        setDefaultLayout();
        // Builds the checklist for the controller's current list id; checkIfIsValidatingReport
        // then locks or unlocks what it shows.
        setListLayout();

        checkIfIsValidatingReport();
        disblingIfExpired();

        MainActivity.checkStoragePermission(getActivity());

        return rootView;
    }

    private void setDefaultLayout() {
        // Returns early when there is no current contact or its company is empty, leaving the
        // field and the controller untouched.
        if (controller.getCurrentContact() == null || controller.getCurrentContact().getCompany().length() <= 0)
            return;

        String company = controller.getCurrentContact().getCompany();
        compagy_edtText.setText(company);

        // Read back from the field so the controller holds exactly what the field shows.
        controller.setCompany(compagy_edtText.getText().toString());
    }

    private void setCityDependsOnPermission() {
        // Only fills an empty city when the controller also has no location, so a typed or saved
        // city is never overwritten.
        if(city_edtText != null && city_edtText.getText().toString().equals("") && controller.getLocation().equals(""))
        {
            // Without GPS access it only asks for permission; enablingLocationResult runs this
            // method again when the host reports the result.
            if(LocalisationManager.accesToGPS) {
                Location location = getLastKnownLocation();
                if (location != null) {
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // Reverse geocoding asks for at most one address; an IOException leaves
                        // addresses null and the city empty.
                        addresses = geocoder.getFromLocation(
                                location.getLatitude(),
                                location.getLongitude(),
                                1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (addresses != null && addresses.size() > 0) {
                        // getLocality can be null for some addresses; the field then shows empty
                        // text and the controller gets an empty location.
                        this.city_edtText.setText(addresses.get(0).getLocality());

                        controller.setLocation(this.city_edtText.getText().toString());
                    }
                }
            }
            else
            {
                LocalisationManager.checkLocationPermission(getActivity());
            }
        }
    }

    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked for their cached fix.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                // A provider without a cached fix gets a single update request and is skipped, so
                // this call returns null when no provider has a fix yet.
                mLocationManager.requestSingleUpdate(provider, mLocationListener, null);
                continue;
            }
            // Lower accuracy values mean a smaller error radius: with gps at 12 m and network at
            // 40 m, the gps fix is kept.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    public void checkIfIsValidatingReport()
    {
        // Validation mode, where the controller holds an existing report. The fields are disabled
        // first, then the form is unlocked for a supported report or locked when a second
        // signature already exists.
        if(controller.isValidatingReport())
        {
            disableField();
            if(controller.supportedReport())
            {
                blockForm = false;
                unblockForm();
            }
            else if (controller.getSignature2() != null)
            {
                blockForm();
            }
            // Decides whether the second signature area appears. Example: contact 7 views a report
            // signed by contact 5, designated, with no second signature, on list 1. The outer test
            // holds because 7 differs from 5, and the inner test fails on all three terms, so
            // showValidatingSignature runs.
            if (controller.getCurrentContact() == null || controller.getSignature1() == null ||
                    (controller.getCurrentContact().getIdContact() != controller.getSignature1().getContactId()) ||
                    (controller.getSignature2() != null && controller.getSignature2().getData() != null))
            {
                // Any of these keeps the second signature hidden: no first signature; the viewer
                // being the first signer while nobody has signed second; or a first signer who is
                // not designated while the list id is not 2. In that case the form is locked
                // unless the report is supported.
                if (controller.getSignature1() == null ||
                        (controller.getSignature2() == null &&
                                controller.getCurrentContact() != null &&
                                controller.getSignature1().getContactId() == controller.getCurrentContact().getIdContact()) ||
                        (!controller.getSignature1().getDesignated() && controller.getListId() != 2))
                {
                    if(!controller.supportedReport()){
                        blockForm();
                    }
                } else {
                    showValidatingSignature();
                }
            }
            else {
                // Reached when the viewer is the first signer and no second signature with data
                // exists.
                Console.writeToLogs("checkIfIsValidatingReport", "not showing second signature");
            }
            top_rds_text.setText(R.string.follow_rds);
            // fillReport runs after the branches above, so it can restore the first signature
            // image over the grey background that disableField set.
            fillReport();
            checkIfIsAlreadyValidate();
            // blockForm, called above, re-enables the vehicle spinner; a report under validation
            // keeps its vehicle, so the spinner is locked again here.
            vehicule_spinner.setEnabled(false);
            vehicule_spinner.setAlpha(0.7f);

        }
        else
        {
            // New report: only the city needs a default, taken from the device location.
            setCityDependsOnPermission();
        }
    }

    private void checkIfIsAlreadyValidate() {
        // Once the report is validated, the second signer's names, flag and signature are shown
        // and locked.
        if(controller.alreadyValidate())
        {
            fillSignature2Field();
            setDriverSignature();
            disableSignature();
        }
    }

    private void disableSignature() {
        // Locks only the second signature pad and its designated box; disableField locks the first
        // pad.
        signature_2_textView.setEnabled(false);
        designated_2_cbx.setEnabled(false);

    }

    private void disableCheckbox(View view) {
        // Each defect checkbox is found by the tag "cbx" plus the defect code; codes whose row is
        // absent from view return null and are skipped.
        CircleCheckList checkList = getSelectedCheckList();
        for(CircleCheckCategories cat : checkList.getCategories())
        {
            for(CircleCheckDefect defect : cat.getDefects())
            {
                String checkboxTag = "cbx" + defect.getCode();
                if(cat.getId() == 8 || cat.getId() == 9)
                {
                    Log.d("", "");
                }



                CheckBox defectCheckbox = view.findViewWithTag(checkboxTag);
                // Boxes are disabled in validation mode, when the report is expired, or while the
                // form is locked; boxes that are already disabled are left alone.
                if(defectCheckbox != null && defectCheckbox.isEnabled() && (controller.isValidatingReport() || controller.getExpired() || blockForm))
                {
                    defectCheckbox.setEnabled(false);
                }
            }
        }
    }

    private void hideBottomButtons()
    {
        // Both bars are null-checked, so this can run before setLayoutAttribute has bound them.
        if(save_lyt != null)
            save_lyt.setVisibility(View.GONE);
        if (refuse_btn_rlyt != null)
            refuse_btn_rlyt.setVisibility(View.GONE);
    }

    private void fillSignature2Field() {
        // Requires getSignature2() to be non-null.
        first_name_driver_edtText.setText(controller.getSignature2().getFirstName());
        first_name_driver_edtText.setEnabled(false);
        last_name_driver_edtText.setText(controller.getSignature2().getLastName());
        last_name_driver_edtText.setEnabled(false);
        designated_2_cbx.setChecked(controller.getSignature2().getDesignated());
        designated_2_cbx.setEnabled(false);
    }


    private void fillReport() {
        // In validation mode, disableNamesField has already put the first signer's names in the
        // inspector fields, so the current contact's names do not replace them.
        if(first_name_edtText.getText().length() == 0  && !controller.isValidatingReport())
        {
            first_name_edtText.setText(controller.getContactFirstName());
        }
        if(last_name_edtText.getText().length() == 0  && !controller.isValidatingReport())
        {
            last_name_edtText.setText(controller.getContctLastName());
        }
        compagy_edtText.setText(controller.getCompany());
        city_edtText.setText(controller.getLocation());

        // The spinner position is the list index plus one, because position 0 holds the undefined
        // placeholder. Example: a matching vehicle at index 2 selects position 3. Every matching
        // description is applied, so the last match wins.
        for (int i = 0; i < controller.getVehiculeList().size(); i++) {
            if (controller.getVehiculeList().get(i).getDescription() != null) {
                if (controller.getVehiculeList().get(i).getDescription().equals(controller.getSelectedVehicleDescription())) {
                    vehicule_spinner.setSelection(i + 1);
                    // findWichList also stores the vehicle in the controller.
                    car_list_spnr.setSelection(findWichList(controller.getListId(), i + 1));
                }
            }
        }
        odomoter_edtText.setText(String.valueOf(controller.getOdomoter()));

        // Draws the stored first signature, if there is one, and locks its pad.
        setInspectorSignature();
    }

    private int findWichList(int listId, int index) {
        Vehicle v = null;
        // index is a spinner position: positions of 1 or more map to list index - 1, and position
        // 0 falls back to the first vehicle.
        if (index != 0) {
            v = ((MainActivity) getActivity()).getVehiculeByid(controller.getVehiculeList().get(index - 1).getIdVehicle());
            controller.setSelectedVehicle(v);
        } else {
            v = ((MainActivity) getActivity()).getVehiculeByid(controller.getVehiculeList().get(index).getIdVehicle());
            controller.setSelectedVehicle(v);
        }
        // Returns the category spinner position in the order set by setCarListSpinner: goods
        // vehicle 0, bus 1, minibus 2, motor coach 3. Type -1, any other type or a vehicle not
        // found gives 0.
        if(v != null && v.getType() != -1) {
            if (v.getType() == Vehicle_type.GOODS_VEHICLE.getId()) {
                return 0;
            } else if (v.getType() == Vehicle_type.BUS.getId()) {
                return 1;
            } else if (v.getType() == Vehicle_type.MINIBUS.getId()) {
                return 2;
            } else if (v.getType() == Vehicle_type.MOTOR_COACH.getId()) {
                return 3;
            }
        }
        return 0;
    }

    private void setInspectorSignature() {
        if (controller.getSignature1() != null) {
            designated_cbx.setChecked(controller.getSignature1().getDesignated());
            // The signature data is Base64 text; it is decoded to bytes and then to a bitmap that
            // becomes the pad's background.
            byte[] byteArray = android.util.Base64.decode(controller.getSignature1().getData(), android.util.Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            BitmapDrawable drawable = new BitmapDrawable(bmp);
            signature_textView.setBackground(drawable);
            // The pad and its designated box are locked so a stored signature cannot be redrawn.
            signature_textView.setEnabled(false);
            designated_cbx.setEnabled(false);

        }
    }

    private void setDriverSignature()
    {
        // The second pad is not locked here; checkIfIsAlreadyValidate locks it through
        // disableSignature.
        if(controller.getSignature2() != null)
        {
            designated_2_cbx.setChecked(controller.getSignature2().getDesignated());
            byte[] byteArray = android.util.Base64.decode(controller.getSignature2().getData(), android.util.Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            BitmapDrawable drawable = new BitmapDrawable(bmp);
            signature_2_textView.setBackground(drawable);

        }
    }

    /**
     * Renders the layout's parent, not the layout itself, into an ARGB_8888 bitmap of the parent's
     * size. The parent must already be laid out, because Bitmap.createBitmap throws
     * IllegalArgumentException for a zero width or height.
     */
    public Bitmap getBitmap(LinearLayout layout) {

        /// Parent of the layout, whose size is used
        View view = (View) layout.getParent();

        /// Bitmap create with Width and Height
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        /// Creating Canvas Instance
        Canvas canvas = new Canvas(returnedBitmap);

        // Re-applies the view's current bounds before drawing.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        /// Draw Layout on canvas
        view.draw(canvas);

        return returnedBitmap;
    }

    public void setCheckedDefect(View adapterView) {
        // Kept so that getCurrentTypeWarning and showCommentSectionForAdaptrer can search the
        // views inside it.
        this.adapterView = adapterView;
        if(controller != null && controller.getSelectedDefect() != null)
        {
            // Each defect already selected in the controller has its box ticked, its group warning
            // icon shown and the box disabled, so saved defects cannot be unticked from this form.
            for(CircleCheckDefect checkedDefect : controller.getSelectedDefect())
            {
                CheckBox checkBox = adapterView.findViewWithTag("cbx" + checkedDefect.getCode());
                if(checkBox != null){
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        String tag = (String) checkBox.getTag();
                        showWarningSign(tag);
                    }
                    checkBox.setEnabled(false);
                }
            }
        }
        // All remaining boxes are then disabled when the report is expired, or when the form is
        // locked for an unsupported report.
        if(controller != null && (controller.getExpired() || (!controller.supportedReport() && blockForm)))
        {
            this.disableCheckbox(adapterView);
        }
    }

    private void showWarningSign(String tag) {
        String defectCode;
        // The group code is the digit before the dot, preceded by the character two before the dot
        // when that character is a digit too. Examples: "cbx12.3" gives "12"; "cbx4.1" gives "4",
        // since 'x' is not a digit. The tag must contain a dot with at least two characters before
        // it.
        int dotIndex = tag.toString().indexOf('.');
        String firstDigit = (StringUtil.isNumeric((String.valueOf(tag.toString().charAt(dotIndex - 2))))) ? String.valueOf(tag.toString().charAt(dotIndex - 2)) : "";
        String secondDigit = String.valueOf(tag.toString().charAt(dotIndex - 1));
        defectCode = firstDigit + secondDigit;



        EditText comment_edtText = rootView.findViewWithTag(tag);

        // This is always the regular icon, whatever follows the dot; a missing icon is skipped.
        String warningImgTag = "check_warning_imgView" + defectCode;
        ImageView warning_imageView = rootView.findViewWithTag(warningImgTag);
        if(warning_imageView != null)
        {
            warning_imageView.setVisibility(View.VISIBLE);
        }
    }

    private void invalidatingController()
    {
        // A controller created earlier by one of the public setters is kept, and its context is
        // set to the current one.
        if(controller != null)
        {
            controller.setContext(getContext());
        }
        else{
            controller = new CircleCheckFormController(getContext());
        }
    }

    private void disableNamesField()
    {
        // The inspector names are never editable. A new report takes the current contact's names
        // and a validated one the first signer's; with no first signature in validation mode, the
        // fields keep their text.
        if(!controller.isValidatingReport())
        {
            first_name_edtText.setText(controller.getContactFirstName());
            last_name_edtText.setText(controller.getContctLastName());
        }
        else if (controller.getSignature1() != null)
        {
            first_name_edtText.setText(controller.getSignature1().getFirstName());
            last_name_edtText.setText(controller.getSignature1().getLastName());
        }
        first_name_edtText.setEnabled(false);
        last_name_edtText.setEnabled(false);
    }


    private void setLayoutAttribute()
    {
        car_list_spnr = rootView.findViewById(R.id.spr_type_category);
        // The category spinner is only ever set from the vehicle type, never by the user.
        car_list_spnr.setEnabled(false);
        car_list_spnr.setAlpha(0.7f);
        rds_listView = rootView.findViewById(R.id.list_item_rds_list);
        closeFragment_btn = rootView.findViewById(R.id.imv_exp_back);
        saveFragment_btn = rootView.findViewById(R.id.imv_exp_save);
        save_lyt = rootView.findViewById(R.id.save_lyt);
        refuse_btn = rootView.findViewById(R.id.imv_exp_delete);
        refuse_btn_rlyt = rootView.findViewById(R.id.refuse_report_rlyt);
        signature_textView = rootView.findViewById(R.id.tev_exp_signature);
        signature_2_textView = rootView.findViewById(R.id.tev_exp_signature_2);
        signature_2_label_textView = rootView.findViewById(R.id.signature_2_txtView);
        white_background2 = rootView.findViewById(R.id.white_background);
        designated_2_cbx = rootView.findViewById(R.id.designated_2_cbx);
        first_name_driver_edtText = rootView.findViewById(R.id.name_driver_edtText);
        last_name_driver_edtText = rootView.findViewById(R.id.lastName_driver_edtText);
        driver_linearLyt = rootView.findViewById(R.id.driver_linearLyt);
        designated_cbx = rootView.findViewById(R.id.designated_cbx);
        first_name_edtText = rootView.findViewById(R.id.name_edtText);
        last_name_edtText = rootView.findViewById(R.id.lastName_edtText);
        vehicule_spinner = rootView.findViewById(R.id.inspected_vehicle_edtText);
        compagy_edtText = rootView.findViewById(R.id.company_edtText);
        city_edtText = rootView.findViewById(R.id.city_edtText);
        top_rds_text = rootView.findViewById(R.id.top_rds_text);
        odomoter_edtText = rootView.findViewById(R.id.odometer_txtv);
    }

    private void setListenerOnViews()
    {
        // The odometer reaches the controller only when the field loses focus; the save handler
        // clears focus first to force this.
        odomoter_edtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus == false)
                {
                    EditText odometerEdt = (EditText)v;
                    long odometerVal;
                    // Empty text stores -1 as the unset value. Other text must parse as a long:
                    // "123456" stores 123456, while non-digits or a value past Long.MAX_VALUE
                    // throw NumberFormatException here.
                    if (odometerEdt.length() > 0) {
                        odometerVal = Long.valueOf(odometerEdt.getText().toString());
                        controller.setOdomoter(odometerVal);
                    } else {
                        controller.setOdomoter((long) -1);
                    }
                }
            }
        });

        // One shared watcher serves these four fields and tells them apart by the focused view.
        first_name_driver_edtText.addTextChangedListener(edtText_TextWatcher);
        last_name_driver_edtText.addTextChangedListener(edtText_TextWatcher);
        compagy_edtText.addTextChangedListener(edtText_TextWatcher);
        city_edtText.addTextChangedListener(edtText_TextWatcher);

        closeFragment_btn.setOnClickListener(clickListener);
        saveFragment_btn.setOnClickListener(clickListener);
        refuse_btn.setOnClickListener(clickListener);
        // The two signature pads open a SignatureDialog; the designated boxes write their flag
        // straight to the controller.
        signature_textView.setOnClickListener(clickListener);
        designated_cbx.setOnCheckedChangeListener(checkChangeListener);

        signature_2_textView.setOnClickListener(clickListener);
        designated_2_cbx.setOnCheckedChangeListener(checkChangeListener);

    }

    private void showValidatingSignature()
    {
        // The first signer's names replace whatever disableNamesField put in the inspector fields.
        if (controller.getSignature1() != null) {
            first_name_edtText.setText(controller.getSignature1().getFirstName());
            last_name_edtText.setText(controller.getSignature1().getLastName());
        }
        // Shows the four views of the second signature area.
        signature_2_textView.setVisibility(View.VISIBLE);
        signature_2_label_textView.setVisibility(View.VISIBLE);
        white_background2.setVisibility(View.VISIBLE);
        driver_linearLyt.setVisibility(View.VISIBLE);

        // The driver fields are prefilled with the current contact's names, each only when that
        // name is not empty.
        if(first_name_driver_edtText != null && (!controller.getContactFirstName().equals("")))
        {
            first_name_driver_edtText.setText(controller.getContactFirstName());
        }
        if(last_name_driver_edtText != null && (!controller.getContctLastName().equals("")))
        {
            last_name_driver_edtText.setText(controller.getContctLastName());
        }
    }


    private void disableField()
    {
        // Everything is greyed and disabled except the second signature pad.
        compagy_edtText.setEnabled(false);
        compagy_edtText.setBackgroundColor(getResources().getColor(R.color.tab_grey2));
        city_edtText.setEnabled(false);
        city_edtText.setBackgroundColor(getResources().getColor(R.color.tab_grey2));
        vehicule_spinner.setEnabled(false);
        vehicule_spinner.setAlpha(0.7f);
        car_list_spnr.setEnabled(false);
        odomoter_edtText.setEnabled(false);
        odomoter_edtText.setBackgroundColor(getResources().getColor(R.color.tab_grey2));
        designated_cbx.setEnabled(false);
        signature_textView.setEnabled(false);
        signature_textView.setBackgroundColor(getResources().getColor(R.color.tab_grey2));
        first_name_driver_edtText.setEnabled(false);
        last_name_driver_edtText.setEnabled(false);
        // The second pad stays enabled so a validator can still sign while everything else is
        // read-only.
        signature_2_textView.setEnabled(true);
    }

    private void setRoleSpinner()
    {
        ArrayAdapter<String> role_spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_expense);
        role_spinner_adapter.add(getString(R.string.inspector));
        role_spinner_adapter.add(getString(R.string.driver));
    }

    private void setVehicleSpinner()
    {
        ArrayAdapter<String> vehicle_spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_expense);
        // Position 0 is the undefined placeholder; selecting it locks the form through
        // undefienedVehicleSelected.
        vehicle_spinner_adapter.add(getString(R.string.undefind));
        // Without a matching default vehicle, the first real vehicle at position 1 is preselected.
        int selectedIndex = 1;
        boolean alreadySelected = false;
        for (Vehicle vehicle:controller.getVehiculeList()) {
            if(vehicle != null && vehicle.getDescription() != null)
            {
                vehicle_spinner_adapter.add(vehicle.getDescription());
                // The first vehicle with the default id wins. Example: vehicles A (id 4) and B (id
                // 9) with default 9: after B is added the adapter holds 3 items, so selectedIndex
                // becomes 2.
                if (defaultSelectedVehicleId != -1 && vehicle.getIdVehicle() == defaultSelectedVehicleId && !alreadySelected) {
                    selectedIndex = vehicle_spinner_adapter.getCount() - 1;
                    alreadySelected = true;
                }
            }
            else
            {
                // A blank entry keeps each vehicle at list index + 1, the mapping the selection
                // listener relies on.
                vehicle_spinner_adapter.add("");
                Console.writeToLogs("setVehicleSpinner", "dsc null");
            }
        }
        vehicule_spinner.setAdapter(vehicle_spinner_adapter);
        vehicule_spinner.setOnItemSelectedListener(itemSelectedListener);
        // The selection drives itemSelectedListener, which resolves the vehicle type and then
        // unlocks or locks the form.
        vehicule_spinner.setSelection(selectedIndex);

        // A single vehicle leaves nothing to choose, so the spinner is locked.
        if(controller.getVehiculeList().size() == 1)
        {
            vehicule_spinner.setEnabled(false);
            vehicule_spinner.setAlpha(0.7f);
        }
    }

    private void setCarListSpinner() {
        carListAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_expense);
        // The entry order defines the positions that findWichList and checkWhichTypeIsSelectionned
        // use.
        carListAdapter.add(getString(R.string.heavycar));
        carListAdapter.add(getString(R.string.bus));
        carListAdapter.add("Minibus");
        carListAdapter.add(getString(R.string.motor_coaches));
        car_list_spnr.setAdapter(carListAdapter);
        car_list_spnr.setOnItemSelectedListener(itemSelectedListener);
        car_list_spnr.setEnabled(false);
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This listener is shared by the vehicle and category spinners and branches on the
            // spinner's id.
            if(parent.getId() ==R.id.inspected_vehicle_edtText)
            {
                Vehicle vehiculeCombo = null;
                // A position p of 1 or more maps to vehicle list index p - 1. Position 0, the
                // placeholder, still stores the first vehicle when there is one, and the form is
                // then locked.
                if(position != 0) {
                    vehiculeCombo = ((MainActivity) getActivity()).getVehiculeByid(controller.getVehiculeList().get(position - 1).getIdVehicle());
                    controller.setSelectedVehicle(vehiculeCombo);
                } else if (!controller.getVehiculeList().isEmpty()) {
                    vehiculeCombo = ((MainActivity) getActivity()).getVehiculeByid(controller.getVehiculeList().get(position).getIdVehicle());
                    controller.setSelectedVehicle(vehiculeCombo);
                }

                if(position == 0)
                {
                    undefienedVehicleSelected();
                }
                else if(vehiculeCombo != null && !controller.isValidatingReport() && !controller.supportedReport() && vehiculeCombo.getType() != -1)
                {
                    // Entered data (a selected defect, odometer text, or a first signature with
                    // data or a designated flag) would be lost on a type change, so the user is
                    // asked first, unless a revert is under way (selectedVehicleIndex is -1).
                    if((controller.getSelectedDefect().size() > 0 || (odomoter_edtText.getText() != null && odomoter_edtText.getText().length() > 0) ||
                            controller.getSignature1() != null && controller.getSignature1().getData() != null || ( controller.getSignature1() != null && controller.getSignature1().getDesignated())) &&
                            selectedVehicleIndex != -1)
                    {
                        ConfirmationDialog builder = new ConfirmationDialog(getContext(),
                                getResources().getString(R.string.warning_fav),
                                getString(R.string.changing_vehicule_warning));
                        final Vehicle finalSelectedVehicule = vehiculeCombo;
                        final int finalPosition = position;
                        builder.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting records the new position, switches the checklist and
                                // clears the entered data.
                                selectedVehicleIndex = finalPosition;
                                checkWhichTypeIsSelectionned(finalSelectedVehicule);
                                wipeFields();
                            }
                        });

                        builder.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining restores the previous spinner position without
                                // animation, then sets -1 so the selection event of that restore
                                // is applied directly instead of asking again.
                                if(selectedVehicleIndex != -1){
                                    vehicule_spinner.setSelection(selectedVehicleIndex, false);
                                    selectedVehicleIndex = -1;
                                }

                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        // No data can be lost, so the change is applied at once.
                        selectedVehicleIndex = position;
                        checkWhichTypeIsSelectionned(vehiculeCombo);
                    }

                }
            }
            else if(parent.getId() == R.id.position_edtText)
            {

            }
            else if(parent.getId() == R.id.spr_type_category)
            {
                position += 1;
                // The category spinner only rebuilds the checklist from the controller's current
                // list id.
                invalidateList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Stores the three lists directly; unlike setCircleCheck, it leaves the controller's list id
     * unchanged.
     */
    public void setListId(CircleCheckList heavyCarList, CircleCheckList busList, CircleCheckList autocar)
    {
        this.heavyCarList = heavyCarList;
        this.busList = busList;
        this.autocarList = autocar;
    }

    public void setCircleCheck(CircleCheckList circleCheck)
    {
        // Id 1 fills the heavy car slot, 2 the bus slot and any other id the autocar slot; the
        // controller's list id then follows the given list.
        if(circleCheck.getId() == 1) // heavy car list id
        {
            heavyCarList = circleCheck;
        }
        else if (circleCheck.getId() == 2) // bus list
        {
            busList = circleCheck;
        }
        else // Autocar
        {
            autocarList = circleCheck;
        }
        if(controller == null)
        {
            controller = new CircleCheckFormController(getContext());
        }
        controller.setListId(circleCheck.getId());
    }

    public void setCircleCheckLists(final ArrayList<CircleCheckList> lists)
    {
        // A later list whose id maps to a slot that is already filled replaces it.
        for(CircleCheckList circleCheck : lists)
        {
            if(circleCheck.getId() == 1) // heavy car list id
            {
                heavyCarList = circleCheck;
            }
            else if (circleCheck.getId() == 2) // bus list
            {
                busList = circleCheck;
            }
            else // Autocar
            {
                autocarList = circleCheck;
            }
        }
        if(controller == null)
        {
            controller = new CircleCheckFormController(getContext());
        }
        // The list id comes from the first element, so lists must not be empty.
        controller.setListId(lists.get(0).getId());
    }

    /**
     * Handed to the form adapter for the defect checkboxes.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListItemListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
        {
            showCommentSection(compoundButton, b);
        }
    };


    /**
     * Return the id from the tag of a checkbox widget, keeping only dots, digits and the letters A to G.
     */
    private String getIdFromTag(String tag)
    {
        // Only upper-case A to G survive, so lower-case letters and underscores are dropped.
        // Examples: "tev_comment_cbx12.4" gives "12.4" and "cbx3.A" gives "3.A"; a null tag gives
        // an empty string.
        String toReturn = "";
        if(tag != null)
        {
            toReturn = tag.replaceAll("[^\\.0123456789ABCDEFG]", "");
        }

        return toReturn;
    }

    private void goBack()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        getFragmentManager().popBackStack();
        fragmentTransaction.commit();

        // Hides the soft keyboard of the view that still has focus, so it does not stay open over
        // the previous screen.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setListLayout() {
        // getSelectedCheckList returns null when no list was handed in for the matching slot; in
        // that case no adapter is set.
        CircleCheckList checkList = getSelectedCheckList();

        if(checkList != null) {

            ArrayList<CircleCheckCategories> categories = checkList.getCategories();

            for(CircleCheckCategories category :categories){
                //sort checklist defects by id
                Collections.sort(category.getDefects(), new Comparator<CircleCheckDefect>() {
                    @Override
                    public int compare(CircleCheckDefect lhs, CircleCheckDefect rhs) {
                        return String.valueOf(lhs.getId()).compareToIgnoreCase(String.valueOf(rhs.getId()));
                    }
                });
            }
            // The adapter receives this fragment, the click and check listeners defined below and
            // the current list id.
            formAdapter = new CircleCheckFormAdapter(getContext(),
                    categories, titleClickedListener,
                    blockClickListener, checkChangeListItemListener,
                    rds_listView, this, controller.getListId());
            rds_listView.setAdapter(formAdapter);

            // Category headers are found by a tag equal to the category name; a header that is
            // absent from rootView yields null, and the exception from using it is swallowed.
            for(CircleCheckCategories cat : categories)
            {
                String tag = cat.getName();
                try {
                    ((RelativeLayout) rootView.findViewWithTag(tag)).setOnClickListener(titleClickedListener);
                } catch (Exception e) {
                }
            }
        }
        Log.d("setListLayout", "list is set");
    }

    public void setDefaultVehicle(int defaultVehicle) {
        // Only affects the preselection if it is called before onCreateView, since
        // setVehicleSpinner reads the value there.
        defaultSelectedVehicleId = defaultVehicle;
    }

    private CircleCheckList getSelectedCheckList()
    {
        CircleCheckList toReturn;
        // Matches the controller's list id against the heavy and bus lists. Anything else,
        // including list id 2 with no bus list, falls to autocarList, which may be null.
        if(heavyCarList != null && controller.getListId() == heavyCarList.getId())
        {
            toReturn = heavyCarList;
        }
        else if(busList != null && controller.getListId() == busList.getId())
        {
            toReturn = busList;
        }
        else
        {
            toReturn = autocarList;
        }
        return toReturn;
    }

    public void setListener(CircleCheckController.CircleCheckListener listener)
    {
        // Like the other public setters, creates the controller if none exists yet.
        if(controller == null)
        {
            controller = new CircleCheckFormController(getContext());
        }
        controller.setListener(listener);
    }

    private View.OnClickListener titleClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks from the major and minor layouts are ignored; any other title toggles its
            // detail view, and the list height is then recomputed to fit.
            if(view.getId() != R.id.major_layout && view.getId() != R.id.minor_layout) {
                rollingListItemDetailView(view);
                adjustListParameters();
            }
        }
    };

    private View.OnClickListener blockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id part of the tag, as kept by getIdFromTag, names the defect checkbox as "cbx"
            // plus that id. A disabled box is not toggled, so locked defects stay as they are.
            String currentTag = (String)view.getTag();
            String checkboxId = "cbx" + getIdFromTag(currentTag);

            final CheckBox defectCheckbox = (CheckBox) rootView.findViewWithTag(checkboxId);
            if(defectCheckbox.isEnabled()) {
                defectCheckbox.setChecked(!defectCheckbox.isChecked());
            }
        }
    };

    

    private void showCommentSectionForAdaptrer(CompoundButton compoundButton, boolean b) {
        // Uses the same tag parsing as showCommentSection, but looks up comment fields in
        // adapterView. When a box is ticked, this method only shows the warning icon and does not
        // add the defect to the controller.
        String tag = "tev_comment_cbx" + compoundButton.getTag().toString().replaceAll("cbx", "");
        String defectCode;
        String secondDigit = "";
        int dotIndex = compoundButton.getTag().toString().indexOf('.');
        secondDigit = String.valueOf(compoundButton.getTag().toString().charAt(dotIndex + 1));

        String firstDigit = "";
        firstDigit = (StringUtil.isNumeric((String.valueOf(compoundButton.getTag().toString().charAt(dotIndex - 2))))) ? String.valueOf(compoundButton.getTag().toString().charAt(dotIndex - 2)) : "";
        defectCode = firstDigit + String.valueOf((compoundButton.getTag().toString().charAt(dotIndex - 1)));


        EditText comment_edtText = adapterView.findViewWithTag(tag);
        ImageView warning_imageView = getCurrentTypeWarning(defectCode, secondDigit);
        try {

            if (b) // Checked
            {
                String defectTag = getIdFromTag(tag);

                int defectId = -1;
                for(CircleCheckCategories category : getSelectedCheckList().getCategories())
                {
                    for(CircleCheckDefect possibleCheckedDefects : category.getDefects())
                    {
                        if(possibleCheckedDefects.getCode().equals(defectTag))
                        {
                            defectId = possibleCheckedDefects.getId();
                        }
                    }
                }

                warning_imageView.setVisibility(View.VISIBLE);
            } else // Not checked
            {
                // Unticking removes the defect from the controller. It then hides the regular icon
                // of each remaining defect's one-digit group, and shows this box's icon again when
                // that digit equals its group code.
                controller.removeDefectCheckboxTag(getIdFromTag(tag));
                for (CircleCheckDefect defect : controller.getSelectedDefect())
                {
                    dotIndex = String.valueOf(defect.getCode()).indexOf('.');
                    String defectDigit = String.valueOf(String.valueOf(defect.getCode()).charAt(dotIndex - 1));

                    ImageView defectWarning_imageView = adapterView.findViewWithTag("check_warning_imgView" + defectDigit);
                    if (defectWarning_imageView != null)
                    {
                        defectWarning_imageView.setVisibility(View.GONE);
                        if (defectDigit.equals(defectCode))
                        {
                            warning_imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // With no defects left, this box's icon is hidden.
                if (controller.getSelectedDefect().size() == 0 && warning_imageView != null) {
                    warning_imageView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            Log.e("showCommentSection", "error with : \" + tag + \", \" + e");
        }
    }



    private ImageView getCurrentTypeWarning(String defectCode, String digit)
    {
        String warningImgTag = "";

        // A digit after the dot selects the regular icon, anything else the red one. Example: code
        // "3" with 'A' after the dot gives "check_warning_red_imgView3".
        if(StringUtil.isNumeric(digit))
        {
           warningImgTag = "check_warning_imgView" + defectCode;
        }
        else
        {
            warningImgTag = "check_warning_red_imgView" + defectCode;
        }

        ImageView toReturn;
        // rootView is searched first; rows that only adapterView contains are found there, which
        // requires setCheckedDefect to have run.
        if(rootView.findViewWithTag(warningImgTag) != null)
        {
            toReturn = rootView.findViewWithTag(warningImgTag);
        }
        else
        {
            toReturn = adapterView.findViewWithTag(warningImgTag);
        }
        return toReturn;
    }

    private void showCommentSection(CompoundButton compoundButton, boolean b) {
        // The comment field's tag is "tev_comment_cbx" plus the checkbox tag without "cbx".
        // Example: box "cbx12.4" gives field "tev_comment_cbx12.4"; the dot is at index 5 with '4'
        // after it, and the group code is "12", so the regular icon "check_warning_imgView12" is
        // used.
        String tag = "tev_comment_cbx" + compoundButton.getTag().toString().replaceAll("cbx", "");
        String defectCode;
        String secondDigit = "";
        int dotIndex = compoundButton.getTag().toString().indexOf('.');
        // The character after the dot selects the regular or the red warning icon
        secondDigit = String.valueOf(compoundButton.getTag().toString().charAt(dotIndex + 1));

        String firstDigit = "";
        firstDigit = (StringUtil.isNumeric((String.valueOf(compoundButton.getTag().toString().charAt(dotIndex - 2))))) ? String.valueOf(compoundButton.getTag().toString().charAt(dotIndex - 2)) : "";
        defectCode = firstDigit + String.valueOf((compoundButton.getTag().toString().charAt(dotIndex - 1)));


        EditText comment_edtText = rootView.findViewWithTag(tag);
        ImageView warning_imageView = getCurrentTypeWarning(defectCode, secondDigit);

        try {

            if (b) // Checked
            {
                String defectTag = getIdFromTag(tag);

                // The defect id is found by matching codes across all categories of the current
                // list; the last match wins, and -1 remains when nothing matches.
                int defectId = -1;
                for(CircleCheckCategories category : getSelectedCheckList().getCategories())
                {
                    for(CircleCheckDefect possibleCheckedDefects : category.getDefects())
                    {
                        if(possibleCheckedDefects.getCode().equals(defectTag))
                        {
                            defectId = possibleCheckedDefects.getId();
                        }
                    }
                }

                // The controller records the code together with its id.
                controller.addDefectCheckboxTag(defectTag, defectId);

                if (warning_imageView != null) {
                    warning_imageView.setVisibility(View.VISIBLE);
                }
                // Removing the watcher before adding it keeps it attached only once when a box is
                // ticked again.
                comment_edtText.removeTextChangedListener(onCommentChangeTexteWatcher);
                comment_edtText.addTextChangedListener(onCommentChangeTexteWatcher);
            } else // Not checked
            {
                controller.removeDefectCheckboxTag(getIdFromTag(tag));
                // The group icon is hidden, then shown again when a remaining selected defect of
                // the same group has the same kind of character after its dot, digit or not.
                if (warning_imageView != null)
                {
                    warning_imageView.setVisibility(View.GONE);
                }
                for (CircleCheckDefect defect : controller.getSelectedDefect())
                {
                    String unitDigit = "";
                    dotIndex = String.valueOf(defect.getCode()).indexOf('.');
                    // For each remaining defect, unitDigit is the character after its dot when
                    // that is a digit, otherwise empty, and firstDigit is reused to hold the
                    // defect's group code.
                    unitDigit = (StringUtil.isNumeric((String.valueOf(String.valueOf(defect.getCode()).charAt(dotIndex + 1))))) ? String.valueOf(String.valueOf(defect.getCode()).charAt(dotIndex + 1)) : "";
                    firstDigit = ((dotIndex >= 2 && StringUtil.isNumeric(String.valueOf(String.valueOf(defect.getCode()).charAt(dotIndex - 2)))) ? String.valueOf(String.valueOf(defect.getCode()).charAt(dotIndex - 2)) : "")
                            + String.valueOf(defect.getCode()).charAt(dotIndex - 1);

                    // Fetches the unticked box's own icon on each pass, so only that icon can be
                    // shown here.
                    warning_imageView = getCurrentTypeWarning(defectCode, secondDigit);

                    // Example: after "12.4" is unticked, a remaining "12.7" shows the regular icon
                    // of group 12 again, while a remaining "12.B" does not.
                    if (warning_imageView != null && defectCode.equals(firstDigit))
                    {
                        if(StringUtil.isNumeric(secondDigit))
                        {
                            if(StringUtil.isNumeric(unitDigit))
                            {
                                warning_imageView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(!StringUtil.isNumeric(unitDigit))
                            {
                                warning_imageView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
                // With no defects left, the icon is hidden.
                if (controller.getSelectedDefect().size() == 0)
                {
                    if (warning_imageView != null) {
                        warning_imageView.setVisibility(View.GONE);
                    }
                }
            }
            // The comment field of a defect shows while its box is ticked, and its text is kept
            // with the defect through the comment watcher. Both come after the icon: a row not yet
            // on screen (ticked by setCheckedDefect) has no field in rootView.
            comment_edtText.setVisibility(b ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            Log.e("showCommentSection", "error with : \" + tag + \", \" + e");
        }
    }

    public void setReport(CircleCheckReport report) {
        // Creates the controller if needed, so the report can be handed in before onCreateView.
        if(controller == null)
        {
            controller = new CircleCheckFormController(getContext());
        }
        controller.setReport(report);
    }

    private void adjustListParameters()
    {
        int totalHeight = 0;

        // Each item is measured with the list's width as a maximum and an unconstrained height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(rds_listView.getWidth(), View.MeasureSpec.AT_MOST);
        // getChildAt only returns rows that are currently laid out, so rows off screen are skipped
        // and add no height.
        for (int i = 0; i < rds_listView.getCount(); i++) {
            View listItem = rds_listView.getChildAt(i);

            if (listItem == null) {
                continue;
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            if (listItem != null) {
                totalHeight += listItem.getMeasuredHeight();
            }

        }

        ViewGroup.LayoutParams params = rds_listView.getLayoutParams();
        // The height is the sum of the row heights plus one divider between each pair of items.
        // Example: rows of 100, 80 and 120 px with 2 px dividers give 300 + 2 × 2 = 304.
        params.height = totalHeight
                + (rds_listView.getDividerHeight() * (rds_listView.getCount() - 1));

        rds_listView.setLayoutParams(params);
        rds_listView.requestLayout();
    }

    private void rollingListItemDetailView(View v)
    {
        LinearLayout detailLayout = null;
        ImageView rollImageView = null;
        ImageView unrollImageView = null;
        try {
            // Views are looked up in the parent first
            detailLayout = ((RelativeLayout)v.getParent()).findViewById(R.id.detail_view_layout);
            unrollImageView = ((RelativeLayout)v.getParent()).findViewById(R.id.unroll_btn);
            rollImageView = ((RelativeLayout)v.getParent()).findViewById(R.id.roll_btn);
        } catch (Exception e) {
            // Otherwise in the clicked view itself
            try {
                detailLayout = ((RelativeLayout)v).findViewById(R.id.detail_view_layout);
                unrollImageView = ((RelativeLayout)v).findViewById(R.id.unroll_btn);
                rollImageView = ((RelativeLayout)v).findViewById(R.id.roll_btn);
            } catch (Exception e1) {
                rollImageView = null;
            }
        }


        // A hidden detail view is shown and the unroll icon swapped for the roll icon; a visible
        // one is hidden and the icons are swapped back.
        if(detailLayout.getVisibility() != View.VISIBLE)
        {
            detailLayout.setVisibility(View.VISIBLE);
            unrollImageView.setVisibility(View.GONE);
            rollImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            detailLayout.setVisibility(View.GONE);
            unrollImageView.setVisibility(View.VISIBLE);
            rollImageView.setVisibility(View.GONE);
        }
    }

    private void invalidateList()
    {
        // Rebuilds the adapter from scratch, which also sorts the defects again.
        setListLayout();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.imv_exp_back:
                    ConfirmationDialog builder;

                    // The confirmation text differs between editing an existing report and
                    // abandoning a new one; confirming leaves without saving.
                    if(controller.isValidatingReport())
                    {
                        builder = new ConfirmationDialog(getContext(),
                                "Confirmation",
                                getString(R.string.cancel_modification_RDS));
                    }
                    else
                    {
                        builder = new ConfirmationDialog(getContext(),
                                "Confirmation",
                                getString(R.string.cancel_rds_confirmation));
                    }


                    builder.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goBack();
                        }
                    });

                    builder.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                // Confirming the refusal only leaves the form, as the back button does.
                case R.id.imv_exp_delete:
                    ConfirmationDialog builder2 = new ConfirmationDialog(getContext(),
                            "Confirmation",
                            getString(R.string.refuse_rds_confirmation));

                    builder2.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goBack();
                        }
                    });

                    builder2.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder2.show();
                    break;
                case R.id.imv_exp_save:
                    // Clearing focus first makes the odometer focus listener commit the typed
                    // value before validation.
                    if(odomoter_edtText.hasFocus())
                    {
                        odomoter_edtText.clearFocus();
                    }
                    // When validation passes, both answers save, with true for yes and false for
                    // no, and both then leave the form.
                    if(controller.validateFields())
                    {
                        ConfirmationDialog builder3 = new ConfirmationDialog(getContext(),
                                getString(R.string.downloading_report),
                                getString(R.string.downloading_report_question));

                        builder3.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                controller.save(true);
                                dialog.dismiss();
                                goBack();
                            }
                        });

                        builder3.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                controller.save(false);
                                dialog.dismiss();
                                goBack();
                            }
                        });
                        builder3.show();
                    }
                    else
                    {
                        // Otherwise the missing fields are marked and the first of them takes
                        // focus.
                        checkEmptyField();
                    }

                    break;
                case R.id.tev_exp_signature:
                    // The other dialog field is nulled so that checkWithcSiagnatureLayout and the
                    // save case know the first pad is open. The listener itself is handed to the
                    // dialog, and the cancel_btn and save_signature_btn cases handle those ids.
                    dialog_signature_2 = null;
                    dialog = new SignatureDialog(getContext(), this);
                    dialog.show();
                    break;
                case R.id.cancel_btn:
                    // Dismisses whichever pad is open.
                    if(dialog_signature_2 != null)
                    {
                        dialog_signature_2.dismiss();
                    }
                    else if(dialog != null)
                    {
                        dialog.dismiss();
                    }
                    break;
                case R.id.save_signature_btn:
                    if(dialog != null)
                    {
                        // An untraced pad is refused with a toast and stays open; a traced one is
                        // drawn on its layout.
                        if(dialog.getSignature().getHadTraced())
                        {
                            drawSignatureOnLayout(dialog);
                        }
                        else
                        {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.empty_signature), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(dialog_signature_2 != null)
                    {
                        if(dialog_signature_2.getSignature().getHadTraced())
                        {
                            drawSignatureOnLayout(dialog_signature_2);
                        }
                        else
                        {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.empty_signature), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.tev_exp_signature_2:
                    // Nulling dialog marks the second pad as the one being signed.
                    dialog = null;
                    dialog_signature_2 = new SignatureDialog(getContext(), this);
                    dialog_signature_2.show();
                    break;
            }
        }
    };

    private void drawSignatureOnLayout(SignatureDialog dialog)
    {
        if(dialog != null)
        {
            dialog.dismiss();
            // The target layout is chosen by which dialog field is non-null. That matches the
            // dialog passed in, because the other field was nulled when this one opened.
            int layoutId = this.checkWithcSiagnatureLayout();
            LinearLayout layout = rootView.findViewById(layoutId);
            BitmapDrawable ob = new BitmapDrawable(dialog.getSignature().getBitmap());

            // The parameter shadows the field; comparing it with this.dialog sends the bytes to
            // the first or the second signature.
            if (dialog == this.dialog) {
                controller.setSignatureByteArray(dialog.getSignature().getBytes());
            } else {
                controller.setSignature2ByteArray(dialog.getSignature().getBytes());
            }

            layout.setBackground(ob);
        }
    }

    private int checkWithcSiagnatureLayout()
    {
        int layoutId = 0;
        if (dialog != null)
        {
            layoutId = R.id.tev_exp_signature;
        }
        else
        {
            layoutId = R.id.tev_exp_signature_2;
        }
        return layoutId;
    }

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId())
            {
                case R.id.designated_cbx:
                    // The designated flags go straight to the controller; the setChecked(false) in
                    // wipeFields also arrives here.
                    controller.setSignatureDesignated(b);
                    break;
                case R.id.designated_2_cbx:
                    controller.setSignature2Designated(b);
                    break;
            }
        }
    };

    private TextWatcher edtText_TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The field is told apart by the focused view; when nothing has focus, the text is not
            // passed on.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                if (view.getId() == R.id.company_edtText) {
                    controller.setCompany(editable.toString());
                }else if (view.getId() == R.id.position_edtText)
                {
                    controller.setRole(editable.toString());
                }
                else if (view.getId() == R.id.city_edtText)
                {
                    controller.setLocation(editable.toString());
                }
                else if (view.getId() == R.id.name_driver_edtText)
                {
                    // Driver names are written into the second signature object, which must
                    // already exist.
                    controller.getSignature2().setFirstName(editable.toString());
                }
                else if (view.getId() == R.id.lastName_driver_edtText)
                {
                    controller.getSignature2().setLastName(editable.toString());
                }
            }
        }
    };

    private TextWatcher onCommentChangeTexteWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                // The comment is stored under the id taken from the focused field's tag, so
                // "tev_comment_cbx12.4" gives "12.4". The focused view must carry a tag.
                controller.setCommentForDefect(editable.toString(), getIdFromTag(currentFocus.getTag().toString()));
            } else {
                Log.d("onCommentChangeTexteWatcher", "Unable to set the comment in controller");
            }
        }
    };


    public void setSelectedVehicle(Vehicle selectedVehicule)
    {
        // Needs an existing controller; unlike the setters above, this one does not create it.
        controller.setSelectedVehicle(selectedVehicule);
    }

    public void setExpired(boolean exp)
    {
        // Needs an existing controller, which this setter does not create.
        controller.setExpired(exp);
    }

    public void enablingLocationResult()
    {
        // Runs the city lookup again, which now either reads the location or asks for permission
        // once more.
        setCityDependsOnPermission();
    }


    private void checkEmptyField()
    {
        View erroRequestFocusView = null;

        // Each empty text field gets a required-field error, and the first in order (first name,
        // last name, company, city, odometer) takes focus. Example: with company and city empty,
        // both are marked and company is focused.
        if(this.first_name_edtText.getText().length() <= 0 )
        {
            this.first_name_edtText.setError(getResources().getString(R.string.error_field_required));
            erroRequestFocusView = this.first_name_edtText;
        }
        if(this.last_name_edtText.getText().length() <= 0 )
        {
            this.last_name_edtText.setError(getResources().getString(R.string.error_field_required));
            if(erroRequestFocusView == null)
                erroRequestFocusView = this.last_name_edtText;
        }
        if(this.compagy_edtText.getText().length() <= 0 )
        {
            this.compagy_edtText.setError(getResources().getString(R.string.error_field_required));
            if(erroRequestFocusView == null)
                erroRequestFocusView = this.compagy_edtText;
        }
        if(this.city_edtText.getText().length() <= 0 )
        {
            this.city_edtText.setError(getResources().getString(R.string.error_field_required));
            if(erroRequestFocusView == null)
                erroRequestFocusView = this.city_edtText;
        }
        if(this.odomoter_edtText.getText().length() <= 0 )
        {
            this.odomoter_edtText.setError(getResources().getString(R.string.error_field_required));
            if(erroRequestFocusView == null)
                erroRequestFocusView = this.odomoter_edtText;
        }
        // Signatures are only reported when every text field is filled; the field errors are then
        // cleared and a dialog is shown instead. A missing first signature sets the focus view, so
        // the second-signature check below is skipped and only one dialog appears.
        if((controller.getSignature1() == null || controller.getSignature1().getData() == null) && erroRequestFocusView == null)
        {
            erroRequestFocusView = this.signature_textView;
            clearErrorMessage();
            ErrorDialog dialog = new ErrorDialog(getContext(), getResources().getString(R.string.error), getString(R.string.sign_report));
            dialog.show();
        }
        // In validation mode, with the text fields and the first signature in place, the second
        // signature is reported as missing.
        if(controller.isValidatingReport() && erroRequestFocusView == null)
        {
            erroRequestFocusView = this.signature_2_textView;
            clearErrorMessage();
            ErrorDialog dialog = new ErrorDialog(getContext(), getResources().getString(R.string.error), getString(R.string.sign_report));
            dialog.show();
        }

        if(erroRequestFocusView != null) {
            erroRequestFocusView.requestFocus();
        }
    }

    private void clearErrorMessage()
    {
        this.first_name_edtText.setError(null);
        this.last_name_edtText.setError(null);
        this.compagy_edtText.setError(null);
        this.city_edtText.setError(null);
        this.odomoter_edtText.setError(null);
    }

    public void setCurrentContact(Contact currentContact) {
        if(controller == null)
        {
            controller = new CircleCheckFormController(getContext());
        }
        controller.setCurrentContact(currentContact);
    }

    public void setListGps(ArrayList<GPSOdo> listGPS) {
        if(controller == null)
        {
            controller = new CircleCheckFormController(getContext());
        }
        controller.setListGps(listGPS);
    }

    private void undefienedVehicleSelected()
    {
        // Choosing the placeholder locks the whole form until a vehicle is chosen.
        blockForm();
    }

    private void blockForm()
    {
        // Everything is disabled, then only the vehicle spinner is re-enabled at full opacity so a
        // vehicle can still be picked.
        disableField();
        disableNamesField();
        disableSignature();
        disableSaveButton();
        vehicule_spinner.setEnabled(true);
        vehicule_spinner.setAlpha(1.0f);
        vehicule_spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_spinner));
        // setCheckedDefect and disableCheckbox use this flag to keep the defect boxes locked.
        blockForm = true;
    }

    private void unblockForm() {
        city_edtText.setEnabled(true);
        city_edtText.setBackground(getResources().getDrawable(R.drawable.shape_spinner));
        odomoter_edtText.setEnabled(true);
        odomoter_edtText.setBackground(getResources().getDrawable(R.drawable.shape_spinner));
        // The first designated box stays locked in validation mode.
        if(!controller.isValidatingReport())
        {
            designated_cbx.setEnabled(true);
        }
        compagy_edtText.setEnabled(true);
        compagy_edtText.setBackground(getResources().getDrawable(R.drawable.shape_spinner));
        signature_textView.setEnabled(true);
        // The bordered empty background is only applied when nothing has been signed, so a drawn
        // signature is not painted over.
        if(controller.getSignature1() == null || controller.getSignature1().getData() == null)
        {
            signature_textView.setBackground(getResources().getDrawable(R.drawable.transparent_w_border));
        }
        saveFragment_btn.setEnabled(true);
        saveFragment_btn.setColorFilter(null);
        blockForm = false;
    }

    private void disableSaveButton()
    {
        if(saveFragment_btn != null)
        {
            saveFragment_btn.setEnabled(false);
            // MULTIPLY with a grey color tints the icon so it looks disabled; unblockForm clears
            // the filter.
            saveFragment_btn.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_grey4), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setVehiculeList(ArrayList<Vehicle> list)
    {
        // Needs an existing controller, which this setter does not create.
        controller.setVehiculeList(list);

    }

    private void disblingIfExpired()
    {
        // Only the title changes; setCheckedDefect disables the checkboxes of an expired report.
        if(controller.getExpired())
        {
            top_rds_text.setText(R.string.consult_rds);
        }
    }

    private void checkWhichTypeIsSelectionned(Vehicle vehiculeCombo) {
        // Each supported type sets the category position and the list id: goods vehicle 0 and 1,
        // bus 1 and 2, minibus 2 and 2 (sharing the bus list), motor coach 3 and 3. The form is
        // then unlocked.
        if (vehiculeCombo.getType() == Vehicle_type.GOODS_VEHICLE.getId()) {
            // The adapter is set again because the last branch may have replaced it with a blank
            // one.
            car_list_spnr.setAdapter(carListAdapter);
            car_list_spnr.setSelection(0);
            controller.setListId(1);
            unblockForm();
        } else if (vehiculeCombo.getType() == Vehicle_type.BUS.getId()) {
            car_list_spnr.setAdapter(carListAdapter);
            car_list_spnr.setSelection(1);
            controller.setListId(2);
            unblockForm();
        } else if (vehiculeCombo.getType() == Vehicle_type.MINIBUS.getId()) {
            car_list_spnr.setAdapter(carListAdapter);
            car_list_spnr.setSelection(2);
            controller.setListId(2);
            unblockForm();
        } else if (vehiculeCombo.getType() == Vehicle_type.MOTOR_COACH.getId()) {
            car_list_spnr.setAdapter(carListAdapter);
            car_list_spnr.setSelection(3);
            controller.setListId(3);
            unblockForm();
        } else {
            // Any other type shows an error with the name from getNameFr, returns the vehicle
            // spinner to the placeholder (which locks the form through the listener) and empties
            // the category spinner.
            ErrorDialog errorDialog = new ErrorDialog(getContext(), "", getString(R.string.the_vehicle_type) + " \" " + Vehicle_type.findFromId(vehiculeCombo.getType()).getNameFr() + " \" " + getString(R.string.not_needed_rds));
            errorDialog.show();
            vehicule_spinner.setSelection(0, true);
            ArrayAdapter<String> blockedListAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_expense);
            blockedListAdapter.add("");
            car_list_spnr.setAdapter(blockedListAdapter);
        }
    }

    // Clears the checked defects, the odometer and the inspector signature.
    private void wipeFields() {
        // The codes are copied first so removing them does not change the collection being
        // iterated.
        ArrayList<String> codesToRemove = new ArrayList<>();

        // Removing checked box from list
        for (CircleCheckDefect defect :controller.getSelectedDefect())
        {
            codesToRemove.add(defect.getCode());
        }
        for (String code :codesToRemove)
        {
            controller.removeDefectCheckboxTag(code);
        }

        odomoter_edtText.setText(null);
        // -1 is the same unset odometer value that the focus listener stores for an empty field.
        controller.setOdomoter((long) -1);
        // Unticking the designated box also clears the flag in the controller through
        // checkChangeListener.
        designated_cbx.setChecked(false);
        controller.setSignatureByteArray(null);
        // The bordered empty background replaces the drawn signature.
        signature_textView.setBackground(getResources().getDrawable(R.drawable.transparent_w_border));
    }


}
