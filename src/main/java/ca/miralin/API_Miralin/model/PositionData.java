/*
 * Bundles a vehicle id, device id, comment, optional IMEI and a growing list of Nmea entries into
 * one Serializable position report. Each constructor seeds the list with the single Nmea passed
 * in, and later entries are appended or replaced in place.
 */
package ca.miralin.API_Miralin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PositionData implements Serializable{
	
	/**
	 * Must be the same on the writing and reading side, or deserialization throws
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2016368200617236757L;
	private long deviceId;
	private int vehiculeId;
	private ArrayList<Nmea> nmeas = new ArrayList<Nmea>();
	private String comment;
	private long imei;

	public PositionData(int vehiculeId, long deviceId, String comment, Nmea nmea) {
		super();
		this.deviceId = deviceId;
		this.vehiculeId = vehiculeId;
		this.comment = comment;
		this.nmeas.add(nmea);
	}
	
	public PositionData(int vehiculeId, long deviceId, String comment,
			Nmea nmea, long imei) {
		super();
		this.deviceId = deviceId;
		this.vehiculeId = vehiculeId;
		this.comment = comment;
		this.imei = imei;
		this.nmeas.add(nmea);
	}

	@Override
	public String toString() {
		return "PositionData [vehiculeId=" + vehiculeId + ", deviceId="
				+ deviceId + ", comment=" + comment + ", nmeas="
				+ nmeas.toString() + ", imei=" + imei + "]";
	}

	/**
	 * Returns the live list, so changes made by the caller alter this object.
	 */
	public List<Nmea> getNmeas() {
		return this.nmeas;
	}

	public void setNmeas(ArrayList<Nmea> nmeas) {
		this.nmeas = nmeas;
	}
	
	/**
	 * Replaces an existing entry only; an empty list or an index outside 0..size-1 returns false
	 * and never grows the list, e.g. index 1 on a one-entry list fails.
	 */
	public boolean setNmeaAtIndex(Nmea nmea, int index)
	{
		boolean flag = false;
		if((this.nmeas != null) && (!this.nmeas.isEmpty()))
		{
			if((index >= 0) && (index < this.nmeas.size()))
			{
				this.nmeas.set(index, nmea);
				flag = true;
			}
		}
		return flag;
	}
	
	public void addNmea(Nmea nmea)
	{
		this.nmeas.add(nmea);
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public int getVehiculeId() {
		return vehiculeId;
	}

	public void setVehiculeId(int vehiculeId) {
		this.vehiculeId = vehiculeId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public long getImei() {
		return imei;
	}

}
