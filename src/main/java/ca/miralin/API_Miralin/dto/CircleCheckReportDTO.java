/*
 * Converts circle-check inspection reports between CircleCheckReport models and JSON.
 * transfertToJson writes a report and delegates each signature and defect to
 * CircleCheckSignatureDTO and CircleCheckDefectDTO. reportToAdaptor parses one report string, and
 * reportListToAdaptor parses an array of them with the same field sequence. Parsing is
 * all-or-nothing: the first missing or mistyped field throws an Exception with ERROR_PARSING plus
 * a field name, and parsed signatures come back sorted by read date.
 */
package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.API_Miralin.model.CircleCheckDefect;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.CircleCheckSignature;
import ca.miralin.tools.Console;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleCheckReportDTO extends AbstractDTO {
    private final static String ID_REPORT = "id";
    /**
     * The list reference is read and written under "listUid", while the model accessors call it
     * listId.
     */
    private final static String ID_LIST = "listUid";
    private final static String COMPANY = "company";
    private final static String VEHICLE_ID = "vehicleId";
    private final static String INSPECTION_DATE = "inspectionDate";
    private final static String PLACE = "place";
    private final static String ODOMETER = "odometer";
    private final static String SIGNATURES = "signatures";
    private final static String DEFECTS = "defects";
    private final static String WITHOUT_DEFECTS = "withoutDefects";
    private static final String tag = "CircleCheckReportDTO";
    private static final String PLATE = "plate";


    public final static String ERROR_PARSING = "cannot parse";
    public final static String ERROR_CANNOT_CREATE_OBJ_JSON = "cannot create object json";

    /**
     * Scalar fields are written unconditionally. The signature list is iterated directly, so it
     * must not be null, whereas a null defect list produces an empty "defects" array.
     */
    public static JSONObject transfertToJson(CircleCheckReport report) throws Exception {

        JSONObject json = new JSONObject();

        json.put(ID_REPORT, report.getId());
        json.put(ID_LIST, report.getListId());
        json.put(COMPANY, report.getCompany());

        json.put(VEHICLE_ID, report.getVehiculeId());

        json.put(INSPECTION_DATE, report.getInspectionDate());

        json.put(ODOMETER, report.getOdomoter());

        // The model's location is written under the "place" key, which is the key the parsers read
        // back.
        json.put(PLACE, report.getLocation());
        json.put(WITHOUT_DEFECTS, report.isWithoutDefects());

        JSONArray signatures = new JSONArray();

        for (CircleCheckSignature signature: report.getSiganture() ) {

            // Each signature is serialized by CircleCheckSignatureDTO in the report's own order;
            // nothing is sorted on the way out.
            JSONObject jsonSignature = CircleCheckSignatureDTO.transfertToJson(signature);

            signatures.put(jsonSignature);

        }

        json.put(SIGNATURES, signatures);

        JSONArray defects = new JSONArray();

        if (report.getDefects() != null) {
            for (CircleCheckDefect defect: report.getDefects()) {
                // CircleCheckDefectDTO writes defects with id -1 without an "id" key and turns
                // null or empty text into "".
                JSONObject jsonDefect = CircleCheckDefectDTO.transfertToJson(defect);
                if (jsonDefect != null) {
                    defects.put(jsonDefect);
                }
            }
        }

        json.put(DEFECTS, defects);



        return json;
    }

    /**
     * Unlike reportListToAdaptor, this method does no "null" prefix strip or empty check. A
     * malformed string throws the JSON library's exception unwrapped, rather than
     * ERROR_CANNOT_CREATE_OBJ_JSON.
     */
    public static CircleCheckReport reportToAdaptor(String jString) throws Exception {

        JSONObject jReport;
        jReport = new JSONObject(jString);

        CircleCheckReport report = new CircleCheckReport();
        try {
            // Fields are read in a fixed order (id, listUid, company, withoutDefects, place,
            // odometer, vehicleId, inspectionDate), and only the first failure is reported.
            report.setId(jReport.getInt( ID_REPORT ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " id");
        }

        try {
            report.setListId(jReport.getInt( ID_LIST ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " listUid");
        }

        try {
            report.setCompany(jReport.getString( COMPANY ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " company");
        }

        try {
            report.setWithoutDefects(jReport.getBoolean( WITHOUT_DEFECTS ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " withoutDefects");
        }

        try {
            report.setLocation(jReport.getString( PLACE ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " place");
        }

        try {
            // Read with getInt, so a fractional JSON value such as 12345.7 is stored as 12345.
            report.setOdomoter(jReport.getInt( ODOMETER ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " odometer");
        }

        try {
            report.setVehiculeId(jReport.getInt( VEHICLE_ID ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " vehicleId");
        }
        
        try {
            // The inspection date is kept as a raw long, which is the form transfertToJson writes
            // back.
            report.setInspectionDate(jReport.getLong( INSPECTION_DATE ));
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " inspectionDate");
        }


        try {

            JSONArray jSignatures = jReport.getJSONArray(SIGNATURES);
            // An empty signatures array leaves the report's signatures as the model was
            // constructed; only a non-empty array replaces them.
            if (jSignatures.length() > 0){

                ArrayList<CircleCheckSignature> listSignature = new ArrayList<>();
                for (int i = 0; i < jSignatures.length(); i++) {
                    listSignature.add(CircleCheckSignatureDTO.jsonToSignature(((JSONObject)jSignatures.get(i)))) ;
                }

                // Sorts ascending by getReadDate, so read dates 300, 100, 200 end up as 100, 200,
                // 300; Collections.sort is stable, so equal dates keep their JSON order.
                Collections.sort(listSignature, new Comparator<CircleCheckSignature>() {
                    @Override
                    public int compare(CircleCheckSignature lhs, CircleCheckSignature rhs) {
                        return Long.valueOf(lhs.getReadDate()).compareTo(Long.valueOf(rhs.getReadDate()));
                    }
                });

                report.setSignature(listSignature);

            }
        } catch (Exception e) {
            throw new Exception(ERROR_PARSING + " inspectionDate");
        }


            try {

                // The "defects" key is required even when withoutDefects is true; only the array's
                // length decides whether setDefects is called.
                JSONArray jDefects = jReport.getJSONArray(DEFECTS);
                if (jDefects.length() > 0){

                    ArrayList<CircleCheckDefect> listDefect = new ArrayList<>();

                    for (int i = 0; i < jDefects.length(); i++) {

                        // Each element goes through CircleCheckDefectDTO.jsonToDefect, which needs
                        // id, code and text, and any failure it raises is replaced by this block's
                        // message.
                        listDefect.add(CircleCheckDefectDTO.jsonToDefect(((JSONObject)jDefects.get(i))));

                        if (CircleCheckDefectDTO.jsonToDefect(((JSONObject)jDefects.get(i))).getCode() == "19.1"){


                            Log.d("","");
                        }

                    }

                    // As with signatures, an empty array leaves the report's defect list
                    // untouched.
                    report.setDefects(listDefect);

                }
            } catch (Exception e) {
                throw new Exception(ERROR_PARSING + " inspectionDate");
            }

        return report;
    }

    /**
     * Returns an empty list for null or "" input. Otherwise it builds one report per array element
     * in order, repeating reportToAdaptor's field sequence inline, and a bad element throws and
     * discards the reports already built.
     */
    public static ArrayList<CircleCheckReport> reportListToAdaptor(String jStrings) throws Exception {

        ArrayList<CircleCheckReport> ret = new ArrayList<>();

        if ((jStrings != null) && !jStrings.equals("")){

            // strip a leading "null" prefix
            if (jStrings.length() >= 4) if (jStrings.substring(0, 4).indexOf("null") != -1) jStrings = jStrings.substring(4);

            JSONArray jObjArray;

            try {

                jObjArray = new JSONArray(jStrings);
                // Only the element count is logged, not the content.
                Console.writeToLogs(tag+"->CheckListDTOAdaptor()", "jObj lenght: "+jObjArray.length());


            } catch (Exception e) {

                throw new Exception(ERROR_CANNOT_CREATE_OBJ_JSON);
            }

            for (int j = 0; j < jObjArray.length(); j++) {

                // This cast is outside any try, so a non-object element raises ClassCastException
                // directly.
                JSONObject jReport = ((JSONObject)jObjArray.get(j));

                CircleCheckReport report = new CircleCheckReport();

                try {
                    report.setId(jReport.getInt( ID_REPORT ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " id");
                }

                try {
                    report.setListId(jReport.getInt( ID_LIST ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " listUid");
                }

                try {
                    report.setCompany(jReport.getString( COMPANY ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " company");
                }

                try {
                    report.setWithoutDefects(jReport.getBoolean( WITHOUT_DEFECTS ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " withoutDefects");
                }

                try {
                    report.setLocation(jReport.getString( PLACE ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " place");
                }

                try {
                    report.setOdomoter(jReport.getInt( ODOMETER ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " odometer");
                }

                try {
                    report.setVehiculeId(jReport.getInt( VEHICLE_ID ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " vehicleId");
                }

                try {
                    report.setInspectionDate(jReport.getLong( INSPECTION_DATE ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " inspectionDate");
                }


                try {

                    JSONArray jSignatures = jReport.getJSONArray(SIGNATURES);
                    if (jSignatures.length() > 0){

                        ArrayList<CircleCheckSignature> listSignature = new ArrayList<>();
                        for (int i = 0; i < jSignatures.length(); i++) {
                            listSignature.add(CircleCheckSignatureDTO.jsonToSignature(((JSONObject)jSignatures.get(i)))) ;
                        }

                        // Same ascending, stable read-date sort as in reportToAdaptor.
                        Collections.sort(listSignature, new Comparator<CircleCheckSignature>() {
                            @Override
                            public int compare(CircleCheckSignature lhs, CircleCheckSignature rhs) {
                                return Long.valueOf(lhs.getReadDate()).compareTo(Long.valueOf(rhs.getReadDate()));
                            }
                        });

                        report.setSignature(listSignature);

                    }
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " inspectionDate");
                }


                try {

                    JSONArray jDefects = jReport.getJSONArray(DEFECTS);
                    if (jDefects.length() > 0){

                        ArrayList<CircleCheckDefect> listDefect = new ArrayList<>();

                        for (int i = 0; i < jDefects.length(); i++) {

                            // Defect parsing and the empty-array rule match reportToAdaptor.
                            listDefect.add(CircleCheckDefectDTO.jsonToDefect(((JSONObject)jDefects.get(i))));

                            if (CircleCheckDefectDTO.jsonToDefect(((JSONObject)jDefects.get(i))).getCode() == "19.1"){


                                Log.d("","");
                            }

                        }

                        report.setDefects(listDefect);

                    }
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " inspectionDate");
                }

                // Appended only after all its parts have parsed, so the returned list never holds
                // a half-filled report.
                ret.add(report);

            }

        }


        return ret;
    }
}
