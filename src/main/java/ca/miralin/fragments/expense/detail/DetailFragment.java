/*
 * Builds the expense entry and edit form from five section objects and keeps one ExpenseFields
 * instance that every section edits. Each section reports a change through its own listener; that
 * listener writes the value into the shared expense and forwards the whole object to the host's
 * Listener. State is read from the saved instance state, or from the arguments bundle when there
 * is none, and onSaveInstanceState writes it back under the same keys. In onCreateView,
 * initiateFields must run before fillFields, because filling calls into the sections. The save,
 * back and delete buttons act only after setController has supplied a controller, and permission
 * flags and approval status decide whether save and delete are shown.
 */
package ca.miralin.fragments.expense.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.model.Category;
import ca.miralin.API_Miralin.model.Cost;
import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.API_Miralin.model.PaymentMethod;
import ca.miralin.API_Miralin.model.location.CountryStateInterface;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.Expenses.ExpenseController;
import ca.miralin.dialogs.ConfirmationDialog;

import java.util.ArrayList;

/*
 * Handles the general view of the expense details single form,
 * used to enter/edit the details of an expense.
 * */
public class DetailFragment extends Fragment {

    /**
     * Used as the prefix of every log tag, joined with the method name, such as
     * "DetailFragment.onCreateView()".
     */
    public static final String TAG = "DetailFragment";
    /**
     * Action string of the broadcast sent when an attachment is requested.
     */
    public static final String ACTION_EXPENSE = "action expense";
    /**
     * The EXTRA_ keys serve both the arguments bundle and the saved state, so one bundle format is
     * read in onCreateView and written in onSaveInstanceState.
     */
    public static final String EXTRA_EXPENSE = "extra expense";
    public static final String EXTRA_ARRAYLIST_VEHICLES = "extra arraylist vehicles";
    public static final String EXTRA_ARRAYLIST_CONTACTS = "extra arraylist contacts";
    public static final String EXTRA_APPROVED_ENABLE = "extra approved enable";
    public static final String EXTRA_PERMISSION_SAVE = "extra permission save";
    public static final String EXTRA_PERMISSION_EDIT = "extra permission edit";
    public static final String EXTRA_PERMISSION_DELETE = "extra permission delete";

    /**
     * The constants from here down are log message texts; the CHANGE_TO ones are prefixes joined
     * with the new value.
     */
    public static final String PAYMENT_METHOD_CHANGE_TO = "payment method change to ";
    public static final String CATEGORY_CHANGE_TO = "category change to ";
    public static final String VEHICLE_CHANGE_TO = "vehicle change to ";
    public static final String CONTACT_CHANGE_TO = "contact change to ";
    public static final String COST_CHANGE_TO = "cost change to ";
    public static final String FUEL_CHANGE_TO = "fuel change to ";
    public static final String LOCATION_CHANGE_TO = "location change to ";
    public static final String APPROVED_CHANGE_TO = "approved change to ";
    public static final String SHOW_DATE_DIALOG = "show date dialog";
    public static final String CATEGORY_NULL = "category null";
    public static final String PAYMENT_METHOD_NULL = "payment method null";
    public static final String SHOW_COMMENTS_DIALOG = "show comments dialog";
    public static final String SHOW_ATTACHMENT_DIALOG = "show attachment dialog";


    /**
     * The sections are created in initiateFields and stay null until onCreateView runs;
     * fillFields, setComments and setAttachmentUri call into them without a null check.
     */
    private PaymentMethodSection paymentMethodSection;
    private ExpenseDetailsSection expenseDetailsSection;
    private LocationSection locationSection;
    private CostSection costSection;
    private ExtraSection extraSection;

    /**
     * While this is null, the click listener ignores every button, including back.
     */
    private ExpenseController controller;
    /**
     * Gets the updated expense after each field edit; every callback checks it for null first.
     */
    private Listener listener;

