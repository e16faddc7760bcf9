/*
 * Coordinates the expense screens of the main activity. It keeps the date range, the chosen
 * vehicle, the permission flags and the in-memory expense list, and swaps a list fragment and a
 * detail fragment inside the main content container. Queries, saves, deletes, report URL requests
 * and attachment actions go out through the Listener. Results come back through setExpenses and
 * through two broadcast receivers registered in setActivity. setActivity must run before
 * setBundle, because the dialog controller built there needs the activity, and onDestroy undoes
 * the receiver registrations. Report files are fetched by a background HTTP download on Android
 * versions above 9 and by the ReportManager's download queue on older ones.
 */
package ca.miralin.controller.Expenses;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.model.Category;
import ca.miralin.API_Miralin.model.Cost;
import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.API_Miralin.model.form.ReportQueriesForm;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.adaptor.ExpensesAdapter;
import ca.miralin.fragments.expense.ExpenseFragment;
import ca.miralin.fragments.expense.ExpensesListFragment;
import ca.miralin.fragments.expense.detail.DetailFragment;
import ca.miralin.tools.Console;
import ca.miralin.tools.FileDownloader;
import ca.miralin.tools.ImageFileTools;
import ca.miralin.tools.ReportManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Also acts as the click listener of the popup menu it builds and as the ReportManager listener,
 * which gets downloadCompleted when a queued report file finishes.
 */
