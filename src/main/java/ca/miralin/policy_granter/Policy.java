package ca.miralin.policy_granter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A policy of a role, as read by PolicyDTOAdaptor ("idPolicy", "policyKey", "active").
 * PolicyGranter reads only the key. The key stays a String so that keys unknown to PolicyKey
 * survive; PolicyKey.fromValue maps the known ones.
 */
public class Policy implements Parcelable {

    private int idPolicy = 0;
    private String policyKey = "";
    private boolean active = false;

    public Policy() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected Policy(Parcel in) {
        idPolicy = in.readInt();
        policyKey = in.readString();
        active = in.readByte() != 0;
    }

    public static final Creator<Policy> CREATOR = new Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel in) {
            return new Policy(in);
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }
    };

    public void setIdPolicy(int idPolicy) {
        this.idPolicy = idPolicy;
    }

    public String getPolicyKey() {
        return policyKey;
    }

    /**
     * PolicyGranter compares the key with equals, so a null key is stored as "".
     */
    public void setPolicyKey(String policyKey) {
        this.policyKey = policyKey != null ? policyKey : "";
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idPolicy);
        dest.writeString(policyKey);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
