/*
 * Decides access with static checks. Role checks treat a matching policy key as a denial. Branch
 * checks need an explicit GRANT entry. RoleType supplies the role type string that marks the
 * master case.
 */
package ca.miralin.policy_granter;

import ca.miralin.API_Miralin.model.BranchPolicy;

import java.util.ArrayList;

public class PolicyGranter {

    public PolicyGranter() {

    }

    /**
     * A missing user or role gives false, unlike grantByRole, which gives true for a null role.
     */
    public static Boolean grant (User user, PolicyKey key) {
        if (user != null && user.getRole() != null) {
            return grantByRole(user.getRole(), key);
        } else {
            return false;
        }
    }

    /**
     * Starts at true and turns false only when one of the role's policies has this key. Null role,
     * null policies, or a MASTER role with no policies skip the loop and give true. For example, a
     * CUSTOM role holding this key gives false.
     */
    public static Boolean grantByRole (Role role, PolicyKey key) {
        Boolean result = true;
        if (
            role != null &&
            role.getPolicies() != null &&
            !(
                role.getType().equals(RoleType.MASTER.value()) && role.getPolicies().size() == 0
            )
        ) {
            for (Policy policy : role.getPolicies()) {
                if (policy.getPolicyKey().equals(key.value())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True only when an entry has this key and access exactly "GRANT". A null or empty list gives
     * false, and the loop stops at the first match.
     */
    public static Boolean grantByBranchPolicies(ArrayList<BranchPolicy> policies, PolicyKey key) {
        Boolean result = false;
        if (policies != null) {
            for (BranchPolicy policy : policies) {
                if (
                    policy.getPolicy().getPolicyKey().equals(key.value()) &&
                    policy.getAccess().equals("GRANT")
                ) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
