/*
 * Builds Policy objects from a JSON string, a single JSON object or a JSON array. Each form
 * delegates to the next: string to object, and array to object per element. The field values are
 * read through the AbstractDTO helpers.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.policy_granter.Policy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyDTOAdaptor extends AbstractDTO {

	private static final String ID_POLICY ="idPolicy";
	private static final String POLICY_KEY ="policyKey";
	private static final String ACTIVE ="active";

	public static Policy policyDTOAdaptor(String sJson) throws Exception {
		Policy policy = null;
		if (sJson != null && !sJson.equals("")) {
			policy = policyDTOAdaptor(new JSONObject(sJson));
		}
		return policy;
	}

	public static Policy policyDTOAdaptor(JSONObject jObj) throws Exception {
		Policy policy = null;
		if (jObj != null) {
			policy = new Policy();
			policy.setIdPolicy(jsonToInteger(jObj, ID_POLICY));
			policy.setPolicyKey(jsonToString(jObj, POLICY_KEY));
			policy.setActive(jsonToBoolean(jObj, ACTIVE));
		}
		return policy;
	}
	
	/**
	 * Returns null for a null array and an empty list for "[]". An element that is not a JSON
	 * object makes getJSONObject throw, which aborts the whole list.
	 */
	public static List<Policy> policyArrayDTOAdapto(JSONArray arrayJson) throws Exception {
		List<Policy> policies = null;
		if (arrayJson != null) {
			policies = new ArrayList<Policy>();
			for (int i = 0; i < arrayJson.length(); i++) {
				JSONObject jObj = arrayJson.getJSONObject(i);
				policies.add(policyDTOAdaptor(jObj));
			}
		}
		return policies;
	}
	
}
