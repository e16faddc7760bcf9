/*
 * Shows one day's trips in a pull-to-refresh list, with a status text and a rotating spinner for
 * the loading and empty states. The host injects the controller, user, contact, vehicles,
 * favourites listener and a DayTripsList through setters. setDayTrips and setTripsList store trips
 * in that shared DayTripsList and rebuild a TripsAdapter from it. A swipe asks the controller to
 * reload the same date, and the answer is expected back through setTripsList, which stops the
 * refresh indicator. While the view has focus, the back key opens the home screen instead of
 * leaving the fragment.
 */
package ca.miralin.fragments.trips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.DayTripsList;
import ca.miralin.API_Miralin.model.Trip;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.adaptor.TripsAdapter;
import ca.miralin.controller.TripsControllerFragment;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.policy_granter.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TripsFragment extends Fragment
{

    public interface TripsListListener
    {
        public void searchDayFrom (Calendar day);
    }

    private final static String TAG = "TripsFragment";
    private TextView viewStatus;
    public  ListView lvTtrips;
    public int dayDate;
    private ArrayList<Vehicle> vehicles;

    private SwipeRefreshLayout swipeContainer;

    private String headerDay;
    private TripsControllerFragment controller;
    private Animation animLoadingSpinner;
    private ImageView imvLoadingSpinner;
    EditFavoriteController.favoriteListener favListener;
    /**
     * Used only to print the day in log messages, for example "2024-03-05".
     */
    private SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Index into vehicles that a swipe reads, set by setVehiclePosition.
     */
    private int currentVehiculePosition = 0;

    private RelativeLayout rlytTripList;
    public TripsFragment() {
    }
    private TripsControllerFragment.TripsControllerListener listener;
    private Activity activity;

    private User user = null;
    private DayTripsList dayTrips = null;
    private Contact contact = null;
    private int page;
    private boolean hideLoading;

    public interface TripsListFragmentListener
    {
        public void findDate(Calendar date);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.trips_fragment, container, false);
        lvTtrips = (ListView) rootView.findViewById(R.id.ltv_trips);
        viewStatus = (TextView) rootView.findViewById(R.id.id_tev_trips_list_info);
        imvLoadingSpinner = (ImageView) rootView.findViewById(R.id.id_imv_trips_loading_spinner);
        animLoadingSpinner = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading_spinner);
        imvLoadingSpinner.startAnimation(animLoadingSpinner);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // A swipe needs dayTrips and vehicles to be set and currentVehiculePosition to be a valid
        // index into vehicles, since both are read before the controller check. With no controller
        // the indicator still turns on and stays on until setTripsList receives a non-null list.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Calendar from = dayTrips.getDate();
                vehicles.get(currentVehiculePosition).getIdVehicle();
                if(controller!= null)
                    controller.askForListWithDate(from);
                // Keeps the indicator showing until setTripsList gets a non-null list and turns it
                // off.
                swipeContainer.setRefreshing(true);
            }
        });

        // Only logs the state: arguments are not read, and user comes from setUser.
        if(getArguments() != null) {
            if(user != null)
                Log.d(TAG + ".onCreateView()", "user " + user.toString());
            else
                Log.d(TAG + ".onCreateView()", "user null");

        } else
            Log.e(TAG + ".onCreateView()", "args == null");

       if (dayTrips != null)
        {
            Log.d(TAG + ".onCreateView()", "dayTrips date" + formatTime.format(dayTrips.getDate().getTime()));
            if (dayTrips.getDayTripsList() != null)
                Log.d(TAG + ".onCreateView()", "dayTrips trips contain" + dayTrips.getDayTripsList().size());
            else
                Log.d(TAG + ".onCreateView()", "dayTrips trips null");
        }
        else
            Log.e(TAG + ".onCreateView()", "dayTrips == null");

        // Shows the loading text first; if dayTrips already holds a list, the next step replaces
        // it with the empty text or hides it.
        viewStatus.setVisibility(View.VISIBLE);
        viewStatus.setText(R.string.tev_trips_list_view_info_loading);

        if(dayTrips != null)
            setTripsList(dayTrips.getDayTripsList());
        // the back key sends the app to the home screen
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Reacting only to ACTION_UP sends one home intent per press rather than one for
                // the down event and one for the up event. Returning true consumes the key so the
                // normal back handling does not also run.
                if( event.getAction() == KeyEvent.ACTION_UP &&  keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        } );

        return rootView;
    }

    public void setVehiclePosition(int position)
    {
        this.currentVehiculePosition = position;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Puts the stored list back into the new view. That step turns the refresh indicator off,
        // but the next line turns it on again, so after a resume it stays on until the next
        // non-null setTripsList.
        if(dayTrips != null)
            setTripsList(dayTrips.getDayTripsList());

        swipeContainer.setRefreshing(true);
        // A host that is not MainActivity makes this cast throw; a detached fragment gets null and
        // is skipped.
        MainActivity parentActivity = (MainActivity) getActivity();
        if(parentActivity != null)
        {
            parentActivity.tabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setVehicles(ArrayList<Vehicle> vehicles)
    {
        this.vehicles = vehicles;
    }

    public void showLoadingSpinner()
    {
        if(imvLoadingSpinner != null)
        {
            imvLoadingSpinner.setVisibility(View.VISIBLE);
            // Clearing first makes startAnimation restart the spin from the beginning.
            if(imvLoadingSpinner.getAnimation() != null )
                imvLoadingSpinner.clearAnimation();

            imvLoadingSpinner.startAnimation(animLoadingSpinner);
        }

    }

    public void setController(TripsControllerFragment controller)
    {
        this.controller= controller;
    }

    public void hideLoadingSpinner()
    {
        if(imvLoadingSpinner != null)
        {
            imvLoadingSpinner.setVisibility(View.GONE);
            if(imvLoadingSpinner.getAnimation() != null )
                imvLoadingSpinner.clearAnimation();
        }
    }

    private void setTripsListAdapter(ArrayList<Trip> trips)
    {
        // Does nothing before onCreateView, when lvTtrips is still null; the list is applied again
        // in onCreateView or onResume. It also needs dayTrips with a date, because the adapter
        // receives that date's day of year, for example 32 for 1 February.
        if(trips != null && lvTtrips != null)
        {
            Log.d(TAG+".setTripsListAdapter()", "trips contain " + trips.size());
            if(user != null)
                Log.d(TAG+".setTripsListAdapter()", "user " + user.toString());
            else
                Log.d(TAG+".setTripsListAdapter()", "user null");

            // Builds a new adapter on every call, so any state held by the previous adapter is
            // dropped.
            TripsAdapter adapt = new TripsAdapter(getActivity(), trips, user, dayTrips.getDate().get(Calendar.DAY_OF_YEAR), contact, vehicles);

            adapt.setFavListener(favListener);
            lvTtrips.setAdapter(adapt);
        }
    }

    public void setFavListener(EditFavoriteController.favoriteListener listener)
    {
        this.favListener = listener;
    }

    public void setHideLoading(boolean hideLoading)
    {
        this.hideLoading = hideLoading;
    }

    /**
     * A non-null list is written into dayTrips, so dayTrips must be set first. The list then sets
     * the status text, empty or hidden, and stops both the refresh indicator and the spinner. A
     * null list only installs an empty adapter and leaves the spinner and status as they are;
     * setLoadingView relies on this.
     */
    public void setTripsList(ArrayList<Trip> trips)
    {
        if(trips != null )
        {
            Log.d(TAG+".setTripsList()", "trips contain " + trips.size());

            dayTrips.setDayTripsList(trips);
            if (swipeContainer != null)
                swipeContainer.setRefreshing(false);

            if(viewStatus != null)
            {
                if(!trips.isEmpty() ) {
                    viewStatus.setVisibility(View.GONE);
                }
                else
                {
                    viewStatus.setVisibility(View.VISIBLE);
                    viewStatus.setText(R.string.tev_trips_list_view_info_no_trips);

                }
            }

            hideLoadingSpinner();
            // Reads the list back from dayTrips, which now holds trips.
            setTripsListAdapter(dayTrips.getDayTripsList());

        }
        else
        {
            setTripsListAdapter(new ArrayList<Trip>());
        }
    }

    @Override
    public void onDestroy()
    {

        // Stops the spinner animation before the fragment is torn down.
        if(imvLoadingSpinner != null && imvLoadingSpinner.getAnimation() != null )
            imvLoadingSpinner.clearAnimation();

        super.onDestroy();
    }

    public DayTripsList  getDayTrips()
    {
        return dayTrips;
    }


    /**
     * The argument must be non-null. The list is applied at once; before the view exists, only the
     * stored data changes.
     */
    public void setDayTrips(DayTripsList trips)
    {
        dayTrips = trips;
        setTripsList(dayTrips.getDayTripsList());
    }

    public boolean isTripListNull()
    {
        return dayTrips.getDayTripsList() == null;
    }

    /**
     * Calendar.equals compares the exact instant and the calendar settings, not just the day. So 5
     * March at 09:00 and 5 March at 10:00 give false. Null on either side also gives false.
     */
    public boolean isTripDateEquals(Calendar date)
    {
        boolean equals = false;
        if(dayTrips.getDate() != null && date != null)
            equals = date.equals(dayTrips.getDate());

        return equals;
    }

    public Calendar getDate()
    {
        return dayTrips.getDate();
    }

    public void setUser(User curUser)
    {
      user = curUser;
    }

    public void setPagePosition(int position)
    {
        page = position;
    }

    /**
     * Must run after onCreateView, since lvTtrips is read directly, and the list's adapter must be
     * a TripsAdapter.
     */
    public void closeDetailsView()
    {
        TripsAdapter adapter = (TripsAdapter) lvTtrips.getAdapter();
        if(adapter != null)
            adapter.removeShowedDetailsFragment();
        else
            Log.e(TAG + ".closeDetailsView()", "cannot remove adaptor null");
    }

    public void setListener(TripsControllerFragment.TripsControllerListener listener)
    {
        this.listener = listener;
    }

    public void setLoadingView() {
        setTripsList(null);
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setActivity(FragmentActivity activity) {
            this.activity = activity;
    }

    public void setDayDate(int dayDate) {
        this.dayDate = dayDate;
    }
}
