/*
 * Holds the French error messages used as exception text by the API client. APIMiralinException
 * implements this interface so its code can name the constants without a prefix. Some of the text
 * contains replacement characters where accented letters would be.
 */
package ca.miralin.API_Miralin;

/**
 * French messages passed to APIMiralinException; implementing classes use them unqualified, for
 * example E401 or JSON_ERROR.
 */
public interface APIMiralinError {
    String E000 = "Appareil n'a aucune connection";
    String E001 = "Aucun gps n'est configurer pour le compte de l'usag\ufffd";
    String E401 = "Code de requete 401 du serveur";
    String CONNECTION_ERROR = "Impossibilit\ufffd connection a URL";
    String MALFORMED_URL = "URL malforn\ufffd";
    String URL_CONN_NULL = "Objet connection(url) null";
    String RESPONSE_CODE_REQUEST_ERROR = "Impossibilit\ufffd d'obtenir le code de requete";
    String IO_RESPONSE_ERROR = "Erreur: la r\ufffdponse du serveur n'a pas pu \ufffdtre convertie dans le streambuffer";
    String POST_REQUEST_ERROR = "Erreur pour changer en fonction post";
    String DELETE_REQUEST_ERROR = "Erreur pour changer en fonction delete";
    String JSON_ERROR = "Erreur avec le fichier JSON";
    /**
     * This message refers to a request class rejecting the mode that picks the URL root, which
     * matches the MODE_ constants in APIMiralinURL.
     */
    String MODE_ERROR = "La classe APIRequest ne reconnait pas le mode qui sp\ufffdcifie la racine de url(www.adresse.com)";
    String LISTENER_NULL = "L'\ufffdcouteur de l'API Miralin est null";

}
