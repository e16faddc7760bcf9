/*
 * Holds an integer id paired with a display name and moves it between Android components as a
 * Parcelable, writing the name then the id and reading them back in that same order. A static
 * helper turns a list of items into a parallel array of names for display.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MiralinItem implements Parcelable {
	private int idMiralin;
	private String name;
	
	/**
	 * Unset items carry id -1 and a null name.
	 */
	public MiralinItem() {
		super();
		this.idMiralin = -1;
		this.name = null;
	}
	
	public MiralinItem(int idMiralin, String name) {
		super();
		this.idMiralin = idMiralin;
		this.name = name;
	}

	/**
	 * Returns null for a null list; null elements and null names become empty strings, so the
	 * array holds no nulls, e.g. [item named "A", null] gives ["A", ""].
	 */
	public static String[] getNameList(ArrayList<MiralinItem> items) {
		String[] strings = null;
		if (items != null) {
			int itemCount = items.size();
			strings = new String[itemCount];
			for(int i = 0; i < strings.length; i++) {
				strings[i]="";
				MiralinItem currentMiralinItem = items.get(i);
				if( currentMiralinItem != null) {
					if(currentMiralinItem.getName() != null) {
						strings[i] = currentMiralinItem.getName();
					}
				}
			}
		}
		return strings;
	}
	
	public int getIdMiralin() {
		return idMiralin;
	}

	public void setIdMiralin(int idMiralin) {
		this.idMiralin = idMiralin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return super.toString() + "\n" + "idMiralin: " + this.idMiralin + 
				"name: " + this.name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(idMiralin);
	}
	
	public static final Parcelable.Creator<MiralinItem> CREATOR
			= new Parcelable.Creator<MiralinItem>() {
		public MiralinItem createFromParcel(Parcel in) {
			return new MiralinItem(in);
		}
		
		public MiralinItem[] newArray(int size) {
			return new MiralinItem[size];
		}
	};
	
	private MiralinItem(Parcel in) {
		this.name = in.readString();
		this.idMiralin = in.readInt();
	}
}
