/*
 * Shows a tools screen with two tiles. Each tile replaces the main content area with a new
 * fragment and pushes the change onto the back stack. One tile opens the web-based
 * OdoMobileFragment; the other opens a CircleCheckFragment filled with the listener, activity,
 * contact, vehicles and GPS odometer data held here. The host activity sets that data through the
 * setters before a tile is clicked, because the click handler reads the fields at click time.
 * Later results from the host, such as checklists and reports, go to the last circle check
 * fragment opened, and the back key on this screen goes to the home screen.
 */
package ca.miralin.fragments.Tools_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.RDSControllers.CircleCheckController;
import ca.miralin.fragments.OdoMobile.OdoMobileFragment;
import ca.miralin.fragments.Tools_fragment.Circle_check.CircleCheckFragment;

import java.util.ArrayList;

public class ToolsFragment  extends Fragment {

    private View rootView;
    private LinearLayout odomobile_linearLyt;
    private LinearLayout security_check_linearLyt;
    private OdoMobileFragment odoMobileFragment;
    /**
     * Assigned only by the circle check tile's click handler; each click replaces it with a fresh
     * instance, and the forwarding methods below act on that latest one.
     */
    private CircleCheckFragment circleCheckFragment;
    private MainActivity activity;
    /**
     * Handed to each new circle check fragment; it stays null unless setListener ran before the
     * tile was clicked.
     */
    private CircleCheckController.CircleCheckListener listener;
    private Contact currentContact;
    private ArrayList<Vehicle> vehicles;
    private ArrayList<GPSOdo> gpsOdos;


    public ToolsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Views and click handlers are set up once; a reused rootView keeps them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tools_fragment, container, false);


            odomobile_linearLyt = (LinearLayout) rootView.findViewById(R.id.odomobile_lyt);
            security_check_linearLyt = (LinearLayout) rootView.findViewById(R.id.security_lyt);

            if(activity != null && activity.getRDSPermission() == true){
            }


            odomobile_linearLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    odoMobileFragment =  new OdoMobileFragment();
                    // Both tiles use the same tag, so a lookup by tag finds whichever of the two
                    // was added last.
                    trans.replace(R.id.main_content, odoMobileFragment,"tools_fragment");
                    // Putting the transaction on the back stack lets back navigation from the
                    // opened fragment restore this tools screen.
                    trans.addToBackStack("odomobile_fragment");
                    trans.commit();
                }
            });

            security_check_linearLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    circleCheckFragment = new CircleCheckFragment();
                    // Data is pushed into the new fragment before commit, so it is in place before
                    // that fragment creates its views.
                    circleCheckFragment.setListener(listener , (MainActivity)getActivity() );
                    circleCheckFragment.setCurrentContact(((MainActivity) getActivity()).getCurrentContact());
                    circleCheckFragment.setVehiculeList(vehicles);
                    // The contact is set twice: first from the activity, then from this fragment's
                    // own field, in that order.
                    circleCheckFragment.setCurrentContact(currentContact);
                    circleCheckFragment.setGpses(gpsOdos);

                    trans.replace(R.id.main_content, circleCheckFragment,"tools_fragment");
                    trans.addToBackStack("circle_check_fragment");
                    trans.commit();

                }
            });
        }

        // Runs on every onCreateView, not only the first, so focus and the key listener are
        // applied again when the view is reused.
        backBtn();

        return rootView;

    }


    public MenuItem.OnMenuItemClickListener menuItemClickListener() {
        // Returns null until a circle check fragment has been opened.
        if(circleCheckFragment != null)
            return circleCheckFragment.getMenuItemClickListener();
        return  null;
    }


    private void backBtn() {
        // The view must hold focus to receive key events, so it is made focusable in touch mode
        // before it asks for focus.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on key release keeps one press from firing twice, and returning
                // true consumes the event so the default back handling does not run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    Intent setIntent = new Intent(Intent.ACTION_MAIN);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(setIntent);

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        // Hides the RDS menu item each time this screen returns to the foreground; the cast
        // expects the host to be MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setVisibleRDSMenuItem(false);
    }

    /**
     * Must be called before the circle check tile is clicked, because the click handler reads
     * listener at that moment.
     */
    public void setListener(CircleCheckController.CircleCheckListener listener, MainActivity acivity) {
        this.activity = acivity;
        this.listener = listener;
    }



    /**
     * Requires the circle check tile to have been opened, since circleCheckFragment is assigned
     * only in its click handler; the stored GPS list is passed along with the checklist.
     */
    public void setCheckList(CircleCheckList checklist, Contact currentContact) {
        circleCheckFragment.setCheckList(checklist, currentContact, gpsOdos);
    }

    public void setCheckListForEdit(CircleCheckList checklist, Contact currentContact) {
        circleCheckFragment.setCheckListForEdit(checklist, currentContact, gpsOdos);
    }

    public void setCheckLists(ArrayList<CircleCheckList> checklists, Contact currentContact) {
        circleCheckFragment.setCheckLists(checklists, currentContact, gpsOdos);
    }


    /**
     * Writes the same field as setGpses.
     */
    public void setGpsOdos(ArrayList<GPSOdo> body) {
        this.gpsOdos = body;
    }

    public void setReportsList(ArrayList<CircleCheckReport> body) {
        // Reports that arrive before any circle check fragment exists are dropped by this check,
        // while the log line below runs either way.
        if (circleCheckFragment != null) {
            circleCheckFragment.setReportList(body);
            circleCheckFragment.dismissDialog();
        }

        Log.d("setReportsList", "setReportsList");

    }

    /**
     * Does nothing when no circle check fragment has been opened.
     */
    public void enablingLocationResult() {
        if (circleCheckFragment != null)
            circleCheckFragment.enablingLocationResult();
    }


    public void setGpses(ArrayList<GPSOdo> gpses) {
        this.gpsOdos = gpses;
    }

    public void setVehiculeList(ArrayList<Vehicle> vehiculeList) {
        this.vehicles = vehiculeList;
    }

    public void setCurrentContact(Contact currentContact) {
        this.currentContact = currentContact;
    }
}
