/*
 * Converts JSON into TripProcessor objects, one at a time or as a list. Each has an id, a name and
 * two config values, all read through the AbstractDTO helpers. The string overloads parse and
 * delegate to the JSONObject and JSONArray overloads. The list form gives back null instead of an
 * empty list, so callers such as GPSOdoDTO must handle null.
 */
package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.API_Miralin.model.TripProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripProcessorDTO extends AbstractDTO {

	private static final String TAG = UserDTO.class.getSimpleName();

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String CONFIG = "config";
	private static final String CONFIG_OBJECT = "configObject";

	public static TripProcessor tripProcessorDTOAdaptor(String sJson) throws Exception {
		TripProcessor tripProcessor = null;
		if (sJson != null && !sJson.equals("")) {
			tripProcessor = tripProcessorDTOAdaptor(new JSONObject(sJson));
		}
		return tripProcessor;
	}

	/**
	 * Returns null for a null object. config and configObject are both kept as strings, so any
	 * JSON they hold is left unparsed here.
	 */
	public static TripProcessor tripProcessorDTOAdaptor(JSONObject tripProcessorJson) throws Exception {
		TripProcessor tripProcessor = null;
		if (tripProcessorJson != null) {
			Log.i(TAG + ".tripProcessorDTOAdaptor(JSONObject)", "converting userJson");
			tripProcessor = new TripProcessor();
			tripProcessor.setId(jsonToInteger(tripProcessorJson, ID));
			tripProcessor.setName(jsonToString(tripProcessorJson, NAME));
			tripProcessor.setConfig(jsonToString(tripProcessorJson, CONFIG));
			tripProcessor.setConfigObject(jsonToString(tripProcessorJson, CONFIG_OBJECT));
		}
		return tripProcessor;
	}

	public static ArrayList<TripProcessor> tripProcessorArrayListDTOAdaptor(String sJson) throws Exception {
		ArrayList<TripProcessor> tripProcessors = null;
		if (sJson != null && !sJson.equals("")) {
			tripProcessors = tripProcessorArrayListDTOAdaptor(new JSONArray(sJson));
		}
		return tripProcessors;
	}

	/**
	 * An element that is not a JSON object makes getJSONObject throw, which aborts the whole list.
	 */
	public static ArrayList<TripProcessor> tripProcessorArrayListDTOAdaptor(JSONArray arrayListJson) throws Exception {
		ArrayList<TripProcessor> tripProcessors = null;
		if (arrayListJson != null) {
			tripProcessors = new ArrayList<TripProcessor>();
			for (int iCpt = 0; iCpt < arrayListJson.length(); iCpt++) {
				tripProcessors.add(TripProcessorDTO.tripProcessorDTOAdaptor(arrayListJson.getJSONObject(iCpt)));
			}
		}

		// A null array and "[]" both end as null here, so a caller never receives an empty list.
		if(tripProcessors != null && tripProcessors.isEmpty()) {
			tripProcessors = null;
		}
		return tripProcessors;
	}

}
