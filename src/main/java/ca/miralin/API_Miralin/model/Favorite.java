package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A saved trip template: start and end points, circle radii, addresses, type and linked vehicles.
 * It is parcelable so it can be passed between Android components.
 */
public class Favorite implements Parcelable{

	private int idFavorite;
	private boolean allVehicles;
	private float endLat;
	private float endLng;
	private float startLat;
	private float startLng;
	private int idContact;
	private int idVehicle;
	private ArrayList<Integer> idVehicles;
	/**
	 * The start radius defaults to -1 while the end radius defaults to 0, so an unset start radius
	 * can be told apart from a radius of zero.
	 */
	private int startCircleRadius = -1;
	private int endCircleRadius;
	private String startAddress;
	private String endAddress;
	private String comments;
	private String endLogbookAddress;
	private String startLogbookAddress;
	private ArrayList<Vehicle> vehicles;
	private Long favDate;

	private String type;

	private boolean applyForPeriod;

	private final String BUSINESS = "Business";
	private final String PERSONAL = "Personal";
	private final String CHARITY = "Charity";
	private final String MEDICAL = "Medical";

	
	/**
	 * Default constructor of the Class Favorite
	 */
	public Favorite(){}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A change on one side must be
	 * mirrored on the other, or every later field is misread.
	 */
	private Favorite(Parcel in){
		idFavorite = in.readInt();
		startLat = in.readFloat();
		startLng = in.readFloat();
		endLat = in.readFloat();
		endLng = in.readFloat();
		startCircleRadius = in.readInt();
		endCircleRadius = in.readInt();
		idVehicle = in.readInt();
		idContact = in.readInt();
		startAddress = in.readString();
		endAddress = in.readString();
		comments = in.readString();
		endLogbookAddress = in.readString();
		startLogbookAddress = in.readString();
		type = in.readString();
		vehicles = new ArrayList<Vehicle>();
		in.readList(vehicles, Vehicle.class.getClassLoader());
		// This is the second copy of type, which writeToParcel also writes twice. Reading it keeps
		// the following bytes aligned.
		type = in.readString();
		allVehicles = in.readByte() != 0;
		applyForPeriod = in.readByte() != 0;
		Long date = in.readLong();
		// trailing placeholder string written by writeToParcel
		in.readString();
		idVehicles = in.readArrayList(Integer.class.getClassLoader());
		// Zero in the stream means no date, so favDate stays null. A stored time of exactly 0 ms
		// also comes back as null.
		if(date!=0)
			favDate = date;
	}

	public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {
		public Favorite createFromParcel(Parcel in) {
		    return new Favorite(in);
		}
		
		public Favorite[] newArray(int size) {
		    return new Favorite[size];
		}
	};

	
	/**
	 * Setter for the id of the favorite
	 * @param idFavorite
	 */
	public void setIdFavorite(int idFavorite) {
		// Zero is stored as -1, so the field never holds 0 through this setter.
		this.idFavorite = idFavorite==0?-1:idFavorite;
	}

	/**
	 * Setter for the id of the vehicle linked with the favorite 
	 * @param idVehicle
	 */
	public void setIdVehicle(int idVehicle) {
		this.idVehicle = idVehicle;
	}

	public void setIdVehicles(ArrayList<Integer> idVehicles ){
		this.idVehicles = idVehicles;
	}

	/**
	 *  Setter for the id of the contact linked to the favorite 
	 * @param idContact
	 */
	public void setIdContact(int idContact) {
		this.idContact = idContact;
	}

	public void setAllVehicles(boolean allVehicles){
		this.allVehicles = allVehicles;
	}

	/**
	 * Setter for the latitude's start location of the favorite 
	 * @param startLat
	 */
	public void setStartLat(float startLat) {
		this.startLat = startLat;
	}

	/**
	 * Setter for the longitude's start location of the favorite 
	 * @param startLng
	 */
	public void setStartLng(float startLng) {
		this.startLng = startLng;
	}

	/**
	 * Setter for the latitude's end location of the favorite 
	 * @param endLat
	 */
	public void setEndLat(float endLat) {
		this.endLat = endLat;
	}

	/**
	 * Setter for the longitude's end location of the favorite 
	 * @param endLng
	 */
	public void setEndLng(float endLng) {
		this.endLng = endLng;
	}

	/**
	 * Setter for the circle radius of GPS around the start point of the favorite
	 * @param startCircleRadius
	 */
	public void setStartCircleRadius(int startCircleRadius) {
		this.startCircleRadius = startCircleRadius;
	}

	/**
	 * Setter for the circle radius of GPS around the end point of the favorite
	 * @param endCircleRadius
	 */
	public void setEndCircleRadius(int endCircleRadius) {
		this.endCircleRadius = endCircleRadius;
	}

	/**
	 * Setter for the address of start point of the favorite
	 * @param startAddress
	 */
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	/**
	 * Setter for the comments of the favorite
	 * @param comments
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Setter for the address of the end point of the favorite
	 * @param endAddress
	 */
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public void setEndLogbookAddress(String endLogbookAddress) {
		this.endLogbookAddress = endLogbookAddress;
	}

	public void setStartLogbookAddress(String startLogbookAddress) {
		this.startLogbookAddress = startLogbookAddress;
	}

	/**
	 * Setter for the list of vehicle linked to the favorite
	 * @param vehicles
	 */
	public void setVehicle(ArrayList<Vehicle> vehicles){
		this.vehicles = vehicles;
	}
	
	public void setVehicles(ArrayList<Vehicle> vehicles){
		this.vehicles = vehicles;
	}

