/*
 * Parses circle-check list JSON held in a string into CircleCheckList models, from either a single
 * object or an array. Both entry points first drop a leading "null" text and build the org.json
 * value. They then read id, listId, name, description and effectiveDate, and after that walk the
 * nested categories, each with a name, note texts and defects. Each field failure becomes an
 * Exception with ERROR_PARSING plus the field name, so the first bad field aborts the whole parse
 * and the original cause survives only in what is logged.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.model.CircleCheckCategories;
import ca.miralin.API_Miralin.model.CircleCheckDefect;
import ca.miralin.API_Miralin.model.CircleCheckList;
import ca.miralin.tools.Console;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleCheckListDTO {


    /**
     * Key used at three levels: list id, category id and defect id are all read from "id".
     */
    private final static String ID = "id";
    private final static String LIST_ID = "listId";
    /**
     * Also the key for each category's name.
     */
    private final static String NAME = "name";
    private final static String DESCRIPTION = "description";
    private final static String EFFECTIVE_DATE = "effectiveDate";
    /**
     * These two keys are public; notes, defect code and defect text are read with inline literals
     * instead.
     */
    public final static String CIRCLE_CHECK_LIST_CATEGORIES = "categories";
    public final static String CIRCLE_CHECK_LIST_DEFECTS = "defects";
    /**
     * Log tag passed to Console.writeToLogs.
     */
    private static final String tag = "CircleCheckListDTO";


    /**
     * Prefix for field-level failures; for example, a missing listId surfaces as "cannot parse
     * listId".
     */
    public final static String ERROR_PARSING = "cannot parse";
    public final static String ERROR_CANNOT_CREATE_OBJ_JSON = "cannot create object json";

    /**
     * Returns null, not an empty object, when the input is null or "", so callers must check the
     * result before use.
     */
    public static CircleCheckList CheckListDTOAdaptor(String list) throws Exception {

        CircleCheckList toDownload = null;
        if ((list != null) && !list.equals("")){

            // strip a leading "null" prefix
            if (list.length() >= 4) if (list.substring(0, 4).indexOf("null") != -1) list = list.substring(4);

            JSONObject jObj;

            try {

                // Any text that is not a JSON object, an array included, fails here and is
                // reported as ERROR_CANNOT_CREATE_OBJ_JSON without the parser's reason.
                jObj = new JSONObject(list);
                Console.writeToLogs(tag+"->CheckListDTOAdaptor()", "jObj: "+jObj.toString());


            } catch (Exception e) {

                throw new Exception(ERROR_CANNOT_CREATE_OBJ_JSON);
            }

            // The model is created only after parsing succeeds, and the getters below run in a
            // fixed order, so input missing both name and description reports only name.
            toDownload = new CircleCheckList();

            try {
                toDownload.setId(jObj.getInt( ID ));
            } catch (Exception e) {
                throw new Exception(ERROR_PARSING + " id");
            }

            try {
                toDownload.setListID(jObj.getInt( LIST_ID ));
            } catch (Exception e) {
                throw new Exception(ERROR_PARSING + " listId");
            }

            try {
                toDownload.setName(jObj.getString( NAME ));
            } catch (Exception e) {
                throw new Exception(ERROR_PARSING + " name");
            }

            try {
                toDownload.setDescription(jObj.getString( DESCRIPTION ));
            } catch (Exception e) {
                throw new Exception(ERROR_PARSING + " description");
            }

            try {
                // effectiveDate is kept as a raw long; no conversion to a date happens here.
                toDownload.setEffectiveDate(jObj.getLong(EFFECTIVE_DATE ));
            } catch (Exception e) {
                throw new Exception(ERROR_PARSING + " effectiveDate");
            }

            try {
                // A missing "categories" key reaches the outer catch directly and is not logged,
                // unlike failures inside the inner try.
                JSONArray categories = jObj.getJSONArray(CIRCLE_CHECK_LIST_CATEGORIES);
                // This inner try logs errors inside a category, note or defect and rethrows them,
                // so they are reported as ERROR_PARSING plus " categories".
                try{

                    ArrayList<CircleCheckCategories> checkCategories = new ArrayList<>();

                    for (int i = 0; i < categories.length(); i++) {
                        CircleCheckCategories circleCheckCategories = new CircleCheckCategories();
                        // Each category needs an "id" int, a "name" string, a "notes" array and a
                        // "defects" array; an element that is not a JSON object fails the cast and
                        // ends as "cannot parse categories".
                        circleCheckCategories.setId(((JSONObject)categories.get(i)).getInt(ID));
                        circleCheckCategories.setName(((JSONObject)categories.get(i)).getString(NAME));

                        JSONArray notes = ((JSONObject)categories.get(i)).getJSONArray("notes");

                        ArrayList<String> arrayNotes = new ArrayList<>();

                        // Only the "text" of each note object is kept, in array order, and other
                        // note keys are ignored; notes [{"text":"a"},{"text":"b"}] become
                        // ["a","b"].
                        for (int j = 0; j < notes.length(); j++) {
                            arrayNotes.add(((JSONObject)notes.get(j)).getString("text"));
                        }

                        circleCheckCategories.setNote(arrayNotes);

                        JSONArray defects = ((JSONObject)categories.get(i)).getJSONArray(CIRCLE_CHECK_LIST_DEFECTS);

                        ArrayList<CircleCheckDefect> arrayDefects = new ArrayList<>();

                        // Defects are read inline with id, code and text all required, not through
                        // CircleCheckDefectDTO.jsonToDefect, so one defect without text fails the
                        // whole list.
                        for (int j = 0; j < defects.length(); j++) {
                            CircleCheckDefect circleCheckDefect = new CircleCheckDefect();
                            circleCheckDefect.setId(((JSONObject)defects.get(j)).getInt(ID));
                            circleCheckDefect.setCode(((JSONObject)defects.get(j)).getString("code"));
                            circleCheckDefect.setText(((JSONObject)defects.get(j)).getString("text"));

                            arrayDefects.add(circleCheckDefect);
                        }

                        circleCheckCategories.setDefects(arrayDefects);

                        checkCategories.add(circleCheckCategories);

                    }

                    // Categories are set only after every one has parsed, so the model is never
                    // given a partial category list.
                    toDownload.setCategories(checkCategories);

                } catch (Exception e) {
                    Console.writeToLogs(tag, "Exception " + e.toString());
                    throw e;
                }

            } catch (Exception e) {
                throw new Exception(ERROR_PARSING + " categories");
            }
        }


        return toDownload;
    }

    /**
     * Returns an empty list, never null, for null or "" input. Each array element goes through the
     * same field sequence as CheckListDTOAdaptor, and the results keep array order.
     */
    public static ArrayList<CircleCheckList> CheckListsDTOAdaptor(String list) throws Exception {

        ArrayList<CircleCheckList> ret = new ArrayList<>();

        if ((list != null) && !list.equals("")){

            // strip a leading "null" prefix
            if (list.length() >= 4) if (list.substring(0, 4).indexOf("null") != -1) list = list.substring(4);

            JSONArray jObjArray;

            try {

                // Input that is a single object rather than an array fails here as
                // ERROR_CANNOT_CREATE_OBJ_JSON.
                jObjArray = new JSONArray(list);
                Console.writeToLogs(tag+"->CheckListDTOAdaptor()", "jObj: "+jObjArray.toString());


            } catch (Exception e) {

                throw new Exception(ERROR_CANNOT_CREATE_OBJ_JSON);
            }

            for (int i = 0; i < jObjArray.length(); i++) {

                // This cast is outside any try, so a non-object element propagates the
                // ClassCastException itself rather than a "cannot parse" message.
                JSONObject checkListJson = ((JSONObject)jObjArray.get(i));

                CircleCheckList checlList = new CircleCheckList();

                try {
                    checlList.setId(checkListJson.getInt( ID ));
                } catch (Exception e) {
                    // A bad field in, say, the third list throws away the two lists already built,
                    // and no partial result is returned.
                    throw new Exception(ERROR_PARSING + " id");
                }

                try {
                    checlList.setListID(checkListJson.getInt( LIST_ID ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " listId");
                }

                try {
                    checlList.setName(checkListJson.getString( NAME ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " name");
                }

                try {
                    checlList.setDescription(checkListJson.getString( DESCRIPTION ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " description");
                }

                try {
                    checlList.setEffectiveDate(checkListJson.getLong(EFFECTIVE_DATE ));
                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " effectiveDate");
                }

                try {
                    JSONArray categories = checkListJson.getJSONArray(CIRCLE_CHECK_LIST_CATEGORIES);
                    // As in CheckListDTOAdaptor, a failure inside a category is logged and
                    // rethrown, so the lists already parsed are discarded.
                    try{

                        ArrayList<CircleCheckCategories> checkCategories = new ArrayList<>();

                        for (int j = 0; j < categories.length(); j++) {
                            CircleCheckCategories circleCheckCategories = new CircleCheckCategories();
                            circleCheckCategories.setId(((JSONObject)categories.get(j)).getInt(ID));
                            circleCheckCategories.setName(((JSONObject)categories.get(j)).getString(NAME));

                            JSONArray notes = ((JSONObject)categories.get(j)).getJSONArray("notes");

                            ArrayList<String> arrayNotes = new ArrayList<>();

                            for (int k = 0; k < notes.length(); k++) {
                                arrayNotes.add(((JSONObject)notes.get(k)).getString("text"));
                            }

                            circleCheckCategories.setNote(arrayNotes);

                            JSONArray defects = ((JSONObject)categories.get(j)).getJSONArray(CIRCLE_CHECK_LIST_DEFECTS);

                            ArrayList<CircleCheckDefect> arrayDefects = new ArrayList<>();

                            for (int k = 0; k < defects.length(); k++) {
                                CircleCheckDefect circleCheckDefect = new CircleCheckDefect();
                                circleCheckDefect.setId(((JSONObject)defects.get(k)).getInt(ID));
                                circleCheckDefect.setCode(((JSONObject)defects.get(k)).getString("code"));
                                circleCheckDefect.setText(((JSONObject)defects.get(k)).getString("text"));

                                arrayDefects.add(circleCheckDefect);
                            }

                            circleCheckCategories.setDefects(arrayDefects);

                            checkCategories.add(circleCheckCategories);

                        }

                        checlList.setCategories(checkCategories);

                    } catch (Exception e) {
                        Console.writeToLogs(tag, "Exception " + e.toString());
                        throw e;
                    }

                } catch (Exception e) {
                    throw new Exception(ERROR_PARSING + " categories");
                }

                // Added only after its categories are set, so each returned list has its
                // categories filled in, possibly with none.
                ret.add(checlList);
            }
        }


        return ret;
    }
}
