/*
 * Binds the expense form's category, vehicle and driver spinners, date text and fuel quantity
 * field to a set of selected values, and reports user changes through a Listener. The constructors
 * look up the views and attach the spinner, click, text and focus listeners. The second
 * constructor then fills the views from given values through fillFields. Spinner positions are
 * turned back into values through sortArrayCategory for categories and through the vehicles and
 * contacts lists, so the order used to fill each spinner decides which value a position means.
 * One-shot flags swallow the first callback of each spinner and the fuel text written for a stored
 * Category.Fuel, so these fills are not reported to the listener. Dates come from the nested
 * StartDatePicker dialog, which calls back into the section that opened it.
 */
package ca.miralin.fragments.expense.detail;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.model.Category;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Class that manages the display of information relating to expense details.
 */
public class ExpenseDetailsSection implements SectionInterface
{
    /**
     * Callbacks for user edits. The three spinner callbacks are not made for each spinner's first
     * selection event.
     */
    public interface Listener
    {
        /**
         * Gets the field after setFuelFields has run, so choosing the fuel type from a non-fuel
         * category delivers a new Category.Fuel rather than the plain type.
         */
        void selectedCategoryChange(Category selectedCategory);

        /**
         * Gets the number parsed from the fuel field after commas become dots; nothing is sent for
         * empty, "." or unparsable text.
         */
        void fuelQuantityChange(double fuelQuantity);

        /**
         * Gets vehicles.get(position), so the spinner position is read as an index into the
         * vehicles list.
         */
        void selectedVehicleChange(MiralinItem selectedVehicle);

        /**
         * Gets contacts.get(position), read the same way as the vehicle position.
         */
        void selectedContactChange(MiralinItem selectedContact);

        /**
         * Gets the millis given to setExpenseDateTime, even 0 or less, for which the text shows
         * the current date instead.
         */
        void dateDialog(long millis);
    }

    public static final int DATE_MILLIS_EXPENSE_ID = R.id.tev_date;

    /**
     * Formats in the default time zone and locale with zero-padded month and day; it is used only
     * by setExpenseDateTime.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
    private static final String datePattern = "yyyy/MM/dd";
    /**
     * Log message texts; fillFields logs CATEGORY_NULL, SELECTED_VEHICLE_NULL,
     * SELECTED_CONTACT_NULL and DATE_TIME_NULL when the matching value is missing.
     */
    public static final String VEHICLES_ARRAYLIST_NULL = "vehicles arraylist null";
    public static final String CONTACTS_ARRAYLIST_NULL = "contacts arraylist null";
    public static final String SELECTED_CONTACT_NULL = "selected contact null";
    public static final String SELECTED_VEHICLE_NULL = "selected vehicle null";
    public static final String CATEGORY_NULL = "category null";
    public static final String DATE_TIME_NULL = "date time null";

    private static final String TAG = ExpenseDetailsSection.class.getSimpleName();

    private Fragment fragment;
    private LinearLayout fuelQuantityLLyt;
    private Spinner categorySpr;
    private Spinner vehicleSpr;
    private Spinner contactSpr;
    private TextView dateTev;

    private MiralinItem selectedVehicle;
    private MiralinItem selectedContact;
    private long expenseDateTime;
    private Category selectedCategory;
    /**
     * Ids of every Category.Type in enum order, as strings, rebuilt by setCategorySpinner; its
     * size bounds the search for the selected position.
     */
    private ArrayList<String> categoryList;
    /**
     * Display names in the category adapter's order, sorted ignoring case; category spinner
     * positions index into this list. Empty until setCategorySpinner runs.
     */
    private ArrayList<String> sortArrayCategory = new ArrayList<String>();
    private View rootView;

    /**
     * Each flag stays true until its spinner's first onItemSelected while a listener is set. That
     * call stores the selection but does not notify, so the callback that follows filling a
     * spinner is not reported as a user choice.
     */
    private boolean isFirstCategoryFillField = true;
    private boolean isFirstContactFillField = true;
    private boolean isFirstVehicleFillField = true;

