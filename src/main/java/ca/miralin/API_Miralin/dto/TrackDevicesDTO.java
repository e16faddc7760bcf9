/*
 * Reads the first entry of a tracking response's nmeaLogs array into an Nmea holding date,
 * coordinates, speed and heading. Failures are rethrown as Exceptions carrying one of the three
 * public ERROR_ messages, so a caller can compare the message to tell whether the log list, the
 * timestamp or the location was at fault.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.model.Nmea;
import ca.miralin.tools.Console;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackDevicesDTO {

	public static final String ERROR_LOCATION = "cannot get location in JSON";
	public static final String ERROR_LAST_NMEA = "cannot get last NMEA in JSON";
	public static final String ERROR_DATETIME = "cannot get datetime in JSON";
	
	private static final String TAG = TrackDevicesDTO.class.getSimpleName();

	private static final String CONTACT_ID = "contactId";
	private static final String VEHICULE_ID = "vehicleId";
	private static final String TRIP_TYPE = "tripType";
	private static final String STATE = "state";
	private static final String NMEA_LOGS = "nmeaLogs";

	private static final String DATATYPE = "dataType";

	private static final String POSITION = "position";
	private static final String DATETIME = "dateTime";
	private static final String TIMESTAMP = "timestamp";
	private static final String LONGITUDE = "longitude";
	private static final String ALTITUDE = "altitude";
	private static final String LATITUDE = "latitude";
	private static final String SPEED = "speed";



	private static final String HEADING = "heading";
	private static final String UNIT_ID = "unitId";
	private static final String NMEA_LOG_ID = "nmeaLogId";

	/**
	 * Returns null for a null or empty string. Otherwise it either returns a filled Nmea or
	 * throws. Text that is not a JSON object throws from the JSONObject constructor before the
	 * ERROR_ messages come into play.
	 */
	public static Nmea getLastNmea(String sJson) throws Exception {
		Nmea lastNmea = null;

		if (sJson != null && !sJson.equals("")) {
			Console.writeToLogs(TAG+".getLastNmea()", "sJSON: " + sJson);
			JSONObject jObj = new JSONObject(sJson);
			Console.writeToLogs(TAG+".getLastNmea()", "jObj: " + jObj.toString());
			lastNmea = new Nmea();
			JSONObject nmeaObject = null;
			try {
				// Only element 0 is read. A missing nmeaLogs key, or an empty array, becomes
				// ERROR_LAST_NMEA.
				JSONArray nmeaLogs = jObj.getJSONArray(NMEA_LOGS);
				nmeaObject = nmeaLogs.getJSONObject(0);
			} catch (Exception e) {
				throw new Exception(ERROR_LAST_NMEA);
			}

			if(nmeaObject != null) {
				try {
					// dateTime is treated as milliseconds since the epoch because it goes straight
					// into Date(long). For example, 1000 gives one second past the epoch.
					long timeStamp = nmeaObject.getLong(DATETIME);
					lastNmea.setDate(new Date(timeStamp));
				} catch (Exception e) {
					throw new Exception(ERROR_DATETIME);
				}

				try {
					// Longitude and latitude are nested under position, but speed and heading are
					// read from the log entry itself. A failure on any of the four reports
					// ERROR_LOCATION. getInt truncates a fractional speed, so 42.7 is stored as
					// 42.
					JSONObject position = nmeaObject.getJSONObject(POSITION);
					lastNmea.setLongitude(position.getDouble(LONGITUDE));
					lastNmea.setLatitude(position.getDouble(LATITUDE));
					lastNmea.setSpeed(nmeaObject.getInt(SPEED));
					lastNmea.setDirection(nmeaObject.getInt(HEADING));
				} catch (Exception e) {
					throw new Exception(ERROR_LOCATION); 
				}

				// The data type is set to an empty string instead of being read from the JSON.
				lastNmea.setDataType("");
			}
		}

		return lastNmea; 
	}

}
