/*
 * Converts circle-check signatures between the CircleCheckSignature model and JSON.
 * transfertToJson nests the contact id and names under a "contact" object and writes the read
 * date, role, designated flag and data beside the signature and report ids. jsonToSignature reads
 * the same layout back, apart from the two outer ids. Each field read sits in its own try block,
 * so a missing or mistyped field ends the parse with an exception that names that field.
 */
package ca.miralin.API_Miralin.dto;

import ca.miralin.API_Miralin.model.CircleCheckSignature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import org.json.JSONObject;

public class CircleCheckSignatureDTO extends AbstractDTO
{
	private static final String CONTACT = "contact";
	private static final String CONTACT_ID = "contactId";
	private static final String FIRST_NAME = "firstname";
	private static final String LAST_NAME = "lastname";
	private static final String READ_DATE = "readDate";
	private static final String DATA = "bytes";
	private static final String ROLE = "role";
	private static final String ID_SIGNATURE = "id";
	private static final String ID = "id";
	private static final String DESIGNATED = "designated";
	private static final String REPORT_ID = "reportId";
	/**
	 * The signature id and the nested contact id both use the key "id", one in the outer object
	 * and one in contactObj.
	 */
	public static JSONObject transfertToJson(CircleCheckSignature sig) throws Exception
	{
		JSONObject obj = new JSONObject();
		obj.put(ID, sig.getId());
		obj.put(REPORT_ID, sig.getReportId());

		JSONObject contactObj = new JSONObject();
		contactObj.put(ID, sig.getContactId());
		contactObj.put(FIRST_NAME, sig.getFirstName());
		contactObj.put(LAST_NAME, sig.getLastName());

		obj.put(CONTACT, contactObj);
		obj.put(READ_DATE, sig.getReadDate());
		obj.put(ROLE, sig.getRole());
		obj.put(DESIGNATED, sig.getDesignated());
		obj.put(DATA, sig.getData());

		return obj;
	}

	/**
	 * A null jObj gives an empty signature rather than null. Fields are read in this order:
	 * contact, readDate, role, designated, bytes. The first failure throws, so no defaults are
	 * ever filled in.
	 */
	public static CircleCheckSignature jsonToSignature(JSONObject jObj) throws Exception
	{

		CircleCheckSignature cs = new CircleCheckSignature();
		if (jObj !=null &&  jObj.toString() != "")
		{

			try
			{
				JSONObject contactObj = jObj.getJSONObject(CONTACT);
				// A missing "contact" object and a bad read of any of its three fields all give
				// the same "cannot parse contactId" message.
				cs.setContactId(contactObj.getInt(ID));
				cs.setFirstName(contactObj.getString(FIRST_NAME));
				cs.setLastName(contactObj.getString(LAST_NAME));
			}
			catch (Exception e)
			{
				throw new Exception("cannot parse contactId");
			}


			try
			{
				cs.setReadDate(jObj.getLong(READ_DATE));
			}
			catch (Exception e)
			{
				throw new Exception("cannot parse readDate");
			}


			try
			{
				cs.setRole(jObj.getString(ROLE));
			}
			catch (Exception e)
			{
				throw new Exception("cannot parse role");
			}

			try
			{
				cs.setDesignated(jObj.getBoolean(DESIGNATED));
			}
			catch (Exception e)
			{
				throw new Exception("cannot parse designated");
			}


			try
			{
				// The signature data is read as a string from the "bytes" key.
				cs.setData(jObj.getString(DATA));
			}
			catch (Exception e)
			{
				throw new Exception("cannot parse bytes");
			}


		}
		return cs;
	}

	/**
	 * Compresses the given bytes with the highest Deflater level.
	 */
	private static byte[] compress(byte[] buf) throws IOException
	{
		// finish() must be called before the loop, or finished() never becomes true and the loop
		// never ends. Output is drained in 1024-byte chunks, and end() then releases the
		// deflater's native memory.
		Deflater compresser = new Deflater(9);
		compresser.setInput(buf);

		ByteArrayOutputStream output = new ByteArrayOutputStream(
				buf.length);

		compresser.finish();

		byte[] buffer = new byte[1024];

		while (!compresser.finished())
		{
			int count = compresser.deflate(buffer);
			output.write(buffer, 0, count);
		}
		output.close();
		byte[] newbuf = output.toByteArray();
		compresser.end();
		return newbuf;
	}

}