    /**
     * One handler for the three spinners, told apart by view id. Each branch turns the position
     * back into a value, stores it and notifies, except on that spinner's first event.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            int idSelected = parent.getId();
            Log.i(TAG + " - spinnerListener.onItemSelected()", "spinner selected " + idSelected);
            
            switch (idSelected)
            {
                case R.id.spr_category:
                    Log.i(TAG + " - spinnerListener.onItemSelected()", "spinner category selected");
                    Category.Type[] category = Category.Type.values();
                    ArrayList<String> categoryValues = new ArrayList<String>();
                    for (Category.Type c : category)
                    {
                        categoryValues.add(getCategoryStringResource(c));
                    }

                    // The position indexes the sorted names, not enum order. For example, names B,
                    // a, C are shown as a, B, C, so position 1 means B.
                    String selectedCategoryName = sortArrayCategory != null ? sortArrayCategory.get(position) : "";
                    // Matching is by display string. If no type matches, selectedCategory keeps
                    // its previous value. If two types share a string, the last one in enum order
                    // wins. A Category.Fuel stays when fuel is selected, so its quantity is kept.
                    for (Category.Type c : category)
                    {
                        if (getCategoryStringResource(c).equals(selectedCategoryName)
                                && !(selectedCategory instanceof Category.Fuel && c == Category.Type.FUEL))
                        {
                            selectedCategory = c;
                        }
                    }
                    // May replace a plain fuel type in the field with a new Category.Fuel, and
                    // that is what the listener then receives.
                    setFuelFields(selectedCategory);
                    if (listener != null && !isFirstCategoryFillField)
                    {
                        listener.selectedCategoryChange(selectedCategory);
                    }
                    else 
                    {
                    	if (listener == null)
                        {
                            Log.e(TAG + " - spinnerListener.onItemSelected()", "listener null");
                        }
                        else
                        {
                        	isFirstCategoryFillField = false;
                        }
                    }
                    break;
                case R.id.spr_vehicle:
                    Log.i(TAG + " - spinnerListener.onItemSelected()", "spinner vehicle selected");
                    // The position is used as an index into vehicles, matching the adapter built
                    // from that list in setVehicleSpinner.
                    selectedVehicle = vehicles.get(position);
                    if (listener != null && !isFirstVehicleFillField)
                    {
                        listener.selectedVehicleChange(selectedVehicle);
                    }
                    else 
                    {
                    	if (listener == null)
                        {
                            Log.e(TAG + " - spinnerListener.onItemSelected()", "listener null");
                        }
                        else
                        {
                        	isFirstVehicleFillField = false;
                        }
                    }
                    break;
                case R.id.spr_driver:
                    Log.i(TAG + " - spinnerListener.onItemSelected()", "spinner driver selected");
                    // Same position-to-index mapping as for vehicles, here into contacts.
                    selectedContact = contacts.get(position);
                    if (listener != null && !isFirstContactFillField)
                    {
                        listener.selectedContactChange(selectedContact);
                    }
                    else
                    {
                    	if (listener == null)
                        {
                            Log.e(TAG + " - spinnerListener.onItemSelected()", "listener null");
                        }
                        else
                        {
                        	isFirstContactFillField = false;
                        }
                    }
                    break;
                default:
                    Log.e(TAG + " - spinnerListener.onItemSelected()", "spinner unknow selected " + idSelected);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    /**
     * Opens the date picker only when a listener is set; the picker reports back through
     * setExpenseDateTime.
     */
    private View.OnClickListener dateListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (listener != null)
            {
                StartDatePicker startDatePicker = new StartDatePicker(ExpenseDetailsSection.this);
                // Shown through the host fragment's manager, which recreates the dialog with the
                // no-argument constructor after a configuration change.
                startDatePicker.show(fragment.getFragmentManager(), "start_date_picker");
            }
            else
            {
                Log.e(TAG + " - dateListener.onClick()", "listener null");
            }
        }
    };

    private EditText fuelQuantityEdt;
    public static final int ID_EDT_FUEL_QTY = R.id.edt_carburant_quantity;
    /**
     * Last quantity that parsed; it is kept when the text later becomes invalid.
     */
    private double fuelQuantity;
    
    /**
     * Set just before setFuelFields writes a stored quantity, so that write is not reported. The
     * next text change clears it whatever its content.
     */
    private boolean isFirstFuelQuantityFillField = true;

    private TextWatcher fuelQuantityTextWatcher = new TextWatcher()
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        	// Skips one change after the flag is set. That change is the synchronous onTextChanged
        	// caused by setText.
        	if (!isFirstFuelQuantityFillField)
            {
                String fuelQuantityString = s.toString();
                // A comma decimal separator is accepted, so "12,5" becomes "12.5" and parses to
                // 12.5. Empty text and a lone "." are ignored, as is any other non-numeric
                // text, such as "1..2".
                fuelQuantityString = fuelQuantityString.replaceAll(",", ".");
                if (fuelQuantityString != null && fuelQuantityString.length() > 0 && !fuelQuantityString.equals("."))
                {
                    try
                    {
                        fuelQuantity = Double.valueOf(fuelQuantityString);
                    }
                    catch (NumberFormatException e)
                    {
                        Log.e(TAG + " - fuelQuantityTextWatcher.onTextChanged()", "invalid quantity " + fuelQuantityString);
                        return;
                    }
                    if (listener != null)
                    {
                        listener.fuelQuantityChange(fuelQuantity);
                    }
                }
            }
        	// Runs for skipped text as well, so each time the flag is set only one change is
        	// swallowed.
        	isFirstFuelQuantityFillField = false;
        }

        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Listener notified when one of the section's data fields changes.
     */
    private Listener listener;
    /**
     * Lists kept exactly as passed in and indexed by spinner position.
     */
    private ArrayList<MiralinItem> vehicles;
    private ArrayList<MiralinItem> contacts;

    /**
     * Expense details section constructor with only the basic required information (no precise data entered by the user).
     * 
     * @param fragment reference to the fragment expense
     * @param rootView view hierarchy allowing access to fields of the section
     * @param listener
     * @param vehicles arraylist of vehicles
     * @param contacts arraylist of contacts
     */
    public ExpenseDetailsSection(Fragment fragment, View rootView, Listener listener, ArrayList<MiralinItem> vehicles,
            ArrayList<MiralinItem> contacts)
    {
        this.fragment = fragment;
        this.rootView = rootView;
        this.listener = listener;
        this.vehicles = vehicles;
        this.contacts = contacts;

        // Views must be found before listeners are attached. This constructor gives no spinner an
        // adapter; that waits for a fillFields call.
        initiateFields(this.rootView);
        initiateListener();
    }

    /**
     * Does the same setup, then fills the views from the given values. Listeners are already
     * attached, so the callbacks this causes meet the first-event flags.
     */
    public ExpenseDetailsSection(Fragment fragment, View rootView, Listener listener, ArrayList<MiralinItem> vehicles,
            ArrayList<MiralinItem> contacts, Category selectedCategory, MiralinItem selectedVehicle,
            MiralinItem selectedContact, long expenseDateTime)
    {
        this.fragment = fragment;
        this.rootView = rootView;
        this.listener = listener;
        this.vehicles = vehicles;
        this.contacts = contacts;
        this.selectedCategory = selectedCategory;
        this.selectedVehicle = selectedVehicle;
        this.selectedContact = selectedContact;
        this.expenseDateTime = expenseDateTime;

        initiateFields(this.rootView);
        initiateListener();
        fillFields(this.selectedCategory, this.selectedVehicle, this.selectedContact, this.expenseDateTime);
    }

    /**
     * Initialise access to fields of the section.
     * 
     * @param rootView view hierarchy allowing access to fields of the section
     */
    public void initiateFields(View rootView)
    {
        // The casts expect these view types in the layout; the fuel EditText is found through the
        // public ID_EDT_FUEL_QTY.
        categorySpr = (Spinner) rootView.findViewById(R.id.spr_category);
        fuelQuantityLLyt = (LinearLayout) rootView.findViewById(R.id.llyt_expense_carburant);
        vehicleSpr = (Spinner) rootView.findViewById(R.id.spr_vehicle);
        contactSpr = (Spinner) rootView.findViewById(R.id.spr_driver);
        dateTev = (TextView) rootView.findViewById(R.id.tev_date);
        fuelQuantityEdt = (EditText) rootView.findViewById(ID_EDT_FUEL_QTY);
    }

    /**
     * Complete the information fields with the data of the object to be modified.
     */
    public void fillFields()
    {
        // Each value is drawn only when present: a null category, vehicle or contact, or a date of
        // 0 or less, is logged and its view left as it was.
        Category.Type[] category = Category.Type.values();
        ArrayList<String> categoryValues = new ArrayList<String>();
        if (selectedCategory != null)
        {
            for (Category.Type c : category)
            {
                categoryValues.add(getCategoryStringResource(c));
            }
            String selectedCategoryName = getCategoryStringResource(selectedCategory);
            // Replaces selectedCategory with the Category.Type whose display string matches it. A
            // Category.Fuel is kept, so the stored quantity is shown and saved as it is.
            for (Category.Type c : category)
            {
                if (getCategoryStringResource(c).equals(selectedCategoryName)
                        && !(selectedCategory instanceof Category.Fuel && c == Category.Type.FUEL))
                {
                    selectedCategory = c;
                }
            }
            // The spinner is filled before setFuelFields, which may replace the field with a
            // Category.Fuel holding 20.0.
            setCategorySpinner(selectedCategory);
            setFuelFields(selectedCategory);
        }
        else
        {
            Log.e(TAG + ".fillFields()", CATEGORY_NULL);
        }

        if (selectedVehicle != null)
        {
            setVehicleSpinner(vehicles, selectedVehicle);
        }
        else
        {
            Log.e(TAG + ".fillFields()", SELECTED_VEHICLE_NULL);
        }

        if (selectedContact != null)
        {
            setContactSpinner(contacts, selectedContact);
        }
        else
        {
            Log.e(TAG + ".fillFields()", SELECTED_CONTACT_NULL);
        }

        if (expenseDateTime > 0)
        {
            // Also calls listener.dateDialog with the stored date.
            setExpenseDateTime(expenseDateTime);
        }
        else
        {
            Log.e(TAG + ".fillFields()", DATE_TIME_NULL);
        }
    }

    /**
     * Complete the information fields with the data of the object to be modified.
     * 
     * @param selectedCategory
     * @param selectedVehicle
     * @param selectedContact
     * @param expenseDateTime
     */
    public void fillFields(Category selectedCategory, MiralinItem selectedVehicle, MiralinItem selectedContact,
            long expenseDateTime)
    {

        // The fields are overwritten first because the no-argument fillFields reads them.
        this.selectedCategory = selectedCategory;
        this.selectedVehicle = selectedVehicle;
        this.selectedContact = selectedContact;
        this.expenseDateTime = expenseDateTime;

        // Calling fillFields updates the display but also calls the listener.
        fillFields();
    }

    /**
     * Fill the category spinner with values.
     * 
     * @param selectedCategory currently selected Category
     */
    private void setCategorySpinner(Category selectedCategory)
    {
        // Builds display names for every type and sorts them ignoring case. The sorted list is
        // both the adapter data and sortArrayCategory, so spinner positions and that list stay
        // aligned.
        Category.Type[] category = Category.Type.values();
        ArrayList<String> categoryValues = new ArrayList<String>();
        String[] categoryArray = new String[category.length];
        categoryList = new ArrayList<String>();
        for (int i = 0; i < categoryArray.length; i++)
        {
            categoryList.add(category[i].getId().toString());
            categoryValues.add(getCategoryStringResource(category[i]));
        }
        // An exception from the sort, such as one from a null name, is ignored, and the list is
        // used in whatever order it then has.
        try
        {
            Collections.sort(categoryValues, new Comparator<String>()
            {
                public int compare(final String a, final String b)
                {
                    return a.compareToIgnoreCase(b);
                }
            });
        }
        catch (Exception e)
        {
        }
        sortArrayCategory = categoryValues;

        // Ends as the last index whose sorted name equals the selected category's name; with no
        // category or no match it stays 0.
        int choosenCategory = 0;
        int l = 0;
        if (categoryList != null && categoryList.size() > 0)
        {
            while (l < categoryList.size())
            {
                categoryArray[l] = getCategoryStringResource(category[l]);
                String selectedCategoryName = getCategoryStringResource(selectedCategory);
                if (selectedCategory != null)
                {
                    if (selectedCategoryName.equals(categoryValues.get(l)))
                    {
                        choosenCategory = l;
                    }
                }
                l++;
            }
        }
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.spinner_expense,
                categoryValues);
        categorySpr.setAdapter(categoryAdapter);
        categorySpr.setSelection(choosenCategory);
    }

    /**
     * Display or not a quantity information field.
     * 
     * @param selectedCategory Category selected by the user.
     */
    private void setFuelFields(Category selectedCategory)
    {
        // For a Category.Fuel, shows the row with its stored quantity, setting the flag first so
        // this write is not reported.
        if (selectedCategory != null && selectedCategory instanceof Category.Fuel)
        {
            Log.i(TAG + ".setFuelFields()", "selectedCategory instanceof Category.Fuel");
            fuelQuantityLLyt.setVisibility(View.VISIBLE);
            double quantity = ((Category.Fuel) selectedCategory).getQuantity();
            Log.i(TAG + ".setFuelFields()", "Category.Fuel quantity " + quantity);
            isFirstFuelQuantityFillField = true;
            fuelQuantityEdt.setText(Double.toString(quantity));
        }
        else if (selectedCategory != null && selectedCategory instanceof Category.Type 
                && selectedCategory.getIdMiralin() == Category.Type.FUEL.getIdMiralin())
        {
            // A plain type with the fuel id becomes a new Category.Fuel of 20.0 in the field. The
            // flag is not set here, so once it has been cleared, this write reaches
            // listener.fuelQuantityChange as 20.0.
            Log.i(TAG + ".setFuelFields()", "selectedCategory instanceof Category.Type");
            double quantity = 20.0;
            this.selectedCategory = new Category.Fuel(quantity);
            fuelQuantityLLyt.setVisibility(View.VISIBLE);
            fuelQuantityEdt.setText(Double.toString(quantity));
        }
        else
        {
            // Any other category, or null, hides the row but leaves its text and fuelQuantity
            // unchanged.
            fuelQuantityLLyt.setVisibility(View.GONE);
        }
    }

    /**
     * Allows to find a string resource for a category.
     * 
     * @param c category
     * @return String associate to a category
     */
    private String getCategoryStringResource(Category c)
    {
        // Returns null for a null category or a resource id of 0 or less. Otherwise it reads the
        // text from the fragment's resources, which needs the fragment attached.
        if (c != null)
        {
            int id = c.getStringResource();
            if (id > 0)
            {
                return fragment.getResources().getString(id);
            }
        }
        return null;
    }

    /**
     * Fill up the vehicle spinner with the names.
     * 
     * @param vehicles arraylist of vehicles
     * @param selectedVehicle currently selected MiralinItem
     */
    private void setVehicleSpinner(ArrayList<MiralinItem> vehicles, MiralinItem selectedVehicle)
    {
        // Does nothing when either the list or the selection is null, so any earlier adapter
        // stays.
        if (vehicles != null && selectedVehicle != null)
        {
            String[] spinnerItems = MiralinItem.getNameList(vehicles);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.spinner_expense,
                    spinnerItems);
            vehicleSpr.setAdapter(adapter);
            // With one name or none, the spinner is disabled and no selection is set. Otherwise
            // the first name equal to the selected vehicle's is chosen, or position 0 if none
            // matches.
            if (spinnerItems.length > 1)
            {
                boolean found = false;
                int selectedPosition = 0;
                for (int i = 0; i < spinnerItems.length && !found; i++)
                {
                    // Matching is by name, so of two vehicles with the same name the first is
                    // picked.
                    if (spinnerItems[i].equals(selectedVehicle.getName()))
                    {
                        selectedPosition = i;
                        found = true;
                    }
                }

                vehicleSpr.setEnabled(true);
                vehicleSpr.setSelection(selectedPosition);
            }
            else
            {
                vehicleSpr.setEnabled(false);
            }
        }
    }

    /**
     * Fill up the contact spinner with the names.
     * 
     * @param contacts arraylist of contacts
     * @param selectedContact currently selected MiralinItem
     */
    private void setContactSpinner(ArrayList<MiralinItem> contacts, MiralinItem selectedContact)
    {
        // Same rules as setVehicleSpinner, applied to contacts and contactSpr.
        if (contacts != null && selectedContact != null)
        {
            String[] spinnerItems = MiralinItem.getNameList(contacts);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.spinner_expense,
                    spinnerItems);
            contactSpr.setAdapter(adapter);
            if (spinnerItems.length > 1)
            {
                boolean found = false;
                int selectedPosition = 0;
                for (int i = 0; i < spinnerItems.length && !found; i++)
                {
                    if (spinnerItems[i].equals(selectedContact.getName()))
                    {
                        selectedPosition = i;
                        found = true;
                    }
                }

                contactSpr.setEnabled(true);
                contactSpr.setSelection(selectedPosition);
            }
            else
            {
                contactSpr.setEnabled(false);
            }
        }
    }

    /**
     * Sets the date for the object being modified.
     * 
     * @param millis date in milliseconds
     */
    public void setMillisDate(long millis)
    {
        // Unlike the picker path, this also stores the date in expenseDateTime, which a later
        // fillFields() draws again.
        expenseDateTime = millis;
        setExpenseDateTime(millis);
    }

    /**
     * calculate the date and set the text of dateTev
     * 
     * @param millisDate millis
     */
    private void setExpenseDateTime(long millisDate)
    {
        // For millis of 0 or less the calendar keeps the current time, so today is shown while the
        // listener still gets the original value.
        Calendar c = Calendar.getInstance();
        if (millisDate > 0)
        {
            c.setTime(new Date(millisDate));
        }

        String dateString = dateFormatter.format(c.getTime());
        Log.d(TAG + ".setExpenseDateTime()", "formated date " + dateString);
        dateTev.setText(dateString);
        listener.dateDialog(millisDate);
    }

    @Override
    public void initiateListener()
    {
        // One spinnerListener serves all three spinners and branches on their ids.
        categorySpr.setOnItemSelectedListener(spinnerListener);
        vehicleSpr.setOnItemSelectedListener(spinnerListener);
        contactSpr.setOnItemSelectedListener(spinnerListener);
        dateTev.setOnClickListener(dateListener);
        // Attached before any fillFields, so the first text written to the field is the change
        // that the initial flag swallows.
        fuelQuantityEdt.addTextChangedListener(fuelQuantityTextWatcher);
        fuelQuantityEdt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus on the quantity field hides the soft keyboard.
                if (!hasFocus)
                {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Hides the keyboard.
     */
    private void hideKeyboard()
    {
        // Uses the fuel field's window token, so it acts on the window holding that field.
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fuelQuantityEdt.getWindowToken(),0);
    }

    /**
     * Date dialog that writes the chosen day back through the section it was built with. The
     * section is a plain field, not saved in arguments, so a picker the fragment manager rebuilds
     * has none, and onCreate handles that case.
     */
    @SuppressLint("ValidFragment")
    public static class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        /**
         * Null when the fragment manager recreates the picker through the no-argument constructor.
         */
        ExpenseDetailsSection section;

        /** The fragment manager's, when it restores a picker that was open. */
        public StartDatePicker() {}

        /**
         * Used by dateListener; the section reference lives only in this instance.
         */
        public StartDatePicker(ExpenseDetailsSection section)
        {
            this.section = section;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // A restored picker has no section to set: it closes, and a tap opens it anew.
            if (section == null)
            {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {

            // Opens on today's date, and setting the maximum date to now keeps later days from
            // being picked.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, as DatePickerDialog expects.
            DatePickerDialog dpd = new DatePickerDialog(getContext(), this, year, month, day);
            dpd.getDatePicker().setMaxDate(new Date().getTime());
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // Calendar.set keeps the current hour, minute and second. The result is therefore the
            // chosen day at the present time of day; for example, picking yesterday at 14:30 gives
            // yesterday at 14:30.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // Calls the private method directly, so the text and listener are updated but the
            // section's expenseDateTime does not change.
            section.setExpenseDateTime(c.getTimeInMillis());
        }
    }
}
