/*
 * A DialogFragment that tells the user a file was downloaded and offers to open it. It reads the
 * file name from its arguments under Extras.FILENAME to format the message, and falls back to a
 * generic text when the key is absent. Open goes through ExpenseController.openFolder on newer
 * Android releases and through ReportManager.showDownload otherwise; Close just dismisses.
 */
package ca.miralin.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.Expenses.ExpenseController;
import ca.miralin.tools.ReportManager;

public class DownloadDialog extends DialogFragment{
	private static final String TAG = "DownloadDialog";

	public interface Extras{
		public static final String FILENAME = "extra filename";
	}
	private String filename;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before the dialog is created, because a null bundle makes the
		// containsKey check throw.
		Bundle extras = getArguments();
		String msg;
		Resources rsrc = getActivity().getResources();

		if(extras.containsKey(Extras.FILENAME)){
			filename = extras.getString(Extras.FILENAME);
			msg = String.format(rsrc.getString(R.string.dialog_file_downloaded), filename);
		}else{
			msg = rsrc.getString(R.string.dialog_unknowned_file_downloaded);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setTitle(R.string.title_download);



		builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Releases above Android 9 (API 28) take the folder route, which also requires the
				// host activity to be a MainActivity.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
					ExpenseController.openFolder((MainActivity) getActivity());
				}else {
					ReportManager.showDownload(getActivity());
				}
			}
		});
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				DownloadDialog.this.dismiss();
			}
		});

		return builder.create();
	}

}
