/*
 * Offers two ways to start adding a favourite, from the current GPS position or from a new
 * position, and then hands off to an EditFavoritesFragment. The constructor stores the vehicle
 * list and ids and builds the view. A tap on either button packs these values, with a
 * current-position flag, into the fragment's arguments. It then asks the host activity to swap in
 * the fragment and closes the dialog.
 */
package ca.miralin.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.fragments.Favorites.EditFavoritesFragment;
import ca.miralin.tools.LocalisationManager;

import java.util.ArrayList;


public class AddFavoriteDialog extends AlertDialog{
	
	public static final String EXTRA_CURRENT_POSITION="extra position position";
	public static final String EXTRA_VEHICLES = "extra vehicles";
	
	private Context context;
	private String message;
	private Button addCurrentPos_btn, addNewPos_btn;
	private MainActivity activity;
	
	private EditFavoriteController.favoriteListener favListener;
	
	private int vehicleId, contactId;
	
	private ArrayList<Vehicle> vehicles;
	
	
	public AddFavoriteDialog(Context context, Activity activity, ArrayList<Vehicle> vehicles, int vehicleId, int contactId) {
		super(context);
		this.context = context;
		// The host activity must be a MainActivity; any other Activity makes this cast throw
		// before the dialog is built.
		this.activity = (MainActivity)activity;
		this.vehicleId = vehicleId;
		this.contactId = contactId;
		this.vehicles = vehicles;
		initDialog();
	}
	
	
	public void initDialog(){
		View v = getLayoutInflater().inflate(R.layout.dialog_new_favorite, null);
		setMessage(message);
		setView(v);
		
		addCurrentPos_btn = (Button)v.findViewById(R.id.add_current_position);
		addNewPos_btn = (Button)v.findViewById(R.id.add_new_position);
		addNewPos_btn.setOnClickListener(listener);
		addCurrentPos_btn.setOnClickListener(listener);
		
		// Without GPS access the current-position button is disabled and greyed, which leaves only
		// the new-position path.
		if(!LocalisationManager.accesToGPS){
			addCurrentPos_btn.setEnabled(false);
			addCurrentPos_btn.setBackgroundColor(context.getResources().getColor(R.color.grey4));
		}else{
			addCurrentPos_btn.setBackgroundColor(context.getResources().getColor(R.color.tab_blue));
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			EditFavoritesFragment fragment = new EditFavoritesFragment();
			// favListener is whatever setListener stored before the tap; if setListener was never
			// called, the fragment gets null for both of its listeners.
			fragment.setListener(favListener);
			Bundle b = new Bundle();
			switch(view.getId()){
			case R.id.add_current_position:
				b.putBoolean(EXTRA_CURRENT_POSITION, true);
				fragment.setArguments(b);
				break;
			case R.id.add_new_position:
				b.putBoolean(EXTRA_CURRENT_POSITION, false);
				fragment.setArguments(b);
				break;
			}
			// These extras go into the same Bundle object already passed to setArguments, so they
			// travel with the current-position flag.
			b.putInt("extra vehicles id", vehicleId);
			b.putParcelableArrayList(EXTRA_VEHICLES, vehicles);
			b.putInt("extra contact id", contactId);
			fragment.setListListener(favListener);
			activity.replaceFragment(fragment, "EditFrag");
			AddFavoriteDialog.this.dismiss();
		}
	};



	public void setListener(EditFavoriteController.favoriteListener favListener) {
		this.favListener = favListener;
	}



}
