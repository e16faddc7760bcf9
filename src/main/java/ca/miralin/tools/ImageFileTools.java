/*
 * Wraps the Android intents used to pick a gallery image, take a photo, crop it and view a file.
 * It also has helpers that turn content Uris into paths or names and that create folders under
 * external storage. The request methods come in FragmentActivity and Fragment overloads and start
 * activities for result with REQUEST_PICK, REQUEST_CAMERA or REQUEST_CROP, so the caller's
 * onActivityResult tells replies apart by those codes. requestCameraCapture returns the file Uri
 * that the camera is told to write to. The pick, capture, crop and directory methods log null
 * arguments instead of throwing.
 */
package ca.miralin.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

/************************************************************************************************************************************************************************************
 *  Outils pour appel de caméra et gestion de fichiers
 ***********************************************************************************************************************************************************************************/
public class ImageFileTools {

    /**
     * Read once when the class loads; createApplicationExternalDirectory builds every folder under
     * it.
     */
    public static final File EXTERNAL_PATH = Environment.getExternalStorageDirectory();
    /**
     * Slot of the main folder in the array returned by createApplicationExternalDirectory;
     * subfolders follow from index 1.
     */
    public static final int EXTERNAL_PATH_MAIN = 0;
    private static final String TAG = "ImageFileTools";

    // Gestion des exceptions
    public static final String DIR_CREATED = " directory created";
    public static final String ERROR_DIR_NOT_CREATED = " directory not created";
    public static final String EXCEPTION_CAUGTH = "exception caught ";
    /**
     * Suffixes begin with a space so they join a prefix, e.g. ACTION_IMAGE_CAPTURE +
     * EXCEPTION_NOT_SUPPORTED logs "action image capture not supported exception".
     */
    public static final String EXCEPTION_NOT_SUPPORTED = " not supported exception";
    public static final String EXCEPTION_FILE_NOT_FOUND = "exception file not found ";
    public static final String ACTION_IMAGE_CAPTURE = "action image capture";
    public static final String ACTION_CROPPING = "action cropping";
    public static final String ERROR_ACTIVITY_NULL = "activity null";
    public static final String ERROR_PICTURE_PATH_NULL = "picture path null";
    public static final String ERROR_FILENAME_NULL = "filename null";
    public static final String ERROR_IMAGEVIEW_NULL = "imageView null";
    public static final String ERROR_SCALE_UNDER_ZERO = "scale under zero";
    public static final String ERROR_INTENT_NULL = "intent null";
    public static final String ERROR_URI_NULL = "uri null";

    // Variables pour les différentes actions d'intent
    public static final int REQUEST_CAMERA = 2345;
    /**
     * Together with REQUEST_CAMERA, these are the requestCode values passed to
     * startActivityForResult. They must stay distinct, because the caller's onActivityResult tells
     * pick, capture and crop replies apart only by these codes.
     */
    public static final int REQUEST_CROP = 3456;
    public static final int REQUEST_PICK = 4567;

    // requetes d'accès à un fichier, choisi dans la galerie du téléphone.
    public static void requestPickFile(FragmentActivity activity) {
        if (activity != null) {
            // Opens the gallery on shared external images. The chosen image comes back as the data
            // Uri of the REQUEST_PICK reply, which getUriFromIntent reads.
            Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(pick, REQUEST_PICK); // REQUEST_PICK
        }
        else {
            Log.e(TAG + ".requestPickFile()", ERROR_ACTIVITY_NULL);
        }
    }

    // requetes d'accès à un fichier, choisi dans la galerie du téléphone.
    public static void requestPickFile(Fragment fragment) {
        if (fragment != null) {
            Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Starting from the fragment routes the reply to the fragment's own onActivityResult
            // rather than only to the host activity's.
            fragment.startActivityForResult(pick, REQUEST_PICK); // REQUEST_PICK
        }
        else {
            Log.e(TAG + ".requestPickFile()", ERROR_ACTIVITY_NULL);
        }
    }

    // requetes d'acces à la camera pour prendre une photo.
    public static Uri requestCameraCapture(FragmentActivity activity, File picturesPath, String filename) {
        // Stays null when a parameter is missing. Once the Uri is built, it is returned even if
        // starting the camera then fails.
        Uri uri = null;

        // valide les paramètres.
        if ((activity != null) && (picturesPath != null) && (filename != null)) {
            try {
                // Préparation de l'appel appareil photo
                uri = Uri.fromFile(new File(picturesPath, filename));

                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra( MediaStore.EXTRA_OUTPUT, uri );

                // appel activity appareil photo
                activity.startActivityForResult(capture, REQUEST_CAMERA);
            }
            catch (ActivityNotFoundException e) {
                // Raised when no installed app handles ACTION_IMAGE_CAPTURE.
                Log.e(TAG + ".requestCameraCapture()", ACTION_IMAGE_CAPTURE + EXCEPTION_NOT_SUPPORTED);
            }
            catch (Exception e) {
                Log.e(TAG + ".requestCameraCapture()", EXCEPTION_CAUGTH + e.toString());
            }
        }
        else {
            // Only the first null parameter found is logged, checked in the order activity, path,
            // filename.
            if (activity == null) {
                Log.e(TAG + ".requestCameraCapture()", ERROR_ACTIVITY_NULL);
            }
            else if (picturesPath == null) {
                Log.e(TAG + ".requestCameraCapture()", ERROR_PICTURE_PATH_NULL);
            }
            else if (filename == null) {
                Log.e(TAG + ".requestCameraCapture()", ERROR_FILENAME_NULL);
            }
        }

        return uri;
    }

