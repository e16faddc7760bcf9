/*
 * Lists the three role types, each tied to the string held in roles, with a reverse lookup by that
 * string.
 */
package ca.miralin.policy_granter;

public enum RoleType {
    MASTER("MASTER"),
    SYSTEM("SYSTEM"),
    CUSTOM("CUSTOM");

    private String value;

    RoleType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Returns null when no constant matches, including for null input.
     */
    public static RoleType fromValue(String value) {
        for (RoleType roleType: values()) {
            if (roleType.value().equals(value)) {
                return roleType;
            }
        }
        return null;
    }

}
