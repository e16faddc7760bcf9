package ca.miralin.API_Miralin.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;

import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the HTTP tasks. It holds static helpers that open, configure, read and close an
 * HttpURLConnection, and maps response codes to TaskError messages. Each task instance keeps its
 * own credentials.
 */
public abstract class TaskAbstract implements TaskError {
    private final static String TAG = "TaskAbstract";
    protected static final String CHARSET= "UTF-8";

    protected TaskListener listener;
    protected String urlMode = null;
    /** This task's own, read by setCredential at the moment it is called. */
    protected String username = null;
    protected String password = null;

    /**
     * Without credentials: a later setCredential of this task encodes the text "null:null".
     */
    public TaskAbstract()
    {
        // Réinitialise les variables d'authentification
        username = null;
        password = null;
    }
    public TaskAbstract(String urlMode, String username, String password)
    {
        // Initialize les variables d'ordre d'authentification
        this.urlMode = urlMode;
        this.username = username;
        this.password = password;
    }

    /**
     * Subclasses cast this field to their own listener sub-interface when they deliver a result.
     * It must be set, and of that type, before the task finishes.
     */
    public void setListener(TaskListener listener) { this.listener = listener; }
    public boolean hasListener() { return listener != null; }

    /**
     * Fonction qui ajoute l'authentification basic auth au UrlConnection
     * @param urlConnection
     * @return urlConnection
     */
    public HttpURLConnection setCredential(HttpURLConnection urlConnection){

        // Adds the header "Basic " + base64 of "username:password", built from this task's fields.
        // A null connection is returned unchanged, so this can follow a failed connection()
        // without a check.
        Log.d(TAG, "setCredential(HttpURLConnection urlConnection)");

        // Connection a implémenter pour utiliser le service de connexion du Api
        String basicAuth = createBasicAuth(username, password);

        if(urlConnection != null){
            urlConnection.setRequestProperty("Authorization", "Basic " + basicAuth);
        }

        return urlConnection;
    }

    /**
     * Méthode utilisée pour configurer la requête en mode POST
     * @param urlConnection
     * @param sJson
     * @param bOutput true si l'url vas recevoir des donnée, false si on demande que des donnée
     * @return urlConnection
     */
    public static HttpURLConnection setRequestPost(HttpURLConnection urlConnection, String sJson, boolean bOutput) {
        try {
            // Set up post parameter
            Log.i(TAG+"setRequestPost()", "setting up post parameter");
            // The method and headers must be set before getOutputStream() below, because that call
            // opens the connection.
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Charset", CHARSET);
            urlConnection.setRequestProperty("Accept-Charset", CHARSET);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(bOutput);

            // Writing sJson to server
            Writer osw = null;

            // sJson is dereferenced here outside the IOException catch, so it must not be null,
            // even when bOutput is false.
            Log.i(TAG+"setRequestPost()", "set dataOutputStream with sJson length " + sJson.length());
            try {
                // The writer encodes with CHARSET, which matches the Content-Charset header sent
                // above.
                osw = new OutputStreamWriter(urlConnection.getOutputStream(), CHARSET);
                osw.write(sJson);
            } catch (IOException e) {
                Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n"+e);
            }

            // Close data output stream if needed
            if(osw != null){
                try {
                    // Flush before close, so characters still buffered in the writer reach the
                    // connection stream.
                    osw.flush();
                    osw.close();
                } catch (IOException e) {
                    Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n"+e);
                }
            }

        } catch (ProtocolException e) {
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction post :\n"+e);
            // On a ProtocolException the connection is disconnected but still returned, not
            // replaced by null.
            deconnection(urlConnection);
        }

        return urlConnection;
    }

