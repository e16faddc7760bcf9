/*
 * An AlertDialog whose whole content is the change-menu layout, inflated and set in the
 * constructor; it adds no buttons or listeners of its own.
 */
package ca.miralin.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ca.miralin.R;

public class MenuChangeDialog extends AlertDialog {
    private String tag = MenuChangeDialog.class.getSimpleName();
    public MenuChangeDialog(Context context) {
        super(context);

        initDialog();
    }

    /**
     * Public, so calling it again replaces the view with a freshly inflated layout; setView only
     * takes effect if it runs before the dialog is shown.
     */
    public void initDialog(){
        final LayoutInflater inflater = getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_change_menu, null);

        setView(dialogContent);
    }
}
