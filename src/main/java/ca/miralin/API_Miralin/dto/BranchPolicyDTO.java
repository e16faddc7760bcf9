/*
 * Turns a JSON array of branch-policy objects into BranchPolicy models, one per element in array
 * order. Ids and access are read through the lenient AbstractDTO helpers, and the nested "policy"
 * object is handed to PolicyDTOAdaptor.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.model.BranchPolicy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchPolicyDTO {
    private static String ID_BRANCH_POLICY = "idBranchPolicy";
    private static String ID_BRANCH = "idBranch";
    private static String ID_POLICY = "idPolicy";
    private static String ACCESS = "access";
    private static String POLICY = "policy";


    /**
     * Calls AbstractDTO's protected helpers without extending it, which Java allows because both
     * classes share a package. Missing ids become 0 and a missing access becomes "", but a missing
     * "policy" object makes getJSONObject throw, which aborts the whole list.
     */
    static public ArrayList<BranchPolicy> policyArrayDTOAdapto(JSONArray array) throws Exception {
        ArrayList <BranchPolicy> listPolicy = new ArrayList<>();
        for (int i = 0; i < array.length() ; i++) {
            JSONObject json = array.getJSONObject(i);
            BranchPolicy policy = new BranchPolicy();
            policy.setIdBranchPolicy(AbstractDTO.jsonToInteger( json,  ID_BRANCH_POLICY) );
            policy.setIdBranch(AbstractDTO.jsonToInteger( json,  ID_BRANCH) );
            policy.setIdPolicy(AbstractDTO.jsonToInteger( json,  ID_POLICY) );
            policy.setAccess(AbstractDTO.jsonToString(json, ACCESS));
            policy.setPolicy(PolicyDTOAdaptor.policyDTOAdaptor(json.getJSONObject(POLICY)) );

            listPolicy.add(policy);
        }

        return listPolicy;
    }
}
