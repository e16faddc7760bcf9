/*
 * Shows a logged-in web page inside a WebView. On the first view creation it reads email, password
 * and mode from the default shared preferences, URL-encodes the credentials, picks a login page
 * address by mode and loads it with JavaScript, wide viewport and zoom enabled. The inflated view
 * is kept in a field, so later onCreateView calls return it unchanged without reloading. An inner
 * AsyncTask can fetch a page and keep the text of its fourth revision element. It then loads a
 * login address, chosen by a second mode mapping, into the same WebView. Leaving the fragment
 * makes the activity's tab layout visible again.
 */
package ca.miralin.fragments.OdoMobile;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.preferences.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Implements the project's preference interface; only the read side does anything here.
 */
public class OdoMobileFragment  extends Fragment  implements SharedPreferences
{
    private View rootView;
    private WebView webFragment;
    /**
     * Written from the background thread of GetLatestVersion; it starts as an empty string and
     * keeps its current value if the fetch or the element selection fails.
     */
    private String lastSenchaRevision = "";
    private String email;
    private String pass;
    private String mode;
    private MainActivity activity;

    public OdoMobileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation, preference loading and the first page load happen only once per fragment
        // instance, so a view reused from the back stack keeps the WebView's current page.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.web_view, container, false);
            // Must run before the encoding step, because email, pass and mode stay null until this
            // fills them; missing keys come back as empty strings.
            getSharedPreferences();


            webFragment = (WebView) rootView.findViewById(R.id.webFragment);
            webFragment.getSettings();
            String url = "";


            String encodedpass = "";
            String encodeduser = "";


            // Encoding turns spaces into plus signs and escapes reserved characters, so a password
            // like "a&b c" becomes "a%26b+c" and cannot split the query string.
            try {
                encodeduser = URLEncoder.encode(email, "utf-8");
                encodedpass = URLEncoder.encode(pass, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }



            // mode is not null here because the preference default is an empty string; a value
            // that matches no case leaves url empty.
            switch (mode){
                case "http://dev.service.example":
                    url = "http://dev.fleetapp.example/mobile/login.jsp?user="+encodeduser+"&pass="+encodedpass;
                    break;
                case "http://dev3.service.example":
                    url = "http://dev3.fleetapp.example/mobile/login.jsp?user="+encodeduser+"&pass="+encodedpass;
                    break;
                case "https://staging.service.example":
                    url = "http://staging.fleetapp.example/mobile/login.jsp?user="+encodeduser+"&pass="+encodedpass;
                    break;
                case "http://uat.service.example":
                    url = "https://uat.fleetapp.example/mobile/login.jsp?user="+encodeduser+"&pass="+encodedpass;
                    break;
                case "https://service.example":
                    url = "http://www.fleetapp.example/mobile/login.jsp?user="+encodeduser+"&pass="+encodedpass;
                    break;
            }


            // Reinitialize the WebView if it is missing
            if (null == webFragment && rootView != null)
            {
                webFragment = (WebView) rootView.findViewById(R.id.webFragment);
            }

            webFragment.getSettings().setJavaScriptEnabled(true);
            webFragment.getSettings().setLoadWithOverviewMode(true);
            webFragment.getSettings().setUseWideViewPort(true);
            webFragment.getSettings().setBuiltInZoomControls(true);
            webFragment.getSettings().setPluginState(WebSettings.PluginState.ON);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webFragment.setWebViewClient(new WebViewClient());

            if (null   != webFragment)
            {
                webFragment.loadUrl(url);
            }
        }


        // Refreshed on every call, not only the first, so onDestroy acts on the current host
        // activity.
        activity = (MainActivity)getActivity();
        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard covers the case where onCreateView never ran and activity was never assigned.
        if( activity != null)
            activity.tabLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Fetches a page off the main thread, then loads a login page on the main thread; the
     * JSONObject passed between the two steps is always empty, so it carries no data.
     */
    public class GetLatestVersion extends AsyncTask<String, String, JSONObject>
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {

            try
            {

                Document doc = Jsoup
                        .connect("")
                        .timeout(30000)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get();

                Elements revisions = doc.select("revision");


                // Takes the fourth revision element; with fewer than four elements this throws,
                // the catch below swallows the exception, and lastSenchaRevision keeps its
                // previous value.
                lastSenchaRevision = revisions.get(3).ownText();

            }
            catch (Exception e)
            {

            }

            // Returned alike on success and on any failure.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject i)
        {
            super.onPostExecute(i);

            String urlPath = "";
            int  modei = -1;

            // Two-step mapping: the mode string is first reduced to an index from 0 to 3, or -1
            // for anything else; -1 matches no case below and leaves urlPath empty.
            switch (mode){
                case "http://dev.fleetapp.example":
                    modei = 0;
                    break;
                case "https://staging.fleetapp.example":
                    modei = 1;
                    break;
                case "http://uat.fleetapp.example":
                    modei = 2;
                    break;
                case "https://fleetapp.example":
                    modei = 3;
                    break;
            }

            switch (modei){
                case 0:
                    // Uri.encode escapes a space as %20, so "a b" becomes "a%20b".
                    urlPath = "http://dev.fleetapp.example/mobile/login.jsp?user="+Uri.encode(email)+"&pass="+Uri.encode(pass);
                    break;
                case 1:
                    urlPath = "http://staging.fleetapp.example/mobile/login.jsp?user="+Uri.encode(email)+"&pass="+Uri.encode(pass);
                    break;
                case 2:
                    urlPath = "https://uat.fleetapp.example/mobile/login.jsp?user="+Uri.encode(email)+"&pass="+Uri.encode(pass);
                    break;
                case 3:
                    urlPath = "http://www.fleetapp.example/mobile/login.jsp?user="+Uri.encode(email)+"&pass="+Uri.encode(pass);
                    break;
            }

            // Reinitialize the WebView if it is missing
            if (null == webFragment && rootView != null)
            {
                webFragment = (WebView) rootView.findViewById(R.id.webFragment);
            }

            if (null != webFragment) webFragment.loadUrl(urlPath);

        }

    }


    /**
     * Returning false lets the WebView load every requested address itself.
     */
    private class SwAWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {

            return false;
        }
    }

    /**
     * Writes nothing; this fragment only reads preferences.
     */
    @Override
    public void setSharedPreferences() {

    }

    @Override
    public void getSharedPreferences() {
        // Reads the default preference file of the hosting activity, so getActivity must be
        // non-null, which holds while onCreateView runs.
        android.content.SharedPreferences sharedPerferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.email = sharedPerferences.getString("email", "");
        this.pass = sharedPerferences.getString("password", "");
        this.mode = sharedPerferences.getString("mode", "");

    }


}
