package ca.miralin.policy_granter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The role of a user, as read by RoleDTOAdaptor. It holds data only: the permission rules are in
 * PolicyGranter. It is parcelable so it travels inside its User, policies included.
 */
public class Role implements Parcelable {

    private int idRole = 0;
    private String name = "";
    /**
     * A RoleType value. PolicyGranter compares it with MASTER whenever the policy list is not null,
     * so it is kept non-null.
     */
    private String type = "";
    private int idBranchRoot = 0;
    /**
     * The policies withheld from this role. Null (no list received) is kept apart from an empty
     * list.
     */
    private List<Policy> policies = null;

    public Role() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null policy list reads
     * back as null.
     */
    protected Role(Parcel in) {
        idRole = in.readInt();
        name = in.readString();
        setType(in.readString());
        idBranchRoot = in.readInt();
        policies = in.createTypedArrayList(Policy.CREATOR);
    }

    public static final Creator<Role> CREATOR = new Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };

    public void setIdRole(int idRole) {
        this.idRole = idRole;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type != null ? type : "";
    }

    public void setIdBranchRoot(int idBranchRoot) {
        this.idBranchRoot = idBranchRoot;
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idRole);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(idBranchRoot);
        dest.writeTypedList(policies);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
