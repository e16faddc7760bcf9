/*
 * Builds Contact model objects from JSON given as a string, a single object or an array. The
 * string and array forms both delegate to the JSONObject adaptor. That adaptor reads the scalar
 * fields through the AbstractDTO helpers, then reads the mileage unit from a nested
 * "contactProperties" object.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.model.Contact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDTO extends AbstractDTO
{
	private static final String FULL_NAME = "fullName";
	private static final String ID_CONTACT = "idContact";
	private static final String ID_USER = "idUser";
	private static final String FIRST_NAME = "firstName";
	private static final String STATE = "state";
	private static final String COMPANY = "entityName";
	
	private static final String CONTACT_PROPERTY = "contactProperties";
	private static final String MILEAGE_UNIT = "displayInMiles";

	public ContactDTO()
	{
	}
	
	/**
	 * Returns null for null input. "contactProperties" is fetched with getJSONObject, which throws
	 * JSONException when the key is missing, so that nested object is required.
	 */
	public static Contact contactDTOAdaptor(JSONObject jObj) throws Exception
	{
		Contact c=null;

		if (jObj != null)
		{
			c = new Contact();
			c.setFullName(jsonToString(jObj,FULL_NAME));
			c.setIdContact(jsonToInteger(jObj,ID_CONTACT));
			c.setIdUser(jsonToInteger(jObj, ID_USER));
			c.setState(jsonToString(jObj,STATE));
			c.setFirstName(jsonToString(jObj, FIRST_NAME));
			c.setCompany(jsonToString(jObj, COMPANY));


			JSONObject jsonProperty = jObj.getJSONObject(CONTACT_PROPERTY);
			c.setMiles(jsonToBoolean(jsonProperty, MILEAGE_UNIT));

		}
		return c;
	}

	public static Contact contactDTOAdaptor(String resJsonContacts) throws Exception
	{
		// A null or empty string returns null without parsing.
		return (resJsonContacts != null && !resJsonContacts.isEmpty()) ? contactDTOAdaptor(new JSONObject(resJsonContacts)):null;
	}

	/**
	 * A null array gives null and an empty array gives an empty list. Otherwise contacts keep the
	 * array's order, and any element that fails to convert aborts the whole list.
	 */
	public static ArrayList<Contact> contactArrayListDTOAdaptor(JSONArray resJsonContacts) throws Exception
	{
		ArrayList<Contact> arrayListContact = null;

		if (resJsonContacts != null)
		{
			JSONObject itemContact;	
			arrayListContact = new ArrayList<Contact>();
			Contact contact;
			
			for (int i=0; i < resJsonContacts.length(); i++)
			{
				itemContact = resJsonContacts.getJSONObject(i);
				contact = contactDTOAdaptor(itemContact);
				arrayListContact.add(contact);
			}
		}

		return arrayListContact;
	}	



}
