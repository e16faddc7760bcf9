/*
 * Parses trips from a JSON string, object or array. The three-argument list method can also fill
 * each trip's contact and vehicle display names. Control runs from
 * arrayListTripsDTOAdaptor(String, contacts, vehicles) to arrayListTripsDTOAdaptor(String), then
 * tripDTOAdaptor(JSONObject) for each element, with decodedComments and jsonToActive as helpers.
 * Some fields fall back (vehicle and contact ids to -1, duration left unset), while the rest are
 * required. A single malformed trip therefore aborts the whole list.
 */
package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.Trip;
import ca.miralin.API_Miralin.model.Vehicle;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripDTO extends AbstractDTO {

	private static final String TAG = TripDTO.class.getSimpleName();

	private static final String ID_TRIP = "idTrip";
	private static final String START_ADDRESS = "startAddress";
	private static final String START_G = "startG";
	private static final String START_L = "startL";
	private static final String START_DATE = "startDate";
	private static final String END_ADDRESS = "endAddress";
	private static final String END_G = "endG";
	private static final String END_L = "endL";
	private static final String END_DATE = "endDate";
	private static final String ID_GPS = "idGps";
	private static final String ID_VEHICULE = "idVehicule";
	private static final String ID_CONTACT = "idContact";
	private static final String DURATION = "duration";
	private static final String ID_FAVORITE = "idFavorite";
	private static final String ACTIVE = "active";
	private static final String ID_STATUS = "idStatus";
	private static final String RESTRIC_ACCESS = "restrictAccess";
	private static final String COMPLETED = "completed";
	private static final String DISTANCE = "distance";
	private static final String COMMENTS = "comments";
	private static final String NMEA_LOGS = "nmeaLogs";
	private static final String TAX_FREE = "taxFree";
	private static final String SIMPLICITY_STATUS = "simplicityStatus";
	private static final String TRIP_TYPE = "tripType";
	private static final String SITE = "site";
	private static final String FAVORITE = "favorite";

	public static Trip tripDTOAdaptor(String sJson) throws Exception {
		Trip trip = null;
		if (sJson != null && !sJson.equals("")) {
			trip = tripDTOAdaptor(new JSONObject(sJson));
		}
		return trip;
	}

	/**
	 * Returns null, with an error log, for a null object. idGps, idFavorite, idStatus,
	 * restrictAccess, completed, comments and active must be present or the method throws.
	 */
	public static Trip tripDTOAdaptor(JSONObject tripJson) throws Exception {
		Trip trip = null;
		if (tripJson != null) {
			Log.i(TAG + ".tripDTOAdaptor(JSONObject)", "converting tripJson");
			trip = new Trip();
			trip.setTripId(jsonToLong(tripJson, ID_TRIP));
			// Addresses are URL-decoded as UTF-8. For example, "Rue%20Main+Est" becomes "Rue Main
			// Est".
			trip.setStartAddress(URLDecoder.decode(jsonToString(tripJson, START_ADDRESS), "utf-8"));
			trip.setStartLocation(jsonToLocation(tripJson, START_G, START_L));
			trip.setStartDate(jsonToDate(tripJson, START_DATE));
			trip.setEndAddress(URLDecoder.decode(jsonToString(tripJson, END_ADDRESS), "utf-8"));
			trip.setEndLocation(jsonToLocation(tripJson, END_G, END_L));
			trip.setEndDate(jsonToDate(tripJson, END_DATE));
			trip.setIdGps(tripJson.getInt(ID_GPS));
			try {
				trip.setIdVehicule(tripJson.getInt(ID_VEHICULE));
			} catch (Exception e) {
				trip.setIdVehicule(-1);
			}
			try {
				trip.setIdContact(tripJson.getInt(ID_CONTACT));
			} catch (Exception e) {
				trip.setIdContact(-1);
			}
			trip.setIdFavorite(tripJson.getInt(ID_FAVORITE));
			// Only the exact string "Y" counts as active, so "N", "y" or "yes" all give false. A
			// missing key throws.
			trip.setActive(jsonToActive(tripJson));
			try {
				// A missing or non-numeric duration is ignored, leaving whatever value Trip starts
				// with.
				trip.setDuration(tripJson.getLong(DURATION));
			} catch (Exception e) {
			}
			trip.setIdStatus(tripJson.getInt(ID_STATUS));
			trip.setRestrictAccess(tripJson.getBoolean(RESTRIC_ACCESS));
			trip.setCompleted(tripJson.getBoolean(COMPLETED));
			trip.setDistance(jsonToDouble(tripJson, DISTANCE));
			trip.setComments(decodedComments(tripJson.getString(COMMENTS)));
			trip.setTripType(jsonToString(tripJson, TRIP_TYPE));
			Log.d(TAG + ".tripDTOAdaptor(JSONObject)", trip.toString());
		} else {
			Log.e(TAG + ".tripDTOAdaptor(JSONObject)", "tripJson == null");
		}
		return trip;
	}

	/**
	 * Every % is escaped to %25 before decoding, so percent signs and encoded sequences stay
	 * literal while '+' still becomes a space. For example, "50%+off" becomes "50% off" and
	 * "a%20b" stays "a%20b". Any decoding failure is logged and yields "".
	 */
	private static String decodedComments(String comments) {
		String sCom = "";
		try {
			sCom = URLDecoder.decode(comments.replace("%", "%25"), "utf-8");
		} catch (Exception e) {
			Log.e("decodedComments","Error while decoding comment");
		}
		return sCom;
	}

	private static boolean jsonToActive(JSONObject jsonJson) throws Exception {
		try {
			return jsonJson.getString(ACTIVE).equals("Y");
		} catch (Exception e) {
			throw new Exception(
					"activecannot be converted");
		}

	}

	/**
	 * Returns null when sJson is null or empty. For each trip, the first contact with a matching
	 * id supplies contactName and the first vehicle with a matching id supplies vehicleName. Trips
	 * with no match, or null or empty lists, leave those names unset.
	 */
	public static ArrayList<Trip> arrayListTripsDTOAdaptor(String sJson, ArrayList<Contact> contacts, ArrayList<Vehicle> vehicles) throws Exception {

		ArrayList<Trip> trips = arrayListTripsDTOAdaptor(sJson);

		if(trips != null) {
			for(int i=0; i<trips.size(); i++) {			
				Trip trip = trips.get(i);
				if(contacts != null && !contacts.isEmpty()) {
					for(Contact contact : contacts) {
						if(trips.get(i).getIdContact() == contact.getIdContact()) {
							trip.setContactName(contact.getFullName());
							trips.set(i, trip);
							break;
						}
					}
				}

				if(vehicles != null && !vehicles.isEmpty()) {
					for(Vehicle vehicle : vehicles) {
						if(trips.get(i).getIdVehicule() == vehicle.getIdVehicle()) {
							trip.setVehicleName(vehicle.getDescription());
							break;
						}
					}
				}

				trips.set(i, trip);
			}
		}

		return trips;
	}

	/**
	 * Returns null for a null or empty string, but an empty list for "[]". Every element must be a
	 * JSON object with the required trip fields, or the whole parse throws.
	 */
	public static ArrayList<Trip> arrayListTripsDTOAdaptor(String sJson) throws Exception {
		ArrayList<Trip> trips = null;
		if (sJson != null && !sJson.isEmpty()) {
			JSONArray jArray = new JSONArray(sJson);
			trips = new ArrayList<Trip>();
			for (int iCpt = 0; iCpt < jArray.length(); iCpt++) {
				Log.d(TAG + ".arrayListTripsDTOAdaptor()", "adding new trip to array list");
				trips.add(TripDTO.tripDTOAdaptor(jArray.getJSONObject(iCpt)));
			}
		}

		Log.d(TAG + ".arrayListTripsDTOAdaptor()", "trips array contain " + (trips == null ? 0 : trips.size()));
		return trips;
	}

}
