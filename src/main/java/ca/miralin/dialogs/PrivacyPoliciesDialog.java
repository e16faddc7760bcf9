/*
 * A dialog that shows the privacy policy in a WebView. The constructor inflates the layout with
 * the given activity's inflater, enables JavaScript, loads the English policy URL, sets the
 * content and shows itself, so creating an instance displays it immediately.
 */
package ca.miralin.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import ca.miralin.R;

public class PrivacyPoliciesDialog extends Dialog {

    private String privacy_pdf_en =  "http://www.tracker-site.example/wp-content/uploads/Privacy-Policy.pdf";
    private String privacy_pdf_fr =  "http://www.tracker-site.example/wp-content/uploads/Privacy-Policy.pdf";
    WebView webView ;
    public PrivacyPoliciesDialog(Context context, Activity mainActivity) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View dialogLayout = inflater.inflate(R.layout.privacy_policies_dialog, null);
        webView = new WebView(context);
        // The WebView that loads the URL is the one inside the inflated layout, found by its id.
        webView = dialogLayout.findViewById(R.id.privacy_policies_wbv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(privacy_pdf_en);
        setContentView(dialogLayout);
        show();
    }
}
