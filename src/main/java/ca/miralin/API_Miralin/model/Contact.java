package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact (driver) of the account, as read by ContactDTO. It is parcelable so it can be passed
 * between Android components. Company and state are never null: a null value is stored as "".
 */
public class Contact implements Parcelable {

	/**
	 * "First Last", the parts separated by single spaces.
	 */
	private String fullName = "";
	private int idContact = 0;
	private int idUser = 0;
	/**
	 * State or province id, looked up by Country.findCountryFromFromStateId.
	 */
	private String state = "";
	private String firstName = "";
	private String company = "";
	private boolean miles = false;

	public Contact() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private Contact(Parcel in) {
		this.fullName = in.readString();
		this.idContact = in.readInt();
		this.idUser = in.readInt();
		setState(in.readString());
		this.firstName = in.readString();
		setCompany(in.readString());
		this.miles = in.readInt() == 1;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public int getIdContact() {
		return idContact;
	}

	public void setIdContact(int idContact) {
		this.idContact = idContact;
	}

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state != null ? state : "";
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company != null ? company : "";
	}

	/**
	 * True when the contact's distances are shown in miles (contactProperties.displayInMiles).
	 */
	public boolean isMiles() {
		return miles;
	}

	public void setMiles(boolean miles) {
		this.miles = miles;
	}

	@Override
	public String toString() {
		return "Contact" + "{" + "idContact= " + this.idContact
				+ " idUser= " + this.idUser + " fullName= " + this.fullName
				+ " firstName= " + this.firstName + " state= " + this.state
				+ " company= " + this.company + " miles= " + this.miles + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fullName);
		dest.writeInt(this.idContact);
		dest.writeInt(this.idUser);
		dest.writeString(this.state);
		dest.writeString(this.firstName);
		dest.writeString(this.company);
		dest.writeInt(this.miles ? 1 : 0);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
