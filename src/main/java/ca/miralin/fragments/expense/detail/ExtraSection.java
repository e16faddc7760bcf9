/*
 * Binds the comments text, the attachment name text and the attachment thumbnail of an expense
 * detail view to a comments string and an attachment Uri, and reports taps on them to a Listener.
 * Construction looks up the views and attaches one click handler; the second constructor also
 * fills the views. fillFields and the public setters store the new values before redrawing. The
 * thumbnail is decoded off the main thread by CreateThumbnail and shown only if its Uri is still
 * the current attachment. The Listener callbacks return nothing, so new values come back in
 * through setComments and setAttachmentUri.
 */
package ca.miralin.fragments.expense.detail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.miralin.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ExtraSection implements SectionInterface {

	/************************************************************************
	 * STATIC CONSTANT VARIABLE
	 ************************************************************************/
	private static final String TAG = ExtraSection.class.getSimpleName();

	//Error 
	public static final String ERROR_DIR_NOT_CREATED		= " directory not created";
	public static final String ERROR_FILENAME_NULL			= "filename null";
	public static final String ERROR_URI_NULL				= "uri null";
	public static final String ERROR_INTENT_NULL			= "intent null";
	public static final String ERROR_PICTURE_PATH_NULL		= "picture path null";
	public static final String ERROR_IMAGEVIEW_NULL			= "imageview null";
	public static final String ERROR_SCALE_UNDER_ZERO		= "scale under zero";
	  	
	//Exception 
	public static final String EXCEPTION_NOT_SUPPORTED		= " not supported exception";
	public static final String EXCEPTION_CAUGTH 			= "exception caught ";
	public static final String EXCEPTION_FILE_NOT_FOUND 	= "exception file not found ";

	/************************************************************************
	 * PRIVATE VARIABLE
	 ************************************************************************/
	private View rootView;
	private Fragment fragment;
	private Listener listener;

	private TextView		commentsTev;
	private ImageView		attachmentImv;
	private TextView		attachmentTev;
	
	/**
	 * Latest values handed in; fillFields() redraws from them, and CreateThumbnail compares its
	 * Uri with attachmentUri to drop stale results.
	 */
	private String comments;
	private Uri	   attachmentUri;
	
	/**
	 * Leaves comments and attachmentUri null and does not call fillFields, so the views keep their
	 * layout content until fillFields or a setter runs.
	 */
	public ExtraSection(Fragment fragment, View view, Listener listener){
		
		this.fragment = fragment;
		this.rootView = view;
		this.listener = listener;
		
		// initiateFields has to run first, because initiateListener dereferences commentsTev and
		// attachmentImv; if the layout lacks those ids, findViewById returns null and the listener
		// setup throws.
		initiateFields(rootView);
		initiateListener();
	}

	public ExtraSection(Fragment fragment, View view, Listener listener, String comments, Uri attachmentUri){
		
		this.fragment = fragment;
		this.rootView = view;
		this.listener = listener;
		this.comments = comments;
		this.attachmentUri = attachmentUri;
		
		initiateFields(rootView);
		initiateListener();
		fillFields(comments, attachmentUri);
	}
	
	@Override
	public void initiateFields(View view) {
		commentsTev = (TextView) view.findViewById(R.id.tev_exp_comments);
		attachmentImv = (ImageView) view.findViewById(R.id.imv_exp_attachment);
		attachmentTev = (TextView) view.findViewById(R.id.tev_exp_attachment);
	}
		
	/**
	 * Both values are stored even when null; a null attachment shows the hint text and camera
	 * icon, while a null comment leaves the text view unchanged.
	 */
	public void fillFields(String comment, Uri attachment) {
		
		this.comments = comment;
		this.attachmentUri = attachment;
		
		fillFields();
	}

	@Override
	public void fillFields() {
		setAttachementNameTextView(fragment, attachmentTev, attachmentUri);
		setAttachementImageView(fragment, attachmentImv, attachmentUri);
		setComments(commentsTev, comments);
	}
	
	/**
	 * Passing null keeps whatever text the view already shows; only a non-null string, such as an
	 * empty one, replaces it.
	 */
	private void setComments(TextView tev, String comments) {
		if(tev != null && comments != null){
			tev.setText(comments);
		}
	}

	private void setAttachementNameTextView(Fragment fragment, TextView tev, Uri uri) {		
		if(tev != null && uri != null){

			// File.getName keeps the part after the last slash of the Uri path, so a path of
			// /sdcard/receipt.jpg shows "receipt.jpg".
			String filename = new File(uri.getPath()).getName();

			String limiter = ".";
			
			filename.indexOf(limiter);

			tev.setText(filename);
			
			Log.d(TAG + ".setAttachementNameTextView()","Attachment Textview = " + filename);
		}else if (tev != null && fragment != null){
			
			String filename = fragment.getResources().getString(R.string.hint_attachment_name);

			tev.setText(filename);
			
			Log.d(TAG + ".setAttachementNameTextView()","Attachment Textview = " + filename);
		}
	}

	private void setAttachementImageView(Fragment fragment, ImageView imv, Uri uri) {
		
		if(uri !=null){
			Log.i(TAG+".setAttachementImageView()", "attachmentUri.toString() " + uri.toString());
		}
		
		if(imv != null && uri != null){
				
			Log.i(TAG+".setAttachementImageView()", "miralin not found ");
			// BitmapFactory rounds inSampleSize down to a power of two, so 25 acts as 16: a
			// 4000x3000 photo decodes at about 250x187.
			int scale = 25;
			drawImage(imv, uri, scale);
		}else if (imv != null && fragment != null){
			Resources res = fragment.getResources();
			Drawable attachmentIcon =res.getDrawable(R.drawable.exp_camera_32);
			imv.setImageDrawable(attachmentIcon);
			Log.d(TAG + ".setAttachementImageView()","Attachment ImageView default");
		}
	}

	/**
	 * Each failed check only logs, so the image view keeps its previous image; for example, a
	 * scale of 0 logs the scale error and decodes nothing.
	 */
	private void drawImage(ImageView imageView, Uri uri, int scale){
		if(imageView == null){
			Log.e(TAG + ".drawImage()", ERROR_IMAGEVIEW_NULL);
		}else if(uri == null){
			Log.e(TAG + ".drawImage()", ERROR_URI_NULL);
		}else if(scale <= 0){
			Log.e(TAG + ".drawImage()", ERROR_SCALE_UNDER_ZERO);
		}else{

			try {
				// The catch covers only what execute throws at once; failures while reading or
				// decoding are caught inside doInBackground.
				new CreateThumbnail(imageView, scale, uri).execute();
			} catch (Exception e) {
				Log.e(TAG + ".drawImage()", EXCEPTION_CAUGTH + e.toString());
			}
		}
	}	

	@Override
	public void initiateListener() {

		Log.i(TAG + ".initiateListener()", "Initiating the listener");

		// Both views share one handler, which tells them apart by view id.
		commentsTev.setOnClickListener(clickListener);
		attachmentImv.setOnClickListener(clickListener);
	}

	/**
	 * Instance field initializers run before the constructor body, so this handler already exists
	 * when the constructor calls initiateListener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		private final String TAG_METHOD = ".clickListener()";

		@Override
		public void onClick(View view) {
			// Clicks from any other view id fall through without action.
			switch(view.getId()){
			case R.id.tev_exp_comments:
				Log.i(TAG + TAG_METHOD, "TextView comments clicked");
				if(checkListener(listener)){listener.getComments();}
				break;
			case R.id.imv_exp_attachment:
				Log.i(TAG + TAG_METHOD, "ImageView attachment clicked");
				if(checkListener(listener)){listener.getAttachmentUri();}
				break;
			}
		}
	};

	/**
	 * Returns false and logs when no listener was given, so a tap then does nothing.
	 */
	private boolean checkListener(Listener listener){
		boolean valid = true;

		if(listener == null){
			valid = false;
			Log.e(TAG + ".checkListener()","listener == null");
		}
		return valid;
	}

	/**
	 * Updates the stored comment and its view only; the attachment views are not redrawn.
	 */
	public void setComments(String comments) {
		this.comments = comments;
		setComments(commentsTev, this.comments);
	}

	/**
	 * Redraws the name and the thumbnail but not the comments. Each call starts a new decode, and
	 * an older decode that finishes later is discarded by the check in onPostExecute.
	 */
	public void setAttachmentUri(Uri uri) {
		Log.i(TAG + ".setAttachement()", "attachmentUri " + uri);
		this.attachmentUri = uri;
		setAttachementNameTextView(fragment, attachmentTev, this.attachmentUri);
		setAttachementImageView(fragment, attachmentImv, this.attachmentUri);
	}

	/**
	 * Non-static inner class, so it reads the enclosing fragment and the current attachmentUri
	 * when it finishes.
	 */
	private class CreateThumbnail
	extends AsyncTask<Object, Void, Bitmap>{

		private ImageView imageView;
		private int scale;
		private Uri uri;

		public CreateThumbnail(ImageView imageView, int scale, Uri uri){
			super();
			this.imageView = imageView;
			this.scale = scale;
			this.uri = uri;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// decode a downsampled copy of the image
			Bitmap b = null;

			if(uri != null){
				try {

					InputStream stream = null;

					// Any non-content uri whose text contains "miralin" anywhere is fetched as a
					// URL; all others go through the ContentResolver.
					if(uri.toString().indexOf("miralin") >= 0 && !"content".equals(uri.getScheme())){
						URL url;
						url = new URL(uri.toString());
						URLConnection conn = url.openConnection();
						stream = conn.getInputStream();
					}else{
						// If the fragment is no longer attached, getContext() returns null; the
						// resulting exception is caught below and the task returns null.
						stream = fragment.getContext().getContentResolver().openInputStream(uri);
					}
					BitmapFactory.Options bitoption = new BitmapFactory.Options();
					bitoption.inSampleSize = scale;
					// decodeStream returns null when the data is not a decodable image.
					b = BitmapFactory.decodeStream(stream, null, bitoption);
					stream.close();

				} catch (FileNotFoundException e) {
					Log.e(TAG, "FileNotFoundException " + e.toString());
				} catch (Exception e) {
					Log.e(TAG, "Exception " + e.toString());
				}
			}

			// Null when the Uri is null, the stream cannot be opened or the data is not an image.
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap){
			super.onPostExecute(bitmap);

			// Runs on the main thread. If the user picked another attachment while this one
			// decoded, the result is dropped so it cannot overwrite the newer image. A null bitmap
			// clears the view.
			if(imageView != null && uri.equals(ExtraSection.this.attachmentUri)){
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Tap callbacks: comments taps call getComments, attachment taps call getAttachmentUri.
	 */
	public interface Listener{
		void getComments();
		void getAttachmentUri();
	}

}
