/*
 * Downloads reports through the Android DownloadManager with HTTP Basic credentials and tells a
 * Listener when each one finishes. startReportDownloadWithUrl builds a request, adds the
 * Authorization header, enqueues it and records the returned id with its filename in requestQueue.
 * As a BroadcastReceiver, onReceive takes each download-complete broadcast, removes the matching
 * queue entry, asks DownloadManager for the local file URI and passes both to the Listener after a
 * delay. The queue belongs to a single instance, so only the instance that started a download can
 * match its completion.
 */
package ca.miralin.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;

public class ReportManager extends BroadcastReceiver {

    public static final String TAG = "ReportManager";

    /**
     * Holds the same text as DownloadManager.ACTION_DOWNLOAD_COMPLETE, which onReceive compares
     * against.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

    public static final String EXCEPTION_DOWNLOAD_SERVICE_NOT_SUPPORTED = "The download service is not supported by this phone";
    public static final String EXCEPTION_BAD_URL = "String url null or empty";
    public static final String EXCEPTION_NULL_REQUEST = "Request null";
    public static final String EXCEPTION_BAD_USERNAME = "username null or empty";
    public static final String EXCEPTION_BAD_PASSWORD = "password null or empty";


    private static final String REQUEST_HEADER_AUTHORIZATION = "Authorization";


    private DownloadManager dm;


    public enum ReportType{
        EXPENSE(1);

        int id;

        ReportType(int id){
            this.id = id;
        }

        public int getId(){
            return id;
        }
    }



    private String username;
    private String password;

    /**
     * The entry matched by the latest completion. Each broadcast overwrites it, so onReceive
     * copies it into a final local before posting.
     */
    private Enqueued request;
    /**
     * Downloads that are enqueued but not yet completed, matched by the id that enqueue returned.
     * An entry is removed when its completion arrives.
     */
    private ArrayList<Enqueued> requestQueue;
    private long downloadId;
    private Uri downloadUri;


    private Listener listener;

    /**
     * Fails at construction when the device has no download service. The credentials are only
     * stored here and are checked when a download starts.
     */
    public ReportManager(Activity context, Listener listener, String username, String password) throws Exception{
        dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        if(dm == null){
            throw new Exception(EXCEPTION_DOWNLOAD_SERVICE_NOT_SUPPORTED);
        }
        this.listener = listener;


        this.username = username;
        this.password = password;

        this.requestQueue =  new ArrayList<>();

    }


    /**
     * method which setup a request to download a report with the given url
     * @param urlString
     * @return
     *      always false
     * @throws Exception
     *       exception used here :
     *       createRequest() -> EXCEPTION_BAD_URL
     *       setRequestCredentials() ->  EXCEPTION_NULL_REQUEST, EXCEPTION_BAD_USERNAME, EXCEPTION_BAD_PASSWORD
     *       EXCEPTION_DOWNLOAD_SERVICE_NOT_SUPPORTED when the download service is missing
     */
    public boolean startReportDownloadWithUrl(String urlString) throws Exception{

        // URLs of zero or one character are skipped without an exception, and nothing is enqueued.
        if(urlString != null && urlString.length()> 1) {

            DownloadManager.Request request = createRequest(urlString);
            setRequestCredentials(request, this.username, this.password);
            request.setDescription("Rapport de d\ufffdpenses Miralin");



            if(dm == null)
                throw new Exception( EXCEPTION_DOWNLOAD_SERVICE_NOT_SUPPORTED);

            // enqueue hands the transfer to the system service and returns the id that the
            // completion broadcast later carries.
            long id = dm.enqueue(request);

            String filename = getFilenameFromUrl(urlString);
            // The report type is stored as null, so the Listener receives a null type for these
            // downloads.
            Enqueued enqueued = new Enqueued(null, filename, id);
            requestQueue.add(enqueued);

        }

        return false;
    }


    /**
     * method used to create a fresh and new request for a possible another download
     * @param url
     * @return
     * @throws Exception in case of url has an error
     */
    private  DownloadManager.Request createRequest(String url)throws Exception{
        Uri uri = null;
        DownloadManager.Request downloadRequest = null;

        if(! checkString(url))
            throw new Exception( EXCEPTION_BAD_URL);

        try{
            uri = Uri.parse(url);
            downloadRequest = new DownloadManager.Request(uri);
        }catch(Exception e){
            throw e;
        }
        return downloadRequest;
    }

