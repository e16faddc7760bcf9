/*
 * Builds Android AsyncTask objects, not yet started, that save, update, fetch, list and search
 * favorites through the favoriteService endpoints of the server chosen by urlMode. Each
 * doInBackground opens a connection, attaches credentials and sends the request, reads the body
 * only on HTTP 200, and closes the connection before returning a ServerResponse. onPostExecute
 * runs on the main thread. It turns any non-200 code, including the local -1 marker, into an error
 * through getServerError, parses the body where a result is expected, and calls the task's
 * listener. Save and update report through FavoriteServiceTaskListener; fetch, list and search
 * expect the listener to be a TripsFavoriteServiceListener.
 */
package ca.miralin.API_Miralin.task;

import android.os.AsyncTask;
import android.util.Log;

import ca.miralin.API_Miralin.APIMiralinURL;
import ca.miralin.API_Miralin.dto.FavoriteDTO;
import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.API_Miralin.model.ServerResponse;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.tools.Console;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FavoriteServiceTask extends TaskAbstract implements APIMiralinURL {

    /**
     * Log tag prefix; method names are appended directly after it.
     */
    private String TAG = "FavoriteServiceTask";

    /**
     * Constructeur
     */
    public FavoriteServiceTask(String urlMode, String username, String password) {
        super(urlMode, username, password);
    }

    //poster sur the server

    /**
     * Permet d'envoyer un Favorite vers le server
     *
     * @param favoriteObj objet à sauvegarder sur le server distant
     */
    public AsyncTask<Void, Void, ServerResponse> postFavorite(final Favorite favoriteObj) {
        // The task is returned without being started; the caller executes it, and the Favorite is
        // serialized on the worker thread.
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode;
                String requestResponse = null;
                URL url;
                // The id decides the endpoint: -1 marks a favorite not yet on the server and goes
                // to save, while any other id, such as 42, goes to update. Both are sent as a POST
                // with the same JSON.
                if (favoriteObj.getIdFavorite() != -1)
                    url = TaskAbstract.createURL(urlMode + "/app/api/favoriteService/update");
                else
                    url = TaskAbstract.createURL(urlMode + "/app/api/favoriteService/save");

                HttpURLConnection urlConnection = TaskAbstract.connection(url);
                urlConnection = setCredential(urlConnection);
                try {
                    String jsonFavorite = FavoriteDTO.transfertToJson(favoriteObj).toString();
                    // Limits the log line to 500 characters; shorter JSON is logged whole, so
                    // substring stays within bounds.
                    int minLength = jsonFavorite.length() > 500 ? 500 : jsonFavorite.length();
                    Log.i(TAG + "postFavorite", "jsonFavorite: " + jsonFavorite.substring(0, minLength));
                    TaskAbstract.setRequestPost(urlConnection, jsonFavorite, true);
                } catch (Exception e) {
                    Log.e(TAG + "postFavorite", "EXception on JSON FavoriteDTO " + e.toString());
                    TaskAbstract.deconnection(urlConnection);
                    // A serialization or write failure yields code -1 with no message, which
                    // onPostExecute turns into an error through getServerError.
                    return new ServerResponse(-1, null);
                }

                //verification réponse
                Log.d(TAG + "postFavorite", "Verification r\ufffdponse du serveur");
                responseCode = TaskAbstract.getResponseCode(urlConnection);
                Console.writeToLogs(TAG + "postFavorite", "Response Code: " + responseCode);
                // The body is read only on 200; any other code leaves the response text null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                }
                TaskAbstract.deconnection(urlConnection);
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                // The outcome is logged and reported through favoritePosted when the listener is a
                // FavoriteServiceTaskListener.
                String error = null;
                if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " postFavorite()");
                }
                // A listener of another type gets no callback, and nothing is logged for it.
                if (listener == null) {
                    Console.writeToLogs(TAG + "postFavorite", "listener null");
                } else if (listener instanceof FavoriteServiceTaskListener) {
                    ((FavoriteServiceTaskListener) listener).favoritePosted(error);
                }
            }
        };
    }

    /**
     * Permet de mettre à jour un Favorite vers le server
     *
     * @param favoriteObj objet à mettre à jour sur le server distant
     */
    public AsyncTask<Void, Void, ServerResponse> updateFavorite(final Favorite favoriteObj) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode;
                String requestResponse = null;
                // Unlike postFavorite, this task always targets the update endpoint and sends the
                // JSON with setRequestPut.
                URL url = TaskAbstract.createURL(urlMode + "/app/api/favoriteService/update");

                HttpURLConnection urlConnection = TaskAbstract.connection(url);
                urlConnection = setCredential(urlConnection);
                try {
                    String jsonFavorite = FavoriteDTO.transfertToJson(favoriteObj).toString();
                    int minLength = jsonFavorite.length() > 500 ? 500 : jsonFavorite.length();
                    Log.i(TAG + "updateFavorite", "jsonFavorite: " + jsonFavorite.substring(0, minLength));
                    TaskAbstract.setRequestPut(urlConnection, jsonFavorite, true);
                } catch (Exception e) {
                    Log.e(TAG + "updateFavorite", "EXception on JSON FavoriteDTO " + e.toString());
                    TaskAbstract.deconnection(urlConnection);
                    // As in postFavorite, a local failure is reported to onPostExecute as code -1
                    // with a null body.
                    return new ServerResponse(-1, null);
                }

                //verification réponse
                Log.d(TAG + "updateFavorite", "Verification r\ufffdponse du serveur");
                responseCode = TaskAbstract.getResponseCode(urlConnection);
                Console.writeToLogs(TAG + "updateFavorite", "Response Code: " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                }
                TaskAbstract.deconnection(urlConnection);
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String error = null;
                if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " postFavorite()");
                }
                // Reports through the same favoritePosted callback as postFavorite, so the
                // callback alone does not tell the listener whether the call was an update or a
                // save.
                if (listener == null) {
                    Console.writeToLogs(TAG + "updateFavorite", "listener null");
                } else if (listener instanceof FavoriteServiceTaskListener) {
                    ((FavoriteServiceTaskListener) listener).favoritePosted(error);
                }
            }
        };
    }

    /**
     * Permet de récupérer un Favorite du server à partir de son id
     */
    public AsyncTask<Void, Void, ServerResponse> getFavoriteWithId(final int idFavorite) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode;
                String requestResponse = null;
                // An id of 0 or less sends nothing: code -1 with a null body reaches
                // onPostExecute, which reports the getServerError text for -1 and delivers a null
                // Favorite.
                if (idFavorite > 0) {
                    // The id goes in the path, for example get/42, not in a query parameter.
                    URL url = TaskAbstract.createURL(urlMode + "/app/api/favoriteService/get" + "/" + idFavorite);
                    HttpURLConnection urlConnection = TaskAbstract.connection(url);
                    urlConnection = setCredential(urlConnection);

                    //verification réponse
                    Log.d(TAG + "postFavorite", "Verification r\ufffdponse du serveur");
                    responseCode = TaskAbstract.getResponseCode(urlConnection);
                    Console.writeToLogs(TAG + "postFavorite", "Response Code: " + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                    } else if (idFavorite <= 0) {
                        requestResponse = "Bad id Favorite";
                        Console.writeToLogs(TAG + "postFavorite", requestResponse);
                    }
                    TaskAbstract.deconnection(urlConnection);
                } else {
                    responseCode = -1;
                }
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String error = null;
                if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " postFavorite()");
                }

                Favorite favorite = null;
                // Parsing is attempted even after a failure, when the response is null. A failed
                // fetch produces a log line and a callback with a null Favorite.
                try {
                    favorite = FavoriteDTO.transfertToFavorite(serverResponse.getRequestResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    // The listener is cast without a type check, so it must implement
                    // TripsFavoriteServiceListener; both branches make the same call, and the null
                    // branch only adds a log line.
                    if (favorite != null)
                        ((TripsFavoriteServiceListener) listener).favoriteWithIdGet(error, favorite);
                    else {
                        Log.e("onPostExecute", "favorite null");
                        ((TripsFavoriteServiceListener) listener).favoriteWithIdGet(error, null);
                    }
                } else {
                    Console.writeToLogs(TAG + "postFavorite", "listener null");
                }
            }
        };
    }

    /**
     * Permet de récupérer la liste des Favorites récents depuis le server
     */
    public AsyncTask<Void, Void, ServerResponse> getFavoriteList(final int idContact,
                                                                 final EditFavoriteController.favoriteListener listener) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode;
                String requestResponse = null;
                // The request carries no contact id; idContact is read only when the reply is not
                // 200, to fill in the Bad id Favorite text.
                URL url = TaskAbstract.createURL(urlMode + "/app/api/favoriteService/recent");

                HttpURLConnection urlConnection = TaskAbstract.connection(url);
                urlConnection = setCredential(urlConnection);

                //verification réponse
                Log.d(TAG + "postFavorite", "Verification r\ufffdponse du serveur");
                responseCode = TaskAbstract.getResponseCode(urlConnection);
                Console.writeToLogs(TAG + "postFavorite", "Response Code: " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                } else {
                    if (idContact <= 0) {
                        requestResponse = "Bad id Favorite";
                        Console.writeToLogs(TAG + "postFavorite", requestResponse);
                    }
                }
                TaskAbstract.deconnection(urlConnection);
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String error = null;
                if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " postFavorite()");
                }

                // Starts as an empty list: if parsing throws, the listener still receives that
                // empty list along with the error, while a null returned by the parser skips the
                // callback and is only logged.
                ArrayList<Favorite> favorites = new ArrayList<>();
                try {
                    favorites = FavoriteDTO.transfertArrayToFavorites(serverResponse.getRequestResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // FavoriteServiceTask.this.listener names the task's inherited listener field,
                // which the parameter named listener would otherwise hide; the callback goes to
                // that field.
                if (FavoriteServiceTask.this.listener != null) {
                    if (favorites != null)
                        ((TripsFavoriteServiceListener) FavoriteServiceTask.this.listener).getFavoriteList(error, favorites);
                    else
                        Log.e("onPostExecute", "favorite null");
                } else {
                    Console.writeToLogs(TAG + "postFavorite", "listener null");
                }
            }
        };
    }

    /**
     * Permet de rechercher des Favorites sur le server
     */
    public AsyncTask<Void, Void, ServerResponse> searchFavorite(final int contactId, final String key) {
        return new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                int responseCode = -1;
                String requestResponse = null;
                // A contactId below 0 sends nothing and leaves code -1 with a null body, so
                // onPostExecute reports the getServerError text; 0 and above proceed, and the
                // request carries only the key.
                if (contactId > -1) {
                    // encodage de la clé pour la requête
                    String encodedKey = key != null ? key : "";
                    try {
                        if (key != null) {
                            encodedKey = URLEncoder.encode(key, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The encoded key is sent as the key query parameter after a trailing slash on
                    // the search path.
                    URL url = TaskAbstract.createURL(urlMode + "/app/api/favoriteService/search" + "/?key=" + encodedKey);
                    HttpURLConnection urlConnection = TaskAbstract.connection(url);
                    urlConnection = setCredential(urlConnection);

                    //verification réponse
                    Log.d(TAG + "searchFavorite", "Verification r\ufffdponse du serveur");
                    responseCode = TaskAbstract.getResponseCode(urlConnection);
                    Console.writeToLogs(TAG + "searchFavorite", "Response Code: " + responseCode);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        requestResponse = TaskAbstract.getRequestResponse(urlConnection);
                    } else {
                        if (contactId < 0) {
                            requestResponse = "Bad id Favorite";
                            Console.writeToLogs(TAG + "searchFavorite", requestResponse);
                        }
                    }
                    TaskAbstract.deconnection(urlConnection);
                }
                return new ServerResponse(responseCode, requestResponse);
            }

            @Override
            protected void onPostExecute(ServerResponse serverResponse) {
                super.onPostExecute(serverResponse);
                String error = null;
                if (serverResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = TaskAbstract.getServerError(serverResponse.getResponseCode(), TAG + " searchFavorite()");
                }

                // Same handling as getFavoriteList: the empty list is kept if parsing throws, and
                // a null from the parser skips the callback.
                ArrayList<Favorite> favorites = new ArrayList<>();
                try {
                    favorites = FavoriteDTO.transfertArrayToFavorites(serverResponse.getRequestResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    if (favorites != null)
                        ((TripsFavoriteServiceListener) listener).searchFavorite(error, favorites);
                    else
                        Log.e("onPostExecute", "favorite null");
                } else {
                    Console.writeToLogs(TAG + "searchFavorite", "listener null");
                }
            }
        };
    }


    /**
     * Interface de liaison
     */
    public interface FavoriteServiceTaskListener extends TaskListener {
        /**
         * Permet de récupérer l'erreur lors de l'ajout sur le server d'un favorite
         *
         * @param error erreur durant l'ajout en format String
         */
        void favoritePosted(String error);
    }


    /**
     * Callbacks for the fetch, list and search tasks. The error is null on HTTP 200. The list
     * arguments are empty when parsing threw, and the Favorite is null when the fetch or its
     * parsing failed.
     */
    public interface TripsFavoriteServiceListener extends TaskListener {

        /**
         * Permet de recevoir un Favorite récupéré du server
         */
        void favoriteWithIdGet(String error, Favorite favorite);

        void getFavoriteList(String error, ArrayList<Favorite> favorites);

        void searchFavorite(String error, ArrayList<Favorite> favorites);
    }
}
