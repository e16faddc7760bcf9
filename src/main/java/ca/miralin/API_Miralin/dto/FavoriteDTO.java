/*
 * Converts Favorite model objects to and from JSON. transfertToJson writes the date as yyyy-MM-dd
 * text one day later than the stored date, and writes the vehicle id list as an array under
 * "vehicleIds". transfertToFavorite reads each field in its own try block. A missing or bad field
 * gets a default: radius 250, type "NA", the current time for the date, or false for the flags.
 * Some fields are instead left as Favorite's own initial value. transfertArrayToFavorites applies
 * transfertToFavorite to each element of a JSON array.
 */
package ca.miralin.API_Miralin.dto;

import android.text.format.DateFormat;

import ca.miralin.API_Miralin.model.Favorite;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json Favorite Object
 *<p> "idFavorite"	<br>
 *	"startLatitude" <br>
 *	"startLongitude"	<br>
 *	"endLatitude" <br>
 *	"endLongitude" <br>
 *	"applyFrom" <br>
 *	"startRadius" <br>
 *	"endRadius"	<br>
 *	"departure" <br>
 *	"destination" <br>
 *	"startAddress" <br>
 *	"endAddress" <br>
 *	"comment"	<br>
 *	"type"	<br>
 *	"idContact"	<br>
 *	"vehicleIds"	<br>
 *	"allVehicles"	<br>
 *	"applyForPeriod"	<br>
 *
 */

public class FavoriteDTO extends AbstractDTO
{

	/**
	 * Some constants share a value: ID_VEHICLE and VEHICLES_ID are both "vehicleIds", and
	 * END_ADDRESS and DESTINATION are both "destination".
	 */
	private final static  String ID_CONTACT = "idContact";
	private final static String ID_VEHICLE = "vehicleIds";
	private final static String START_ADDRRESS = "departure";
	private final static String END_ADDRESS = "destination";
	private final static String COMMENT = "comment";
	private final static  String START_RADIUS = "startRadius";
	private final static   String END_RADIUS = "endRadius";
	private final static   String START_LAT = "startLatitude";
	private final static   String START_LNG = "startLongitude";
	private final static   String END_LAT = "endLatitude";
	private final static   String END_LNG = "endLongitude";
	private final static String START_LOGBOOK_ADDRESS = "startAddress";
	private final static  String END_LOGBOOK_ADDRESS = "endAddress";
	private final static String TRIP_TYPE = "type";
	private final static  String DATE = "applyFrom";
	private final static String ID_VEHICLES = "idVehicles";
	private final static String VEHICLES = "vehicles";
	private final static String ALL_VEHICLES = "allVehicles";
	private final static String APPLY_FOR_PERIOD = "applyForPeriod";
	private final static  String ID_FAVORITE = "idFavorite";
	private final static  String DESTINATION = "destination";

	private final static  String ENTITY_ASSOCIATIONS = "entityAssociations";
	private final static  String VEHICLES_ID = "vehicleIds";

	/**
	 * Static, so all callers share it. Each transfertToFavorite call that finds
	 * "entityAssociations" overwrites it, and only the last value read is kept.
	 */
	private static String entityAssociations = null;




	/**
	 * The favorite's fields are written directly except the date and the vehicle list. Any put
	 * that receives null removes that key from the object rather than storing a JSON null.
	 */
	public static JSONObject transfertToJson(Favorite favorite) throws Exception
	{
		JSONObject jObj = new JSONObject();

		jObj.put(ID_FAVORITE, favorite.getIdFavorite());
		jObj.put(START_RADIUS, favorite.getStartCircleRadius());
		jObj.put(END_RADIUS, favorite.getEndCircleRadius());

		// The stored date is moved forward one calendar day before formatting. Calendar rolls the
		// month and year over, so a date on day 31 of a month is written as day 1 of the next
		// month.
		String DATE_FORMAT = "yyyy-MM-dd";
		Calendar calendar = null;
		DateFormat dfDate = new DateFormat();
		String d = null;

		if(favorite.getFavDate() != null) {
			// conversion de la date du favori à partir d'un long
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(favorite.getFavDate().getTime());
			// ajout 1 jour au favori
			calendar.add(Calendar.DAY_OF_YEAR,1);
			// conversion date into string for json object
			d = dfDate.format(DATE_FORMAT, calendar).toString();
			jObj.put(DATE, d);
		}
		else{
			// When there is no date, this put passes null, so "applyFrom" is absent from the
			// output.
			jObj.put(DATE, favorite.getFavDate());
		}
		jObj.put(START_ADDRRESS, favorite.getStartAddress());
		jObj.put(END_ADDRESS, favorite.getEndAddress());
		jObj.put(COMMENT, favorite.getComments());
		jObj.put(END_LOGBOOK_ADDRESS,favorite.getEndLogbookAddress());
		jObj.put(START_LOGBOOK_ADDRESS, favorite.getStartLogbookAddress());
		jObj.put(TRIP_TYPE, favorite.getType());
		jObj.put(ID_CONTACT, favorite.getIdContact());

		JSONArray jsonArray = null;

		try{
			// If building the array throws, jsonArray stays null and "vehicleIds" is left out of
			// the output.
			jsonArray = new JSONArray(favorite.getIdVehicles());
		}catch(Exception e){
		}
		jObj.put(VEHICLES_ID, jsonArray);


		jObj.put(START_LAT, favorite.getStartLat());
		jObj.put(START_LNG, favorite.getStartLng());
		jObj.put(END_LNG, favorite.getEndLng());
		jObj.put(END_LAT, favorite.getEndLat());

		jObj.put(ALL_VEHICLES, favorite.getAllVehicles());
		jObj.put(APPLY_FOR_PERIOD, favorite.getApplyForPeriod());

		return jObj;
	}

