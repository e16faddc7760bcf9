/*
 * Converts a CircleCheckDefect to and from JSON under the keys "id", "code" and "text". Writing
 * tolerates absent values, while reading requires all three keys.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.model.CircleCheckDefect;

import org.json.JSONObject;

public class CircleCheckDefectDTO extends AbstractDTO {
    private final static String ID_DEFECT = "id";
    private final static String CODE = "code";
    private final static String TEXT = "text";


    public static JSONObject transfertToJson(CircleCheckDefect defect) throws Exception {

        JSONObject json = new JSONObject();

        // An id of -1 leaves the "id" key out, so the output then carries only code and text.
        if (defect.getId() != -1) {

            json.put(ID_DEFECT, defect.getId());

        }

        json.put(CODE, defect.getCode());
        // A null or empty text is written as "", so the "text" key is present in every output.
        if (defect.getText()!=null && !defect.getText().equals("")) {
            json.put(TEXT, defect.getText());
        }else{
            json.put(TEXT, "");
        }

        return json;
    }

    /**
     * Reads id, code and text in that order, and the first missing or mistyped key throws a
     * message naming it, without the library's cause. A null json yields a defect straight from
     * the no-argument constructor.
     */
    public static CircleCheckDefect jsonToDefect (JSONObject json) throws Exception {
        CircleCheckDefect defect = new CircleCheckDefect();

        if (( json != null ) && (json.toString() != "")){

            try {
                defect.setId(json.getInt( ID_DEFECT ));
            } catch (Exception e) {
                throw new Exception("cannot parse id");
            }

            try {
                defect.setCode(json.getString( CODE ));
            } catch (Exception e) {
                throw new Exception("cannot parse code");
            }

            try {
                defect.setText(json.getString( TEXT ));
            } catch (Exception e) {
                throw new Exception("cannot parse text");
            }

        }

        return defect;
    }

}
