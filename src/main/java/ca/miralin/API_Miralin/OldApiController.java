/*
 * Sends trip events (end, business or personal) to the older position-data API through a chain of
 * asynchronous tasks. sendDataType builds a PositionData around one Nmea that carries the event
 * code, then starts authentication. authenticateObtained then either fetches the unit's last Nmea
 * for an end of trip, or pushes right away to the endpoint that matches the GPS model. For an end
 * of trip, LastNmeaObtained copies the last known coordinates into the placeholder Nmea before
 * pushing. A successful push is reported as a broadcast from the owning Service. The gps, dataType
 * and pData fields carry state between these callbacks, so sendDataType must run first.
 */
package ca.miralin.API_Miralin;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Nmea;
import ca.miralin.API_Miralin.model.PositionData;
import ca.miralin.API_Miralin.task.DeviceControllerTask;
import ca.miralin.API_Miralin.task.OldApiTask;
import ca.miralin.API_Miralin.task.TrackingServiceTask;
import ca.miralin.policy_granter.User;
import ca.miralin.tools.Console;
import ca.miralin.tools.SupportedOdoDevices;

import java.util.Date;

/**
 * Listens to three task types; CommentSended and FunctionSended do nothing.
 */
public class OldApiController implements OldApiTask.OldApiTaskListener, TrackingServiceTask.TrackingServiceTaskListener, DeviceControllerTask.DeviceControllerTaskListener {

    private static final String TAG = "OldApiController";

    /**
     * Mode, credentials and service are set at construction; each end of trip builds a new
     * TrackingServiceTask from the mode and credentials.
     */
    private String mode;
    private String username;
    private String password;
    private Service service;
    /**
     * gps, dataType and pData are overwritten by each sendDataType call and read later by the
     * callbacks, so overlapping calls share one set of values.
     */
    private String dataType;
    private GPSOdo gps;
    private PositionData pData;
    /**
     * A single task, created once and reused for authentication and every push.
     */
    private OldApiTask oldAPITask;

    /**
     * Action and extra key of the broadcast sent after a successful push; receivers match on these
     * exact strings.
     */
    public static final String ACTION_SEND_FUNCTION_RESPONSE = "action send function function";
    public static final String EXTRA_SEND_FUNCTION_RESPONSE = "extra send function response";
    public static final String SEND_FUNCTION_SUCCESS = "send function success";

    public OldApiController(Service service, String mode, String username, String password){
        this.service = service;
        this.mode = mode;
        this.username = username;
        this.password = password;

        //OldApiTask
        oldAPITask = new OldApiTask(mode, username, password);
        // Registering this controller as listener routes the task's results back to the callbacks
        // below.
        oldAPITask.setListener(this);
    }

    /**
     * Builds the position data for a trip event (end, business or personal trip)
     * and authenticates before it is sent to the server.
     * @param gps
     * @param dataType
     * @throws Exception
     */
    public void sendDataType(GPSOdo gps, String dataType, User user) throws Exception {

            // Stored before the type check, so even a rejected code replaces the values the
            // callbacks will read.
            this.gps = gps;
            this.dataType = dataType;

            // Only the three trip codes are accepted; FUNCTION1, FUNCTION2 or any other code goes
            // to the else branch, is logged, and nothing is sent.
            if(dataType.equals(DataType.ENDTRIP) || dataType.equals(DataType.BUSINESS_TRIP) || dataType.equals(DataType.PERSONNAL_TRIP) ){
                Date lastTriggerTime = new Date();
                // Coordinates start at 0,0 as placeholders; for ENDTRIP they are replaced in
                // LastNmeaObtained, and for the other two codes they are sent as 0,0.
                double lat = 0;
                double longitude = 0;
                float speed = 0;
                float direction = 0;
                // The trip code goes into the Nmea as its dataType.
                Nmea n = new Nmea(lastTriggerTime,lat,longitude,speed,direction, dataType, null);
                // Vehicle id, unit id and IMEI come from the gps; the third argument is an empty
                // string.
                pData = new PositionData(gps.getIdVehicule(),gps.getUnitId(),"", n, gps.getImei());
                Console.writeToLogs(TAG + ".sendDataType()", "positionData:\n" + pData.toString());
                // Only authentication starts here; the push happens in authenticateObtained once
                // the task reports back.
                oldAPITask.authenticate().execute();
            }else{
                Console.writeToLogs(TAG + ".sendDataType()", "Probleme avec l'event envoy\ufffd");
            }

    }


