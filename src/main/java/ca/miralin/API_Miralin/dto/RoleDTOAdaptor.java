/*
 * Builds a Role from a JSON string or object, including its list of policies. The role's own
 * fields are read with the AbstractDTO helpers, and the policies array is handed to
 * PolicyDTOAdaptor.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.policy_granter.Role;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleDTOAdaptor extends AbstractDTO {
	
	@SuppressWarnings("unused")
	private static final String TAG = RoleDTOAdaptor.class.getSimpleName();

	private static final String ID_ROLE ="idRole";
	private static final String NAME ="name";
	private static final String TYPE ="type";
	private static final String ID_BRANCH_ROOT ="idBranchRoot";
	private static final String POLICIES ="policies";
	
	public static Role roleDTOAdaptor(String sJson) throws Exception {
		Role role = null;
		if (sJson != null && !sJson.equals("")) {
			role = roleDTOAdaptor(new JSONObject(sJson));
		}
		return role;
	}

	public static Role roleDTOAdaptor(JSONObject jObj) throws Exception {
		Role role = null;
		if (jObj != null) {
			role = new Role();
			role.setIdRole(jsonToInteger(jObj, ID_ROLE));
			role.setName(jsonToString(jObj, NAME));
			role.setType(jsonToString(jObj, TYPE));
			role.setIdBranchRoot(jsonToInteger(jObj, ID_BRANCH_ROOT));
			// Whatever jsonArrayInJson returns goes straight to policyArrayDTOAdapto. A null array
			// gives the role a null policy list, and an empty one gives an empty list.
			JSONArray arrayJson = jsonArrayInJson(jObj, POLICIES);
			role.setPolicies(PolicyDTOAdaptor.policyArrayDTOAdapto(arrayJson));
		}
		return role;
	}
	
}
