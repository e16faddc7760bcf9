package ca.miralin.policy_granter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user, as read by UserDTO. It is parcelable so it can be passed between Android
 * components. The Role travels with it, policies included: PolicyGranter.grantByRole allows
 * everything for a null role, so a role lost on the way would change the permissions.
 */
public class User implements Parcelable {

    private String userName = "";
    private int idUser = 0;
    /**
     * 0 when the server sent none.
     */
    private long imei = 0;
    private Role role = null;
    private int idBranchRoot = 0;

    public User() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        userName = in.readString();
        idUser = in.readInt();
        imei = in.readLong();
        role = in.readParcelable(Role.class.getClassLoader());
        idBranchRoot = in.readInt();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public void setImei(long imei) {
        this.imei = imei;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public int getIdBranchRoot() {
        return idBranchRoot;
    }

    public void setIdBranchRoot(int idBranchRoot) {
        this.idBranchRoot = idBranchRoot;
    }

    @Override
    public String toString() {
        return "User{" + "userName= " + userName + " idUser= " + idUser + " imei= " + imei
                + " idBranchRoot= " + idBranchRoot
                + " role= " + (role != null ? role.getType() : null)
                + " policies= " + (role != null && role.getPolicies() != null ? role.getPolicies().size() : null)
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeInt(idUser);
        dest.writeLong(imei);
        dest.writeParcelable(role, flags);
        dest.writeInt(idBranchRoot);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
