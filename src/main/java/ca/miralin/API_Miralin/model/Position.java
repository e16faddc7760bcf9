package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geocoded position, as read by PositionDTO from the geocoder reply
 * ("position.latitude", "position.longitude", "position.altitude", "formattedAddress").
 * It is parcelable so it can be broadcast in an Intent.
 */
public class Position implements Parcelable {

	private double latitude = 0.0;
	private double longitude = 0.0;
	private double altitude = 0.0;
	private String formattedAddress = "";

	public Position() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private Position(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.altitude = in.readDouble();
		this.formattedAddress = in.readString();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.altitude);
		dest.writeString(this.formattedAddress);
	}

	public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
		public Position createFromParcel(Parcel in) {
			return new Position(in);
		}

		public Position[] newArray(int size) {
			return new Position[size];
		}
	};
}
