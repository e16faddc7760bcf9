/*
 * Shows a signature pad in a plain Dialog: the constructor builds the content at once, inserts a
 * CaptureSignatureView that fills the container and attaches the caller's single click listener to
 * both the save and cancel buttons. The caller tells the two buttons apart by view id and reads
 * the drawing through getSignature.
 */
package ca.miralin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import ca.miralin.R;
import ca.miralin.tools.CaptureSignatureView;

public class SignatureDialog extends Dialog{

    private final String TAG = CommentsDialog.class.getSimpleName();
    private Context context = null;
    private LinearLayout signature_linear_lyt;
    private final View.OnClickListener clickListener;
    private CaptureSignatureView mSig;

    public SignatureDialog(Context context, View.OnClickListener listener){
        super(context);
        this.context = context;
        this.clickListener = listener;
        initDialog();
    }

    private void initDialog(){
        setContentView(R.layout.dialog_signature);
        signature_linear_lyt = (LinearLayout) findViewById(R.id.signature_linear_lyt);
        Button save = (Button) findViewById(R.id.save_signature_btn);
        Button cancel = (Button) findViewById(R.id.cancel_btn);

        // Created in code with null attributes and sized MATCH_PARENT both ways so it fills the
        // container.
        mSig = new CaptureSignatureView(getContext(),null);
        signature_linear_lyt.addView(mSig, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        save.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        Log.d(TAG, "initDialog() Done");
    }

    /**
     * Returns the pad view created during construction.
     */
    public CaptureSignatureView getSignature(){
        if(mSig!=null)
            return mSig;
        else return null;
    }


}
