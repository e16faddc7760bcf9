/*
 * Shows a chosen GPS unit on a map and lets the user ask for directions to it or go back.
 * onCreateView reads the GPSOdo from saved state or from the arguments, builds the controller with
 * it, and asks the child map fragment for its map. onMapReady then hands the map to the controller
 * to start tracking. onSaveInstanceState stores the GPS under the same key, so a recreated
 * fragment finds it again.
 */
package ca.miralin.fragments.remote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.LocationFragmentController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Fragment to show the location of a GPS on a map.
 */
public class LocationFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Extra to receive the selected GPS by the User.
     */
    public static final String EXTRA_SELECTED_GPS = "extra selected gps";
    public static final String EXTRA_START_LOCATION_LNG = "extra start location lng";
    public static final String EXTRA_START_LOCATION_LAT = "extra start location lat";

    private GoogleMap map = null;
    private TextView back_tev;
    private Button itinary;
    private GPSOdo selectedGps;
    private LocationFragmentController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location, container, false);

        // On first creation the arguments must hold the GPS under EXTRA_SELECTED_GPS; after
        // recreation the saved bundle supplies it instead.
        selectedGps = ( savedInstanceState == null ) ?
                (GPSOdo) getArguments().getParcelable(EXTRA_SELECTED_GPS) :
                (GPSOdo) savedInstanceState.getParcelable(EXTRA_SELECTED_GPS);

        // The controller is built before getMapAsync is called, so it already exists when
        // onMapReady uses it.
        controller = new LocationFragmentController(getActivity(), selectedGps);

        itinary = (Button) rootView.findViewById(R.id.itinary);
        back_tev = (TextView) rootView.findViewById(R.id.back_btn);

        // Get a handle to the Map Fragment
        if (map == null) {
            // The map fragment is looked up in the child fragment manager, and the cast expects a
            // SupportMapFragment under that id.
            SupportMapFragment mapFrag =
                    (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
            mapFrag.getMapAsync(this);
        }

        itinary.setOnClickListener(this);
        back_tev.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SELECTED_GPS, selectedGps);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map belongs to the destroyed view; a new view requests it again.
        map = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        // Tracking can only start here, once the asynchronous map is available.
        controller.startTracking(map);

    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.itinary) {
            // The destination uses the controller's latitude and longitude as they are at the
            // moment of the click.
            Intent direction = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + "" + "&daddr=" + controller.getLatLocation() + "," + controller.getLngLocation()));
            startActivity(direction);
        } else if (v.getId() == R.id.back_btn) {
            // Casts the host to MainActivity, selects its first tab, pops this fragment off the
            // back stack and shows the tab bar again.
            MainActivity mA = (MainActivity) getActivity();
            mA.tabLayout.getTabAt(0).select();
            getActivity().getSupportFragmentManager().popBackStack();
            mA.tabLayout.setVisibility(View.VISIBLE);
        }

    }
}
