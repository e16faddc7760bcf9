/*
 * Holds one link between a branch and a policy, with an access string and the linked Policy
 * object, and carries it across Android Parcels. writeToParcel writes three ints, then the access
 * string, then the Policy. The Parcel constructor reads them back in that same order, so a new
 * field must take the same slot on both sides. The no-argument constructor and the setters build
 * an instance by hand.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.miralin.policy_granter.Policy;

public class BranchPolicy implements Parcelable {
    private int idBranchPolicy;
    private int idBranch;
    private int idPolicy;
    private String access;
    private Policy policy;

    /**
     * Reads fields in exactly the order writeToParcel writes them: idBranchPolicy, idBranch,
     * idPolicy, access, policy.
     */
    protected BranchPolicy(Parcel in) {
        idBranchPolicy = in.readInt();
        idBranch = in.readInt();
        idPolicy = in.readInt();
        access = in.readString();
        // Policy's class loader is passed so the nested Policy can be rebuilt. A null Policy
        // written by writeToParcel reads back as null.
        policy = in.readParcelable(Policy.class.getClassLoader());
    }

    public BranchPolicy() {
    }

    public static final Creator<BranchPolicy> CREATOR = new Creator<BranchPolicy>() {
        @Override
        public BranchPolicy createFromParcel(Parcel in) {
            return new BranchPolicy(in);
        }

        @Override
        public BranchPolicy[] newArray(int size) {
            return new BranchPolicy[size];
        }
    };

    public void setIdBranchPolicy(int idBranchPolicy) {
        this.idBranchPolicy = idBranchPolicy;
    }

    public int getIdBranchPolicy() {
        return idBranchPolicy;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public int getIdPolicy() {
        return idPolicy;
    }

    public void setIdPolicy(int idPolicy) {
        this.idPolicy = idPolicy;
    }

    public int getIdBranch() {
        return idBranch;
    }

    public void setIdBranch(int idBranch) {
        this.idBranch = idBranch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idBranchPolicy);
        dest.writeInt(idBranch);
        dest.writeInt(idPolicy);
        dest.writeString(access);
        // The nested Policy is written with flags 0, not with the flags the caller passed in.
        dest.writeParcelable(policy, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
