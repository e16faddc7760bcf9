/*
 * Builds the app's main tabbed screen after login and routes its lifecycle, menu and permission
 * events to a MainActivityController. In onCreate, the launch intent's user, GPS units, contacts,
 * vehicles, trip filter and branch policies are passed to the controller. The user's role, and for
 * circle checks also the branch policies, then decide which tabs appear. Permission answers are
 * kept in static flags that the static permission checks read back on later calls. Logging out, or
 * finding no GPS, tears down the controller and returns to LoginActivity, after which the
 * controller-backed methods fall back to their null branches.
 */
package ca.miralin.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.model.BranchPolicy;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.TripFilter;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.controller.MainActivityController;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.policy_granter.Role;
import ca.miralin.policy_granter.User;
import ca.miralin.preferences.SharedPreferences;
import ca.miralin.tools.Console;
import ca.miralin.tools.LocalisationManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 *  Master activity of the whole application
 * */
public class MainActivity extends AppCompatActivity implements SharedPreferences
{
    //tag
    private String tag = MainActivity.class.getSimpleName();


    /**
     * Created in onCreate before the intent extras are read, because getSavedInstance stores them
     * straight into it. Logout and noGpsFound set it to null, so later callers must check it
     * first.
     */
    MainActivityController controller;

    // Constants
    public final static String INTENT_ACTIVITY = "intent activity";
    public final static String INTENT_ACTIVITY_ON_STOP = "intent activity onStop";
    public final static String INTENT_ACTIVITY_ON_START = "intent activity onStart";
    /**
     * Request codes echoed back to onRequestPermissionsResult, where they pick which flag to
     * update.
     */
    public final static int CAMERA_REQUEST = 2;
    public final static int STORAGE_READ_REQUEST = 4;
    public final static int STORAGE_REQUEST = 3;
    //booleans
    public static boolean accestToCamera = true;
    public static boolean accestToStorage = true;
    /**
     * Set true after any handled permission answer (location, camera or storage) and never reset
     * here.
     */
    public static boolean requestReceive = false;

    private PowerManager.WakeLock wakeLock;
    private boolean destroyed;

    public Toolbar toolbar;

    public TabLayout tabLayout;
    public TabLayout tabLayoutTitle;

    
    private ImageView connCkb;

    /**
     * Filled from the "extra user" intent extra. It stays null if that extra is absent.
     */
    User user = null;

    /**
     * Stays null unless the intent carries "extra branchPolicy". Only the circle-check access test
     * reads it.
     */
    ArrayList<BranchPolicy> branchPolicies = null;

    /*************************************************************************************************/
    /******************************************* ACCESSIBILITY ***************************************/
    /*************************************************************************************************/
    boolean accessTrip = false;
    /**
     * All four start false and are only ever raised to true by checkPoliciesForUser, so a missing
     * policy keeps its feature hidden.
     */
    boolean accessExpense = false;
    boolean accessFavorite = false;
    boolean accessRDS = false;

    private Menu menu;

    private boolean downloadRdsPDF;

    // privacy policy documents
    private String privacy_pdf_fr = "http://www.vendor.example/wp-content/uploads/Privacy-Policy-fr.pdf";
    private String privacy_pdf_en = "http://vendor.example/wp-content/uploads/Privacy-Policy.pdf";
    private String staging_privacy_pdf = "http://staging.vendor.example/wp-content/uploads/Privacy-Policy.pdf";

    public boolean permissionIsAsk = false;

