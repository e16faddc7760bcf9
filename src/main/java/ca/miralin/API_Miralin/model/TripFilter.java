/*
 * Holds trip filter options, a contact id and whether trips with no contact are included, and
 * parcels them as an int flag followed by the id, read back in the same order.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TripFilter implements Parcelable {
	private boolean includeNullContact;
	private int contactId;
	
	/**
	 * Defaults to excluding trips with no contact, with contactId -1.
	 */
	public TripFilter() {
		super();
		this.includeNullContact = false;
		this.contactId = -1;
	}
	
	private TripFilter(Parcel in) {
		// 1 means true; any other int reads as false.
		this.includeNullContact = (in.readInt() == 1) ? true : false;
		this.contactId = in.readInt();
	}

	public boolean isIncludeNullContact() {
		return includeNullContact;
	}

	public void setIncludeNullContact(boolean includeNullContact) {
		this.includeNullContact = includeNullContact;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.includeNullContact ? 1 : 0);
		dest.writeInt(this.contactId);
	}
	
	public static final Parcelable.Creator<TripFilter> CREATOR = new Parcelable.Creator<TripFilter>() {
		  public TripFilter createFromParcel(Parcel in) {
		      return new TripFilter(in);
		  }

		  public TripFilter[] newArray(int size) {
		      return new TripFilter[size];
		  }
	};

}
