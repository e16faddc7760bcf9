/*
 * Reads typed values from org.json objects by field key, as static helpers for the DTO classes.
 * The date, double, long, boolean, nested object and array readers rethrow any lookup or
 * conversion failure as a plain Exception whose message starts with the field name. The string,
 * integer and location readers swallow failures and return a default instead.
 */
package ca.miralin.API_Miralin.dto;

import android.location.Location;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractDTO {



    /**
     * Middle part of every rethrown message: for field "odometer" the message is "odometer cannot
     * be converted" followed directly by the cause's toString, with no separator.
     */
    public final static String EXCEPTION_OBJ_NOT_CONVERTED = "cannot be converted";
    /**
     * Provider name given to each Location built by jsonToLocation.
     */
    private final static String PROVIDER_ODOSERVICE = "odoservice";




    /**
     * Treats the field as a long count of milliseconds since the epoch, so a stored 0 yields the
     * epoch instant rather than an error.
     */
    protected static Date jsonToDate(JSONObject json, String field) throws Exception {
        Date ret = null;

        try {

            ret = new Date(json.getLong(field));

        } catch (Exception e) {
            throw new Exception(field + " "+ EXCEPTION_OBJ_NOT_CONVERTED + e.toString());
        }

        return ret;
    }

    protected static double jsonToDouble(JSONObject json, String field) throws Exception {
        double ret = 0.;
        try {

            ret = json.getDouble(field);

        } catch (Exception e) {
            throw new Exception(field + " "+ EXCEPTION_OBJ_NOT_CONVERTED + e.toString());
        }

        return ret;
    }
    protected static long jsonToLong(JSONObject json, String field) throws Exception {
        long ret = 0;
        try {

            ret = json.getLong(field);

        } catch (Exception e) {
            throw new Exception(field + " "+ EXCEPTION_OBJ_NOT_CONVERTED + e.toString());
        }

        return ret;
    }


    protected static boolean jsonToBoolean(JSONObject json, String field) throws Exception {
        boolean ret = false;
        try {

            ret = json.getBoolean(field);

        } catch (Exception e) {
            throw new Exception(field + " "+ EXCEPTION_OBJ_NOT_CONVERTED + e.toString());
        }

        return ret;
    }

    protected static JSONObject jsonInJson(JSONObject json, String field) throws Exception {
        JSONObject ret = null;
        try {

            ret = json.getJSONObject(field);

        } catch (Exception e) {
            throw new Exception(field + " "+ EXCEPTION_OBJ_NOT_CONVERTED + e.toString());
        }

        return ret;
    }
    protected static JSONArray jsonArrayInJson(JSONObject json, String field) throws Exception {
        JSONArray ret = null;
        try {

            ret = json.getJSONArray(field);

        } catch (Exception e) {
            throw new Exception(field + " "+ EXCEPTION_OBJ_NOT_CONVERTED + e.toString());
        }

        return ret;
    }
    /**
     * A missing or unconvertible field returns "" instead of throwing, so callers cannot tell an
     * absent key from an empty value.
     */
    protected static String jsonToString(JSONObject json, String field) throws Exception {
        String ret ="";
        try {

            ret = json.getString(field);

        } catch (Exception e) {


        }

        return ret;
    }

    /**
     * Same lenient rule as jsonToString: on failure it returns 0, so a missing id reads as 0.
     */
    protected static int jsonToInteger(JSONObject json, String field) throws Exception {
        int ret =0;
        try {

            ret = json.getInt(field);

        } catch (Exception e) {


        }

        return ret;
    }
    /**
     * Reads both coordinates from the two named fields and never passes an exception on; if the
     * latitude is read but the longitude fails, the returned Location keeps the latitude already
     * set.
     */
    protected static Location jsonToLocation(JSONObject json, String LatField, String lngField) throws Exception {
        Location ret = new Location(PROVIDER_ODOSERVICE);
        ret.setLatitude(0);
        ret.setLongitude(0);
        try {

            ret = new Location(PROVIDER_ODOSERVICE);

            ret.setLatitude(json.getDouble(LatField));
            ret.setLongitude(json.getDouble(lngField));




        } catch (Exception e) {


        }

        return ret;
    }



}
