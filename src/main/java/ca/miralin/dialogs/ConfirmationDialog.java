/*
 * An AlertDialog preset with a title and, when it is not null, a message; a null message is only
 * logged, and no buttons are added, so callers attach their own.
 */
package ca.miralin.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class ConfirmationDialog extends AlertDialog{

	private String tag = ConfirmationDialog.class.getSimpleName();
	
	public ConfirmationDialog(Context context, String title, String msg) {
		super(context);
		setDialogContent(title, msg);
	}
	
	private void setDialogContent(String title,String message){
		
		setTitle(title);
		if(message != null)
		{
			setMessage(message);
		}else{
			Log.e(tag, "message==null");
		}

	}

}