    /**
     * Méthode utilisée pour configurer la requête en mode PUT
     * @param urlConnection
     * @param sJson
     * @param bOutput true si l'url vas recevoir des donnée, false si on demande que des donnée
     * @return urlConnection
     */
    public static HttpURLConnection setRequestPut(HttpURLConnection urlConnection, String sJson, boolean bOutput) {
        // Same setup as setRequestPost, except that the body is written as CHARSET bytes through a
        // DataOutputStream.
        try {
            // Set up post parameter
            Log.i(TAG+"setRequestPost()", "setting up post parameter");
            // The method and headers must be set before getOutputStream() below opens the
            // connection.
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Charset", CHARSET);
            urlConnection.setRequestProperty("Accept-Charset", CHARSET);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(bOutput);

            // Writing sJson to server
            DataOutputStream dataOutputStream = null;

            Log.i(TAG+"setRequestPost()", "set dataOutputStream with sJson length " + sJson.length());
            try {
                dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                // Envoie le JSON encodé selon le charset annoncé
                dataOutputStream.write(sJson.getBytes(CHARSET));
            } catch (IOException e) {
                Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n"+e);
            }

            // Close data output stream if needed
            if(dataOutputStream!=null){
                try {
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer :\n"+e);
                }
            }

        } catch (ProtocolException e) {
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction post :\n"+e);
            deconnection(urlConnection);
        }

        return urlConnection;
    }

    /**
     * Méthode utilisée pour configurer la requête en mode Delete
     * @param urlConnection
     * @return urlConnection
     */
    public static HttpURLConnection setRequestDelete(HttpURLConnection urlConnection) {

        try {

            Log.i(TAG+"setRequestDelete()", "setting up post parameter");
            // Only the method is set: no body and no content headers. A failure disconnects and
            // returns the same object.
            urlConnection.setRequestMethod("DELETE");

        } catch (ProtocolException e) {
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction delete :\n"+e);
            deconnection(urlConnection);
        }

        return urlConnection;
    }