    @Override
    public void authenticateObtained(String error,String data) {
        Console.writeToLogs(TAG + ".authenticateObtained()", "error:\n" + error);
        Console.writeToLogs(TAG + ".authenticateObtained()", "data:\n" + data);
        // A non-null error ends the chain after logging, so nothing is pushed and nothing is
        // broadcast.
        if (error != null) {
            return;
        }

        //if the new data type has nmea marked as 0,0 than get the lastNmeaobtained
        if (dataType != null && dataType.equals(DataType.ENDTRIP)){
            try{
                    TrackingServiceTask trackingServiceTask = new TrackingServiceTask(mode, username, password);
                    trackingServiceTask.setListener(this);
                    trackingServiceTask.getLastNmeaFromUnitId(pData.getDeviceId()).execute();
            } catch (java.lang.Exception e){
                Console.writeToLogs(TAG + ".authenticateObtained()", "Exception on TrackingService Task " + e.toString());
            }
        }else{
            // The model name picks the push endpoint: ODO10; ODO25 or ODO18, which share one
            // endpoint; or ODO50. Any other model is only logged.
            if (gps != null && gps.getModel() !=null && gps.getModel().equals(SupportedOdoDevices.ODO10.getName())) {
                Log.i(TAG + ".authenticateObtained()", "sendPushPositionOdo10");
                oldAPITask.sendPushPositionOdo10(pData).execute();
            } else if (gps != null && gps.getModel() !=null && (gps.getModel().equals(SupportedOdoDevices.ODO25.getName()) || gps.getModel().equals(SupportedOdoDevices.ODO18.getName()))) {
                Log.i(TAG + ".authenticateObtained()", "sendPushPositionOdo25");
                oldAPITask.sendPushPositionOdo25(pData).execute();
            } else if (gps != null && gps.getModel() !=null && gps.getModel().equals(SupportedOdoDevices.ODO50.getName())) {
                Log.i(TAG + ".authenticateObtained()", "sendPushPositionOdo50");
                oldAPITask.sendPushPositionOdo50(pData).execute();
            } else {
                if(gps == null){
                    Log.e(TAG + ".authenticateObtained()", "gps == null");
                }
                else if (gps.getModel() == null){
                    Log.e(TAG + ".authenticateObtained()", "gps == null");
                }
                else{
                    Log.e(TAG + ".authenticateObtained()", "device not found");
                }

            }
        }
    }

