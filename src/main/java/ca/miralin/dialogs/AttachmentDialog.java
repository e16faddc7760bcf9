/*
 * Presents photo, file and view buttons for an attachment and forwards the choice, with the URI
 * the dialog was opened with, to a caller-supplied Listener. The constructor records the URI and
 * the camera and storage access. initDialog then builds the shared click controller before wiring
 * the buttons to it. Each recognised tap closes the dialog first and then calls the matching
 * listener method. setListener has to be called before the user taps, because with no listener a
 * tap only logs an error and the dialog stays open.
 */
package ca.miralin.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import ca.miralin.R;


public class AttachmentDialog extends AlertDialog {
    private final String                    TAG                    = AttachmentDialog.class.getSimpleName();

    private Context                         context                = null;
    private ImageButton btnPhoto, btnFile, btnView;

    private Uri currentUri;

    private Listener listener               = null;
    private AttachmentDialogController      controller             = null;

    private boolean accessToCamera = true, accessToStorage = true;

    public AttachmentDialog(Context c, Uri currentUri, boolean accessToCamera, boolean accessToStorage) {
        super(c);
        this.context = c;
        this.currentUri = currentUri;
        this.accessToCamera = accessToCamera;
        this.accessToStorage = accessToStorage;
        initDialog();
    }


    public void initDialog() {
        // Created before initButton runs, because every button registers this instance as its
        // click listener.
        controller = new AttachmentDialogController();
        setTitle(context.getResources().getString(R.string.title_attachments));
        View v = getLayoutInflater().inflate(R.layout.dialog_attachments, null);
        initButton(v);
        setView(v);
    }

    private void initButton(View v) {
        btnPhoto = (ImageButton) v.findViewById(R.id.btn_photo);
        btnFile = (ImageButton) v.findViewById(R.id.btn_file);
        btnView = (ImageButton) v.findViewById(R.id.btn_view);

        btnPhoto.setOnClickListener(controller);
        btnFile.setOnClickListener(controller);
        btnView.setOnClickListener(controller);

        // Viewing needs an existing attachment, so the view button is enabled only when a URI was
        // supplied.
        btnView.setEnabled(currentUri != null);

        // Missing either camera or storage access disables both the photo and the file buttons,
        // not just one of them.
        if(!accessToCamera || !accessToStorage){
            btnPhoto.setEnabled(false);
            btnFile.setEnabled(false);
        }
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    private class AttachmentDialogController implements View.OnClickListener {
        final String TAG_METHOD = ".AttachmentDialogController()";

        @Override
        public void onClick(View v) {
            if(listener != null) {
                switch(v.getId()) {
                    case R.id.btn_photo:
                        dismiss();
                        listener.attachmentFromCamera(currentUri);
                        break;

                    case R.id.btn_file:
                        dismiss();
                        listener.attachmentFromFile(currentUri);
                        break;

                    case R.id.btn_view:
                        dismiss();
                        listener.attachmentView(currentUri);
                        break;

                    default:
                        // Any other view id just closes the dialog without notifying the listener.
                        dismiss();

                        break;
                }
            } else {
                Log.e(TAG + TAG_METHOD, "listener null");
            }
        }
    }

    public interface Listener {
        void attachmentSupressed();

        void attachmentFromCamera(Uri currentPhotoUri);

        void attachmentFromFile(Uri currentPhotoUri);

        void attachmentView(Uri currentPhotoUri);

        void attachmentEditCrop(Uri currentPhotoUri);
    }
}