    private void setRequestCredentials(DownloadManager.Request request, String username, String password) throws Exception{

        if(request != null && checkString(username) && checkString(password)) {
            // Builds a standard Basic value. For user a and password b the header is Basic YTpi,
            // the Base64 of a:b. NO_WRAP keeps the header on one line.
            String creds = String.format("%s:%s", username, password);
            byte[] encode = Base64.encode(creds.getBytes(), Base64.NO_WRAP);
            String auth = "Basic " + new String(encode);
            request.addRequestHeader(REQUEST_HEADER_AUTHORIZATION, auth);
        }else{
            // Only the first failed check is thrown, in the order request, username, password.
            if(request == null)
                throw new Exception(EXCEPTION_NULL_REQUEST);
            else if(! checkString(username))
                throw new Exception(EXCEPTION_BAD_USERNAME);
            else if(! checkString(password))
                throw new Exception(EXCEPTION_BAD_PASSWORD);
        }
    }


    private String getFilenameFromUrl(String url) throws Exception{
        if(! checkString(url))
            throw new Exception(EXCEPTION_BAD_URL);
        String filename = null;
        int pos;
        // Keeps the text after the last slash, so a/b/report.pdf gives report.pdf. A URL with no
        // slash, or only a leading one, gives null. A trailing slash gives an empty name.
        if((pos = url.lastIndexOf("/")) > 0){
            filename = url.substring(pos + 1);
        }

        return filename;
    }

    //to visualize the downloaded file path
    public static  void showDownload(Activity ctx){
        if(ctx != null) {
            Intent intent = new Intent();
            intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            ctx.startActivity(intent);
        }
    }



    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();


        Log.i(TAG+".onReceive()", "Action received " + action);

        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
            // A missing extra gives 0, which requestQueueFind rejects, so that broadcast is
            // ignored.
            downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.i(TAG + ".onReceive()", "DownloadManager.ACTION_DOWNLOAD_COMPLETE with id" + downloadId);
            request = requestQueueFind(downloadId);
            if(request != null ){
                Log.i(".onReceive()", "found request with filename " + request.getFilename() );
                // Null unless the download succeeded. The listener is still called, with that null
                // URI.
                downloadUri = findUriFromDownload(downloadId);

                // Final copies let the delayed callback report this download even if a later
                // completion overwrites the fields first.
                final Enqueued completed = request;
                final Uri completedUri = downloadUri;
                // The Handler posts to the Looper of the thread running onReceive, so the listener
                // runs 1500 ms later rather than inside onReceive.
                Handler handler = new Handler();
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null && completed != null){
                            listener.downloadCompleted(completed.getReportType(), completed.getFilename(), completedUri);
                        }
                    }
                }, 1500);

            }
        }
    }

    private Uri findUriFromDownload(long enqueuedId) {
        Uri uri = null;
        if(dm != null){
            if( enqueuedId > 0){
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueuedId);
                Cursor cursor= dm.query(query);
                if(cursor.moveToFirst()){
                    if(DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))){
                        Log.i(TAG + ".findUriFromDownload()", "DownloadManager.STATUS_SUCCESSFUL");
                        uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    }
                }
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * The matched entry is removed, so a repeated broadcast for the same id finds nothing and the
     * listener fires at most once per download.
     */
    private Enqueued requestQueueFind(long id){
        Enqueued request = null;
        if( id > 0) {
            for(int i = 0; i < requestQueue.size(); i++){
                Enqueued enqueued = requestQueue.get(i);
                if ( enqueued != null && enqueued.getEnqueueId() == id) {
                    request = enqueued;
                    requestQueue.remove(enqueued);
                    break;
                }
            }

        }

        return request;
    }

    /**
     * Runs the same search as requestQueueFind but leaves the queue unchanged.
     */
    private boolean requestQueueContain(long id){
        boolean contain = false;

        if( id > 0) {
            for(int i = 0; i < requestQueue.size(); i++){
                Enqueued enqueued = requestQueue.get(i);
                if ( enqueued != null && enqueued.getEnqueueId() == id) {
                    contain = true;
                    break;
                }
            }

        }
        return contain;
    }


    private class Enqueued{
        private long enqueueId;
        private String filename;
        private ReportType reportType;

        public Enqueued(ReportType reportType, String filename, long id){
            this.enqueueId = id;
            this.filename = filename;
            this.reportType = reportType;
        }

        public String getFilename(){
            return filename;
        }

        public void setFilename(String filename){
            this.filename = filename;
        }

        public long getEnqueueId() {
            return enqueueId;
        }

        public void setEnqueueId(long enqueueId) {
            this.enqueueId = enqueueId;
        }

        public ReportType getReportType() {
            return reportType;
        }

        public void setReportType(ReportType reportType) {
            this.reportType = reportType;
        }
    }

    /**
     * Accepts any non-null, non-empty string; whitespace-only strings pass.
     */
    private boolean checkString(String str){
        return (str != null && str.length() > 0);
    }



    /**
     * Called from the posted callback after a completed download. uri is null unless
     * DownloadManager reported success.
     */
    public interface Listener{
        void downloadCompleted(ReportType type, String filename, Uri uri);
    }
}
