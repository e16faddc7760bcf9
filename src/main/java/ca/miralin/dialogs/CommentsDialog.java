/*
 * A borderless, untitled dialog for editing a free-text comment, optionally prefilled and
 * length-limited, that reports back through CommentsDialogListener. Both buttons act on the first
 * touch-down rather than on a full click. Save passes the text to commentsReceived, and close
 * clears the field and reports cancel. Because the overridden dismiss always calls
 * listener.cancel, a listener must be set before the dialog is closed. After a save, the listener
 * receives commentsReceived followed by cancel.
 */
package ca.miralin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ca.miralin.R;

public class CommentsDialog extends Dialog implements View.OnTouchListener
{
    private final String TAG = CommentsDialog.class.getSimpleName();

    private Context context = null;
    private CommentsDialogListener listener = null;

    private EditText comments_edt;
    ImageView x_btn;
    Button save_cmts;

    private String comment = "";
    private int charLimit = 1000;

    public CommentsDialog(Context c)
    {
        super(c);
        context = c;

        initDialog();
    }

    public CommentsDialog(Context c, String comment)
    {
        super(c);
        context = c;
        this.comment = comment;

        initDialog();
    }

    public CommentsDialog(Context c, String comment, int charLimit)
    {
        super(c);
        context = c;
        this.comment = comment;
        this.charLimit = charLimit;

        initDialog();
    }


    public void initDialog()
    {
        // The no-title feature has to be requested before setContentView adds content, which is
        // why it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_comments);
        getLayoutInflater();

        comments_edt = (EditText) findViewById(R.id.comts_edt);
        if (comment != null && comment != "")
        {
            comments_edt.setText(comment);
        }

        // The default limit of 1000 installs no filter, and zero or a negative value means no
        // limit. Any other positive limit, for example 200, replaces the field's filters with a
        // single LengthFilter(200).
        if (charLimit > 0 && charLimit != 1000)
        {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(charLimit);
            comments_edt.setFilters(filterArray);
        }

        x_btn = (ImageView) findViewById(R.id.x_btn);
        save_cmts = (Button) findViewById(R.id.save_comts);


        x_btn.setOnTouchListener(this);
        save_cmts.setOnTouchListener(this);

        Log.d(TAG, "initDialog() Done");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "Button clicked which: " +event);
        switch (v.getId()) {
            case R.id.x_btn:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    comments_edt.setText("");
                    listener.cancel();
                    // super.dismiss bypasses the overridden dismiss, so cancel is reported once
                    // here rather than twice.
                    super.dismiss();
                }
                break;

            case R.id.save_comts:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    String cmt = comments_edt.getText().toString();
                    listener.commentsReceived(cmt);
                    dismiss();
                }
                break;

            // Touches on any other view close the dialog and return false, so the event is not
            // consumed.
            default: dismiss();
                return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        listener.cancel();
        super.dismiss();
    }

    public void setCommentsDialogListener(CommentsDialogListener l)
    {
        listener = l;
    }

    public interface CommentsDialogListener
    {
        abstract public void commentsReceived(String comments);

        abstract public void cancel();
    }
}
