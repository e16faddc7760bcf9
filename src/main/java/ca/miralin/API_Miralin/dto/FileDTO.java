/*
 * Converts a File model to and from a JSON object. transfertToJson writes each field under its key
 * and wraps any failure in an Exception whose message names the field. fileDTOAdaptor reads the
 * fields back. It lets the three ids fall back to -1, but every other field must be present with
 * the right type or the exception escapes to the caller. The two directions are not symmetric:
 * transfertToJson skips idFile unless it is positive and never writes path, while fileDTOAdaptor
 * requires path.
 */
package ca.miralin.API_Miralin.dto;

import android.util.Log;

import ca.miralin.API_Miralin.model.File;

import org.json.JSONObject;

public class FileDTO extends AbstractDTO {

	private static final String TAG = FileDTO.class.getSimpleName();

	private static final String ID_FILE = "idFile";
	private static final String ID_CONTACT = "idContact";
	private static final String ID_BRANCH_ROOT = "idBranchRoot";
	private static final String MIME_TYPE = "mimeType";
	private static final String EXTENSION = "extension";
	private static final String VISIBILITY = "visibility";
	private static final String ORIGINAL_NAME = "originalName";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String BYTE_ARRAY = "byteArray";
	private static final String COMPRESSED = "compressed";
	private static final String PATH = "path";
	
	/**
	 * Returns null, and logs an error, when file is null. Each put sits in its own try so the
	 * rethrown message says which field broke. For example, a non-finite longitude, which
	 * JSONObject.put rejects, surfaces as "LONGITUDE exception ...".
	 */
	static public JSONObject transfertToJson(File file) throws Exception {

		JSONObject jFile = null;

		if (file != null) {
			jFile = new JSONObject();
			try {
				// A null, zero or negative idFile leaves the key out, so a file that has not been
				// saved yet is sent without an id.
				if (file.getIdFile() != null && file.getIdFile() > 0) {
					jFile.put(ID_FILE, file.getIdFile());
				}
			} catch (Exception e1) {
				throw new Exception("ID_FILE exception "+e1.toString());
			}

			try {
				jFile.put(ID_CONTACT, file.getIdContact());
			} catch (Exception e1) {
				throw new Exception("ID_CONTACT exception "+e1.toString());
			}

			try {
				jFile.put(ID_BRANCH_ROOT, file.getIdBranchRoot());
			} catch (Exception e1) {
				throw new Exception("ID_BRANCH_ROOT exception "+e1.toString());
			}

			try {
				jFile.put(MIME_TYPE, file.getMimeType());
			} catch (Exception e1) {
				throw new Exception("MIME_TYPE exception "+e1.toString());
			}

			try {
				jFile.put(EXTENSION, file.getExtension());
			} catch (Exception e1) {
				throw new Exception("EXTENSION exception "+e1.toString());
			}

			try {
				jFile.put(VISIBILITY, file.getVisibility());
			} catch (Exception e1) {
				throw new Exception("VISIBILITY exception "+e1.toString());
			}

			try {
				jFile.put(ORIGINAL_NAME, file.getOriginalName());
			} catch (Exception e1) {
				throw new Exception("ORIGINAL_NAME exception "+e1.toString());
			}

			try {
				jFile.put(LONGITUDE, file.getLongitude());
			} catch (Exception e1) {
				throw new Exception("LONGITUDE exception "+e1.toString());
			}

			try {
				jFile.put(LATITUDE, file.getLatitude());
			} catch (Exception e1) {
				throw new Exception("LATITUDE exception "+e1.toString());
			}

			try {
				jFile.put(BYTE_ARRAY, file.getByteArray());
			} catch (Exception e1) {
				throw new Exception("BYTE_ARRAY exception "+e1.toString());
			}

			try {
				jFile.put(COMPRESSED, file.getCompressed());
			} catch (Exception e1) {
				throw new Exception("COMPRESSED exception "+e1.toString());
			}
		} else {
			Log.e(TAG + ".transfertToJson(File)", "file == null");
		}

		return jFile;
	}

	/**
	 * Returns null for a null object. Missing or non-integer ids become -1 and are only logged.
	 */
	public static File fileDTOAdaptor(JSONObject fileJSON) throws Exception {
		File file = null;
		if (fileJSON != null) {
			file = new File();

			try {
				// getInt throws when the key is absent or not numeric. Catching it here keeps one
				// bad id from aborting the whole conversion.
				file.setIdFile(fileJSON.getInt(ID_FILE));
			} catch (Exception e) {
				file.setIdFile(-1);
				Log.e(TAG + ".fileDTOAdaptor()", e.toString());
			}

			try {
				file.setIdContact(fileJSON.getInt(ID_CONTACT));
			} catch (Exception e) {
				file.setIdContact(-1);
				Log.e(TAG + ".fileDTOAdaptor()", e.toString());
			}

			try {
				file.setIdBranchRoot(fileJSON.getInt(ID_BRANCH_ROOT));
			} catch (Exception e) {
				file.setIdBranchRoot(-1);
				Log.e(TAG + ".fileDTOAdaptor()", e.toString());
			}
			// From here on no field has a catch, so a missing or mistyped key stops the method
			// with the JSON exception and no File is returned.
			file.setMimeType(fileJSON.getString(MIME_TYPE));
			
			file.setExtension(fileJSON.getString(EXTENSION));
			file.setVisibility(fileJSON.getString(VISIBILITY));
			file.setOriginalName(fileJSON.getString(ORIGINAL_NAME));
			file.setLongitude(fileJSON.getDouble(LONGITUDE));
			file.setLatitude(fileJSON.getDouble(LATITUDE));
			file.setByteArray(fileJSON.getString(BYTE_ARRAY));
			file.setCompressed(fileJSON.getBoolean(COMPRESSED));
			file.setPath(fileJSON.getString(PATH));
			Log.i(TAG, "PATH = "+file.getPath());
		}
		return file;
	}
}