    @Override
    public void pushPositionDataSended(String error, String response) {
        Console.writeToLogs(TAG + ".pushPositionDataSended()", "error:\n" + error);
        Console.writeToLogs(TAG + ".pushPositionDataSended()", "response:\n" + response);

        // A broadcast needs both no error and a non-null response; no broadcast is sent on
        // failure.
        if (error == null && response != null) {
            broadcastSendFunctionResponse(SEND_FUNCTION_SUCCESS);
        }
    }
    @Override
    /**
     * Nous avons présentement 2 scéanrios pour fermet un trajet, lorsque nous avons ou non une connexion active.
     * Pour les connexion active le Nmea valable est le dernier, gérer par le obtainNmea. Alors c'est la valeur que nous allons
     * utiliser pour mettre les coordonnées 0, 0 enregistrées dans la trame. Sinon pour les connexions inactives ont obtient la
     * plus récente valeur du dernier nmea enregistré pour indiquer la fin d'un trajet.
     */
    public void LastNmeaObtained(String error, Nmea lastNmea) {
        if(lastNmea != null){
            Console.writeToLogs(TAG + ".lastNmeaObtained()", "lastNmea:\n" + lastNmea.toString());
        } else {
            Console.writeToLogs(TAG + ".lastNmeaObtained()", "lastNmea: null");
        }
        // pData holds the single Nmea built in sendDataType, so index 0 is the placeholder to
        // patch. A failure to read it is logged and leaves tempNmea null.
        Nmea tempNmea = null;
        try {
            tempNmea = pData.getNmeas().get(0);
        }catch (java.lang.Exception e){
            Console.writeToLogs(TAG + ".lastNmeaObtained()", "positionData.getNmeas().get(0): Exception " + e.toString());
        }
        // Only lastNmea decides the outcome, and the error argument is not read. With a lookup
        // result the placeholder takes its latitude and longitude; with null it stays at 0,0 and
        // is still pushed.
        if(tempNmea != null && lastNmea != null){
            tempNmea.setLatitude(lastNmea.getLatitude());
            tempNmea.setLongitude(lastNmea.getLongitude());
            Console.writeToLogs(TAG + ".lastNmeaObtained()", "tempNmea:\n" + tempNmea.toString());
        }else if (tempNmea != null){
            tempNmea.setLatitude(0);
            tempNmea.setLongitude(0);
            Console.writeToLogs(TAG + ".lastNmeaObtained()", "tempNmea:\n" + tempNmea.toString());
        }
        if (tempNmea != null) {
            // Writes the patched Nmea back, then picks the endpoint by model as in
            // authenticateObtained, except that an unmatched model here sends and logs nothing.
            pData.setNmeaAtIndex(tempNmea, 0);
            Log.d(TAG + ".lastNmeaObtained()", "gpsModel " +  gps.getModel());
            if (gps != null && gps.getModel() !=null && gps.getModel().equals(SupportedOdoDevices.ODO10.getName())) {
                Log.i(TAG + ".lastNmeaObtained()", "sendPushPositionOdo10");
                oldAPITask.sendPushPositionOdo10(pData).execute();
            } else if (gps != null && gps.getModel() !=null && (gps.getModel().equals(SupportedOdoDevices.ODO25.getName()) || gps.getModel().equals(SupportedOdoDevices.ODO18.getName()))) {
                Log.i(TAG + ".lastNmeaObtained()", "sendPushPositionOdo25");
                oldAPITask.sendPushPositionOdo25(pData).execute();
            } else if (gps != null && gps.getModel() !=null && gps.getModel().equals(SupportedOdoDevices.ODO50.getName())) {
                Log.i(TAG + ".lastNmeaObtained()", "sendPushPositionOdo50");
                oldAPITask.sendPushPositionOdo50(pData).execute();
            }
        } else {
            Console.writeToLogs(TAG + ".lastNmeaObtained()", "positionData.getNmeas().get(0): null");
        }
    }

    @Override
    public void ConfigurationObtained(String error, ControllerConfiguration ctrConfig) {
        // Obtain the configuration from gps
        Log.i(TAG + ".ConfigurationObtained()", "sendPushPositionOdoconnect");
        // Pushes the stored pData through the ODOConnect endpoint. Any exception thrown in this
        // block is logged and not rethrown, so no push happens after it.
        try {
            Console.writeToLogs(TAG + ".ConfigurationObtained()", "ctrConfig.getCode() " + ctrConfig.getCode());
            gps.getConfiguration();

            oldAPITask.sendPushPositionODOConnect(pData).execute();
        } catch (java.lang.Exception e) {
            Console.writeToLogs(TAG + ".ConfigurationObtained()", e.toString());
        }
    }


    /**
     * Sent through the Service given to the constructor.
     */
    private void broadcastSendFunctionResponse(String response) {
        Console.writeToLogs(TAG + ".broadcastConfiguration()", "response: " + response);
        Intent i = new Intent();
        i.setAction(ACTION_SEND_FUNCTION_RESPONSE);
        i.putExtra(EXTRA_SEND_FUNCTION_RESPONSE, response);
        service.sendBroadcast(i);
    }

    @Override
    public void CommentSended(String error, int code, String response) {

    }

    @Override
    public void FunctionSended(String error, ControllerConfiguration ctrlConfig) {

    }


    /**
     ** List of new type of exceptions that can happen into the treatment of the functionnality in this class
     */
    public static class Exception extends java.lang.Exception{

        public interface Incorrect{

            public interface DataType {
                /**
                 * Each message joins the shared prefix with the event name, e.g. " Incorrect
                 * dataType " + " business ".
                 */
                String BUSINESS = INCORRECT_DATA_TYPE + " business ";
                String PERSONNAL = INCORRECT_DATA_TYPE + " personnal ";
                String ENDTRIP = INCORRECT_DATA_TYPE + " endTrip ";

            }
        }
        //constant for exception
        private static final String INCORRECT_DATA_TYPE = " Incorrect dataType ";
        /**
         * Message for a code outside the known ones; sendDataType logs such codes and does not
         * throw this.
         */
        public static final String UNKNOWNED_DATA_TYPE = "the dataType is unknowned";

        public Exception() {super();}
        public Exception(String message) {super(message);}

    }
}