    /*************************************************************************************************/
    /*************************************************************************************************/
    /**
     * -----------------------------------------------------------------------------------------------
     * ------------------------------------------ ONCREATE ------------------------------------------
     * ----------------------------------------------------------------------------------------------
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The content view must be set before the toolbar and tabs are looked up with
        // findViewById.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        // Order matters: the controller must exist before getSavedInstance hands it the intent
        // data. The policy check must come after both, since it needs the user, the branch
        // policies and the controller's selected GPS.
        controller = new MainActivityController(this);

        controller.firstConfig = true;

        getSavedInstance();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.gear_48));
        this.getSupportActionBar().setTitle(" ");

        // A scroll flag of zero keeps the toolbar fixed instead of collapsing while content
        // scrolls.
        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        param.setScrollFlags(0);

        checkPoliciesForUser(user , controller.getSelectedGps());
    }

    private Role userRole;

    /**
     * Requires a non-null user, since its role is read without a check. Sets each access flag from
     * role policies, then builds the tabs from those flags.
     */
    private void checkPoliciesForUser(User user ,GPSOdo chosenGps)
    {
        userRole = user.getRole();

        //check accessibility to Trip functions
        if (PolicyGranter.grantByRole(userRole , PolicyKey.TRIPS_ACCESS ))
        {
            accessTrip = true;
        }

        //check accessibility to Expense functions
        if (PolicyGranter.grantByRole(userRole , PolicyKey.EXPENSES_ACCESS ))
        {
            accessExpense = true;
        }

        //check accessibility to favorite functions
        if (PolicyGranter.grantByRole(userRole , PolicyKey.FAVORITES_ACCESS ))
        {
            accessFavorite = true;
        }

        // Circle-check access needs two grants: one from the role and one from the branch
        // policies. Only then does accessRDS become true.
        if (PolicyGranter.grantByRole(userRole , PolicyKey.CIRCLE_CHECK_ACCESS ))
        {
            if (PolicyGranter.grantByBranchPolicies(this.branchPolicies , PolicyKey.CIRCLE_CHECK_ACCESS))
            {
                accessRDS = true;
            }
        }


        ////creation of tabs Layout
        //titles of tabs
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Remote is always tab 0 and Tools always the last tab, so the optional tabs shift
        // positions. For example, with only expense access the tabs are Remote, Expense, Tools,
        // and Expense sits at index 1, not 2.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.remote).setIcon(R.drawable.tab_icon_remote));

        if (accessTrip)
            tabLayout.addTab(tabLayout.newTab().setText(R.string.trips).setIcon(R.drawable.tab_trip_icon));

        if (accessExpense)
            tabLayout.addTab(tabLayout.newTab().setText(R.string.expense).setIcon(R.drawable.tab_expense_icon));

        if (accessFavorite)
            tabLayout.addTab(tabLayout.newTab().setText(R.string.favorites).setIcon(R.drawable.star_tab_icon));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.tools).setIcon(R.drawable.icon_tools));

        //init listener to notify action on tabs
        tabLayout.setOnTabSelectedListener(controller);
        tabLayout.getTabAt(0).isSelected();
        // Tints the first tab's icon blue by hand so the initially selected Remote tab matches the
        // blue indicator set next.
        tabLayout.getTabAt(0)
                .getIcon()
                .setColorFilter(getResources().getColor(R.color.tab_blue), PorterDuff.Mode.SRC_ATOP);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_blue));

        // more than one GPS registered for the logged user
        if (controller.getGpses() != null && controller.getGpses().size() > 1 )
        {
            // With more than one GPS, nothing here beyond this debug log happens.
            Log.d(".checkPoliciesForUser()" , "more vehicles");
        }


    }



    public boolean getTripAccessibility()
    {
        return accessTrip;
    }

    public boolean getExpenseAccessibility()
    {
        return accessExpense;
    }

    public boolean getFavoriteAccessibility()
    {
        return accessFavorite;
    }

    public Role getUserRole()
    {
        return userRole;
    }

    /**
     * Only the first grant result is read. An empty array, as when the request is cancelled,
     * counts as denied. Any other request code leaves all flags untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case LocalisationManager.LOCATION_REQUEST:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    LocalisationManager.accesToGPS = true;
                }
                else
                {
                    LocalisationManager.accesToGPS = false;
                }
                requestReceive = true;
                // Only the location answer notifies the controller. The camera and storage answers
                // are just recorded for the next check.
                controller.enablingLocationResult();
                break;
            }
            case CAMERA_REQUEST:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    accestToCamera = true;
                }
                else
                {
                    accestToCamera = false;
                }
                requestReceive = true;
                break;
            }
            case STORAGE_REQUEST:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    accestToStorage = true;
                }
                else
                {
                    accestToStorage = false;
                }
                requestReceive = true;
                break;
            }
        }
    }

    /**
     * The controller fills the transaction. Committing with state loss allowed avoids an exception
     * if this runs after the state was saved, but such a change may not survive an activity
     * restart.
     */
    public void replaceFragment(Fragment fragment, String tag)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        controller.replaceFragment(transaction, fragment, tag);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Runtime permissions exist only above API 22, so older devices are never prompted. A request
     * is made if the permission is not granted or if an earlier answer here was a denial.
     */
    public static void checkCameraPermission(Activity activity)
    {
        if (activity != null )
        {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

                // if you don't have an access to the camera
                // if the user refuse the permission
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || !accestToCamera)
                {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                }
            }
        }
    }

    /**
     * Same rule as checkCameraPermission, but for external storage writes, and with no null check
     * on the activity.
     */
    public static void checkStoragePermission(Activity activity)
    {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // if you don't have an access to write storage
            // if the user refuse the permission
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || !accestToStorage)
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
            }
        }
    }

    /**
     * True only when both the role and the branch policies allowed circle-check access in
     * checkPoliciesForUser.
     */
    public boolean getRDSPermission()
    {
        return accessRDS;
    }

    /**
     * make as true or false depend on the source of the Gps list
     */
    public void setFirstConfig(boolean firstConfig)
    {
        // Writes straight through to the controller, which must not be null; set true in onCreate.
        controller.firstConfig = firstConfig;
    }

    public boolean getFirstConfig()
    {
        return controller.firstConfig;
    }

    /**
     * -----------------------------------------------------------------------------------------------
     * ---------------------------------------- ONRESUME ---------------------------------------------
     * -----------------------------------------------------------------------------------------------
     * */
    @Override
    protected void onResume()
    {
        // The controller is notified before the framework's own resume work.
        controller.onResume();
        super.onResume();
    }





    @Override
    protected void onStart()
    {
        // The controller's resume hook also runs here. Because onStart is followed by onResume, a
        // normal start calls controller.onResume twice.
        controller.onResume();
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The expense fragment is rebuilt on each configuration change this activity handles
        // itself.
        controller.createExpenseFragment();
    }

    public static void hideSoftKeyboard(Activity activity)
    {
        // Hiding the keyboard needs the focused view's window token. With no focused view, or no
        // input service, nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);

        if (inputMethodManager != null && activity.getCurrentFocus() != null)
        {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    ////// GETTERS SAVED INSTANCE ///////
    private void getSavedInstance()
    {
        // Each extra is optional. A missing one is logged as an error and passed on as null, so
        // the controller must accept nulls for every field.
        final Intent intent = getIntent();

        // get the current user
        if (intent.hasExtra("extra user"))
        {
            user = intent.getParcelableExtra("extra user");
        }
        if (user == null)
        {
            Log.e(tag ,"null user");
        }

        // get the GPSs
        ArrayList<GPSOdo> gpses = null;
        if(intent.hasExtra("extra gpses"))
        {
            gpses = intent.getParcelableArrayListExtra("extra gpses");
        }
        if (gpses == null)
        {
            Log.e(tag ,"null gpses");
        }

        // get list of externals contacts
        ArrayList<Contact> contacts = null;
        if(intent.hasExtra("extra external contacts"))
        {
            contacts = intent.getParcelableArrayListExtra("extra external contacts");
        }
        if (contacts == null)
        {
            Log.e(tag ,"null contacts");
        }

        // get the vehicles
        ArrayList<Vehicle> vehicles = null;
        if(intent.hasExtra("extra vehicles"))
        {
            vehicles = intent.getParcelableArrayListExtra("extra vehicles");
        }
        if (vehicles == null)
        {
            Log.e(tag ,"null vehicles");
        }

        // get the selected contact
        Contact currentContact = null;
        if(intent.hasExtra("extra contact"))
        {
            currentContact = intent.getParcelableExtra("extra contact");
        }
        if (currentContact == null)
        {
            Log.e(tag ,"null currentContact");
        }

        // get The Trip filter
        TripFilter tripFilter = null;
        if(intent.hasExtra("extra tripFilter"))
        {
            tripFilter = intent.getParcelableExtra("extra tripFilter");
        }
        if (tripFilter == null)
        {
            Log.e(tag ,"null tripFilter");
        }

        // set the attributes
        controller.setUser(user , currentContact , gpses ,
                contacts , vehicles , tripFilter);

        // several GPSs: the automatic choice is not applied here
        if (gpses != null && gpses.size() > 1)
        {
        }

        // get the BranchPolicy
        if(intent.hasExtra("extra branchPolicy"))
        {
            branchPolicies = intent.getParcelableArrayListExtra("extra branchPolicy");
        }



        // Runs after setUser, so the GPS list it sets up comes from the data just stored.
        controller.setGpsList();
        controller.setTripFilter(tripFilter);

        
    }

    /**
     * inflate the layout menu
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Kept so getMenu can hand the menu to code that toggles items later.
        this.menu = menu;
        getSharedPreferences();
        // Inflate the menu; this adds items to the action bar
        // if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem user = menu.findItem(R.id.user);
        MenuItem auto_choose = menu.findItem(R.id.auto_choose);

        // The auto-choose item is checked only if the flag is true at this point, since the flag
        // is reset to false just below.
        if (auto_choose_gps)
        {
            auto_choose.setChecked(true);
        }

        setSharedPreferences();

        // The user item keeps its layout title unless the controller, its user and the user name
        // are all present.
        if (controller != null && controller.getUser() != null && controller.getUser().getUserName() != null)
        {
            user.setTitle(controller.getUser().getUserName());
        }

        auto_choose_gps = false;

        // With exactly one GPS there is nothing to choose, so the auto-choose item is hidden. It
        // stays visible when the list is null or empty.
        if(controller != null && controller.getGpses() != null && controller.getGpses().size() == 1)
        {
            auto_choose.setVisible(false);
        }


        // Returning true makes the menu shown.
        return true;
    }

    /**
     * Catch item selected on Menu "log out"
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {

            case R.id.action_logOut:
                    Intent intent = new Intent(MainActivity.this ,LoginActivity.class);

                    // The controller is destroyed and cleared first, so the guarded onDestroy that
                    // follows finish does not destroy it a second time.
                    controller.onDestroy();
                    controller = null;

                    startActivity(intent);
                    // Finished, so Back from the login screen cannot bring back this screen without its
                    // controller.
                    finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * -----------------------------------------------------------------------------------------------
     * ---------------------------------- ONDESTROY ------------------------------------------
     * ----------------------------------------------------------------------------------------------
     * */
    @Override
    protected void onDestroy()
    {
        Log.i(tag, "onDestroy() ");

        // Guarded because logout and noGpsFound may have already released and cleared the
        // controller.
        if (controller != null)
        {
            controller.onDestroy();
        }

        destroyed = true;
        super.onDestroy();
    }

    // Shared Preferences
    private boolean auto_choose_gps = false;
    @Override
    public void setSharedPreferences()
    {
        // Logs the current auto-choose flag, then always stores false under the "one vehicle auto
        // select" key. The write is applied asynchronously.
        Console.writeToLogs(tag, "auto_choose_gps: " + auto_choose_gps);
        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */);  // instance of Shared Preference
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();     //edit the content of the SP
        editor.putBoolean("one vehicle auto select" ,false);
        editor.apply(); //apply
    }

    @Override
    public void getSharedPreferences()
    {
        PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Returns null once the controller has been cleared by logout or noGpsFound.
     */
    public Contact getCurrentContact()
    {
        if (controller != null)
        {
            return controller.getCurrentContact();
        }

        return null;
    }



    /**
     * Linear scan returning the first vehicle with a matching id, or null if none match. It
     * requires a live controller with a non-null vehicle list.
     */
    public Vehicle getVehiculeByid(int id)
    {
        Vehicle vehicle_found = null;

        for (Vehicle vehicle : controller.getVehicles())
        {
            if (vehicle.getIdVehicle() == id)
            {
                vehicle_found = vehicle;
                break;
            }
        }

        return vehicle_found;
    }

    public boolean getDownloadRdsPDF()
    {
        return downloadRdsPDF;
    }

    public void setDownloadRdsPDF(boolean downloadRdsPDF)
    {
        this.downloadRdsPDF = downloadRdsPDF;
    }

    // will happen if there is no GPSes available
    public void noGpsFound()
    {
        // The null check makes this run once: the controller is cleared right away, so a repeated
        // call shows no second dialog.
        if (controller != null)
        {
            controller.logOut();
            controller = null;

            String title = getString(R.string.info_title);
            final ErrorDialog err = new ErrorDialog(this, title, getResources().getString(R.string.load_account_no_gps_available));
            // Leaving happens only when the dialog is dismissed, so the message stays on screen
            // until the user closes it.
            err.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                }
            });

            err.show();
        }
    }

    public Menu getMenu()
    {
        return menu;
    }

    /**
     * Delegates to the controller. The call is dropped once the controller has been cleared.
     */
    public void setVisibleRDSMenuItem(boolean b)
    {
        if (controller != null)
        {
            controller.setVisibleRDSMenuItem(b);
        }
    }

    public void setVisibleExpenseMenuItem(boolean b)
    {
        if (controller != null)
        {
            controller.setVisibleExpensesMenuItem(b);
        }
    }

    public void disableTab(MainActivityController.SELECTED_TAB tab)
    {

    }
}
