/*
 * Parses a location response string into a Position. Latitude, longitude and altitude are read
 * from a nested "position" object and formattedAddress from the top level. Every field has a
 * default (0.0 or ""), so only text that is not a JSON object throws.
 */
package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.API_Miralin.model.Position;

import org.json.JSONObject;

public class PositionDTO {

	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String ALTITUDE = "altitude";
	private static final String FORMATTED_ADDRESS = "formattedAddress";
	private static final String DETAILS = "details";
	private static final String STATUS = "status";

	static public Position transfertToPosition(String sJson)
			throws Exception {

		JSONObject jsonJson = new JSONObject(sJson);
		Position position = new Position();
		JSONObject jLatLng = null;
		// When "position" is absent, jLatLng stays null. Each getDouble below then throws, and its
		// catch stores 0.0, so the result is (0.0, 0.0, 0.0) with whatever address is present.
		try {
			jLatLng = jsonJson.getJSONObject("position");
		} catch (Exception e) {
			Log.e("transfertToPosition", "invalid address");
		}

		try {
			position.setLatitude(jLatLng.getDouble(LATITUDE));
		} catch (Exception e) {
			position.setLatitude(0.0);
		}
		
		try {
			position.setLongitude(jLatLng.getDouble(LONGITUDE));
		} catch (Exception e) {
			position.setLongitude(0.0);
		}
		
		try {
			position.setAltitude(jLatLng.getDouble(ALTITUDE));
		} catch (Exception e) {
			position.setAltitude(0.0);
		}
		
		try {
			position.setFormattedAddress(jsonJson.getString(FORMATTED_ADDRESS));
		} catch (Exception e) {
			position.setFormattedAddress("");
		}

		return position;
	}

}
