/*
 * Turns a PositionData into one flat XML string for one of three ODO device formats. Each method
 * reads the vehicle id, device id and comment, wraps each in its own tag, then appends one nmea
 * element per entry of the position's NMEA list. The three methods differ only in which Nmea
 * formatting call builds that entry and which extra arguments it gets. The XML is built by string
 * concatenation and logged before it is returned.
 */
package ca.miralin.tools;

import android.text.TextUtils;
import android.util.Log;

import ca.miralin.API_Miralin.model.Nmea;
import ca.miralin.API_Miralin.model.PositionData;

public class PositionDataToXML {


    /**
     * The comment is escaped for XML, and a null comment is written as the text null. For vehicle
     * 3, device 7 and comment x the result starts
     * <positionData><vehiculeId>3</vehiculeId><deviceId>7</deviceId><comment>x</comment><nmeas>.
     */
    public static String parseToXMLOdo10(PositionData position){

        String xml = "";

        long deviceId = position.getDeviceId();
        int vehiculeId = position.getVehiculeId();
        // String.valueOf turns a null comment into the text null before htmlEncode escapes
        // characters such as < and &, so the comment cannot break the surrounding tags.
        String comment = TextUtils.htmlEncode(String.valueOf(position.getComment()));

        String vehiculeIdTag = "<vehiculeId>"+ vehiculeId + "</vehiculeId>";
        String deviceIdTag =  "<deviceId>"+ deviceId + "</deviceId>";
        String commentTag =  "<comment>"+comment+"</comment>";

        String nmeaList = ""; //tag <nmea>

        // The NMEA list must not be null. An empty list still gives an empty nmeas element, so the
        // document keeps the same four children.
        for(int i=0; i< position.getNmeas().size(); i++){
            Nmea nm = position.getNmeas().get(i);
            nmeaList += "<nmea>"+nm.toOdo10Format()+"</nmea>";
        }
        String nmeasTag = "<nmeas>"+nmeaList+"</nmeas>";
        xml = "<positionData>"+vehiculeIdTag+deviceIdTag+commentTag+nmeasTag+"</positionData>";
        // The whole document, including the escaped comment, goes to the debug log.
        Log.d("Miralin"," xml parsed : "+xml);
        return xml;
    }


    /**
     * Same layout as parseToXMLOdo10. Only the text of each NMEA entry differs, and it is built
     * with the position's device id.
     */
    public static String parseToXMLOdo25(PositionData position){

        String xml = "";

        long deviceId = position.getDeviceId();
        int vehiculeId = position.getVehiculeId();
        String comment = TextUtils.htmlEncode(String.valueOf(position.getComment()));

        String vehiculeIdTag = "<vehiculeId>"+ vehiculeId + "</vehiculeId>";
        String deviceIdTag =  "<deviceId>"+ deviceId + "</deviceId>";
        String commentTag =  "<comment>"+comment+"</comment>";

        String nmeaList = ""; //tag <nmea>

        for(int i=0; i< position.getNmeas().size(); i++){
            Nmea nm = position.getNmeas().get(i);
            nmeaList += "<nmea>"+nm.toOdo25Format(position.getDeviceId())+"</nmea>";
        }
        String nmeasTag = "<nmeas>"+nmeaList+"</nmeas>";
        xml = "<positionData>"+vehiculeIdTag+deviceIdTag+commentTag+nmeasTag+"</positionData>";
        Log.d("Miralin"," xml parsed : "+xml);
        return xml;
    }

    /**
     * Same layout again, but each NMEA entry is formatted with both the device id and the IMEI of
     * the position.
     */
    public static String parseToXMLOdo50(PositionData position){

        String xml = "";

        long deviceId = position.getDeviceId();
        int vehiculeId = position.getVehiculeId();
        String comment = TextUtils.htmlEncode(String.valueOf(position.getComment()));

        String vehiculeIdTag = "<vehiculeId>"+ vehiculeId + "</vehiculeId>";
        String deviceIdTag =  "<deviceId>"+ deviceId + "</deviceId>";
        String commentTag =  "<comment>"+comment+"</comment>";

        String nmeaList = ""; //tag <nmea>

        for(int i=0; i< position.getNmeas().size(); i++){
            Nmea nm = position.getNmeas().get(i);
            nmeaList += "<nmea>"+nm.toOdo50Format(position.getDeviceId(), position.getImei())+"</nmea>";
        }
        String nmeasTag = "<nmeas>"+nmeaList+"</nmeas>";
        xml = "<positionData>"+vehiculeIdTag+deviceIdTag+commentTag+nmeasTag+"</positionData>";
        Log.d("Miralin"," xml parsed : "+xml);
        return xml;
    }
}
