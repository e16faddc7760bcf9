package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle of the account, as read by VehicleDTO ("idVehicule", "description", "idVehiculeType").
 * It is parcelable so it can be passed between Android components.
 */
public class Vehicle implements Parcelable {

	private int idVehicle = 0;
	private String description = "";
	/**
	 * A tools/Vehicle_type id; -1 means the vehicle has no type.
	 */
	private int type = -1;

	public Vehicle() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private Vehicle(Parcel in) {
		this.idVehicle = in.readInt();
		this.description = in.readString();
		this.type = in.readInt();
	}

	public int getIdVehicle() {
		return idVehicle;
	}

	public void setIdVehicle(int idVehicle) {
		this.idVehicle = idVehicle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Vehicle" + "{" + "idVehicle= " + this.idVehicle
				+ " description= " + this.description
				+ " type= " + this.type + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.idVehicle);
		dest.writeString(this.description);
		dest.writeInt(this.type);
	}

	public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
		public Vehicle createFromParcel(Parcel in) {
			return new Vehicle(in);
		}

		public Vehicle[] newArray(int size) {
			return new Vehicle[size];
		}
	};
}
