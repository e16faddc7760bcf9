package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.API_Miralin.model.Expense;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Expense Object
 *<p> "idExpense": int	<br>
 *	"idContact": int <br>
 *	"idVehicule": int	<br>
 *	"idCategory": int <br>
 *	"date": long <br>
 *	"cost": double <br>
 *	"fuelQty": double	<br>
 *	"paymentMethod": int <br>
 *	"tax1": double <br>
 *	"tax2": double <br>
 *	"subTotal": double <br>
 *	"comments": string	<br>
 *	"state": string	<br>
 *	"files": array <br>
 *	"approved": boolean <br>
 *
 */

public class ExpenseDTO extends AbstractDTO
{
	private static final String TAG = ExpenseDTO.class.getSimpleName();
	private final static String ID_EXPENSE = "idExpense";
	private final static String ID_CONTACT = "idContact";
	private final static String ID_VEHICULE = "idVehicule";
	private final static String ID_CATEGORY = "idCategory";
	private final static String DATE = "date";
	private final static String COST = "cost";
	private final static String FUEL_QTY = "fuelQty";
	private final static String PAYMENT_METHOD = "paymentMethod";
	private final static String TAX1 = "tax1";
	private final static String TAX2 = "tax2";
	private final static String SUB_TOTAL = "subTotal";
	private final static String COMMENTS = "comments";
	private final static String FILES = "files";
	private final static String STATE = "state";
	private final static String APPROVED = "approved";




	/**
	 * idExpense is written only when set, so a new expense goes out without one. files is always
	 * present: an empty array, or one entry for the single attachment.
	 */
	public static JSONObject transfertToJson(Expense expense) throws Exception
	{
		JSONObject jObj = new JSONObject();
		
		if (expense.getIdExpense() != null)
			jObj.put(ID_EXPENSE, expense.getIdExpense());
		
		jObj.put(ID_CONTACT, expense.getIdContact());
		jObj.put(ID_VEHICULE, expense.getIdVehicule());
		jObj.put(ID_CATEGORY, expense.getIdCategory());
		jObj.put(DATE, expense.getExpenseDateTime());
		jObj.put(COST, expense.getCost());
		
		jObj.put(COMMENTS, expense.getOther());
		jObj.put(PAYMENT_METHOD, expense.getPaymentMethod());
		jObj.put(TAX1, expense.getTax1());
		jObj.put(TAX2, expense.getTax2());
		jObj.put(SUB_TOTAL, expense.getSubTotal());
		jObj.put(STATE, expense.getState());

		jObj.put(FUEL_QTY, expense.getFuelQty());


		JSONArray jArray = new JSONArray();


			if ((expense.getAttachment()) != null)
			{
				JSONObject jObjTemp = FileDTO.transfertToJson(expense.getAttachment());
				if (jObjTemp != null)
					jArray.put(jObjTemp);
			}
			jObj.put(FILES, jArray);


		jObj.put(APPROVED, expense.isApproved());
		return jObj;
	}
	


	/**
	 * Parses a Json Expense Object given as a string.
	 *
	 * @see ExpenseDTO#expenseDTOAdaptor(org.json.JSONObject)
	 */
	public static Expense expenseDTOAdaptor(String resJsonExpense) throws JSONException
	{
		return (resJsonExpense != null && !resJsonExpense.isEmpty()) ? expenseDTOAdaptor((new JSONObject(resJsonExpense))) : null;
	}
	
