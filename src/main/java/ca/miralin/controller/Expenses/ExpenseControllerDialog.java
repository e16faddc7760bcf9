/*
 * Keeps at most one expense-screen dialog open at a time. Each show method first closes whatever
 * this object last opened, then builds the new dialog, wires the shared listener where the dialog
 * takes one, and shows it. Plain dialogs (comments, attachments, error) are kept in currentDialog.
 * Fragment dialogs (report, download) get their inputs through a Bundle, are shown via the
 * activity's support fragment manager, and are kept in currentFragmentDialog. Callbacks from the
 * comments, attachment and report dialogs all reach the single Listener given to the constructor.
 */
package ca.miralin.controller.Expenses;

import android.app.Dialog;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.R;
import ca.miralin.dialogs.AttachmentDialog;
import ca.miralin.dialogs.CommentsDialog;
import ca.miralin.dialogs.DownloadDialog;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.dialogs.ReportDialog;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ExpenseControllerDialog {

    // ---------------------------------------------------------------------------------------------
    // Interface

    public interface Listener extends CommentsDialog.CommentsDialogListener, AttachmentDialog.Listener, ReportDialog.Listener{}

    // ---------------------------------------------------------------------------------------------
    // Variables: Error

    public final static int ERROR_COST                              = 0;
    public final static int ERROR_FUEL_QUANTITY                     = 1;
    public static final int ERROR_CANNOT_DOWNLOAD_REPORT            = 2;

    // ---------------------------------------------------------------------------------------------
    // Variables: External

    private FragmentActivity                        activity;
    private Listener                                listener;

    // ---------------------------------------------------------------------------------------------
    // Variables: Logic

    private Dialog                                  currentDialog;
    /**
     * After any show call at most one of these two is non-null, because dismissDialog clears both
     * before a new dialog is assigned.
     */
    private DialogFragment                          currentFragmentDialog;

    /**
     * Maximum comment length handed to CommentsDialog.
     */
    private static final int                        COMMENT_LENGTH                      = 255;

    private Handler dialogHandler;

    // =============================================================================================
    // CONSTRUCTOR - INITIALIZATION
    // =============================================================================================

    public ExpenseControllerDialog(FragmentActivity act, Listener listener){
        this.activity = act;
        this.listener = listener;
        this.dialogHandler = new Handler();
    }

    // =============================================================================================
    // EXTERNAL ACTION
    // =============================================================================================

    public void showCommentsDialog(String comments){
        dismissDialog();
        currentDialog = new CommentsDialog(activity, comments, COMMENT_LENGTH);
        ((CommentsDialog) currentDialog).setCommentsDialogListener(listener);
        currentDialog.show();
    }

    public void showAttachmentsDialog(Uri uri, boolean isSignatureNotNull,boolean isBitMapNotNull){
        dismissDialog();
        currentDialog = new AttachmentDialog(activity, uri, isSignatureNotNull, isBitMapNotNull);
        ((AttachmentDialog) currentDialog).setListener(listener);
        currentDialog.show();
    }

    /**
     * Picks the message resource from the error code, while the title is the same for every code;
     * an unknown code leaves the message as the empty string.
     */
    public void showErrorDialog(int type){
        Resources resources = activity.getResources();
        String tittle = resources.getString(R.string.title_expense_error);
        String message = "";
        if (type == ERROR_COST)                         message = resources.getString(R.string.error_expense_no_total);
        else if (type == ERROR_FUEL_QUANTITY)           message = resources.getString(R.string.error_expense_no_fuel_quantity);
        else if (type == ERROR_CANNOT_DOWNLOAD_REPORT)  message = resources.getString(R.string.error_expense_report_download_incomplete);
        dismissDialog();
        currentDialog = new ErrorDialog(activity, tittle, message);
        currentDialog.show();
    }

    /**
     * Requires at least one vehicle, since get(0) throws on an empty list; only the first two
     * entries are sent and the rest are ignored.
     */
    public void showReportDialog(long millisFrom, long millisTo, ArrayList<MiralinItem> vehiculeList){
        dismissDialog();
        currentFragmentDialog = new ReportDialog();
        ((ReportDialog)currentFragmentDialog).setListener(listener);
        Bundle args = new Bundle();
        // The argument keys are literal strings, so whatever reads these arguments has to use
        // exactly the same text.
        args.putLong("extra start millis date", millisFrom);
        args.putLong("extra end millis date", millisTo);
        args.putInt("extra vehicle id", vehiculeList.get(0).getIdMiralin());
        if (vehiculeList.size() > 1){
            args.putInt("extra vehicle id fct 2", vehiculeList.get(1).getIdMiralin());
        }
        currentFragmentDialog.setArguments(args);
        String tag = activity.getResources().getString(R.string.title_report);
        currentFragmentDialog.show(activity.getSupportFragmentManager(), tag);
    }

    public void showDownloadDialog(String filename){
        dismissDialog();
        currentFragmentDialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putString("extra filename", filename);
        currentFragmentDialog.setArguments(args);
        // Any exception thrown while showing is only logged, so a failed show leaves no visible
        // dialog and no error for the caller.
        try {
            String tag = activity.getResources().getString(R.string.title_download);
            currentFragmentDialog.show(activity.getSupportFragmentManager(), tag);
        } catch (Exception e){
            Log.i("ContentValuesshowDownloadDialog", "cannot show dialog");
        }
    }

    // =============================================================================================
    // LOGIC
    // =============================================================================================

    private void dismissDialog(){
        if (currentDialog != null){
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (currentFragmentDialog != null){
            currentFragmentDialog.dismiss();
            currentFragmentDialog = null;
        }
    }

}