	/**
	 * Only invalid JSON text makes this method throw. Every field after the initial parse is read
	 * on its own and can fail without stopping the others.
	 */
	public static Favorite transfertToFavorite(String json) throws Exception
	{
		JSONObject obj = new JSONObject(json);

		Favorite favorite = new Favorite();
		try
		{
			favorite.setIdFavorite(obj.getInt(ID_FAVORITE));
		} catch (Exception e)
		{
			favorite.setEndAddress(null);
		}

		try
		{
			favorite.setIdContact(obj.getInt(ID_CONTACT));
		} catch (Exception e){}

		try
		{
			// The value goes into the shared static field, not onto the favorite.
			entityAssociations = obj.getString(ENTITY_ASSOCIATIONS);
		} catch (Exception e){}

		try
		{
			favorite.setEndAddress(obj.getString(DESTINATION));
		} catch (Exception e)
		{
			favorite.setEndAddress(null);
		}

		try
		{
			favorite.setStartAddress(obj.getString(START_ADDRRESS));
		} catch (Exception e)
		{
			favorite.setStartAddress(null);
		}
		try
		{
			favorite.setEndCircleRadius(obj.getInt(END_RADIUS));
		} catch (Exception e)
		{
			// Both radii default to 250 when missing or not an int.
			favorite.setEndCircleRadius(250);
		}

		try
		{
			favorite.setStartCircleRadius(obj.getInt(START_RADIUS));
		} catch (Exception e)
		{
			favorite.setStartCircleRadius(250);
		}
		try
		{
			favorite.setEndLogbookAddress(obj.getString(END_LOGBOOK_ADDRESS));
		} catch (Exception e)
		{
			favorite.setEndLogbookAddress(null);
		}

		try
		{
			favorite.setStartLogbookAddress(obj.getString(START_LOGBOOK_ADDRESS));
		} catch (Exception e)
		{
			favorite.setStartLogbookAddress(null);
		}

		try
		{
			favorite.setType(obj.getString(TRIP_TYPE));
		} catch (Exception e)
		{
			favorite.setType(null);
		}


		try
		{
			favorite.setComments(obj.getString(COMMENT));
		} catch (Exception e)
		{
			favorite.setComments(null);
		}

		try
		{
			// "vehicleIds" is read here as a single int. If it holds an array or anything else
			// that is not an int, the id is set to -1.
			favorite.setIdVehicle(obj.getInt(ID_VEHICLE));
		} catch (Exception e)
		{
			favorite.setIdVehicle(-1);
		}

		try
		{
			// Each coordinate is read as text and parsed as a Float. On failure the favorite keeps
			// whatever value it had, since these catch blocks set nothing.
			favorite.setStartLat(Float.valueOf(obj.getString(START_LAT)));
		} catch (Exception e)
		{
		}

		try
		{
			favorite.setStartLng(Float.valueOf(obj.getString(START_LNG)));
		} catch (Exception e)
		{
		}

		try
		{
			favorite.setEndLat(Float.valueOf(obj.getString(END_LAT)));
		} catch (Exception e)
		{
		}

		try
		{
			favorite.setEndLng(Float.valueOf(obj.getString(END_LNG)));
		} catch (Exception e)
		{
		}


		try
		{
			// The type is read a second time, so a missing type ends as "NA" rather than the null
			// set earlier.
			favorite.setType(obj.getString(TRIP_TYPE));
		} catch (Exception e)
		{
			favorite.setType("NA");
		}


		try
		{
			// The date is read as text and parsed as epoch milliseconds. Any value that is not a
			// whole number falls back to the current time.
			favorite.setDate(new Date(Long.valueOf(obj.getString(DATE))));
		} catch (Exception e)
		{
			favorite.setDate(new Date(Calendar.getInstance().getTimeInMillis()));
		}


		try
		{

			// The list is read from the "vehicles" key. Any failure while reading it or converting
			// an element sets the whole list to null rather than keeping a partial list.
			JSONArray vehiclesId = jsonArrayInJson(obj, VEHICLES);
			ArrayList<Integer> listVehicles = new ArrayList<Integer>();

			for (int i = 0; i < vehiclesId.length(); i++)
			{
				listVehicles.add(vehiclesId.getInt(i));
			}
			favorite.setIdVehicles(listVehicles);

		} catch (Exception e)
		{
			favorite.setIdVehicles(null);
		}

		try
		{
			favorite.setAllVehicles(obj.getBoolean(ALL_VEHICLES));
		} catch (Exception e)
		{
			favorite.setAllVehicles(false);
		}

		try
		{
			favorite.setApplyForPeriod(obj.getBoolean(APPLY_FOR_PERIOD));
		} catch (Exception e)
		{
			favorite.setApplyForPeriod(false);
		}

		return favorite;
	}

	/**
	 * The string is parsed before the check, so invalid text throws before any favorite is built.
	 * An empty array returns an empty list. Each element is turned back into a string and parsed
	 * again by transfertToFavorite.
	 */
	public static ArrayList<Favorite> transfertArrayToFavorites(String json) throws Exception
	{
		JSONArray tab = new JSONArray(json);
		ArrayList<Favorite> favs=null;
		if (json != null && json != "")
		{
			JSONObject tabObj;
			favs = new ArrayList<>();
			for (int i=0; i < tab.length(); i++)
			{
				tabObj = tab.getJSONObject(i);
				favs.add(transfertToFavorite(tabObj.toString()));
			}
		}

		return favs;
	}
}
