package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.policy_granter.User;

import org.json.JSONObject;

/**
 * Classe qui va venir transformer un Json en objet User
 */
public class UserDTO extends AbstractDTO {

    private static final String TAG = "UserDTO";

    private static final String USER_NAME = "userName";
    private static final String ID_USER = "idUser";
    private static final String IMEI = "imei";
    private static final String ROLE = "role";
    private static final String ID_BRANCH_ROOT = "idBranchRoot";

    /**
     * Converti un String en objet User
     * @param jsonString
     * @return L'objet User ou null si jsonString est null ou vide
     * @throws Exception
     */
    public static User userDTOAdaptor(String jsonString) throws Exception {
        User result = null;

        // An empty string returns null instead of reaching the JSONObject parser, while malformed
        // text throws.
        if (jsonString != null && !jsonString.isEmpty()){
            result = userDTOAdaptor(new JSONObject(jsonString));
        }

        return result;
    }

    /**
     * Converti un JSONObject en objet User
     * @param userJson
     * @return L'objet User ou null si userjson est null
     * @throws Exception
     */
    public static User userDTOAdaptor(JSONObject userJson) throws Exception{
        User result = null;

        if (userJson != null){
            Log.i(TAG + ".userDTOAdaptor(JSONObject)", "converting userJson");
            result = new User();

            result.setUserName(jsonToString(userJson, USER_NAME));
            result.setIdUser(jsonToInteger(userJson, ID_USER));
            // Any exception while reading the imei is swallowed and imei becomes 0, so a user is
            // still built without a usable imei. Failures on every other field propagate to the
            // caller.
            try {
                result.setImei(jsonToLong(userJson, IMEI));
            } catch (Exception e) {
                result.setImei(Long.valueOf(0));
            }
            // The role arrives as a nested JSON object and is converted by RoleDTOAdaptor.
            result.setRole(RoleDTOAdaptor.roleDTOAdaptor(jsonInJson(userJson,ROLE)));
            result.setIdBranchRoot(jsonToInteger(userJson, ID_BRANCH_ROOT));
        }

        return result;
    }
}