    private ImageView saveImv;
    private ImageView deleteImv;
    private ImageView backImv;
    private TextView topText;

    /**
     * All four flags default to false, so a bundle without the key leaves save or delete hidden.
     * When isApprovedEnable is false and the expense is approved, save and delete are hidden;
     * CostSection also receives this flag.
     */
    private boolean isApprovedEnable = false;
    private boolean permissionSave = false;
    private boolean permissionDelete = false;
    private boolean permissionEdit = false;

    //Fields filled from the fragment arguments or saved state
    private ExpenseFields expense;
    /**
     * Choices handed to ExpenseDetailsSection; either list stays null when its key is missing.
     */
    private ArrayList<MiralinItem> vehicles;
    private ArrayList<MiralinItem> contacts;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; input
     * therefore arrives through the arguments bundle.
     */
    public DetailFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container adds it.
        View view = inflater.inflate(R.layout.fragment_expense_form, container, false);
        ((MainActivity)getActivity()).setVisibleExpenseMenuItem(false);

        //Save Btn
        saveImv = (ImageView) view.findViewById(R.id.imv_exp_save);
        deleteImv = (ImageView) view.findViewById(R.id.imv_exp_delete);
        backImv = (ImageView) view.findViewById(R.id.imv_exp_back);
        topText = (TextView) view.findViewById(R.id.top_expense_text);

        // Each button gets the shared click listener only when the layout holds its view.
        if(saveImv != null) saveImv.setOnClickListener(onClickListener);
        if(deleteImv != null) deleteImv.setOnClickListener(onClickListener);
        if(backImv != null) backImv.setOnClickListener(onClickListener);

        //Get extras from the arguments when there is no saved state
        if (savedInstanceState == null) {
            // The parameter is reused so the reads below take one bundle: saved state when the
            // fragment is recreated, otherwise the arguments.
            savedInstanceState = getArguments();
        }

        //Get Expense
        if(savedInstanceState != null && savedInstanceState.containsKey(EXTRA_EXPENSE)){
            // When the key is missing, expense stays null; the code below checks for null, and
            // fillFields only logs.
            expense = savedInstanceState.getParcelable(EXTRA_EXPENSE);
        } else {
            Log.e(TAG + ".onCreateView()", "bundle doesn't contain extra " + EXTRA_EXPENSE);
        }

        //Get Vehicles
        if(savedInstanceState != null && savedInstanceState.containsKey(EXTRA_ARRAYLIST_VEHICLES)){
            // A key that is present but holds null still leaves vehicles null, and that case is
            // logged separately.
            vehicles = savedInstanceState.getParcelableArrayList(EXTRA_ARRAYLIST_VEHICLES);
            if(vehicles == null) Log.e(TAG + ".onCreateView()",
                    "null vehicles");
        } else {
            Log.e(TAG + ".onCreateView()", "bundle doesn't contain extra " + EXTRA_ARRAYLIST_VEHICLES);
        }

        //Get Contacts
        if(savedInstanceState != null && savedInstanceState.containsKey(EXTRA_ARRAYLIST_CONTACTS)){
            contacts = savedInstanceState.getParcelableArrayList(EXTRA_ARRAYLIST_CONTACTS);
            if(contacts == null) Log.e(TAG + ".onCreateView()",
                    "null contacts");
        } else {
            Log.e(TAG + ".onCreateView()", "bundle doesn't contain extra " + EXTRA_ARRAYLIST_CONTACTS);
        }

        //Get ExpenseFields is approved enable
        if(savedInstanceState != null && savedInstanceState.containsKey(EXTRA_APPROVED_ENABLE)){
            // This flag is logged when missing; the three permission flags below stay false with
            // no log.
            isApprovedEnable = savedInstanceState.getBoolean(EXTRA_APPROVED_ENABLE);
        } else {
            Log.e(TAG + ".onCreateView()", "bundle doesn't contain extra " + EXTRA_APPROVED_ENABLE);
        }

