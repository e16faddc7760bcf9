/*
 * A progress dialog with an indeterminate spinner and the given message that shows itself as soon
 * as it is constructed.
 */
package ca.miralin.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class SpinningDialog extends ProgressDialog {

    public SpinningDialog(Context context, String title, String message) {
        super(context);

        this.init(message, title);
        this.setCanceledOnTouchOutside(true);

        // The back key cannot cancel it, so the caller must dismiss it.
        this.setCancelable(false);
        this.show();
    }

    private void init(String message, String title) {
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.setMessage(message);
    }
}
