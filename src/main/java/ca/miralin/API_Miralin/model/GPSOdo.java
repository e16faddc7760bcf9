/*
 * Holds the identifiers, device details, function settings, trip filter and trip processors of one
 * GPS unit, and passes them between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must write and read the same fields in the same order, and CREATOR
 * rebuilds instances through that constructor. isConstruction scans the attached trip processors
 * for one with a specific name.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class GPSOdo implements Parcelable{
	
	private static final long serialVersionUID = -4223039599161074355L;
	
	/**
	 * idGps and idVehicule are boxed, but writeInt in writeToParcel unboxes them. Setting either
	 * to null therefore makes parcelling throw NullPointerException, and the zero defaults avoid
	 * that for a new object.
	 */
	private Integer idGps = 0;
	
	private Integer idVehicule = 0;

	private String vehiculeDesc = null;
	
	private int idContact = 0;
	 
	private long unitId = 0;
	
	private long imei = 0;
	
	private long waitingTime = 0;
	
	/**
	 * writeToParcel unboxes isPunch, so it must not be set to null.
	 */
	private Boolean isPunch = false;
	
	private String model = null;
	
	private String brand = null;

	private String functionLogManager = null;

	private String function1Config = null;

	private String function2Config = null;
	
	private int tripFilterContactId = -1;
	
	private boolean tripFilterIncludeNullContact = false;
	
	/**
	 * configuration is not written to the parcel, so an instance rebuilt by CREATOR always has it
	 * null.
	 */
	private ControllerConfiguration configuration;
	
	/**
	 * Starts as an empty list rather than null because the Parcel constructor fills this same list
	 * through readTypedList.
	 */
	private ArrayList<TripProcessor> tripProcessors = new ArrayList<TripProcessor>();	
	
	private static final String TAG = "GPSOdo";
	
	public static final String FUNCTION_VEHICULE = "VEHICLE";

	public GPSOdo(){}
	
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
	
	public void setImei(long imei) {
		this.imei = imei;
	}

	public long getImei() {
		return imei;
	}

	public ControllerConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(ControllerConfiguration configuration) {
		this.configuration = configuration;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public Integer getIdGps() {
		return idGps;
	}

	public void setIdGps(Integer idGps) {
		this.idGps = idGps;
	}

	public Integer getIdVehicule() {
		return idVehicule;
	}

	public void setIdVehicule(Integer idVehicule) {
		this.idVehicule = idVehicule;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public long getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(long waitingTime) {
		this.waitingTime = waitingTime;
	}

	public Boolean getIsPunch() {
		return isPunch;
	}

	public void setIsPunch(Boolean isPunch) {
		this.isPunch = isPunch;
	}

	public int getIdContact() {
		return idContact;
	}

	public void setIdContact(int idContact) {
		this.idContact = idContact;
	}

	public String getVehiculeDesc() {
		return vehiculeDesc;
	}

	public void setVehiculeDesc(String vehiculeDesc) {
		this.vehiculeDesc = vehiculeDesc;
	}

	public ArrayList<TripProcessor> getTripProcessors() {
		return tripProcessors;
	}

	public void setTripProcessors(ArrayList<TripProcessor> tripProcessors) {
		this.tripProcessors = tripProcessors;
	}

	@Override
	public String toString() {
		return "idGps: "+this.idGps+ "\n" +"unitId: "+this.unitId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getFunctionLogManager() {
		return functionLogManager;
	}

	public void setFunctionLogManager(String functionLogManager) {
		this.functionLogManager = functionLogManager; 
	}

	public String getfunction1Config() {
		return function1Config;
	}

	public void setfunction1Config(String function1Config) {
		this.function1Config = function1Config;
	}

	public String getfunction2Config() {
		return function2Config;
	}

	public void setfunction2Config(String function2Config) {
		this.function2Config = function2Config;
	}
	
	public boolean isTripFilterIncludeNullContact() {
		return tripFilterIncludeNullContact;
	}

	public void setTripFilterIncludeNullContact(boolean tripFilterIncludeNullContact) {
		this.tripFilterIncludeNullContact = tripFilterIncludeNullContact;
	}

	public int getTripFilterContactId() {
		return tripFilterContactId;
	}

	public void setTripFilterContactId(int tripFilterContactId) {
		this.tripFilterContactId = tripFilterContactId;
	}

	/**
	 * Returns true at the first processor whose name equals CONSTRUCTION exactly and
	 * case-sensitively, and false otherwise. Every processor checked up to the match is logged,
	 * and a null list logs one line and returns false. For example, processors named TRIP then
	 * CONSTRUCTION log both and return true.
	 */
	public boolean isConstruction(){
		boolean isConstruction = false;
		if(tripProcessors!=null){
			for(TripProcessor tp : tripProcessors){
				Log.d(TAG+".isConstruction()", tp.toString());
				if(tp.getName().equals("CONSTRUCTION")){
					isConstruction = true;
					break;
				}
			}
		}
		else{
			Log.d(TAG+".isConstruction()", "tripProcessor null or empty");
		}
		return isConstruction;
	}
	
	/**
	 * Booleans go out as ints 1 or 0 and the processors as a typed list. This field order is the
	 * contract with the Parcel constructor, so a new field must be added at the same position in
	 * both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(idGps);
		dest.writeInt(idVehicule);
		dest.writeLong(unitId);
		dest.writeLong(imei);
		dest.writeLong(waitingTime);
		dest.writeInt(isPunch ? 1 : 0);
		dest.writeString(model);
		dest.writeString(brand);
		dest.writeTypedList(tripProcessors);		
		dest.writeString(vehiculeDesc);
		dest.writeInt(idContact);
		dest.writeString(functionLogManager);
		dest.writeString(function1Config);
		dest.writeString(function2Config);
		dest.writeInt(tripFilterIncludeNullContact ? 1 : 0);
		dest.writeInt(tripFilterContactId);
	}
	
	private GPSOdo(Parcel in) {			
		idGps = in.readInt();
		idVehicule = in.readInt();
		unitId = in.readLong();
		imei = in.readLong();
		waitingTime = in.readLong();
		// Only an exact 1 reads as true, which matches the 1 or 0 that writeToParcel writes.
		isPunch = (in.readInt() == 1) ? true : false ;
		model = in.readString();
		brand = in.readString();		
		// Fills the list created at field initialisation, rebuilding each element with
		// TripProcessor.CREATOR.
		in.readTypedList(tripProcessors, TripProcessor.CREATOR);
		vehiculeDesc = in.readString();
		idContact = in.readInt();
		functionLogManager = in.readString();
		function1Config = in.readString();
		function2Config = in.readString();
		tripFilterIncludeNullContact = (in.readInt() == 1) ? true : false ;
		tripFilterContactId = in.readInt();
	}
	
	 public static final Parcelable.Creator<GPSOdo> CREATOR = new Parcelable.Creator<GPSOdo>() {
		    public GPSOdo createFromParcel(Parcel in) {
		      return new GPSOdo(in);
		    }
		    public GPSOdo[] newArray(int size) {
		      return new GPSOdo[size];
		    }
	 };
}