        //Get permission save
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PERMISSION_SAVE)) {
            permissionSave = savedInstanceState.getBoolean(EXTRA_PERMISSION_SAVE);
        }

        //Get permission edit
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PERMISSION_EDIT)) {
            permissionEdit = savedInstanceState.getBoolean(EXTRA_PERMISSION_EDIT);
        }

        //Get permission delete
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PERMISSION_DELETE)) {
            permissionDelete = savedInstanceState.getBoolean(EXTRA_PERMISSION_DELETE);
        }

        //Check permission for save image view
        RelativeLayout saveLayout = (RelativeLayout) view.findViewById(R.id.save_section);

        // These layouts wrap the buttons; permissions set the layout's visibility, while approval
        // acts on the image views.
        RelativeLayout deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_section);

        // A new expense (id <= 0) needs the save permission, otherwise the edit permission applies
        if (expense != null && expense.getId() <= 0) {
            // A new expense (id 0 or below) needs the save permission; id 42, for example, uses
            // the edit permission. A null expense also takes the edit branch.
            isImageViewVisible(saveLayout, permissionSave);
        } else {
            isImageViewVisible(saveLayout, permissionEdit);
        }

        isImageViewVisible(deleteLayout, permissionDelete);

        //Hide the save and delete image views if the user is not an approver and if the target report is approved.
        isApprovalTrue(saveImv, isApprovedEnable, expense != null && expense.isApproved());
        // This runs after the permission checks and can only hide a button, never show it:
        // approved expense with isApprovedEnable false gives GONE, while any other pair leaves the
        // visibility as it was.
        isApprovalTrue(deleteImv, isApprovedEnable, expense != null && expense.isApproved());

        // Sections must exist before fillFields, which calls fillFields on each one.
        initiateFields(view);
        // This stores the same expense again and pushes its values into the sections.
        fillFields(expense);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every key that onCreateView reads, so a recreated fragment does not go back to
        // the original arguments.
        outState.putParcelable(EXTRA_EXPENSE, expense);
        outState.putParcelableArrayList(EXTRA_ARRAYLIST_VEHICLES, vehicles);
        outState.putParcelableArrayList(EXTRA_ARRAYLIST_CONTACTS, contacts);
        outState.putBoolean(EXTRA_APPROVED_ENABLE, isApprovedEnable);
        outState.putBoolean(EXTRA_PERMISSION_SAVE, permissionSave);
        outState.putBoolean(EXTRA_PERMISSION_EDIT, permissionEdit);
        outState.putBoolean(EXTRA_PERMISSION_DELETE, permissionDelete);
    }

    /**
     * A method that sets the visibility of image view according to the permission
     * @param imageView an image to set the visibility to
     * @param isVisible boolean
     */
    protected void isImageViewVisible(View imageView, boolean isVisible) {

        // A null view is skipped without error.
        if (checkImageViewView(imageView)) {
            if (isVisible) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A method to check if the save and delete image view
     * should be visible if the isApprove is true and if
     * the user is not a manager
     * @param imageView an image view either save or delete image view
     * @param isApprovedEnable boolean
     * @param isApproved boolean
     */
    private void isApprovalTrue(ImageView imageView, boolean isApprovedEnable, boolean isApproved) {

        // Hides only when the user cannot approve and the expense is already approved; with
        // isApprovedEnable true, nothing changes.
        if (checkImageViewView(imageView) && (!isApprovedEnable && isApproved)) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * A helper method to check if the image view is null
     * @param imageView on image view either save or delete image view.
     * @return true if not null
     */
    private boolean checkImageViewView(View imageView) {

        return imageView != null;
    }

    /**
     * Pops the back stack up to and including the entry named "detail", then hides the soft
     * keyboard.
     */
    private void goBack() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        getFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.commit();

        //Check if the keyboard is still opening and close it if it is.
        View view =  this.getActivity().getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, so the keyboard is hidden only when
        // something is focused.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ================================================================================================================================
    // Listeners
    // ================================================================================================================================

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks before setController do nothing, even back.
            if(controller != null) {

                switch (v.getId()) {
                    // Go back
                    case R.id.imv_exp_back:
                        goBack();
                        break;

                    case R.id.imv_exp_save:
                        // Save leaves the form first and then calls actionSave; delete does the
                        // reverse, calling actionDelete before goBack.
                        goBack();
                        controller.actionSave();
                        break;

                    case R.id.imv_exp_delete:
                        // Delete asks for confirmation first; only the positive button deletes,
                        // and the negative one just closes the dialog.
                        final ConfirmationDialog confirmationDialog = new ConfirmationDialog(getContext(),
                                getContext().getResources().getString(R.string.action_delete),
                                getString(R.string.expense_delete_confirmation));

                        confirmationDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                getContext().getResources().getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The same final dialog is dismissed after the delete and
                                        // the navigation.
                                        controller.actionDelete();
                                        goBack();
                                        confirmationDialog.dismiss();
                                    }
                                });
                        confirmationDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getContext().getResources().getString(R.string.back),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmationDialog.dismiss();
                                    }
                                });
                        confirmationDialog.show();
                        break;
                }
            }
        }
    };

    /*
     * Info: update the PaymentMethod object in the ExpenseFields
     * */
    private PaymentMethodSection.Listener paymentMethodSectionListener = new PaymentMethodSection.Listener() {

        @Override
        public void paymentMethodChange(PaymentMethod selectedPaymentMethod) {
            // A null selection leaves the expense's payment method unchanged and is logged as an
            // error.
            if (selectedPaymentMethod != null) {
                Log.d(TAG + ".paymentMethodChange()",
                        PAYMENT_METHOD_CHANGE_TO + selectedPaymentMethod.getId());
                expense.setPaymentMethod(selectedPaymentMethod);
                if (listener != null) {
                    listener.expenseChange(expense);
                }
            } else {
                Log.e(TAG + ".paymentMethodChange()", PAYMENT_METHOD_NULL);
            }
        }
    };

    /*
     * Info: update the Category & some fields object in the ExpenseFields
     * */
    private ExpenseDetailsSection.Listener expenseDetailsSectionListener = new ExpenseDetailsSection.Listener() {

        @Override
        public void selectedCategoryChange(Category category) {
            if (category != null) {
                // A fuel category, whether given as a Fuel instance or only matching the fuel
                // type's id, is replaced by a new Fuel with quantity 0.0. Re-selecting fuel
                // therefore resets any earlier quantity, which fuelQuantityChange later sets.
                if (category instanceof Category.Fuel || category.getId().equals(Category.Type.FUEL.getId()))
                    expense.setCategory(new Category.Fuel(0.0));
                else
                    expense.setCategory(category);
                // The log shows the selected category's id, not that of the Fuel object that may
                // have been stored.
                Log.d(TAG + ".selectedCategoryChange()", CATEGORY_CHANGE_TO + category.getId());
                if (listener != null) {
                    listener.expenseChange(expense);
                }
            }
        }

        @Override
        public void selectedVehicleChange(MiralinItem vehicle) {
            // A null vehicle is ignored silently, unlike a null payment method, which is logged.
            if (vehicle != null) {
                expense.setSelectedVehicle(vehicle);
                Log.d(TAG + ".selectedVehicleChange()", VEHICLE_CHANGE_TO + vehicle.getName());
                if (listener != null) {
                    listener.expenseChange(expense);
                }
            }
        }

        @Override
        public void selectedContactChange(MiralinItem contact) {
            if (contact != null) {
                expense.setSelectedContact(contact);
                Log.d(TAG + ".selectedContactChange()", CONTACT_CHANGE_TO + contact.getName());
                if (listener != null) {
                    listener.expenseChange(expense);
                }
            }
        }

        @Override
        public void dateDialog(long date) {
            Log.d(TAG + ".dateDialog()", SHOW_DATE_DIALOG);
            // Stores the date value the section hands back as a long.
            expense.setDateTime(date);
            if (listener != null) {
                listener.expenseChange(expense);
            }
        }

        @Override
        public void fuelQuantityChange(double qty) {
            // Each quantity change stores a new Fuel object, which replaces whatever category was
            // set before.
            expense.setCategory(new Category.Fuel(qty));
            Log.d(TAG + ".fuelQuantityChange()", FUEL_CHANGE_TO + qty);
            if (listener != null) {
                listener.expenseChange(expense);
            }
        }
    };

    /*
     * Info: update the Location in the ExpenseFields
     * */
    private LocationSection.Listener localisationSectionListener = new LocationSection.Listener() {

        @Override
        public void locationChange(CountryStateInterface location) {
            // Only this listener checks expense for null; the others assume fillFields got a
            // non-null expense.
            if (location != null && expense!=null) {
                expense.setLocalisation(location);
                Log.d(TAG + ".locationChange()", LOCATION_CHANGE_TO + location.getId());
                if (listener != null) {
                    listener.expenseChange(expense);
                }
            }
        }
    };

    /*
     * Info: update the Cost & Approved properties in the ExpenseFields
     * */
    private CostSection.Listener costSectionListener = new CostSection.Listener() {

        @Override
        public void costChange(Cost cost) {
            if (cost != null) {
                expense.setCost(cost);
                Log.d(TAG + ".costChange()", COST_CHANGE_TO + cost.toString());
                if (listener != null) {
                    listener.expenseChange(expense);
                }
            }
        }

        @Override
        public void approvedChange(boolean approved) {

            // Approval is stored directly; a boolean has no null case to check.
            expense.setApproved(approved);
            Log.d(TAG + ".approvedChange()", APPROVED_CHANGE_TO + approved);
            if (listener != null) {
                listener.expenseChange(expense);
            }
        }

    };

    /*
    * Info: triggers the attachment and comments dialogs
    * */
    private ExtraSection.Listener extraSectionListener = new ExtraSection.Listener(){

        @Override
        public void getAttachmentUri() {
            Log.d(TAG + ".getAttachmentUri()", SHOW_ATTACHMENT_DIALOG);
            //Send broadcast to the receiver
            Intent sendBroadcast = new Intent();
            // The broadcast carries the expense under EXTRA_EXPENSE only when one exists; the
            // listener then gets the current attachment URI, or null.
            sendBroadcast.setAction(ACTION_EXPENSE);
            if(expense != null) {
                sendBroadcast.putExtra(EXTRA_EXPENSE, expense);
            }
            getActivity().sendBroadcast(sendBroadcast);

            if(listener != null)
                listener.showAttachmentDialog(expense != null ? expense.getAttachmentUri() : null);
        }

        @Override
        public void getComments() {
            Log.d(TAG + ".getComments()", SHOW_COMMENTS_DIALOG);
            if(listener != null) {
                // With no expense, the dialog is asked to show a null comment.
                String comment = expense != null ? expense.getComments() : null;
                listener.showCommentsDialog(comment);
            }
        }
    };


    /*
     * Info: create the instance of each part of the ExpenseFields view, just needs to be called in the onCreateView
     * set the listener to parentView
     * param: view: the view created
     * */
    public void initiateFields(View view) {
        // Each section gets this fragment, the root view and the listener matching its kind;
        // vehicles and contacts may be null here.
        paymentMethodSection = new PaymentMethodSection(this, view, paymentMethodSectionListener);

        expenseDetailsSection = new ExpenseDetailsSection(
                this, view, expenseDetailsSectionListener,
                vehicles, contacts);

        // The location is read before the sections exist so both the location and cost sections
        // start from it.
        CountryStateInterface localisation = null;
        if(expense != null) localisation = expense.getLocalisation();

        locationSection = new LocationSection(this, view, localisationSectionListener, localisation);
        // CostSection gets the same starting location and the approval flag; LocationSection is
        // linked to it afterwards because it was built first.
        costSection = new CostSection(this, view, costSectionListener, localisation, isApprovedEnable);
        locationSection.setCostSection(costSection);

        extraSection = new ExtraSection(this, view, extraSectionListener);

    }

    /**
     * Info: fill the ExpenseFields view with the information found in the expense param
     *
     * @param expense: the new filled object
     */
    public void fillFields(ExpenseFields expense) {
        // Stored even when null, so getExpense always returns the last value passed here.
        this.expense = expense;

        if (expense != null) {
            Log.i(TAG + ".fillExpenseFields()", "filling expense details fragment");

            // fill payment method
            paymentMethodSection.fillFields(this.expense.getPaymentMethod());

            // fill each expenses fields
            Category category = this.expense.getCategory();

            MiralinItem selectedVehicle = this.expense.getSelectedVehicle();
            MiralinItem selectedContact = this.expense.getSelectedContact();
            long dateTime = this.expense.getDateTime();

            // The date is read as a primitive long and handed over with the category, vehicle and
            // contact in a single call.
            expenseDetailsSection.fillFields(category, selectedVehicle, selectedContact, dateTime);

            //Location & Taxes
            locationSection.fillFields(this.expense.getLocalisation());

            // fill cost/approved
            costSection.fillFields(this.expense.getCost(), this.expense.isApproved());

            // fill the extras section
            extraSection.fillFields(this.expense.getComments(), this.expense.getAttachmentUri());

            // fill the location from current location when expense id is 0. This means the expense is new
            if (expense.getId() <= 0) {
                // For a new expense, the host is asked for the current location and the top text
                // keeps its layout default; an existing one gets the edit title. If the listener
                // is set only after onCreateView, this request is skipped.
                if (listener != null) {
                    listener.getLocation();
                }
            } else {
                // set the top text
                topText.setText(R.string.edit_an_expense);
            }

        } else {
            Log.e(TAG + ".fillExpenseFields()", "the expense is null");
        }
    }


    /*
     * Info: if request fragment set the new comment string
     * */
    public void setComments(String comment) {
        // Updates the visible section and the model together, so a non-null expense is required.
        extraSection.setComments(comment);
        expense.setComments(comment);
    }

    /*
     * Info: if request fragment set the new attachment uri
     * */
    public void setAttachmentUri(Uri uri) {
        Log.d(TAG + ".setAttachmentUri()", "set the uri in detailsFragment");
        // The URI goes to both the section and the expense so that display and data agree.
        extraSection.setAttachmentUri(uri);
        expense.setAttachmentUri(uri);
    }

    /**
     * Host-side callbacks for a list of expenses, with the selected row's position.
     */
    public interface ExpensesFragmentListener {
        void expenseChange(ExpenseFields expense);

        void expenseSelected(ExpenseFields expense, int position);

        void getExpenses();
    }

    /**
     * Implemented by the host: expenseChange after each field edit, getLocation for a new expense,
     * and requests to show the comments or attachment dialogs.
     */
    public interface Listener {
        void expenseChange(ExpenseFields expense);

        void getLocation();

        void getSelectedExpense();

        void showCommentsDialog(String comments);

        void showAttachmentDialog(Uri uri);
    }

    public void setListener(Listener listener) {
        // Set this before onCreateView so that the location request for a new expense is not lost.
        this.listener = listener;
    }

    /**
     * Info: get the expense object in the class
     * @return an expense object
     */
    public ExpenseFields getExpense() {
        // Returns the same instance the section listeners change, not a copy.
        return expense;
    }

    public void setController(ExpenseController controller) {
        // Enables the save, delete and back buttons; until then, clicks are ignored.
        this.controller = controller;
    }
}
