/*
 * Builds one list row for each paired GPSOdo device, showing an icon and label for its model and a
 * vehicle description. The constructor stores the context, the row layout id and the list, and
 * getView uses all three. For each row, getView reuses the recycled view or inflates the layout,
 * reads the entry at that position from the stored list, and resets the model views. It then
 * matches the model string to choose the icon and label, and finally fills or clears the vehicle
 * text.
 */
package ca.miralin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.R;
import ca.miralin.tools.Console;

import java.util.ArrayList;

/**
 * Adapter used to display the paired devices and link the model
 * of each odometer to its icon
 *
 */
public class GPSOdoAdaptor extends ArrayAdapter<GPSOdo> {
	
	/*
	 *  Attributes
	 */
	private String 				tag  						= GPSOdoAdaptor.class.getSimpleName();
	/**
	 * getView reads rows from this field with get(position), not from the adapter's own getItem.
	 */
	private ArrayList<GPSOdo> 	GPSList 					= null ;		//Pairing Device List
	private Context 			context 					= null ;		//Current context
	/**
	 * The layout inflated for each new row. It must contain tev_model and tev_model_name, because
	 * getView uses both without a null check; tev_vehicle may be absent.
	 */
	private int					resource;
	
	
	/**
	 * Constructor
	 * @param context
	 * @param textViewResourceId
	 * @param gpsList
	 */
	public GPSOdoAdaptor(Context context, int textViewResourceId, ArrayList<GPSOdo> gpsList) {
		super(context, textViewResourceId, gpsList);
		Console.writeToLogs(tag, "GPSOdoAdaptor(Context context, int resource, ArrayList<GPSOdo> GPSList) ");
		// Calling size() means a null list throws here.
		Console.writeToLogs(tag, "GPSList.size() "+gpsList.size());
		
		this.GPSList	= gpsList;
		this.context	= context;
		resource		= textViewResourceId;
	}
	
	/**
	 * Display each odometer with the icon and name of its model.
	 */	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Console.writeToLogs(tag, "getView(int position, View convertView, ViewGroup parent) ");
		
		// A non-null convertView is a row the parent recycled from another position, so it can
		// still show that entry's icon, text and visibility.
		View v = convertView ;
		
		//Set layout
		if(v == null) {
			Console.writeToLogs(tag, "v == null");
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot false, the parent is used only for layout parameters; the list
			// view adds the returned row itself.
			v = vi.inflate(resource , parent, false);
		}
		
		/********* appel de la fonction GPSOdo + position actuel de la liste  (position) et link avec l'objet Gps ***/
		GPSOdo odoPairing = GPSList.get(position);
		
