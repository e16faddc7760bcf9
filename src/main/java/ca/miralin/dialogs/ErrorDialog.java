/*
 * A final AlertDialog showing a title, an optional message and a single OK button; a null message
 * is logged instead of set.
 */
package ca.miralin.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public final class ErrorDialog extends AlertDialog{

	private String tag = ErrorDialog.class.getSimpleName();
	
	public ErrorDialog(Context context, String title, String msg) {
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
		// The handler is empty because an AlertDialog button already closes the dialog once it is
		// tapped.
		setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
	}

}