	/**
	 * Get the ids of the vehicles linked to the favorite
	 * @return Object Array object
	 */
	public Object[] getIdVehicles() {
		// idVehicles has no default value. setIdVehicles must be called first, on this favorite or
		// on the one it was parcelled from, or this throws NullPointerException.
		return idVehicles.toArray();
	}

	public void setDate(Date date){
		this.favDate = date.getTime();
	}

	/**
	 * Accepts either the full English word or its one-letter code, and always stores the letter.
	 * For example, "Medical" and "M" both store "M". Any other value leaves type unchanged, and a
	 * null argument throws NullPointerException.
	 */
	public void setType(String type) {
		if(type.equals(BUSINESS) || type.equals("B"))
			this.type = "B";
		else if(type.equals(PERSONAL) || type.equals("P"))
			this.type = "P";
		else if(type.equals(MEDICAL) || type.equals("M"))
			this.type = "M";
		else if(type.equals(CHARITY) || type.equals("C"))
			this.type = "C";
		Log.d("setType()", "type : " + type);
	}

	/**
	 * Getter for the id of the favorite
	 * @return int
	 */
	public int getIdFavorite() {
		return idFavorite;
	}

	public boolean getAllVehicles(){
		return  this.allVehicles;
	}

	/**
	 * Getter for the latitude's end location of the favorite 
	 * @return float
	 */
	public float getEndLat() {
		return endLat;
	}

	/**
	 * Getter for the longitude's end location of the favorite 
	 * @return float
	 */
	public float getEndLng() {
		return endLng;
	}

	/**
	 * Getter for the latitude's start location of the favorite 
	 * @return float
	 */
	public float getStartLat() {
		return startLat;
	}

	/**
	 * Getter for the longitude's start location of the favorite 
	 * @return float
	 */
	public float getStartLng() {
		return startLng;
	}

	/**
	 * Getter for the id of the contact linked to the favorite 
	 * @return int
	 */
	public int getIdContact() {
		return idContact;
	}

	/**
	 * Getter for the id of the vehicle linked to the favorite
	 * @return int
	 */
	public int getIdVehicle() {
		return idVehicle;
	}

	/**
	 * Getter for the circle radius of GPS around the start point of the favorite
	 * @return int
	 */
	public int getStartCircleRadius() {
		return startCircleRadius;
	}

	/**
	 * Getter for the circle radius of GPS around the end point of the favorite
	 * @return int
	 */
	public int getEndCircleRadius() {
		return endCircleRadius;
	}

	/**
	 * Getter for the address of the start point of the favorite
	 * @return String
	 */
	public String getStartAddress() {
		return startAddress;
	}

	/**
	 * Getter for the address of the end point of the favorite
	 * @return String
	 */
	public String getEndAddress() {
		return endAddress;
	}

	/**
	 * Getter for the commnets of the favorite
	 * @return String
	 */
	public String getComments() {
		return comments;
	}

	public String getEndLogbookAddress() { return endLogbookAddress; }

	/**
	 * Never returns null: a null or empty start logbook address both give "".
	 */
	public String getStartLogbookAddress() { return startLogbookAddress != null && !startLogbookAddress.equals("") ? startLogbookAddress : ""; }

	/**
	 * Getter for the list of vehicle linked to the favorite
	 * @return ArrayList<Vehicle>
	 */
	public ArrayList<Vehicle> getVehicles() {
		return this.vehicles;
	}

	/**
	 * Returns null when no date is set. The Calendar step keeps the same instant, since a Date
	 * carries no time zone.
	 */
	public Date getFavDate(){
		Date date = null;
		if(favDate!=null){
			date = new Date(favDate.longValue());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			calendar.setTime(date);
			date = calendar.getTime();
		}
		return date;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Blanks startAddress when address is false, and type when forceType is false. The third flag is
	 * not read.
	 */
	public void setChecked(boolean address, boolean forceType, boolean periode){
		
		if(address==false){
			this.startAddress = "";
			Log.e("setChecked()", "no startAddress");
		}
		if(forceType==false){
			this.type = "";
			Log.e("setChecked()", "no forceType");
		}
	}

	@Override
	public int describeContents() {
	    return 0;
	}

	/**
	 * Field order must match the Parcel constructor. A null favDate is written as 0, then an empty
	 * string, which the reader reads and discards, and last the vehicle ids.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idFavorite);
        dest.writeFloat(startLat);
        dest.writeFloat(startLng);
        dest.writeFloat(endLat);
        dest.writeFloat(endLng);
        dest.writeInt(startCircleRadius);
        dest.writeInt(endCircleRadius);
        dest.writeInt(idVehicle);
        dest.writeInt(idContact);
        dest.writeString(startAddress);
        dest.writeString(endAddress);
        dest.writeString(comments);
		dest.writeString(endLogbookAddress);
		dest.writeString(startLogbookAddress);
        dest.writeString(type);
        dest.writeList(vehicles);
        dest.writeString(type);
        dest.writeByte((byte) (allVehicles ? 1 : 0));
        dest.writeByte((byte) (applyForPeriod ? 1 : 0));
        
        if(favDate != null)
        	dest.writeLong(favDate);
        else
        	dest.writeLong(new Long(0));
        
        String tripSchedule = new String();
        dest.writeString(tripSchedule);
        dest.writeList(idVehicles);
	}

	public void setApplyForPeriod(boolean applyForPeriod) {
		this.applyForPeriod = applyForPeriod;		
	}
	
	public boolean getApplyForPeriod(){
		return this.applyForPeriod;
	}
}
