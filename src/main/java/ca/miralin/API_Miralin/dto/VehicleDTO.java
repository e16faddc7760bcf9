package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.model.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe qui va venir transformer un Json en objet Vehicle
 */
public class VehicleDTO extends AbstractDTO {

    /**
     * The JSON key is spelled "idVehicule", unlike the constant name, and must match the incoming
     * data exactly.
     */
    private static final String ID_VEHICLE  = "idVehicule";
    private static final String ID_VEHICULE_TYPE = "idVehiculeType";
    private static final String DESCRIPTION = "description";

    /**
     * Converti un String en objet Vehicle
     * @param jsonString
     * @return L'objet Vehicle ou null si jsonString est null ou vide
     * @throws Exception
     */
    public static Vehicle vehicleDTOAdaptor(String jsonString)
            throws Exception {
        Vehicle result = null;

        if (jsonString != null && !jsonString.isEmpty()) {
            result = vehicleDTOAdaptor(new JSONObject(jsonString));
        }

        return result;
    }

    /**
     * Converti un JSONObject en objet Vehicle
     * @param vehicleJson
     * @return L'objet Vehicle ou null si vehicleJson est null
     * @throws Exception
     */
    public static Vehicle vehicleDTOAdaptor(JSONObject vehicleJson)
            throws Exception {
        Vehicle result = null;

        if(vehicleJson != null) {
            result = new Vehicle();

            result.setIdVehicle(jsonToInteger(vehicleJson, ID_VEHICLE));
            result.setDescription(jsonToString(vehicleJson, DESCRIPTION));
            result.setType(jsonToInteger(vehicleJson,ID_VEHICULE_TYPE));
        }

        return result;
    }

    /**
     * Converti un JSONArray en ArrayList de Vehicle
     * @param jsonArray
     * @return L'ArrayList de vehicle ou null si jsonArray est null
     * @throws Exception
     */
    public static ArrayList<Vehicle> vehicleArrayListDTOAdaptor(JSONArray jsonArray) throws Exception {
        ArrayList<Vehicle> result = null;

        if (jsonArray != null) {
            // An empty array gives an empty list; only a null array gives null.
            result = new ArrayList<Vehicle>();
            for (int i = 0 ; i < jsonArray.length(); i++) {
                //Ignore les véhicules temporaires
                JSONObject obj = jsonArray.getJSONObject(i);
                // The check runs on the whole serialized object, so "(Temp)" in any field excludes
                // the vehicle, not only in the description.
                if (!obj.toString().contains("(Temp)")) {
                    result.add(vehicleDTOAdaptor(obj));
                }
            }
        }
        return result;
    }
}