	/**
	 * Json Expense Object
	 *<p> "idExpense": int	<br>
	 *	"idContact": int <br>
	 *	"idVehicule": int	<br>
	 *	"idCategory": int <br>
	 *	"date": long <br>
	 *	"cost": double <br>
	 *	"fuelQty": double	<br>
	 *	"paymentMethod": int <br>
	 *	"tax1": double <br>
	 *	"tax2": double <br>
	 *	"subTotal": double <br>
	 *	"comments": string	<br>
	 *	"state": string	<br>
	 *	"files": array <br>
	 *	"approved": boolean <br>
	 *
	 */
	public static Expense expenseDTOAdaptor(JSONObject jObj) throws JSONException
	{
		// Every field is optional. On a missing or mistyped value, ids fall back to -1, amounts to
		// 0.0, date to 0, strings and paymentMethod to null, and approved to false.
		Expense expense=null;
		
		if (jObj != null)
		{
			expense = new Expense();
			try
			{
				expense.setIdExpense(jObj.getInt(ID_EXPENSE));
			}
			catch (Exception e)
			{
				expense.setIdExpense(-1);
			}
			try
			{
				expense.setIdVehicule(jObj.getInt(ID_VEHICULE));
			}
			catch (Exception e)
			{
				expense.setIdVehicule(-1);
			}
			try
			{
				expense.setIdContact(jObj.getInt(ID_CONTACT));
			}
			catch (Exception e)
			{
				expense.setIdContact(-1);
			}
			try
			{
				expense.setIdCategory(jObj.getInt(ID_CATEGORY));
			}
			catch (Exception e)
			{
				expense.setIdCategory(-1);
			}
			try
			{
				expense.setExpenseDateTime(jObj.getLong(DATE));
			}
			catch (Exception e)
			{
				expense.setExpenseDateTime(0);
			}
			try
			{
				expense.setSubTotal(jObj.getDouble(SUB_TOTAL));
			}
			catch (Exception e)
			{
				expense.setSubTotal(0.0);
			}
			try
			{
				expense.setTax1(jObj.getDouble(TAX1));
			}
			catch (Exception e)
			{
				expense.setTax1(0.0);
			}
			try
			{
				expense.setTax2(jObj.getDouble(TAX2));
			}
			catch (Exception e)
			{
				expense.setTax2(0.0);
			}
			try
			{
				expense.setCost(jObj.getDouble(COST));
			}
			catch (Exception e)
			{
				expense.setCost(0.0);
			}
			try
			{
				expense.setOther(jObj.getString(COMMENTS));
			}
			catch (Exception e)
			{
				expense.setOther(null);
			}
			try
			{
				expense.setPaymentMethod(jObj.getInt(PAYMENT_METHOD));
			}
			catch (Exception e)
			{
				expense.setPaymentMethod(null);
			}
			try
			{
				expense.setState(jObj.getString(STATE));
			}
			catch (Exception e)
			{
				expense.setState(null);
			}
			try
			{
				expense.setFuelQty(jObj.getDouble(FUEL_QTY));
			}
			catch (Exception e)
			{
				expense.setFuelQty(0.0);
			}



			try{
				Log.i(TAG+".expenseDTOAdaptor(JSONObject)", "converting file json to file odortack");

				// only the last file of the array is kept as attachment
				JSONArray jArray = jObj.getJSONArray(FILES);
				// An empty array asks for index -1, which throws, so the attachment ends up null.
				// The same happens if any file entry fails to convert.
				JSONObject json = jArray.getJSONObject(jArray.length()-1);
				expense.setAttachment(FileDTO.fileDTOAdaptor(json));
			}
			catch (Exception e)
			{
				expense.setAttachment(null);
			}

			try
			{
				expense.setApproved(jObj.getBoolean(APPROVED));
			}
			catch (Exception e)
			{
				expense.setApproved(false);
			}


		}
		
		return expense;
	}
	
	/**
	 * <p>Parses a Json Array of Expense Objects.</p>
	 * @param resJsonExpenses
	 * @throws Exception
	 *
	 * @see ExpenseDTO#expenseDTOAdaptor(org.json.JSONObject)
	 * @see JSONArray
     */
	public static ArrayList<Expense> arrayListExpensesDTOAdaptor(String resJsonExpenses) throws Exception
	{
		ArrayList<Expense> arrayListExpense=null;
		
		if (resJsonExpenses != null && !resJsonExpenses.isEmpty())
		{
			JSONArray jArray = new JSONArray(resJsonExpenses);
			JSONObject itemExpense;
			arrayListExpense = new ArrayList<Expense>();
			Expense expense;
			for (int i=0; i < jArray.length(); i++)
			{
				Log.d(TAG+".arrayListExpensesDTOAdaptor()", "adding new trip to array list");
				itemExpense = jArray.getJSONObject(i);
				expense = expenseDTOAdaptor(itemExpense);
				arrayListExpense.add(expense);
			}
		}
		Log.d(TAG+".arrayListExpensesDTOAdaptor()", "expenses array contain "+(arrayListExpense == null ? 0 : arrayListExpense.size()));
		return arrayListExpense;
	}

	

	
}
