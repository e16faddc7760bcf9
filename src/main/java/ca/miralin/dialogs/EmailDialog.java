/*
 * A dialog holding a single e-mail field; callers read its text with getEmailValue and flag it
 * with the invalid-email message through setError.
 */
package ca.miralin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import ca.miralin.R;

public class EmailDialog extends Dialog{

	private final String TAG = CommentsDialog.class.getSimpleName();
	private TextView email_txtview;

	private Context context = null;

	public EmailDialog(Context context) {
		super(context);
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dialog_email);
		// The field is held in a TextView-typed variable, but the layout view must be an EditText
		// because both accessors cast it back.
		email_txtview = (EditText) findViewById(R.id.email_help);
		Log.d(TAG, "initDialog() Done");
	}

	public String getEmailValue(){
		EditText email = (EditText) email_txtview;
		return email.getText().toString();
	}

	public void setError(){
		((EditText)email_txtview).setError(context.getResources().getString(R.string.invalid_email));
	}
}
