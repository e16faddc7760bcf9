/*
 * Represents a trip with start and end address, location and time, linked vehicle, contact and GPS
 * ids, and status flags, and carries it across Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor must list fields in the same order and types, since the
 * Parcel has no field names. toJson builds a request body for a subset of the fields by hand,
 * passing the free-text fields through encodedString.
 */
package ca.miralin.API_Miralin.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class Trip implements Parcelable {
	/**
	 * Provider name given to Location objects rebuilt from a Parcel, since only latitude and
	 * longitude are parcelled.
	 */
	private static final String DEFAULT_PROVIDER = "miralin";

	private long tripId = 0;
	private String startAddress = null;
	private Location startLocation = null;
	private Date startDate = null;
	private String endAddress = null;
	private Location endLocation = null;
	private Date endDate = null;
	private int idGps = 0;
	private int idVehicule = 0;
	private int idContact = 0;
	private int idFavorite = 0;
	private boolean active = false;
	private long duration = 0;
	private int idStatus = 0;
	private boolean restrictAccess = false;
	private boolean completed = false;
	private double distance = 0.0;
	private String comments = null;
	/**
	 * Trip type is kept as a string and sent quoted in JSON; new trips start as "4".
	 */
	private String tripType = "4";
	private String vehicleName = null;
	private String contactName = null;

	/**
	 * Leaves every field at its declared default: zero ids, false flags, null addresses, locations
	 * and dates, and trip type "4".
	 */
	public Trip() {
		super();
	}

	/**
	 * Takes every field in declaration order; no value is checked, and Date and Location objects
	 * are stored by reference.
	 */
	public Trip(long tripId, String startAddress, Location startLocation,
			Date startDate, String endAddress, Location endLocation,
			Date endDate, int idGps, int idVehicule, int idContact,
			int idFavorite, boolean active, long duration, int idStatus,
			boolean restrictAccess, boolean completed, double distance,
			String comments, String tripType, String vehicleName,
			String contactName) {
		super();
		this.tripId = tripId;
		this.startAddress = startAddress;
		this.startLocation = startLocation;
		this.startDate = startDate;
		this.endAddress = endAddress;
		this.endLocation = endLocation;
		this.endDate = endDate;
		this.idGps = idGps;
		this.idVehicule = idVehicule;
		this.idContact = idContact;
		this.idFavorite = idFavorite;
		this.active = active;
		this.duration = duration;
		this.idStatus = idStatus;
		this.restrictAccess = restrictAccess;
		this.completed = completed;
		this.distance = distance;
		this.comments = comments;
		this.tripType = tripType;
		this.vehicleName = vehicleName;
		this.contactName = contactName;
	}

	/**
	 * Mirrors writeToParcel field for field; adding or reordering a field on one side without the
	 * other shifts every later read.
	 */
	private Trip(Parcel in) {
		this.tripId = in.readLong();
		this.startAddress = in.readString();
		// Only coordinates travel through the Parcel, so any other data the original Location held
		// does not come back, and the provider is always DEFAULT_PROVIDER.
		this.startLocation = new Location(DEFAULT_PROVIDER);
		double latitude = in.readDouble();
		double longitude = in.readDouble();
		this.startLocation.setLatitude(latitude);
		this.startLocation.setLongitude(longitude);
		// Dates travel as epoch milliseconds.
		this.startDate = new Date(in.readLong());
		this.endAddress = in.readString();
		this.endLocation = new Location(DEFAULT_PROVIDER);
		latitude = in.readDouble();
		longitude = in.readDouble();
		this.endLocation.setLatitude(latitude);
		this.endLocation.setLongitude(longitude);
		this.endDate = new Date(in.readLong());
		this.idGps = in.readInt();
		this.idVehicule = in.readInt();
		this.idContact = in.readInt();
		this.idFavorite = in.readInt();
		// Booleans are stored as ints, 1 for true and 0 for false; any value other than 1 reads as
		// false.
		this.active = (in.readInt() == 1) ? true : false;
		this.duration = in.readLong();
		this.idStatus = in.readInt();
		this.restrictAccess = (in.readInt() == 1) ? true : false;
		this.completed = (in.readInt() == 1) ? true : false;
		this.distance = in.readDouble();
		this.comments = in.readString();
		this.tripType = in.readString();
		this.vehicleName = in.readString();
		this.contactName = in.readString();
	}

	/**
	 * Concatenates every field with its label for logging; Location and Date appear through their
	 * own toString output.
	 */
	@Override
	public String toString() {
		return "Trip" + "{" + "tripId= " + this.tripId + "startAddress= "
				+ this.startAddress + "startLocation= " + this.startLocation
				+ "startDate= " + this.startDate + "endAddress= "
				+ this.endAddress + "endLocation= " + this.endLocation
				+ "endDate= " + this.endDate + "idGps= " + this.idGps
				+ "idVehicule= " + this.idVehicule + "idContact= "
				+ this.idContact + "idFavorite= " + this.idFavorite
				+ "active= " + this.active + "duration= " + this.duration
				+ "idStatus= " + this.idStatus + "restrictAccess= "
				+ this.restrictAccess + "completed= " + this.completed
				+ "distance= " + this.distance + "comments= " + this.comments
				+ "tripType= " + this.tripType + "vehicleName= "
				+ this.vehicleName + "contactName= " + this.contactName + "}";
	}

	public long getTripId() {
		return tripId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public Location getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(Location startLocation) {
		this.startLocation = startLocation;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public Location getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(Location endLocation) {
		this.endLocation = endLocation;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getIdGps() {
		return idGps;
	}

	public void setIdGps(int idGps) {
		this.idGps = idGps;
	}

	public int getIdVehicule() {
		return idVehicule;
	}

	public void setIdVehicule(int idVehicule) {
		this.idVehicule = idVehicule;
	}

	public int getIdContact() {
		return idContact;
	}

	public void setIdContact(int idContact) {
		this.idContact = idContact;
	}

	public int getIdFavorite() {
		return idFavorite;
	}

	public void setIdFavorite(int idFavorite) {
		this.idFavorite = idFavorite;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getIdStatus() {
		return idStatus;
	}

	public void setIdStatus(int idStatus) {
		this.idStatus = idStatus;
	}

	public boolean isRestrictAccess() {
		return restrictAccess;
	}

	public void setRestrictAccess(boolean restrictAccess) {
		this.restrictAccess = restrictAccess;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getTripType() {
		return tripType;
	}

	public void setTripType(String tripType) {
		this.tripType = tripType;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * Requires non-null start and end dates, which are sent as epoch milliseconds; ids, distance
	 * and status are written unquoted as numbers, and trip type is quoted but not encoded.
	 * Addresses and comments go through encodedString, so the server receives them URL-encoded,
	 * e.g. a space becomes "+". Fields such as idFavorite, active, duration, the locations and the
	 * names are left out.
	 */
	public static String toJson(Trip trip) {
		// For comments "a b" and idStatus 2 the body ends with ,"comments": "a+b","idStatus": 2}.
		return "{" + "\"idTrip\": " + trip.getTripId()
				+ ",\"startDate\": " + trip.getStartDate().getTime()
				+ ",\"endDate\": " + trip.getEndDate().getTime()
				+ ",\"startAddress\": \"" + encodedString(trip.getStartAddress())
				+ "\",\"endAddress\": \"" + encodedString(trip.getEndAddress())
				+ "\",\"idGps\": " + trip.getIdGps() + ",\"idVehicule\": "
				+ trip.getIdVehicule() + ",\"idContact\": "
				+ trip.getIdContact() + ",\"tripType\": \""
				+ trip.getTripType() + "\",\"distance\": "
				+ trip.getDistance() + ",\"comments\": \"" + encodedString(trip.getComments())
				+ "\",\"idStatus\": " + trip.getIdStatus() + "}";
	}
	
	// URL-encoded (UTF-8), so quotes and line breaks cannot break the JSON body
	private static String encodedString(String s) {
		// If UTF-8 were reported unsupported, the raw text is returned unencoded.
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Expects startLocation, endLocation, startDate and endDate to be set, as they are
		// dereferenced here, while the default constructor leaves them null; the string fields may
		// be null, and flags are ignored.
		dest.writeLong(this.tripId);
		dest.writeString(this.startAddress);
		dest.writeDouble(this.startLocation.getLatitude());
		dest.writeDouble(this.startLocation.getLongitude());
		dest.writeLong(this.startDate.getTime());
		dest.writeString(this.endAddress);
		dest.writeDouble(this.endLocation.getLatitude());
		dest.writeDouble(this.endLocation.getLongitude());
		dest.writeLong(this.endDate.getTime());
		dest.writeInt(this.idGps);
		dest.writeInt(this.idVehicule);
		dest.writeInt(this.idContact);
		dest.writeInt(this.idFavorite);
		dest.writeInt(this.active ? 1 : 0);
		dest.writeLong(this.duration);
		dest.writeInt(this.idStatus);
		dest.writeInt(this.restrictAccess ? 1 : 0);
		dest.writeInt(this.completed ? 1 : 0);
		dest.writeDouble(this.distance);
		dest.writeString(this.comments);
		dest.writeString(this.tripType);
		dest.writeString(this.vehicleName);
		dest.writeString(this.contactName);
	}

	/**
	 * Rebuilds a Trip through the private Parcel constructor, so unparcelled instances always have
	 * non-null locations and dates.
	 */
	public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
		public Trip createFromParcel(Parcel in) {
			return new Trip(in);
		}

		public Trip[] newArray(int size) {
			return new Trip[size];
		}
	};
}
