/*
 * Holds one timestamped GPS fix (position, speed, heading, a data type, and an optional code and
 * complement) and renders it as a line in one of three text formats. Each format method sets UTC
 * on its own SimpleDateFormat before formatting, so device time zone never shifts the output. Each
 * also returns an empty string when date or dataType is null.
 */
package ca.miralin.API_Miralin.model;

import android.location.Location;

import ca.miralin.API_Miralin.DataType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Nmea implements Serializable {

	private Date date = null;
	private TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
	private SimpleDateFormat dateFormatOdo10 = new SimpleDateFormat("yyMMddHHmmss", Locale.US);	
	private SimpleDateFormat timeFormatOdo25 = new SimpleDateFormat("HHmmss.SS", Locale.US);
	private SimpleDateFormat dateFormatOdo25 = new SimpleDateFormat("ddMMyy", Locale.US);
	private SimpleDateFormat dateFormatOdo50 = new SimpleDateFormat("HHmmssddMMyy", Locale.US);


	private double longitude = 0;
	private double latitude = 0;
	private float speed = 0;
	private float direction = 0;
	private String dataType = "";
	private String code;
	private String complement;

	public Nmea(){}

	/**
	 * Constructor Nmea
	 * @param date The date of the Nmea sequence
	 * @param longitude The longitude of the Nmea sequence
	 * @param latitude The latitude of the Nmea sequence
	 * @param speed The speed of the Nmea sequence
	 * @param direction The direction of the Nmea sequence
	 * @param dataType the data type of the Nmea sequence
	 */
	public Nmea(Date date, double longitude, double latitude, float speed, float direction, String dataType){
		super();
		this.date = date;
		this.longitude = longitude;
		this.latitude = latitude;
		this.speed = speed;
		this.direction = direction;
		this.dataType = dataType;
	}

	public Nmea(Date date, double longitude, double latitude, float speed, float direction, String dataType, String code){
		super();
		this.date = date;
		this.longitude = longitude;
		this.latitude = latitude;
		this.speed = speed;
		this.direction = direction;
		this.dataType = dataType;
		this.code = code;
	}

	public String toOdo10Format(){
		String ret = "";
		dateFormatOdo10.setTimeZone(timeZoneUTC);
		// Speed and direction are rounded with Math.round, so 12.5 gives 13 and 89.4 gives 89.
		// Coordinates use Java's default double text, so 45.0 prints as 45.0.
		if(date!=null && dataType!=null)
			ret = dateFormatOdo10.format(this.date)+","+this.longitude+","+this.latitude+","+Math.round(this.speed)+","+Math.round(this.direction)+","+this.dataType;
		return ret;
	}

	public String toOdo25Format(long imei){

		String ret = "";
		if(date!=null && dataType!=null){			
			// FORMAT_MINUTES gives degrees:minutes. The lookahead replaces a colon that is
			// followed by a lone minutes digit with 0, then any remaining colon is dropped. For
			// example, -73.1 converts to -73:6 and becomes -7306, while 45.51 converts to 45:30.6
			// and becomes 4530.6.
			String longitudeStr = Location.convert(new Double(this.longitude), Location.FORMAT_MINUTES).replaceAll(":(?=\\d(\\D|$))", "0").replace(":", "");
			String latitudeStr = Location.convert(new Double(this.latitude), Location.FORMAT_MINUTES).replaceAll(":(?=\\d(\\D|$))", "0").replace(":", "");			
			// The converted text may use a comma as decimal separator under some default locales,
			// and a comma would clash with the field delimiters.
			longitudeStr = longitudeStr.replace(",", ".");
			latitudeStr = latitudeStr.replace(",", ".");

			//priorité de verification
			if(this.longitude==0)
				longitudeStr = "00.0";
			// An exact zero on either axis becomes 00.0, which has no minus sign and so stays E or
			// N.
			if(this.latitude==0)
				latitudeStr = "00.0";

			String cardinalityLongi = "E";
			String cardinalityLati = "N";
			// The sign moves into the hemisphere letter: a leading minus selects W or S and is
			// removed, so -7306 becomes 7306 with W.
			if(longitudeStr.startsWith("-")){
				cardinalityLongi = "W";
				longitudeStr = longitudeStr.replace("-", "");
			}
			if(latitudeStr.startsWith("-")){
				cardinalityLati = "S";
				latitudeStr = latitudeStr.replace("-", "");
			}

			timeFormatOdo25.setTimeZone(timeZoneUTC);
			dateFormatOdo25.setTimeZone(timeZoneUTC);
			// The time pattern's SS prints milliseconds padded to at least two digits, so 5 ms
			// gives 05 and 250 ms gives 250. Two empty fields come before the ddMMyy date, and
			// three come after it, before the data type.
			ret = timeFormatOdo25.format(this.date)+","+"A"+","+latitudeStr+","+cardinalityLati+","+longitudeStr+","+cardinalityLongi+","+",,"+dateFormatOdo25.format(this.date)+","+",,,"+this.dataType;
		}
		return ret;
	}

	public String toOdo50Format(long imei, long sequence){
		String ret = "";

		if(date!=null && dataType!=null){

			String datatype = "";

			// The switch compares the String by value. Five DataType constants map to a numeric
			// tag ending in #, and any other type still produces a line, with an empty tag.
			switch (dataType) {
			case DataType.BUSINESS_TRIP:
				datatype = "2#";
				break;
			case DataType.ENDTRIP:
				datatype = "4#";
				break;
			case DataType.PERSONNAL_TRIP:
				datatype = "1#";
				break;
			case DataType.FUNCTION1:
				datatype = "8#";
				break;
			case DataType.FUNCTION2:
				datatype = "10#";
				break;
			default:
				datatype = "";
				break;
			}

			String longitudeStr = Location.convert(new Double(this.longitude), Location.FORMAT_MINUTES).replace(":", "");
			String latitudeStr = Location.convert(new Double(this.latitude), Location.FORMAT_MINUTES).replace(":", "");			
			longitudeStr = longitudeStr.replace(",", ".");
			latitudeStr = latitudeStr.replace(",", ".");

			//priorité de verification
			if(this.longitude==0)
				longitudeStr = "00.0";
			else
				longitudeStr = Double.toString(this.longitude);			
			// Unlike the Odo25 format, coordinates end up as plain decimal degrees, with zero
			// again giving 00.0. For example, longitude -73.5 becomes W73.5 after the sign step
			// below.
			if(this.latitude==0)
				latitudeStr = "00.0";
			else
				latitudeStr = Double.toString(this.latitude);
			
			String cardinalityLongi = "E";
			String cardinalityLati = "N";
			if(longitudeStr.startsWith("-")){
				cardinalityLongi = "W";
				longitudeStr = longitudeStr.replace("-", "");
			}
			if(latitudeStr.startsWith("-")){
				cardinalityLati = "S";
				latitudeStr = latitudeStr.replace("-", "");
			}

			dateFormatOdo50.setTimeZone(timeZoneUTC);
			// Example: sequence 7, latitude 45.5, longitude -73.5, speed 30.4 and direction 180
			// give *TS01,7, then HHmmssddMMyy, then ,GPS:3;N45.5;W73.5;30;180;99.99,BRV:0;
			// followed by the tag.
			ret = "*TS01,"+sequence+","+dateFormatOdo50.format(this.date)+",GPS:3;"+cardinalityLati+latitudeStr+";"+cardinalityLongi+longitudeStr+";"+Math.round(this.speed)+";"+Math.round(this.direction)+";99.99,BRV:0;"+datatype;
		}
		return ret;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * code and complement are not included.
	 */
	@Override
	public String toString() {
		return "Nmea [date=" + date + ", timeZoneUTC=" + timeZoneUTC
				+ ", dateFormatOdo10=" + dateFormatOdo10 + ", timeFormatOdo25="
				+ timeFormatOdo25 + ", dateFormatOdo25=" + dateFormatOdo25
				+ ", longitude=" + longitude + ", latitude=" + latitude
				+ ", speed=" + speed + ", direction=" + direction
				+ ", dataType=" + dataType + "]";
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getLongitude() {
		return longitude;
	}


	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	public double getLatitude() {
		return latitude;
	}


	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	public float getSpeed() {
		return speed;
	}


	public void setSpeed(float speed) {
		this.speed = speed;
	}


	public float getDirection() {
		return direction;
	}


	public void setDirection(float direction) {
		this.direction = direction;
	}


	public String getDataType() {
		return dataType;
	}


	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setComplement(String complement){
		this.complement = complement;		
	}
	
	public String getComplement(){
		return this.complement;
	}
}