    /**
     * Fonction qui servira à configurer la connexion avec les paramètres.
     * @param urlConnection
     * @param sXML le contenu XML à envoyer
     * @param bOutput (true peut envoyer, false peut pas envoyer)
     * @return urlConnection
     */
    public static HttpURLConnection setRequestPostXML(HttpURLConnection urlConnection, String sXML, boolean bOutput){

        // Unlike POST and PUT, a ProtocolException here does not disconnect the connection.
        try {
            // 1 : Change le format de l'url pour envoyer en POST
            urlConnection.setRequestMethod("POST");
            // 2 : Défini le type de contenu XML
            urlConnection.setRequestProperty("Content-Type", "text/xml");
            byte[] xmlBytes = sXML.getBytes(Charset.forName(CHARSET));
            // 3 : Ajoute l'en-tête taille de la requete = à la taille du param XML
            urlConnection.setRequestProperty("Content-Length", ""
                    + Integer.toString(xmlBytes.length));
            // 4 : On peut lire
            urlConnection.setDoInput(true);
            // 5 : Défini si l'on envoie des données
            urlConnection.setDoOutput(bOutput);

            // Crée un objet data output stream
            DataOutputStream dataOutputStream = null;

            try {
                // Set le contenu qu'il doit recevoir
                dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(xmlBytes);

                // Envoie la requete XML
                dataOutputStream.flush();

            } catch (IOException e) {
                Log.e(TAG, "Erreur URL: Erreur: la r\ufffdponse du serveur n'a pas pu" +
                        " \ufffdtre convertie dans le streambuffer :\n"+e);
            } finally {
                // ferme le data output stream
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Close : "+e);
                    }
                }
            }

        } catch (ProtocolException e) {
            Log.e(TAG, "Erreur URL: Erreur pour changer en fonction post :\n"+e);
        }

        // Retourn le UrlConnection
        return urlConnection;
    }

    /**
     * Méthode pour obtenir la réponse du UrlConnection serveur
     * @param urlConnection
     * @return String représentant la réponse du serveur
     */
    public static String getInputStream(HttpURLConnection urlConnection) {

        // Returns the body with the line breaks removed. It never returns null: on an IOException
        // it returns what was read so far, possibly "". The reader uses the platform default
        // charset.
        InputStream inputStream = null;
        BufferedReader bufferedReader= null;

        // Variable contenant toutes la réception reçut.
        StringBuilder readDataBytes = new StringBuilder();

        try {
            // HttpURLConnection throws here for error statuses (400 and up), so the result is then
            // "". Error bodies are read by getRequestErrorResponse.
            inputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // Format de String
            String inputLine;

            // Tant que ce n'a pas fini de bien tout lire.
            while((inputLine = bufferedReader.readLine()) != null)
            {
                // readLine strips terminators, so "a\nb" becomes "ab".
                readDataBytes.append(inputLine);
            }

        } catch (IOException e) {
            Log.e(TAG, "Converting...: "+"Erreur pour changer en fonction post :\n"+e.toString());
        } finally {
            // Ferme le buffered reader
            if (bufferedReader != null)
            {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close : "+"Erreur pour changer en fonction post :\n"+e.toString());
                }
            }
        }

        // Retourne la request réponse.
        return readDataBytes.toString();
    }

    /**
     * Fonction qui crée une URL à partir d'une chaîne
     * @param sURL L'URL sous forme de chaîne.
     * @return l'URL, null si malformée
     */
    public static URL createURL(String sURL)
    {
        // Returns null for a malformed URL, including a null sURL. connection() dereferences its
        // argument, so check for null first.
        Log.d(TAG, "createURL(URL url)");
        Log.i(TAG, "sURL: "+sURL);

        URL url = null;
        try
        {
            // Création de la URL
            Log.d(TAG, "Cr\ufffdation URL...");
            url = new URL(sURL);
        }
        catch (MalformedURLException e) {
            Log.e(TAG, "Erreur URL: URL malforn\ufffd :\n"+e);
            url = null;
        }
        return url;
    }

    /**
     * Vérifi si le téléphone est connecté à internet
     * @param context contexte à partir duquel on appelle la méthode
     * @return boolean qui défini s'il on est connecté à internet ou non
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only if the service exists and an active network reports connected.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Vérifi si une connexion Wi-fi est présente
     * @param context contexte à partir duquel on appelle la méthode
     * @return boolean qui défini si une connexion wifi est présente
     */
    public static boolean isWifiAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the ConnectivityManager exists and the Wi-Fi network reports connected.
        return cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Fonction qui, à partir d'une URL, tentera d'effectuer une connexion à l'url.
     * @param url
     * @return HttpUrlConnection le HttpUrlConnection
     */
    public static HttpURLConnection connection(URL url)
    {
        Log.d(TAG, "connection(URL url)");
        // url must not be null. openConnection() does not contact the server yet. The cast assumes
        // an http or https URL, and the method returns null on an IOException.
        Log.i(TAG, "url: "+url.toString());

        HttpURLConnection urlConnection = null;
        try
        {
            // Connection à l'adresse du URL
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        catch (IOException e)
        {
            Log.e(TAG, e+"Impossibilit\ufffd connection a URL"+url.toString());
        }

        // retourne l'objet HttpURLConnection
        return urlConnection;
    }

    /**
     * Fonction qui sert à déconnecter le UrlConnection
     * @param urlConnection
     * @return vrai si réussite faux si erreur
     */
    public static boolean deconnection(HttpURLConnection urlConnection)
    {
        Log.d(TAG, "deconnection(HttpURLConnection urlConnection)");

        boolean bState = false;
        // Returns false only for a null connection; true means disconnect() was called.
        if(urlConnection!=null)
        {
            Log.d(TAG, "urlConnection deconnecter");
            urlConnection.disconnect();
            bState = true;
        }
        // On déconnecte le UrlConnection
        return bState;
    }


    /**
     * Fonction qui sert à déconnecter le UrlConnection
     * @param urlConnection
     * @return vrai si réussite faux si erreur
     */
    public static boolean getCookies(HttpURLConnection urlConnection)
    {
        // Same body as deconnection: it disconnects a non-null connection and returns true. No
        // cookies are read.
        Log.d(TAG, "deconnection(HttpURLConnection urlConnection)");

        boolean bState = false;
        if(urlConnection!=null)
        {
            Log.d(TAG, "urlConnection deconnecter");
            urlConnection.disconnect();
            bState = true;
        }
        // On déconnecte le UrlConnection
        return bState;
    }


    /**
     * Fonction qui obtient le code de réponse du UrlConnection
     * @param urlConnection
     * @return le code de réponse, -1 si erreur
     */
    public static int getResponseCode(HttpURLConnection urlConnection)
    {
        Log.d(TAG, "getResponse()");
        int responseCode = -1;
        try {
            // Sends the request if it has not been sent yet, and blocks until a status arrives.
            // The result is -1 on an IOException or when no valid HTTP status is returned.
            // urlConnection must not be null.
            responseCode = urlConnection.getResponseCode();
            Log.i(TAG, "responseCode = " + responseCode);

        } catch (IOException e)
        {
            Log.e(TAG,"Impossibilit\ufffd d'obtenir le code de requete\n" + "Erreur: "+e);
        }

        return  responseCode;
    }

    /**
     * Créé la chaine de caractère de l'authentification basic auth
     * @param username
     * @param password
     * @return la chaîne encodée en base64
     */
    public static String createBasicAuth(String username, String password)
    {
        Log.d(TAG, "createBasicAuth()");
        // A null argument becomes the text "null". For example, "bob" and "pw" give "bob:pw",
        // which encodes to "Ym9iOnB3". getBytes uses the platform default charset.
        String userpassword = username + ":" + password;
        byte[] encodedAuth = Base64.encode(userpassword.getBytes(), Base64.NO_WRAP);
        String authHeader = new String(encodedAuth);
        // Only the username is logged, never the password.
        Log.i(TAG, "Username = "+username);
        return authHeader;

    }

    /**
     * Transformer le UrlConnection en String de la réponse du serveur
     * @param urlConnection
     * @return String qui contient la réponse
     */
    public static String getRequestResponse(HttpURLConnection urlConnection)
    {
        BufferedReader bufferedReader= null;
        InputStreamReader inputStreamReader=null;

        // The result is null when the stream cannot be opened, "" for an empty body, and otherwise
        // the lines joined without separators.
        String requestResponse = null;
        try {

            // Format de String
            String inputLine;

            // Place l'inputSteam reader dans le UrlConnection
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

            // Buffered Reader
            int buffsize = 8*1024; // 8kB
            // 8*1024 = 8192 chars of buffer.
            bufferedReader = new BufferedReader(inputStreamReader, buffsize);
            requestResponse="";

            // Si la chaine de la réponse est différente de null
            while((inputLine = bufferedReader.readLine()) != null)
            {
                // On met chaque ligne dans une String
                requestResponse += inputLine;
            }

        } catch (IOException e) {
            Log.e(TAG, e+"Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer");
        } finally {
            // Ferme le Input Stream Reader
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close : "+e);
                }
            }
        }

        // Retourne la request réponse.
        return requestResponse;
    }

    /**
     * Transformer le flux d'erreur du UrlConnection en String
     * @param urlConnection
     * @return String qui contient la réponse
     */
    public static String getRequestErrorResponse(HttpURLConnection urlConnection)
    {
        BufferedReader bufferedReader= null;
        InputStreamReader inputStreamReader=null;

        String requestResponse = null;
        // Returns null when the connection is null or has no error stream, for example after a
        // successful response.
        if(urlConnection != null && urlConnection.getErrorStream() != null)
        {
            try {

                // Format de String
                String inputLine;

                // Place l'inputSteam reader dans le flux d'erreur du UrlConnection
                inputStreamReader = new InputStreamReader(urlConnection.getErrorStream());

                // Buffered Reader
                int buffsize = 8*1024; // 8kB
                bufferedReader = new BufferedReader(inputStreamReader, buffsize);
                requestResponse="";

                // Si la chaine de la réponse est différente de null
                while((inputLine = bufferedReader.readLine()) != null)
                {
                    // On met chaque ligne dans une String
                    requestResponse += inputLine;
                }

            } catch (IOException e) {
                Log.e(TAG, e+"Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer" );
            } finally {
                // Ferme le Input Stream Reader
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Close : "+e);
                    }
                }
            }
        }

        // Retourne la request réponse.
        return requestResponse;
    }

    /**
     * Fonction qui retourne l'erreur associé au numéro de la réponse du serveur
     * @param responseCode numero de la réponse
     * @param TAGName nom de l'appelant ajouté au message
     * @return Le message d'erreur associé au numero
     */
    public static String getServerError(int responseCode,String TAGName)
    {
        String errorMessage;
        // The format is "E<code>-<TAGName>:<message>". For 503 with tag "X", the result is
        // "E503-X:" + UNAVALABLE_SERVICE_ERROR.
        if(responseCode == 401)
        {
            // The 401 message leaves out TAGName and gives "E401-:" followed by the authentication
            // text.
            errorMessage="E401-:"+AUTHENTICATE_ERROR;
        }
        else if(responseCode == 503)  // service du serveur indisponible
        {
            errorMessage="E"+responseCode+"-"+TAGName+":"+UNAVALABLE_SERVICE_ERROR;
        }
        else if(responseCode == 404)  // service du serveur indisponible
        {
            errorMessage="E"+responseCode+"-"+TAGName+":"+UNAVALABLE_SERVICE_ERROR;
        }
        else if(responseCode == 500)  // service du serveur indisponible
        {
            errorMessage="E"+responseCode+"-"+TAGName+":"+UNAVALABLE_SERVICE_ERROR;
        }
        else if(responseCode <= 1) // vérifi le réseau
        {
            errorMessage="E"+responseCode+":"+UNAVALABLE_NETWORK_ERROR;
        }
        else
        {
            // Any other code, for example 403, is reported as a network error with the tag.
            errorMessage="E"+responseCode+"-"+TAGName+":"+UNAVALABLE_NETWORK_ERROR;
        }

        return errorMessage;
    }

    /**
     * Fonction qui permet de retourner l'erreur associer au code de l'objet server response
     * @param responseServer
     * @param TAGName
     * @param context context à partir duquel on appelle la méthode
     * @return message d'erreur
     */
    public static String getServerErrorWithCode(ServerResponse responseServer, String TAGName, Context context)
    {
        // Expects a JSON body with int fields "code" and "status". If parsing fails, both stay -1
        // and the result is the network message "E-1:...". If "code" is read but "status" is
        // missing, code is kept and status stays -1. responseServer must not be null.
        String errorMessage;
        int responseCode=-1, codeNotif=-1;

        String requestResponse = responseServer.getRequestResponse();
        JSONObject jsonErrorResponse = null;
        try {
            jsonErrorResponse = new JSONObject(requestResponse);
            // On récupère le code
            codeNotif = jsonErrorResponse.getInt("code");
            responseCode = jsonErrorResponse.getInt("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only codes 100 to 104 have their own string resource. For example, 101 gives "(E-101) "
        // + the error_101 text. Any other code falls back to the HTTP status.
        if(codeNotif == 100)
        {
            errorMessage="(E-"+codeNotif+") "+context.getString(R.string.error_100);
        }
        else if(codeNotif == 101)
        {
            errorMessage="(E-"+codeNotif+") "+context.getString(R.string.error_101);
        }
        else if(codeNotif == 102)
        {
            errorMessage="(E-"+codeNotif+") "+context.getString(R.string.error_102);
        }
        else if(codeNotif == 103)
        {
            errorMessage="(E-"+codeNotif+") "+context.getString(R.string.error_103);
        }
        else if(codeNotif == 104)
        {
            errorMessage="(E-"+codeNotif+") "+context.getString(R.string.error_104);
        }
        else
        {
            errorMessage=getServerError(responseCode, TAGName);
        }

        return errorMessage;
    }
}
