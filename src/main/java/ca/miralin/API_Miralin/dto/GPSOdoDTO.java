/*
 * Turns a JSON array of GPS device records into GPSOdo objects and keeps only the devices that
 * gpsIsAccepted allows. The String overload parses the array and hands it to the JSONArray
 * overload, which reads each element's fields in turn. The core fields are required, so one bad
 * element throws and no list is returned. Trip processors come from TripProcessorDTO and fall back
 * to an empty list. The gpsInfo log settings are optional and any failure there is only logged.
 */
package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.TripProcessor;
import ca.miralin.tools.Console;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSOdoDTO {

	private static final String tag = GPSOdoDTO.class.getSimpleName();

	/**
	 * Returns null for a null or empty string. A string that is not a JSON array throws from the
	 * JSONArray constructor.
	 */
	public static ArrayList<GPSOdo> ArrayListGPSOdoDTOAdaptor(String sJson) throws Exception {
		ArrayList<GPSOdo> odos = null;
		if (sJson != null && !sJson.equals("")) {
			Console.writeToLogs(tag, sJson);
			JSONArray jArray = new JSONArray(sJson);
			Console.writeToLogs(tag, "jArray a trouver " + jArray.length() + " Element(s)");
			odos = ArrayListGPSOdoDTOAdaptor(jArray);
		}
		return odos;
	}

	/**
	 * Returns null, not an empty list, when the array has no elements. If every element is
	 * rejected, the result is an empty list instead.
	 */
	public static ArrayList<GPSOdo> ArrayListGPSOdoDTOAdaptor(JSONArray jArray) throws Exception {
		ArrayList<GPSOdo> gpses = null;
		if (jArray.length() > 0) {
			gpses = new ArrayList<GPSOdo>();
			for (int iCpt = 0; iCpt < jArray.length(); iCpt++) {
				JSONObject joDtoGpsOdo = jArray.getJSONObject(iCpt);
				GPSOdo gpsOdo = new GPSOdo();
				gpsOdo.setIdVehicule(joDtoGpsOdo.getInt("idVehicule"));
				gpsOdo.setIdGps(joDtoGpsOdo.getInt("idGps"));
				gpsOdo.setUnitId(joDtoGpsOdo.getLong("unitId"));
				gpsOdo.setImei(joDtoGpsOdo.getLong("imei"));
				// optBoolean gives false for a missing or non-boolean isPunch instead of throwing.
				gpsOdo.setIsPunch(joDtoGpsOdo.optBoolean("isPunch"));
				gpsOdo.setWaitingTime(joDtoGpsOdo.getLong("waitingTime"));
				gpsOdo.setModel(joDtoGpsOdo.getString("model"));
				gpsOdo.setBrand(joDtoGpsOdo.getString("brand"));
				try {
					// A missing or malformed tripProcessors array falls back to an empty list. An
					// empty array still yields null, because the converter turns empty lists into
					// null, which is why gpsIsAccepted checks for null.
					gpsOdo.setTripProcessors(TripProcessorDTO.tripProcessorArrayListDTOAdaptor(joDtoGpsOdo.getJSONArray("tripProcessors")));
				} catch (Exception e) {
					gpsOdo.setTripProcessors(new ArrayList<TripProcessor>());
				}
				gpsOdo.setIdContact(joDtoGpsOdo.getInt("idContact"));

				try {
					// The function-log settings come from functionLogConfig, a string holding
					// JSON, which is parsed only when functionLogManager is not "NONE".
					// Backslashes are stripped first, so {\"function1\":...} becomes parseable
					// {"function1":...}. The manager is set before the config is parsed, so a bad
					// config can leave the manager set and the function configs unset.
					JSONObject gpsInfo = joDtoGpsOdo.getJSONObject("gpsInfo");
					String logManager = gpsInfo.getString("functionLogManager");
					gpsOdo.setFunctionLogManager(logManager);
					if(!logManager.equals("NONE")) {
						Log.d(tag, "!logManager.equals(\"NONE\")");
						String functionLogConfig = gpsInfo.getString("functionLogConfig").replace("\\", "");
						JSONObject logObject = new JSONObject(functionLogConfig);
						gpsOdo.setfunction1Config(logObject.getString("function1"));
						gpsOdo.setfunction2Config(logObject.getString("function2"));
					}

				} catch (Exception e) {
					Log.e(tag, "Exception = "+e.toString());
				}

				Log.d(tag, "gpsOdo.getfunction1Config() "+gpsOdo.getfunction1Config());
				Log.d(tag, "gpsOdo.getfunction2Config() "+gpsOdo.getfunction2Config());
				Log.d(tag, "gpsOdo.getFunctionLogManager() "+gpsOdo.getFunctionLogManager());

				try {
					JSONObject gpsInfo = joDtoGpsOdo.getJSONObject("gpsInfo");
					String logManager = gpsInfo.getString("functionLogManager");
					gpsOdo.setFunctionLogManager(logManager);
					if(!logManager.equals("NONE")) {
						Log.d(tag, "!logManager.equals(\"NONE\")");
						String functionLogConfig = gpsInfo.getString("functionLogConfig").replace("\\", "");
						JSONObject logObject = new JSONObject(functionLogConfig);
						gpsOdo.setfunction1Config(logObject.getString("function1"));
						gpsOdo.setfunction2Config(logObject.getString("function2"));
					}

				} catch (Exception e) {
					Log.e(tag, "Exception = "+e.toString());
				}

				// Rejected devices are dropped silently rather than reported.
				if(gpsIsAccepted(gpsOdo)) {
					gpses.add(gpsOdo);
				}
			}
		}

		return gpses;
	}

	// Accepted only for the listed ODO models without a CONSTRUCTION trip processor
	private static boolean gpsIsAccepted(GPSOdo gpsOdo) {
		// Any processor named exactly "CONSTRUCTION" (case-sensitive) rejects the device. The
		// model check lowercases first, so "ODO-25" matches, while "odo-25" with a CONSTRUCTION
		// processor, or a model "odo-30", is rejected.
		boolean isTripGpsOk = false;
		boolean hasConstructionTripProcessor = false;
		if(gpsOdo.getTripProcessors() != null) {
			for(int i=0; i<gpsOdo.getTripProcessors().size(); i++) {
				if(gpsOdo.getTripProcessors().get(i).getName().equals("CONSTRUCTION")) {
					hasConstructionTripProcessor = true;
				}
			}
		}

		if(gpsOdo.getModel().toLowerCase().equals("odo-10") || gpsOdo.getModel().toLowerCase().equals("odo-25") || gpsOdo.getModel().toLowerCase().equals("odo-50") || gpsOdo.getModel().toLowerCase().equals("odo-70") || gpsOdo.getModel().toLowerCase().equals("odo-18")) {
			if(hasConstructionTripProcessor == false) {
				isTripGpsOk = true;
			}
		}
		return isTripGpsOk;
	}

}