		// For a null entry the view is returned untouched, so a recycled row keeps the previous
		// device's content.
		if(odoPairing != null) {
			
			Console.writeToLogs(tag,"GPSOdo "+ odoPairing.getIdGps() + " mise en place vue");
			
			/***************************** tev_model *****************************/
			ImageView tev_model = (ImageView)v.findViewById(R.id.tev_model);
			TextView tev_model_name = (TextView)v.findViewById(R.id.tev_model_name);
			
			// Resetting the icon, clearing the name and making both visible undoes whatever a
			// recycled row showed. Without this, an ODO row reusing a phone row would stay hidden,
			// and an unmatched model would keep the old name.
			tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_odo_10)) ;
			tev_model_name.setText("");
			tev_model.setVisibility(View.VISIBLE);
			tev_model_name.setVisibility(View.VISIBLE);
			
			// Only the three spellings listed per model match; any other casing or an unknown
			// model shows the layout's ODO-10 icon and no name. A null model throws NullPointerException
			// here.
			if(odoPairing.getModel().equals("ODO-10") || odoPairing.getModel().equals("Odo-10") || odoPairing.getModel().equals("odo-10")) {
				
				Console.writeToLogs(tag, "Ajout model " + odoPairing.getModel() + " tev_model");
				
				//GPS ODO10
				tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_odo_10)) ; 
				tev_model_name.setText("ODO-10");
				
			
			}	

			//GPS ODO25
			else if(odoPairing.getModel().equals("ODO-25") || odoPairing.getModel().equals("Odo-25") || odoPairing.getModel().equals("odo-25")) {
				
				Console.writeToLogs(tag, "Ajout model " + odoPairing.getModel() + " tev_model");
				
				tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_odo_25)) ; 
				tev_model_name.setText("ODO-25");
			
			}	
			
			//GPS ODO18
			else if(odoPairing.getModel().equals("ODO-18") || odoPairing.getModel().equals("Odo-18") || odoPairing.getModel().equals("odo-18")) {
				
				Console.writeToLogs(tag, "Ajout model " + odoPairing.getModel() + " tev_model");

				tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_odo_18)) ; 
				tev_model_name.setText("ODO-18");
			
			}	
			
			//GPS ODO50
			else if(odoPairing.getModel().equals("ODO-50") || odoPairing.getModel().equals("Odo-50") || odoPairing.getModel().equals("odo-50")) {
					
				Console.writeToLogs(tag, "Ajout model " + odoPairing.getModel() + " tev_model");
					
				tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_odo_50)) ; 
				tev_model_name.setText("ODO-50");
			
			}	
			
			//GPS ODO70
			else if(odoPairing.getModel().equals("ODO-70") || odoPairing.getModel().equals("Odo-70") || odoPairing.getModel().equals("odo-70")) {
					
				Console.writeToLogs(tag, "Ajout model " + odoPairing.getModel() + " tev_model");
					
				tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_odo_70_gpsodo)) ; 	
				tev_model_name.setText("ODO-70");
			
			}
			
			
			
			//Android Phone
			else if(odoPairing.getModel().equals("Android") || odoPairing.getModel().equals("android") || odoPairing.getModel().equals("ANDROID")) {
					
				Console.writeToLogs(tag, "Ajout model " + odoPairing.getModel() + " tev_model");
			
				tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_android)) ; 
				tev_model_name.setText("Android");
				// Phone entries hide both model views, so setting the icon and name first has no
				// visible effect and the row shows only the vehicle text.
				tev_model.setVisibility(View.GONE);
				tev_model_name.setVisibility(View.GONE);
	
			}

			//iPhone 
			else if(odoPairing.getModel().equals("Iphone") || odoPairing.getModel().equals("iphone") || odoPairing.getModel().equals("IPHONE")) {
					
				Console.writeToLogs(tag, "Ajout model " + odoPairing.getModel() + " tev_model");
				
				// The iPhone branch sets the same Android drawable, but the view is hidden just
				// below.
				tev_model.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_android)) ; 
				tev_model_name.setText("Iphone");
				tev_model.setVisibility(View.GONE);
				tev_model_name.setVisibility(View.GONE);
				
			}		
			
			/***************************** tev_vehicle *****************************/
			TextView tev_vehicule = (TextView)v.findViewById(R.id.tev_vehicle);
			// The vehicle view is checked for null because the layout need not contain it.
			if(tev_vehicule != null && odoPairing.getVehiculeDesc() != null) {
				Console.writeToLogs(tag, "Ajout vehicle "+ odoPairing.getVehiculeDesc() + " tev_vehicle");
				tev_vehicule.setText(odoPairing.getVehiculeDesc());
			} else {
				Console.writeToLogs(tag, "Echec Ajout vehicle "+ odoPairing.getVehiculeDesc() + " tev_vehicle");
				// Nothing in getView makes these views clickable again, so a row stays
				// non-clickable after it is recycled for an entry that has a vehicle.
				tev_model.setClickable(false);
				if(tev_vehicule != null) {
					tev_vehicule.setClickable(false);
					// Clearing the text stops a recycled row from showing the previous entry's
					// vehicle.
					tev_vehicule.setText("");
				}
				
			}	
		}
		
		// The parent may pass this view back as convertView for another position.
		return v ;
	}
}