public class ExpenseController implements PopupMenu.OnMenuItemClickListener,
        ReportManager.Listener {

    /**
     * Index into paths of the directory where camera images are written; attachmentFromCamera
     * reads the entry at index 1.
     */
    private static final int PATH_EXPENSES = 1;
    /**
     * Directories from ImageFileTools for the app name and the expenses subfolder; they are filled
     * in setActivity, so setActivity must come before any camera capture.
     */
    private File[] paths;
    private int countList = 0;
    /**
     * Permission flags are set by setBundle; permissionAdd and reportPermission can later be
     * changed by the permissions broadcast.
     */
    boolean permissionAdd = false;
    boolean permissionSave = false;
    boolean permissionDelete = false;
    boolean permissionApprobation = false;
    boolean reportPermission = false;
    boolean isIFTA = false;
    /**
     * setBundle makes the first vehicle the search vehicle, and setSearchVehicle and
     * setVehicleChange index into this list.
     */
    ArrayList<MiralinItem> vehicles;
    ArrayList<MiralinItem> contacts;
    /**
     * Set once a detail fragment is committed, and while it is set setExpenses adds no list
     * fragment over the detail; onResume clears it.
     */
    boolean detailIsShown = false;
    /**
     * Bounds of each expense query, sent as milliseconds; the constructor starts both at the
     * current time.
     */
    private Calendar toDate, fromDate;
    private MainActivity activity;
    /**
     * Vehicle sent with every expense query; showReportDialog does nothing while it is null.
     */
    private MiralinItem searchVehicle;
    private ExpensesAdapter adapter;
    /**
     * Temporary id for unsaved expenses, counting down from -1 so each new one gets a distinct
     * negative id (-1, then -2, ...); actionDelete only asks the Listener to delete ids above
     * zero.
     */
    private int newExpenseId = -1;
    /**
     * The list shown by the list fragment; replaceOrAddExpense and deleteExpenseFromList change it
     * in place.
     */
    private ArrayList<ExpenseFields> expenses;
    private ExpensesListFragment listFragment;
    private ExpenseFragment expenseFragment;
    private DetailFragment detailsFragment;
    /**
     * Built in setBundle, so any method that shows a dialog needs setBundle to have run.
     */
    private ExpenseControllerDialog dialogController;

    private boolean permissionForCamIsAsk = false;
    /**
     * Limits the storage permission prompt to the first detail opened after a resume; onResume
     * clears it.
     */
    private boolean permissionForStorageIsAsk = false;
    /**
     * Attachment of the detail being edited: set by the camera path, by a pick result or by
     * setUriAttachment, and cleared when the dialog reports the attachment removed.
     */
    private Uri attachmentUri = null;

    private ReportManager reportManager;
    private Listener listener;

    /**
     * Lets the anonymous listeners reach the field attachmentUri where a parameter of the same
     * name hides it.
     */
    private ExpenseController myself = this;

    /**
     * Forwards adapter events: a change goes to the outer Listener, and a selection goes to
     * expensesListListener, which opens the detail fragment.
     */
    private ExpensesAdapter.ExpensesAdapterListener expensesAdapterListener = new ExpensesAdapter.ExpensesAdapterListener() {
        private final String TAG_IMPLEMENTATION = " - " + ExpensesAdapter.ExpensesAdapterListener.class.getSimpleName();
        @Override
        public void expenseChange(ExpenseFields expense) {
            if (listener != null) {
                listener.expenseChange(expense);
            } else {
                Log.e("ContentValues" + TAG_IMPLEMENTATION + ".expenseHasBeenModify()", "listener null");
            }
        }

        @Override
        public void expenseSelected(ExpenseFields expense, int position) {
            if (expensesListListener != null) {
                expensesListListener.expenseSelected(expense, position);
            } else {
                Log.e("ContentValues" + TAG_IMPLEMENTATION + ".expenseSelected()", "listener null");
            }
        }
    };

    /**
     * Given to each new detail fragment. It sends comment and attachment requests to the dialog
     * controller and location requests to the outer Listener, and ignores change and selection
     * callbacks.
     */
    private DetailFragment.Listener detailsListener = new DetailFragment.Listener() {
        @Override
        public void expenseChange(ExpenseFields expense) {

        }

        @Override
        public void getSelectedExpense() {

        }

        @Override
        public void showCommentsDialog(String comments) {
            dialogController.showCommentsDialog(comments);
        }

        @Override
        public void showAttachmentDialog(Uri attachmentUri) {
            // The current static camera and storage access flags of MainActivity are passed with
            // the uri.
            dialogController.showAttachmentsDialog(attachmentUri, MainActivity.accestToCamera, MainActivity.accestToStorage);
        }

        @Override
        public void getLocation() {
            if (listener != null) {
                listener.requestGPSLocation();
            }
        }
    };

    /**
     * The null checks always pass on a new instance, so both dates start at the moment of
     * construction and the first query covers almost no time until a date is set.
     */
    public ExpenseController() {
        detailIsShown = false;
        if (toDate == null) {
            toDate = Calendar.getInstance();
        }
        if (fromDate == null) {
            fromDate = Calendar.getInstance();
        }
    }

    /**
     * Does nothing without a listener, so setListener must come before setBundle for the first
     * query to go out.
     */
    public void requestExpenses() {
        if (listener != null) {
            listener.getExpenses(fromDate.getTimeInMillis(), toDate.getTimeInMillis(), searchVehicle);
        }
    }

    public void setActivity(MainActivity activity, ExpenseFragment expenseFragment) {
        // The receivers of an earlier call are dropped first, so each broadcast is handled once.
        onDestroy();
        this.activity = activity;
        this.expenseFragment = expenseFragment;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action new report url");
            // From Android 13 (TIRAMISU) on, the receivers are registered as not exported, so only
            // broadcasts from inside the app reach them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            // A failed registration is only logged, and the controller goes on without that
            // receiver.
            Console.writeToLogs("ContentValues" + "setActivity()", "Exception: " + e.toString());
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action expense permissions");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(permissionsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(permissionsReceiver, filter);
            }
        } catch (Exception e) {
            Console.writeToLogs("ContentValues" + "setActivity()", "Exception: " + e.toString());
        }
        // The expenses directories are created or looked up here; paths[PATH_EXPENSES] is later
        // used for camera captures.
        paths = ImageFileTools.createApplicationExternalDirectory(this.activity, this.activity.getResources().getString(R.string.app_name), "expenses");
        // Login and password come from the default preferences, with empty strings when absent,
        // and are handed to the ReportManager.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String login = preferences.getString("email", "");
        String password = preferences.getString("password", "");
        // If construction or registration throws, nothing is reported, and reportManager keeps its
        // earlier value; the older-version download path in receiver then catches the failure in
        // its own try.
        try {
            reportManager = new ReportManager(activity, this, login, password);
            // The ReportManager is registered for DownloadManager completion broadcasts, which is
            // how downloadCompleted is reached.
            activity.registerReceiver(reportManager, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            // a failed report manager setup is ignored
        }

    }

    /**
     * The three unregistrations share one try, so an exception in the first skips the other two.
     * On the first setActivity call activity is still null, so this call only logs the exception.
     */
    public void onDestroy() {
        try {
            this.activity.unregisterReceiver(reportManager);
            this.activity.unregisterReceiver(receiver);
            this.activity.unregisterReceiver(permissionsReceiver);
        } catch (Exception e) {
            Console.writeToLogs("ContentValues" + "onDestroy", "Exception: " + e.toString());
        }
    }

    /**
     * Stores the lists and permissions. With at least one vehicle, the first becomes the search
     * vehicle and a query goes out at once; with a null or empty list neither happens. The dialog
     * controller is created last and uses the activity from setActivity.
     */
    public void setBundle(ArrayList<MiralinItem> contacts, ArrayList<MiralinItem> vehicles, boolean permissionAdd, boolean permissionSave, boolean permissionDelete, boolean permissionApprobation, boolean reportPermission, boolean isIFTA) {
        this.contacts = contacts;
        this.vehicles = vehicles;
        this.permissionAdd = permissionAdd;
        this.permissionSave = permissionSave;
        this.permissionDelete = permissionDelete;
        this.permissionApprobation = permissionApprobation;
        this.reportPermission = reportPermission;
        this.isIFTA = isIFTA;
        if (vehicles != null && vehicles.size() > 0) {
            this.searchVehicle = vehicles.get(0);
            requestExpenses();
        }
        dialogController = new ExpenseControllerDialog(activity, dialogListener);
    }

    /**
     * Calendar.set keeps the time of day already held and takes a zero-based month (0 is January);
     * each date change sends a new query.
     */
    public void setDateFrom(int year, int month, int day) {
        this.fromDate.set(year, month, day);
        requestExpenses();
    }

    /**
     * Replaces the whole instant, time of day included, then sends a new query.
     */
    public void setDateFrom(long date) {
        this.fromDate.setTimeInMillis(date);
        requestExpenses();
    }

    public ArrayList<MiralinItem> getVehicles() {
        return vehicles;
    }

    public void setDateTo(int year, int month, int day) {
        this.toDate.set(year, month, day);
        requestExpenses();
    }

    public void setDateTo(long date) {
        this.toDate.setTimeInMillis(date);
        requestExpenses();
    }

    /**
     * Sends no query; position must be a valid index into vehicles, or get throws
     * IndexOutOfBoundsException.
     */
    public void setSearchVehicle(int position) {
        this.searchVehicle = this.vehicles.get(position);
    }

    public MiralinItem getSearchVehicle() {
        return this.searchVehicle;
    }

    /**
     * Writes day-month-year without zero padding, so day 9, month 4 and year Y give "9-4-Y"; the
     * month is shown as passed, with no shift from zero-based.
     */
    public void setDateView(TextView textView, int selectedYear, int selectedMonth, int selectedDay) {
        String date = selectedDay + "-" + selectedMonth + "-" + selectedYear;
        textView.setText(date);
    }

    /**
     * An existing list fragment is updated in place. Otherwise a new one is created only when the
     * list and vehicles are known and no detail is on screen, and createListFragment also does
     * nothing if a fragment is already held.
     */
    public void setExpenses(ArrayList<ExpenseFields> expenses) {
        this.expenses = expenses;
        if (listFragment != null) {
            listFragment.setExpenses(this.expenses, activity);
        }
        if (expenses != null && vehicles != null && !detailIsShown) {
            createListFragment(expenses, vehicles, permissionAdd);
        }
    }

    public Calendar getFromDate() {
        return fromDate;
    }

    public Calendar getToDate() {
        return toDate;
    }

    /**
     * Create the options popup menu
     */
    public void createOptionMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_action, menu);
        // Enabled states follow the flags at the moment the menu is built, so a later permissions
        // broadcast only shows on the next call.
        menu.findItem(R.id.action_add).setEnabled(permissionAdd);
        menu.findItem(R.id.action_report).setEnabled(reportPermission);
        popupMenu.setOnMenuItemClickListener(this);
        // Each title is rebuilt as a span drawn at 90% of the normal text size.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SpannableString mNewTitle = new SpannableString(menu.getItem(i).getTitle().toString());
            mNewTitle.setSpan(new RelativeSizeSpan(0.9f), 0, mNewTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(mNewTitle);
        }
        popupMenu.show();
    }

    /**
     * Returns true only while the FIRST_RUN key is absent or true, because the value is read with
     * a default of true and then written false. A second call returns false.
     */
    public boolean isFirstRun() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean firstRun = preferences.getBoolean("FIRST_RUN", true);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FIRST_RUN", false);
        // apply writes in the background, but the returned value was already read.
        editor.apply();
        return firstRun;
    }

    /**
     * This will create a detail fragment to show details or a empty fragment to add
     */
    private void createDetailsFragment(ArrayList<MiralinItem> vehicles, ArrayList<MiralinItem> contacts, ExpenseFields expense) {
        // A new detail fragment is created on every call, and it gets this controller and
        // detailsListener before its arguments are set.
        detailsFragment = new DetailFragment();
        detailsFragment.setController(this);
        detailsFragment.setListener(detailsListener);
        Log.i("ContentValues.createDetailsFragment()", "creating new fragment details");
        Bundle bundle = new Bundle();
        // The bundle carries the result of ExpenseFields.copy, not the list item itself.
        ExpenseFields intentData = ExpenseFields.copy(expense);
        // A null expense means a new one: it gets the next temporary negative id, the first
        // contact and the first vehicle if there is one. contacts must hold at least one item,
        // since get(0) is called on it without a check.
        if (expense == null) {
            intentData = new ExpenseFields();
            intentData.setId(newExpenseId);
            intentData.setSelectedContact(contacts.get(0));
            if (vehicles != null && !vehicles.isEmpty()) {
                intentData.setSelectedVehicle(vehicles.get(0));
            }
            newExpenseId--;
        } else {
            Log.e("ContentValues.createDetailsFragment()", "expenses isn't null");
        }
        bundle.putParcelable("extra expense", intentData);
        if (vehicles != null) {
            bundle.putParcelableArrayList("extra arraylist vehicles", vehicles);
        }
        if (contacts != null) {
            bundle.putParcelableArrayList("extra arraylist contacts", contacts);
        }
        // The save key takes permissionAdd and the edit key takes permissionSave, so the detail
        // gets both flags under these names.
        bundle.putBoolean("extra approved enable", permissionApprobation);
        bundle.putBoolean("extra permission delete", permissionDelete);
        bundle.putBoolean("extra permission save", permissionAdd);
        bundle.putBoolean("extra permission edit", permissionSave);
        detailsFragment.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (detailsFragment != null) {
            // replace swaps out the list fragment, and the back stack entry named detail lets Back
            // return to the list.
            transaction.replace(R.id.main_content, detailsFragment);
        }
        transaction.addToBackStack("detail");
        transaction.commit();
        detailIsShown = true;
        // Storage permission is requested only on the first detail opened after a resume.
        if (!permissionForStorageIsAsk) {
            MainActivity.checkStoragePermission(activity);
            permissionForStorageIsAsk = true;
        }
    }

    /**
     * This method will set the new attachment to the detail Fragment
     */
    public void setDetailAttachmentUri() {
        // Pushes the current attachmentUri, which may be null, into the open detail; nothing
        // happens while no detail exists.
        if (detailsFragment != null) {
            detailsFragment.setAttachmentUri(attachmentUri);
        }
    }

    /**
     * Set default values when resume
     */
    public void onResume() {
        // Clearing detailIsShown lets the next setExpenses or setListFramentToNull add a list
        // fragment again. It also lets the permission prompts run once more.
        detailIsShown = false;
        permissionForCamIsAsk = false;
        permissionForStorageIsAsk = false;
    }

    /**
     * For a camera result the uri stored before the capture is reused. For a pick result the uri
     * is read from the returned intent. Other request codes and results other than RESULT_OK are
     * ignored.
     */
    public void onResult(int requestCode, int resultCode, Intent intent) {
        // receive result from others activities
        if (resultCode == Activity.RESULT_OK && requestCode == ImageFileTools.REQUEST_CAMERA) {
            Log.i("ContentValues.onActivityResult()", "request camera result ok");
            if (detailsFragment != null) {
                detailsFragment.setAttachmentUri(attachmentUri);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == ImageFileTools.REQUEST_PICK) {
            attachmentUri = ImageFileTools.getUriFromIntent(activity, intent);
            Log.i("ContentValues.onActivityResult()", "filename ");
            if (detailsFragment != null) {
                detailsFragment.setAttachmentUri(attachmentUri);
            }
        }
    }

    public void setUriAttachment(Uri attachmentUri) {
        this.attachmentUri = attachmentUri;
    }

    /**
     * Add and report only act when a listener is set, but the download entry works without one.
     * Every known id returns true, marking the click as handled, and any other id returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                if (listener != null) {
                    actionAdd();
                }
                return true;
            case R.id.action_report:
                if (listener != null) {
                    showReportDialog(fromDate.getTimeInMillis(), toDate.getTimeInMillis());
                }
                return true;
            case R.id.action_show_download:
                ReportManager.showDownload(activity);
                return true;
        }
        return false;
    }

    /**
     * A null expense makes createDetailsFragment build a new expense with a temporary id.
     */
    public void actionAdd() {
        createDetailsFragment(this.vehicles, this.contacts, null);
    }

    /**
     * Show the generic error dialog
     */
    public void showErrorDialog(String errorMsg, Exception e) {
        // The message is only logged and the exception is dropped. The dialog always shows the
        // report download error.
        Log.i("ContentValues.showErrorDialog()", "error " + errorMsg);
        dialogController.showErrorDialog(ExpenseControllerDialog.ERROR_CANNOT_DOWNLOAD_REPORT);
    }

    /**
     * Show a Report dialog to send a new request
     */
    public void showReportDialog(long dateMillisFrom, long dateMillisTo) {
        Log.i("ContentValues.showReportDialog()", "dateMillisFrom " + dateMillisFrom + " dateMillisTo " + dateMillisTo);
        // No report dialog appears until setBundle has received a non-empty vehicle list.
        if (searchVehicle == null) {
            return;
        }
        dialogController.showReportDialog(dateMillisFrom, dateMillisTo, vehicles);
    }

    /**
     * Show the download dialog
     */
    public void showDownloadDialog(String title) {
        Log.i("ContentValues.showDownloadDialog()", "show download dialog");
        dialogController.showDownloadDialog(title);
    }

    /**
     * This will create a list fragment
     */
    public void createListFragment(ArrayList<ExpenseFields> expenses, ArrayList<MiralinItem> vehicles, boolean permissionAdd) {
        // The fragment is created and added only once, and later calls with a fragment held do
        // nothing, so new data must go through setExpenses. commitAllowingStateLoss lets the
        // commit run after the activity saved its state, though such a change can be lost on
        // restore.
        if (listFragment == null) {
            listFragment = new ExpensesListFragment();
            listFragment.setController(this);
            listFragment.setListener(expensesListListener);
            Log.i("ContentValues.createListFragment()", "creating list fragment");
            Bundle bundle = new Bundle();
            if (expenses != null) {
                bundle.putParcelableArrayList("extra arraylist expenses", expenses);
                listFragment.setArguments(bundle);
                Log.i("ContentValues.createListFragment()", "setting arguments");
            } else {
                Log.e("ContentValues.createListFragment()", "null selected expense");
            }
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (listFragment != null) {
                    transaction.add(R.id.main_content, listFragment);
                }
                transaction.commitAllowingStateLoss();
                countList++;
            }
        }
    }

    /**
     * This will report a vehicle selected to the list fragment
     */
    public void setVehicleChange(boolean isAllVehicleOptionActivate, int position) {
        // Only acts once a list fragment exists. It picks the vehicle at position, tells the list
        // whether the all-vehicles option is on, and then sends a new query.
        if (listFragment != null) {
            setSearchVehicle(position);
            listFragment.setVehicleChange(isAllVehicleOptionActivate);
            requestExpenses();
        }
    }

    public static final String ERROR_SELECTED_EXPENSE_NULL = "null selected expense";
    public static final String EXPENSES_NON_NULL = "expenses isn't null";

    /**
     * Verify the sate of the expense use this to see if we can save or ask the server to create a new expense
     * if passed
     */
    private boolean checkExpense(ExpenseFields expense) {
        // Returns true when the expense may be saved. A null expense gives false with no dialog,
        // and a missing cost or a total of 0 or less shows the cost error. A fuel category with
        // isIFTA on and a quantity of 0 or less shows the fuel quantity error. For example, total
        // 40 with fuel quantity 0 returns false when isIFTA is true and true when it is false.
        if (expense != null) {
            boolean erreur = true;
            Cost cost = expense.getCost();
            Category category = expense.getCategory();
            if (category != null) {
                Log.i("ContentValues.checkExpense()", "category is " + category.getId());
            }
            if (cost == null || cost.getTotal() <= 0) {
                erreur = false;
                dialogController.showErrorDialog(ExpenseControllerDialog.ERROR_COST);
            } else {
                if (category != null && category instanceof Category.Fuel) {
                    double fuelQty = ((Category.Fuel) category).getQuantity();
                    Log.i("ContentValues.checkExpense()", "category is fuel and IFTA " + isIFTA + " && fuelQty " + fuelQty);
                    if (isIFTA && fuelQty <= 0) {
                        erreur = false;
                        dialogController.showErrorDialog(ExpenseControllerDialog.ERROR_FUEL_QUANTITY);
                    }
                } else if (category != null && category instanceof Category.Fuel) {
                    erreur = false;
                    dialogController.showErrorDialog(ExpenseControllerDialog.ERROR_FUEL_QUANTITY);
                }
            }
            return erreur;
        }
        return false;
    }

    /**
     * Save the expense shown in the detail fragment
     */
    public void actionSave() {
        // A valid expense is replaced or inserted in the local list, the detail is popped, a list
        // fragment is ensured, and then the Listener saves it. An invalid one leaves the detail
        // open behind the error dialog from checkExpense.
        if (detailsFragment != null) {
            ExpenseFields expense = detailsFragment.getExpense();
            if (checkExpense(expense)) {

                replaceOrAddExpense(this.expenses, expense);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                activity.getFragmentManager().popBackStack();
                transaction.commit();
                createListFragment(this.expenses, this.vehicles, this.permissionAdd);

                if (listener != null) {
                    listener.saveExpense(expense);
                }
            }
        }
    }

    /**
     * detailsFragment is used without a null check, so a detail must be open. The expense leaves
     * the local list first. The delete is sent only when the expense was found and its id is
     * positive, so an unsaved negative-id expense is removed locally only.
     */
    public void actionDelete() {
        ExpenseFields expense = detailsFragment.getExpense();
        boolean deleted = deleteExpenseFromList(this.expenses, expense);
        createListFragment(this.expenses, this.vehicles, this.permissionAdd);
        int expenseId = expense.getId();
        if (listener != null && deleted && expenseId > 0) {
            listener.deleteExpense(expenseId);
        }
    }

    //#######################################################
    // Utils
    //#######################################################

    private void replaceOrAddExpense(ArrayList<ExpenseFields> expenses, ExpenseFields expense) {
        // Matches by id and overwrites the first match; with no match the expense is inserted at
        // index 0. Ids [7, 3] with an edited 3 stay [7, 3], and a new -1 gives [-1, 7, 3]. A null
        // list or expense changes nothing.
        if (expenses != null && expense != null) {
            Log.i("ContentValues.replaceOrAddExpense()", "trying to find the expense to replace");
            boolean sameExpense = false;
            for (int i = 0; i < expenses.size() && !sameExpense; i++) {
                if (expenses.get(i).getId() == expense.getId()) {
                    expenses.set(i, expense);
                    Log.i("ContentValues.replaceOrAddExpense()", "expense found");
                    Log.i("ContentValues.replaceOrAddExpense()", "expenses contains " + expenses.size());
                    sameExpense = true;
                }
            }
            if (!sameExpense) {
                Log.i("ContentValues.replaceOrAddExpense()", "adding expense to list");
                expenses.add(0, expense);
            }
        }
    }

    /**
     * Removes the first entry with the same id and returns whether one was removed. The loop stops
     * right after the removal, so the index shift from remove never skips an entry.
     */
    private boolean deleteExpenseFromList(ArrayList<ExpenseFields> expenses, ExpenseFields expense) {
        boolean deleted = false;
        if (expenses != null && expense != null) {
            Log.i("ContentValues.deleteExpenseFromList()", "trying to find the expense to delete");
            for (int i = 0; i < expenses.size() && !deleted; i++) {
                if (expenses.get(i).getId() == expense.getId()) {
                    expenses.remove(i);
                    Log.i("ContentValues.deleteExpenseFromList()", "expense found");
                    Log.i("ContentValues.deleteExpenseFromList()", "expenses contains " + expenses.size());
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /**
     * A selection from the list opens a detail for that item. A change is forwarded to the outer
     * Listener, and its expense must not be null because its id is logged first.
     */
    private ExpensesListFragment.ExpensesListListener expensesListListener = new ExpensesListFragment.ExpensesListListener() {
        private final String TAG_IMPLEMENTATION = " - " + ExpensesListFragment.ExpensesListListener.class.getSimpleName();

        @Override
        public void expenseSelected(ExpenseFields expense, int position) {
            Log.i("ContentValues" + TAG_IMPLEMENTATION + ".expenseSelected()", "new expense selected");
            createDetailsFragment(vehicles, contacts, expense);
        }

        @Override
        public void expenseChange(ExpenseFields expense) {
            Log.i("ContentValues" + TAG_IMPLEMENTATION + ".expenseSelected()", "expense change");
            Log.d("ContentValues" + TAG_IMPLEMENTATION + ".expenseSelected()", "expense " + expense.getId());
            if (listener != null) {
                listener.expenseChange(expense);
            }
        }
    };

    /**
     * Without a listener, queries, saves, deletes, add and report actions are all skipped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Outward calls made by the controller: expense queries, save and delete, change notices,
     * attachment actions, report URL requests and location requests.
     */
    public interface Listener {
        void getExpenses(long fromDateTimeMillis, long toDateTimeMillis, MiralinItem vehicle);

        void saveExpense(ExpenseFields expense);

        void deleteExpense(int expenseId);

        void expenseChange(ExpenseFields expense);

        void requestImageCapture(Uri attachmentUri);

        void requestViewAttachment(Uri attachmentUri);

        void requestFileSelection(Uri attachmentUri);

        void getExpenseReportUrl(ReportQueriesForm queries);

        void requestGPSLocation();
    }

    /**
     * Handles the report URL broadcast. An error extra shows the report error dialog when a
     * listener is set. A URL extra starts a download, and one broadcast can carry both extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        private String TAG_METHOD = ".miralinReceiver()";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action new report url")) {
                if (intent.hasExtra("extra error")) {
                    String errorMsg = intent.getStringExtra("extra error");
                    if (listener != null) {
                        showErrorDialog(errorMsg, null);
                    }
                }
                if (intent.hasExtra("extra report url")) {
                    String reportUrl = intent.getStringExtra("extra report url");
                    // Above Android 9 (P) the file is fetched by DownloadFile and named after the
                    // last path segment, so "a/b/report.pdf" gives "report.pdf". On older versions
                    // the ReportManager queues it.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        DownloadFile df = new DownloadFile(context);
                        try {
                            // new URL only checks the string's form; a malformed URL is printed
                            // and nothing is downloaded.
                            df.execute(new URL(reportUrl).toString(), reportUrl.substring(reportUrl.lastIndexOf('/') + 1));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A failure here, including a reportManager that setActivity could not
                            // build, ends in the report error dialog when a listener is set.
                            reportManager.startReportDownloadWithUrl(reportUrl);
                        } catch (Exception e) {
                            if (listener != null) {
                                showErrorDialog(null, e);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Updates the add and report permissions from the broadcast. A missing extra keeps the old
     * value and logs an error. The new flags take effect the next time a menu is built.
     */
    private BroadcastReceiver permissionsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action expense permissions")) {
                if (intent.hasExtra("extra permission add")) {
                    permissionAdd = intent.getBooleanExtra("extra permission add", false);
                    Log.i("ContentValues.onPermissionsReceiver()", "addPermission = " + permissionAdd);
                } else {
                    Log.e("ContentValues.onPermissionsReceiver()", "extra permission add" + "not found in extra");
                }
                if (intent.hasExtra("extra permission report")) {
                    reportPermission = intent.getBooleanExtra("extra permission report", false);
                    Log.i("ContentValues.onPermissionsReceiver()", "reportPermission = " + reportPermission);
                } else {
                    Log.e("ContentValues.onPermissionsReceiver()", "extra permission report" + "not found in extra");
                }
            }
        }
    };

    /**
     * Gets answers from the dialog controller. Comments go to the detail, attachment choices start
     * camera, file picking, crop or viewing through ImageFileTools, and report queries go to the
     * Listener.
     */
    private ExpenseControllerDialog.Listener dialogListener = new ExpenseControllerDialog.Listener() {
        @Override
        public void commentsReceived(String comments) {
            if (detailsFragment != null) {
                detailsFragment.setComments(comments);
            }
        }

        @Override
        public void attachmentSupressed() {
            Log.i("ContentValues.attachmentSupressed()", "suppress the current uri");
            // The stored uri and the detail's attachment are both cleared, so a later
            // setDetailAttachmentUri also pushes null.
            attachmentUri = null;
            if (detailsFragment != null) {
                detailsFragment.setAttachmentUri(null);
            }
        }

        @Override
        public void attachmentFromCamera(Uri attachmentUri) {
            // The capture file is named from the current time in milliseconds, so 1700000000000
            // gives image1700000000000.jpg, inside the expenses directory. The uri returned is
            // stored in the field for onResult to reuse, while the Listener gets the uri passed to
            // this method.
            Calendar c = Calendar.getInstance();
            myself.attachmentUri = ImageFileTools.requestCameraCapture(expenseFragment, paths[PATH_EXPENSES], "image" + c.getTimeInMillis() + ".jpg");
            if (listener != null) {
                listener.requestImageCapture(attachmentUri);
            }
        }

        @Override
        public void attachmentFromFile(Uri attachmentUri) {
            // The picked file comes back through onResult with REQUEST_PICK, where attachmentUri
            // is replaced.
            ImageFileTools.requestPickFile(expenseFragment);
            if (listener != null) {
                listener.requestFileSelection(attachmentUri);
            }
        }

        @Override
        public void attachmentEditCrop(Uri attachmentUri) {
            ImageFileTools.requestImageCrop(expenseFragment.getActivity(), attachmentUri);
        }

        @Override
        public void attachmentView(Uri attachmentUri) {
            ImageFileTools.requestViewFile(expenseFragment.getActivity(), attachmentUri);
            if (listener != null) {
                listener.requestViewAttachment(attachmentUri);
            }
        }

        @Override
        public void getReportForQueries(ReportQueriesForm queries) {
            if (listener != null) {
                listener.getExpenseReportUrl(queries);
            }
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * Runs only with a listener set. It shows the download dialog, creates a folder and its
     * expenses subfolder on external storage, and then moves the downloaded file there with
     * renameTo, keeping its name. fileUri.getPath() is used as a file system path.
     */
    @Override
    public void downloadCompleted(ReportManager.ReportType type, String title, Uri fileUri) {
        if (listener != null) {


            showDownloadDialog(title);
            File downloads = new File(Environment.getExternalStorageDirectory().getPath(), "ODOhybride");
            try {
                downloads.mkdirs();
                downloads.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }



            File downloads2 = new File(downloads, "expenses");
            try {
                downloads2.mkdirs();
                downloads2.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }


            File from = new File(fileUri.getPath());
            from.renameTo(new File(downloads2, from.getName()));


        }
    }

    /**
     * Builds a content uri for the reports folder through the app's FileProvider authority and
     * asks any app that handles GET_CONTENT for any type to open it. It grants read access on the
     * uri, and NO_HISTORY keeps that app out of the back stack. FileProvider throws
     * IllegalArgumentException for a folder outside its configured paths. When no app matches, a
     * toast is shown.
     */
    public static void openFolder(MainActivity activity) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        File root = new File(Environment.getExternalStorageDirectory().getPath(), "ODOhybride/expenses/reports");
        Uri uri ;
        uri = FileProvider.getUriForFile(
                activity,
                "ca.miralin.fileprovider",
                root);

        intent.setDataAndType(uri, "*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No Application available to view PDF", Toast.LENGTH_SHORT).show();

            }
        }


    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Menu handling for the toolbar items. Report and downloads need storage access first and
     * otherwise start the permission request. Above Android 9 the download entry opens the reports
     * folder, and before that it opens the ReportManager download view.
     */
    public MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_add_expense:
                        if (listener != null) {
                            actionAdd();
                        }
                        return true;
                    case R.id.action_report:
                        if (MainActivity.accestToStorage) {
                            if (listener != null) {
                                showReportDialog(fromDate.getTimeInMillis(), toDate.getTimeInMillis());
                            }
                        } else {
                            MainActivity.checkStoragePermission(activity);
                        }
                        return true;
                    case R.id.action_show_download:
                        if (MainActivity.accestToStorage) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {


                                openFolder(activity);


                            } else {
                                ReportManager.showDownload(activity);
                            }


                        } else {
                            MainActivity.checkStoragePermission(activity);
                        }
                        return true;
                }
                return false;
            }
        };
    }

    public void setListFramentToNull() {
        // Only a list fragment no longer in the screen is replaced, so a resume adds none on top.
        if (expenses != null && vehicles != null && !detailIsShown && (listFragment == null || !listFragment.isAdded())) {
            // The reference must be cleared first, since createListFragment does nothing while a
            // fragment is held.
            listFragment = null;
            createListFragment(expenses, vehicles, permissionAdd);
        }
    }

    /**
     * Background task used above Android 9. Its first argument is the URL and its second is the
     * file name. It prepares the reports folder under external storage and then calls downloadFile
     * on the worker thread.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        Context context;

        public DownloadFile(Context context) {
            this.context = context;

        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            File direct = Environment.getExternalStorageDirectory();
            direct = new File(Environment.getExternalStorageDirectory().getPath(), "ODOhybride");
            try {
                direct.mkdirs();

                direct.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
            File downloads = new File(direct, "expenses/reports");
            try {
                downloads.mkdirs();
                downloads.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String path_downloadDirectory = downloads.getAbsolutePath();
            MainActivity myActivity = (MainActivity) expenseFragment.getActivity();
            downloadFile(fileUrl, downloads, myActivity, fileName);
            return null;
        }
    }

    /**
     * Runs on the calling thread, which is a worker thread when DownloadFile calls it. It sends a
     * GET with Basic auth built from the stored email and password, accepts any content type and
     * sets no body size limit (maxBodySize 0). It then writes the whole body to title inside the
     * folder. Any failure, including an HTTP error status that Jsoup raises as an exception, ends
     * in the toast.
     */
    public void downloadFile(String url, File downloadsDirectory, final MainActivity activity, final String title) {

        try {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String email = preferences.getString("email", "");
            String password = preferences.getString("password", "");
            String auth = FileDownloader.createBasicAuth(email, password);

            Connection.Response response = Jsoup.connect(url)
                    .ignoreContentType(true)
                    .maxBodySize(0)
                    .header("Authorization", "Basic " + auth)
                    .execute();
            // The whole body is held in memory before writing, and the stream is closed in finally
            // even when the write throws.
            FileOutputStream out = new FileOutputStream(new File(downloadsDirectory + "/" + title));
            try {
                out.write(response.bodyAsBytes());
            } finally {
                out.close();
            }


            // The dialog and the toast must be shown on the UI thread, so both are posted through
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showDownloadDialog(title);
                }
            });

        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(activity, R.string.download_problem, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }




}
