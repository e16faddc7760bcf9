/*
 * Drives a country spinner, a subdivision spinner and its label from one CountryStateInterface
 * value, and reports the user's subdivision choice to a Listener. fillFields fills the country
 * list from Country.values() and the subdivision list from the enum of the value's country, then
 * selects the matching positions; a null value falls back to Quebec. One item-selected handler
 * serves both spinners. A country pick sets the country flags, relabels the state spinner and
 * rebuilds its list with that country's first entry; a state pick maps the position back into that
 * country's enum and calls locationChange. Spinner positions are used as indexes into each enum's
 * values(), so adapter order and enum declaration order must agree.
 */
package ca.miralin.fragments.expense.detail;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.model.location.Country;
import ca.miralin.API_Miralin.model.location.CountryStateInterface;
import ca.miralin.API_Miralin.model.location.LocationInterface;
import ca.miralin.API_Miralin.model.location.Provinces;
import ca.miralin.API_Miralin.model.location.Regions;
import ca.miralin.API_Miralin.model.location.States;
import ca.miralin.R;

import java.text.SimpleDateFormat;

public class LocationSection 
implements SectionInterface {

	/************************************************************************
	 * STATIC CONSTANT VARIABLE
	 ************************************************************************/
	private static final String TAG = LocationSection.class.getSimpleName();

	private static final String datePattern = "yyyy/MM/dd";

	/**
	 * Used by both spinner setters when the state is null, which selects Canada and the
	 * first-found Quebec entry.
	 */
	private static final CountryStateInterface DEFAULT_STATE = Provinces.QUEBEC;

	public static final String STATE_NULL = "state null";
	
	/************************************************************************
	 * PRIVATE VARIABLE
	 ************************************************************************/
	private View rootView;
	private Fragment fragment;
	private Listener listener;

	/**
	 * Optional; it receives a currency update on a country pick only when both it and state are
	 * non-null.
	 */
	private CostSection costSection;

	private Spinner countrySpr;
	private Spinner stateSpr;
	private TextView stateTev;

	/**
	 * Current subdivision; set by fillFields and by the state spinner handler, and null until
	 * either runs.
	 */
	private CountryStateInterface state;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormatter = 
	new SimpleDateFormat(datePattern);

	/**
	 * Set only by the country handler, with exactly one true after Canada, France or the United
	 * States is picked. Before any country pick all are false, and a state pick then maps to null.
	 */
	private boolean isCanadaSelected = false;
	private boolean isFranceSelected = false;
	private boolean isUSSelected = false;

	/**
	 * Reset to true by each fillFields, so the country selection event that follows does not
	 * rebuild the state list and lose the position chosen by setSpinnerSelectedState.
	 */
	private boolean isFirstCountryFillField = true;
	/**
	 * Starts true; the state handler reports to the listener only while it is true, and its last
	 * else branch sets it back to true.
	 */
	private boolean isFirstStateFillField = true;

	/**
	 * Without fillFields the spinners stay empty until fillFields is called.
	 */
	public LocationSection(Fragment fragment, View view, Listener listener){

		this.fragment = fragment;
		this.rootView = view;
		this.listener = listener;
		initiateFields(rootView);
		initiateListener();
	}

	/**
	 * A null state is accepted; fillFields then shows Canada and Quebec.
	 */
	public LocationSection(Fragment fragment, View view, Listener listener, CountryStateInterface state){

		this.fragment = fragment;
		this.rootView = view;
		this.listener = listener;
		this.state = state;

		initiateFields(rootView);
		initiateListener();
		fillFields(state);
	}

	public interface Listener{
		public void locationChange(CountryStateInterface state);

	}
	@Override
	public void initiateFields(View view) {
		countrySpr 	= (Spinner) view.findViewById(R.id.spr_country);
		stateSpr 	= (Spinner) view.findViewById(R.id.spr_state);
		stateTev 	= (TextView) view.findViewById(R.id.tev_state);
	}

	/**
	 * Stores the value before redrawing, so later handler logic reads it from the state field.
	 */
	public void fillFields(CountryStateInterface countryState) {
		this.state = countryState;
		fillFields();
	}

	@Override
	public void fillFields() {
		isFirstCountryFillField = true;
		// Country spinner first, then the subdivision list and selection, then the label.
		setCountrySpinner(fragment, countrySpr, state);
		setStateSpinner(fragment, stateSpr, state);
		setStateTextView(fragment, stateTev, state);
	}

	private void setCountrySpinner(Fragment fragment, Spinner spr, CountryStateInterface state){

		CountryStateInterface temp = state;
		if(state == null){
			temp = DEFAULT_STATE;
		}

		if(spr != null){

			String[] cntNames = getCountryNameArray(fragment);
			Log.i(TAG + ".setCountrySpinner()", "setup the adaptor");
			ArrayAdapter<String> countriesSpinnerAdapter = 
			new ArrayAdapter<String>(fragment.getActivity(), R.layout.spinner_expense, cntNames);
			spr.setAdapter(countriesSpinnerAdapter);

			Country cnt = temp.getCountry();
			Log.i(TAG + ".setCountrySpinner()", "set selection to " + cnt.getId());
			// The adapter lists names in Country.values() order, so the position given here has to
			// index that same order.
			spr.setSelection(Country.getPositionInCountryArray(cnt));

		}else{
			Log.e(TAG + ".setCountrySpinner()", "spinner null");
		}

	}

	/**
	 * One name per Country constant, in declaration order; an entry is null when its resource id
	 * is not positive.
	 */
	private String[] getCountryNameArray(Fragment fragment){

		Country [] countries = Country.values();
		String [] countryNames = null;

		if(countries != null){
			countryNames = new String[countries.length];
			for(int i = 0 ; i < countryNames.length; i ++){
				countryNames[i] = getStringResource(fragment, countries[i]);
			}
		}else{
			countryNames = null;
		}
		return countryNames;
	}

	private void setStateSpinner(Fragment fragment, Spinner spr, CountryStateInterface state){

		//Setting default state to Quebec
		CountryStateInterface temp = state;
		if(state == null){
			temp = DEFAULT_STATE;
		}

		if(spr != null){

			// The list comes from the enum of temp's country, already defaulted, so
			// getStateNameArray never gets null.
			String[] stateNames = getStateNameArray(fragment, temp);
			Log.i(TAG + ".setStateSpinner()", "setup the adaptor");
			ArrayAdapter<String> statesSpinnerAdapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.spinner_expense, stateNames);
			spr.setAdapter(statesSpinnerAdapter);

		}else{
			Log.e(TAG + ".setStateSpinner()", "spinner null");
		}

		// Runs even when the spinner is null; that case only logs inside setSpinnerSelectedState.
		setSpinnerSelectedState(spr, temp);
	}

	private void setSpinnerSelectedState(Spinner spr, CountryStateInterface state){

		if(spr != null){

			// Provinces is the fallback, so any country other than the United States or France is
			// searched in Provinces.
			Enum[] states = Provinces.values();

			Country cnt = state.getCountry();

			Log.i(TAG + ".setSpinnerSelectedState()", "Select state " + state.getId());

			if(cnt == Country.UNITED_STATE){
				states = States.values();
			}else if(cnt == Country.FRANCE){
				states = Regions.values();
			}

			boolean pastSelection = false;
			// Identity search over the same values() order used for the names; if the third States
			// constant is passed, position 2 is selected. With no match, the selection is left as
			// it was.
			for(int i = 0; i < states.length && pastSelection == false; i++){
				if(states[i] == state){
					spr.setSelection(i);
					pastSelection = true;
				}
			}
		}else{
			Log.e(TAG + ".setSpinnerSelectedState()", "spinner null");
		}
	}

	private String[] getStateNameArray(Fragment fragment, CountryStateInterface state){

		Enum[] states = null;

		// Requires a non-null state, since getCountry is called on it directly.
		Country cnt = state.getCountry();

		Log.i(TAG + ".getStateNameArray()", "Getting string[] states name for " + cnt.getId()); 

		if (cnt == Country.CANADA) {
			states = Provinces.values();
		}else if (cnt == Country.UNITED_STATE) {
			states = States.values();
		}else if (cnt == Country.FRANCE) {
			states = Regions.values();
		}

		String[] stateNames = null;
		if(states != null){
			stateNames = new String[states.length];

			for(int i = 0; i < stateNames.length; i++){
				// The cast relies on each constant of Provinces, States and Regions also
				// implementing LocationInterface.
				stateNames[i] = getStringResource(fragment, (LocationInterface)states[i]);
			}
		}
		return stateNames; 
	}

	private void setStateTextView(Fragment fragment, TextView tev, CountryStateInterface state){

		// Label choice: the United States gives "state", France gives "region", and Canada, any
		// other country or a null state gives "province".
		int stateTitle = R.string.province;
		
		if (state != null && state.getCountry() != null && state.getCountry() == Country.UNITED_STATE) {
			stateTitle = R.string.state;
		}else if (state != null && state.getCountry() != null && state.getCountry() == Country.FRANCE) {
			stateTitle = R.string.region;
		}

		String xmlString = fragment.getResources().getString(stateTitle);

		Log.d(TAG + ".setStateTextView()","Textview stateTitle " + xmlString);
		
		if(tev != null && xmlString != null){
			tev.setText(xmlString);
		}else if(tev == null){
			Log.e(TAG + ".setStateTextView()","textview null");
		}else if(xmlString == null){
			Log.e(TAG + ".setStateTextView()","string null");
		}
	}

	/**
	 * Resolves the constant's string resource id; an id of 0 or less yields null instead of a
	 * resource lookup.
	 */
	private String getStringResource(Fragment fragment, LocationInterface li){

		String name = null;

		Log.i(TAG + ".getStringResource()", "Getting string resources for " + li.getId());

		if(li != null){
			int resId = li.getStringResource();
			if(resId > 0){
				name = fragment.getResources().getString(resId);
			}else{
				name = null;
			}
		}

		return name;
	}

	@Override
	public void initiateListener() {

		Log.i(TAG + ".initiateListener()", "Initiating the listener");

		// Both spinners share one handler, which switches on the parent spinner's id.
		countrySpr.setOnItemSelectedListener(locationSprListener);
		stateSpr.setOnItemSelectedListener(locationSprListener);

	}

	private AdapterView.OnItemSelectedListener locationSprListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			CountryStateInterface temp =  null;

			switch(parent.getId()){
			case R.id.spr_country:

				Log.i(TAG+" - spinnerListener.onItemSelected()", "spinner country selected");

				Country [] country = Country.values();
				// pos indexes Country.values(), which matches the country adapter's order.
				switch(country[pos]){
				case CANADA:
					// The first constant of each enum becomes the new subdivision, matching
					// position 0 of the rebuilt state list.
					temp = Provinces.values()[0];

					isUSSelected = false;
					isCanadaSelected = true;
					isFranceSelected = false;

					Log.d(TAG+" - spinnerListener.onItemSelected()", "country CANADA");
					break;
				case FRANCE: 
					temp = Regions.values()[0];

					isUSSelected = false;
					isCanadaSelected = false;
					isFranceSelected = true;

					Log.d(TAG+" - spinnerListener.onItemSelected()", "country FRANCE");
					break;
				case UNITED_STATE:
					temp = States.values()[0];

					isUSSelected = true;
					isCanadaSelected = false;
					isFranceSelected = false;

					Log.d(TAG+" - spinnerListener.onItemSelected()", "country UNITED_STATE");
					break;
				default:
					break;
				}

				// The label updates on every country event, including the first one after
				// fillFields.
				setStateTextView(fragment, stateTev, temp);


				if(isFirstCountryFillField == false){
					setStateSpinner(fragment, stateSpr, temp);				
				}else{
					isFirstCountryFillField = false;
				}

				// Passes the new country's first subdivision, not the stored state; state itself
				// changes only in the state handler.
				if(costSection != null && state != null){
					costSection.setCurrency(temp);
				}

				break;
			case R.id.spr_state:

				Log.i(TAG+" - spinnerListener.onItemSelected()", "spinner state selected");


				if(state != null){
					Country cnt = state.getCountry();
				}

				//Provincials.
				if (isCanadaSelected) {
					temp = Provinces.values()[pos];
				}else if (isUSSelected) {
					temp = States.values()[pos];
				}else if (isFranceSelected) {
					temp = Regions.values()[pos];
				}

				// For example, with Canada picked and pos 0, the first Provinces constant becomes
				// state and goes to locationChange.
				if(listener != null && temp != null && isFirstStateFillField){
					state = temp;
					listener.locationChange(state);
				}else if(listener == null){
					Log.e(TAG + " - spinnerListener.onItemSelected()", "listener null");
				}else if(state == null){
					Log.e(TAG + " - spinnerListener.onItemSelected()", "state null");
				}else{
					isFirstStateFillField = true;
				}

				break;
			default :
				Log.e(TAG+" - spinnerListener.onItemSelected()", "cannot find spinner viewId " + view.getId());
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Section that receives currency changes on a country pick; null unless setCostSection was
	 * called.
	 */
	public CostSection getCostSection() {
		return costSection;
	}

	public void setCostSection(CostSection costSection) {
		this.costSection = costSection;
	}	

}
