/*
 * Describes a trip processor by id, name and two configuration strings, and parcels these four
 * fields in a fixed order that the private Parcel constructor reads back identically.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TripProcessor implements Parcelable {

	public static final String CONSTRUCTION = "CONSTRUCTION";
	public static final String IFTA = "IFTA";

	private int id;
	private String name;
	private String config;
	private String configObject;

	/**
	 * Leaves id at 0 and all three strings null; null strings survive parcelling as null.
	 */
	public TripProcessor() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getConfigObject() {
		return configObject;
	}

	public void setConfigObject(String configObject) {
		this.configObject = configObject;
	}

	@Override
	public String toString() {
		return "TripProcessor [id=" + id + ", name=" + name + ", config="
				+ config + ", configObject=" + configObject + "]";
	}

	/**
	 * Reads in the order writeToParcel writes: id, name, config, configObject; changing one side
	 * without the other misaligns every later field.
	 */
	private TripProcessor(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.config = in.readString();
		this.configObject = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.config);
		dest.writeString(this.configObject);
	}

	/**
	 * Creates instances only through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<TripProcessor> CREATOR = new Parcelable.Creator<TripProcessor>() {
		public TripProcessor createFromParcel(Parcel in) {
			return new TripProcessor(in);
		}

		public TripProcessor[] newArray(int size) {
			return new TripProcessor[size];
		}
	};
}
