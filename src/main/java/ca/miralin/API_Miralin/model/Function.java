package ca.miralin.API_Miralin.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remote command sent to a device controller: the data type (DataType code, e.g. "4" business
 * trip, "45" personal trip, "43" end of trip, "22" and "44" functions 1 and 2), the unit that sends
 * it, its position and its time. toJSON gives the body of the remote function request.
 */
public class Function {

	private static final String DATA_TYPE = "dataType";
	private static final String UNIT_ID = "unitId";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String DATETIME = "dateTime";

	private String dataType = null;
	private long unitId = 0;
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * Time of the command in milliseconds.
	 */
	private long datetime = 0;

	public Function() {
		super();
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	/**
	 * The body of the remote function request:
	 * {"dataType": string, "unitId": long, "latitude": double, "longitude": double,
	 * "dateTime": long (milliseconds)}. A null data type leaves its key out.
	 */
	public String toJSON() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(DATA_TYPE, this.dataType);
			jObj.put(UNIT_ID, this.unitId);
			jObj.put(LATITUDE, this.latitude);
			jObj.put(LONGITUDE, this.longitude);
			jObj.put(DATETIME, this.datetime);
		} catch (JSONException e) {
			// Only a coordinate that is not a finite number is refused; it is left out.
		}
		return jObj.toString();
	}

	@Override
	public String toString() {
		return "Function" + "{" + "dataType= " + this.dataType + " unitId= " + this.unitId
				+ " latitude= " + this.latitude + " longitude= " + this.longitude
				+ " datetime= " + this.datetime + "}";
	}
}
