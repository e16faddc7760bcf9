/*
 * Parses a controller configuration JSON string into a ControllerConfiguration, and returns null
 * for null or empty input. The "lastFunction" block is optional: its failures are only logged, so
 * the code keeps DEFAULT_CODE or whatever was already set. The "featureEnabled", "labelFunctions",
 * "selectedFunctions" and "selectedTripType" fields are required. A failure on any of them throws
 * an Exception whose message is ERROR_PARSING followed by the key.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.DataType;
import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.tools.Console;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControllerConfigurationDTO
{

	private static final String tag = ControllerConfigurationDTO.class.getSimpleName();
	/**
	 * Used when "lastFunction" is absent or its code is not exactly four characters.
	 */
	public static final String DEFAULT_CODE = "4000";
	private static final String LAST_FUNCTION = "lastFunction";
	private static final String CODE = "code";
	private static final String COMPLEMENT = "complement";
    private static final String FEATURE_ENABLED = "featureEnabled";
	private static final String FCT1_LABEL = "function1Label";
	private static final String FCT2_LABEL = "function2Label";
	private static final String FCT_ON = "selectedFunctions";
	private static final String TRIP_TYPE_ON = "selectedTripType";
	public static final String 	ERROR_CANNOT_CREATE_OBJ_JSON = "cannot create object json";
	public static final String 	ERROR_PARSING = "cannot parse";

    public ControllerConfigurationDTO()
    {
    }
	
	public static ControllerConfiguration ControllerConfigurationDTOAdaptor(String resJsonControllerConfiguration) throws Exception
	{
		ControllerConfiguration cc = null;

		if (resJsonControllerConfiguration != null && !resJsonControllerConfiguration.isEmpty())
		{
			// Only the first four characters are examined, so input such as null{...} is cut to
			// {...} before parsing.
			String json = resJsonControllerConfiguration;
			// drop a leading "null" prefix before the JSON body
			if(json.length() >= 4 && json.substring(0, 4).indexOf("null") != -1)
				json = resJsonControllerConfiguration.substring(4);
			JSONObject jObj;
			try
			{
				jObj = new JSONObject(json);
				Console.writeToLogs(tag + "->ControllerConfigurationDTOAdaptor()", "jObj: " + jObj.toString());
			} catch (Exception e)
			{
				// The parser's own message is dropped, so callers see only
				// ERROR_CANNOT_CREATE_OBJ_JSON.
				throw new Exception(ERROR_CANNOT_CREATE_OBJ_JSON);
			}
			cc = new ControllerConfiguration();
			// Set before the optional lastFunction block so that the code stays valid if that
			// block throws.
			cc.setCode(DEFAULT_CODE);


				try{
					JSONObject lastFunctionObj = jObj.getJSONObject(LAST_FUNCTION);
					try
					{
                        String lastFunctionCode = lastFunctionObj.getString(CODE);

                        // For example, "4012" is kept, while "401" or "40120" falls back to
                        // DEFAULT_CODE.
                        if(lastFunctionCode.length() == 4 && lastFunctionCode != "null")
                            cc.setCode(lastFunctionCode);
                        else
                            cc.setCode(DEFAULT_CODE);
                    }
					catch (Exception e){
						Console.writeToLogs(tag, "Exception " + e.toString());
					}

					try
					{
						cc.setComplement(lastFunctionObj.getString(COMPLEMENT));
					}
					catch (Exception e){
						Console.writeToLogs(tag, "Exception " + e.toString());
					}

				}catch (Exception e ){
					Console.writeToLogs(tag, "Exception " + e.toString());
				}

            try
            {
                cc.setFeatureEnabled(jObj.getString(FEATURE_ENABLED));
            }
            catch (Exception e)
            {
                throw new Exception(ERROR_PARSING + " " + FEATURE_ENABLED);
            }


			try
			{
				// both function labels come from the labelFunctions array
				JSONArray labelFunctionArray = jObj.getJSONArray("labelFunctions");
				// The array must have at least two entries: index 0 becomes the first label and
				// index 1 the second. A shorter array makes get throw, which is reported as a
				// labelFunctions failure.
				cc.setFct1Label(labelFunctionArray.get(0).toString());
				cc.setFct2Label(labelFunctionArray.get(1).toString());
			}catch(Exception e){
				throw new Exception(ERROR_PARSING + " "+ "labelFunctions");
			}

			try
			{
				// The value is compared as exact text. "[true,false,false,false]" maps to
				// FUNCTION1 and "[false,true,false,false]" maps to FUNCTION2. Any other text,
				// including the same flags with spaces, is stored unchanged.
				if(jObj.getString(FCT_ON).equals("[true,false,false,false]"))
					cc.setFctOn(DataType.FUNCTION1);
				else if(jObj.getString(FCT_ON).equals("[false,true,false,false]")){
					cc.setFctOn(DataType.FUNCTION2);
				}else
					cc.setFctOn(jObj.getString(FCT_ON));
			}
			catch (Exception e)
			{
				throw new Exception(ERROR_PARSING + " "+ FCT_ON);
			}

			try
			{
				// "P" maps to PERSONNAL_TRIP and "B" maps to BUSINESS_TRIP. Any other value is
				// stored as received.
				if(jObj.getString(TRIP_TYPE_ON).equals("P"))
					cc.setTripOn(DataType.PERSONNAL_TRIP);
				else if(jObj.getString(TRIP_TYPE_ON).equals("B")){
					cc.setTripOn(DataType.BUSINESS_TRIP);
				}else
					cc.setTripOn(jObj.getString(TRIP_TYPE_ON));
			}
			catch (Exception e)
			{
				throw new Exception(ERROR_PARSING + " "+ TRIP_TYPE_ON);
			}

		}
		return cc;
	}

}