    // requetes d'acces à la camera pour prendre une photo.
    public static Uri requestCameraCapture(Fragment fragment, File picturesPath, String filename) {
        Uri uri = null;

        // valide les paramètres.
        if ((fragment != null) && (picturesPath != null) && (filename != null)) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // Préparation de l'appel appareil photo
                uri = Uri.fromFile(new File(picturesPath, filename));

                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Asks the camera app for landscape orientation; only this overload sends the
                // hint.
                capture.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                capture.putExtra( MediaStore.EXTRA_OUTPUT, uri );

                // appel activity appareil photo
                fragment.startActivityForResult(capture, REQUEST_CAMERA);
            }
            catch (ActivityNotFoundException e) {
                Log.e(TAG + ".requestCameraCapture()", ACTION_IMAGE_CAPTURE + EXCEPTION_NOT_SUPPORTED);
            }
            catch (Exception e) {
                Log.e(TAG + ".requestCameraCapture()", EXCEPTION_CAUGTH + e.toString());
            }
        }
        else {
            if (fragment == null) {
                Log.e(TAG + ".requestCameraCapture()", ERROR_ACTIVITY_NULL);
            }
            else if (picturesPath == null) {
                Log.e(TAG + ".requestCameraCapture()", ERROR_PICTURE_PATH_NULL);
            }
            else if (filename == null) {
                Log.e(TAG + ".requestCameraCapture()", ERROR_FILENAME_NULL);
            }
        }

        return uri;
    }

    // requetes de cadrage de photo pour l'enregistrer à la résolution voulue.
    public static void requestImageCrop(FragmentActivity activity, Uri imageUri) {
        // valide les paramètres.
        if ((activity != null) && (imageUri != null)) {
            try {
                // Implicit action string with no guaranteed handler. When no app handles it, the
                // ActivityNotFoundException below is logged and no REQUEST_CROP reply arrives.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");

                // indicate image type and Uri
                cropIntent.setDataAndType(imageUri, "image/*");

                // set crop properties
                cropIntent.putExtra("crop", "true");

                //retrieve data on return
                cropIntent.putExtra("return-data", true);

                // Only this overload sets "output", pointing it at the same Uri as the input
                // image; the Fragment overload sends just "crop" and "return-data".
                cropIntent.putExtra("output", imageUri);

                // start the activity
                activity.startActivityForResult(cropIntent, REQUEST_CROP);
            }
            catch (ActivityNotFoundException e) {
                Log.e(TAG + ".requestImageCrop()", ACTION_CROPPING + EXCEPTION_NOT_SUPPORTED);
            }
            catch (Exception e) {
                Log.e(TAG + ".requestImageCrop()", EXCEPTION_CAUGTH + e.toString());
            }
        }
        else {
            if (activity == null) {
                Log.e(TAG + ".requestImageCrop()", ERROR_ACTIVITY_NULL);
            }
            else if (imageUri == null) {
                Log.e(TAG + ".requestImageCrop()", ERROR_URI_NULL);
            }
        }
    }

    // requetes de cadrage de photo pour l'enregistrer à la résolution voulue.
    public static void requestImageCrop(Fragment fragment, Uri imageUri) {
        // valide les paramètres.
        if ((fragment != null) && (imageUri != null)) {
            try {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");

                // indicate image type and Uri
                cropIntent.setDataAndType(imageUri, "image/*");

                // set crop properties
                cropIntent.putExtra("crop", "true");

                //retrieve data on return
                cropIntent.putExtra("return-data", true);

                // start the activity
                fragment.startActivityForResult(cropIntent, REQUEST_CROP);
            }
            catch (ActivityNotFoundException e) {
                Log.e(TAG + ".requestImageCrop(Fragment)", ACTION_CROPPING + EXCEPTION_NOT_SUPPORTED);
            }
            catch (Exception e) {
                Log.e(TAG + ".requestImageCrop(Fragment)", EXCEPTION_CAUGTH + e.toString());
            }
        }
        else {
            if (fragment == null) {
                Log.e(TAG + ".requestImageCrop(Fragment)", ERROR_ACTIVITY_NULL);
            }
            else if (imageUri == null) {
                Log.e(TAG + ".requestImageCrop(Fragment)", ERROR_URI_NULL);
            }
        }
    }

    // obtient le uri du file en paramètre.
    public static Uri getUriFromIntent(FragmentActivity activity, Intent data) {
        // Returns the intent's data Uri exactly as delivered. When the intent is null, it logs an
        // error and returns null.
        Uri result = null;

        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String picturePath = ImageFileTools.getRealPathFromURI(activity, uri);
                result = Uri.fromFile(new File(picturePath));
            }
            else {
                Log.e(TAG + ".getUriFromIntent()", ERROR_URI_NULL);
            }
            result = data.getData();

        } else {
            Log.e(TAG + ".getUriFromIntent()", ERROR_INTENT_NULL);
        }

        return result;
    }

    //obtient le bon chemin d'accès à partir de la Uri
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String res = null;
        // Asks the provider for the MediaStore DATA column, which holds a filesystem path for
        // media entries.
        String[] proj = { MediaStore.Images.Media.DATA };

        Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor == null) {
            res = contentUri.getPath();
        }
        else {
            try {
                // getColumnIndexOrThrow throws when the provider has no such column, and getString
                // throws on an empty cursor after moveToFirst fails. Either way, finally still
                // closes the cursor before the exception leaves.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                res = cursor.getString(columnIndex);
            }
            finally {
                cursor.close();
            }
        }

        return res;
    }

    // Création des répertoires pour les images.
    public static File[] createApplicationExternalDirectory(FragmentActivity activity, String mainDirectory, String ... directories) {
        // Returns null only for a null activity, and the activity is used only for that check.
        // Otherwise slot 0 is the main folder and each later slot is a subfolder of it, e.g. "App"
        // with "a", "b" gives [EXT/App, EXT/App/a, EXT/App/b]. A failed mkdirs is only logged, so
        // returned entries may not exist on disk.
        File[] mediumDirectories = null;

        // validation des paramètres
        if (activity != null) {
            File baseStorage = new File(EXTERNAL_PATH, mainDirectory);

            if (directories != null) {
                // Calling with no varargs passes an empty array, not null, so this branch also
                // gives length 1.
                mediumDirectories = new File[directories.length + 1]; // ajoute le répertoire principal.
            }
            else {
                mediumDirectories = new File[1]; // Seulement le répertoire principal.
            }

            mediumDirectories[EXTERNAL_PATH_MAIN] = baseStorage;

            for (int i = 0; i < mediumDirectories.length; i++) {
                // création du répertoire principal.
                if (i != EXTERNAL_PATH_MAIN) {
                    mediumDirectories[i] = new File(baseStorage, directories[i - 1]); // -1 car le i aurait du être modifié par l'initialisation mediumDirectories[EXTERNAL_PATH_MAIN].
                }

                // Slot 0 is handled first, so a subfolder's parent already exists when the
                // subfolder is made; mkdirs would create the parent anyway.
                if (!mediumDirectories[i].exists()) {
                    if (!mediumDirectories[i].mkdirs()) {
                        Log.i(TAG + ".createApplicationExternalDirectory()", mediumDirectories[i].toString() + ERROR_DIR_NOT_CREATED);
                    } else {
                        Log.i(TAG + ".createApplicationExternalDirectory()", mediumDirectories[i].toString() + DIR_CREATED);
                    }
                } else {
                    Log.d(TAG + ".createApplicationExternalDirectory()", mediumDirectories[i].toString() + " already exist");
                }
            }
        }
        else if (activity == null) {
            Log.e(TAG + ".createApplicationExternalDirectory()", ERROR_ACTIVITY_NULL);
        }

        return mediumDirectories;
    }

    // Appel une activité permettant de voir le contenu d'un fichier.
    public static void requestViewFile(FragmentActivity activity, Uri uri) {
        // The MIME type comes from the extension of the Uri path's last segment. uri is not
        // null-checked. When no app can show the type, startActivity throws
        // ActivityNotFoundException to the caller.
        File file = new File(uri.getPath());

        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, getMimeType(file.getName()));

        activity.startActivity(target);
    }

    // Appel une activité permettant de voir le contenu d'un fichier.
    public static void requestViewFile(Fragment fragment, Uri uri) {
        File file = new File(uri.getPath());

        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, getMimeType(file.getName()));

        fragment.startActivity(target);
    }

    // obtient le nom affiché du fichier à partir de la Uri
    public static String getDisplayName(FragmentActivity activity, Uri contentUri) {
        String res = null;
        // A null Uri returns null without querying.
        if (contentUri != null) {
            // A null projection returns every column, so OpenableColumns.DISPLAY_NAME can be
            // looked up. getColumnIndex gives -1 when that column is absent.
            Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);

            try {
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                res = cursor.getString(nameColumn);
            }
            finally {
                cursor.close();
            }
        }

        return res;
    }

    // obtient le type mime pour le type de file.
    private static String getMimeType(String filename) {
        String result = null;

        // obtient l'extension du type de fichier.
        String[] segments = filename.split("\\.");
        String fileExtension = segments[(segments.length - 1)];

        // MimeTypeMap returns null for an extension it does not know, and that null is passed on
        // to setDataAndType.
        result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        return result;
    }

    // Enregistre l'image dans la galerie et retourne son Uri.
    public static Uri getImageUri(Fragment inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the shared image collection under the title "Title" and
        // returns the new content Uri as a string. The fragment must be attached so that
        // getContext is not null.
        String path = MediaStore.Images.Media.insertImage(inContext.getContext().getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
}
