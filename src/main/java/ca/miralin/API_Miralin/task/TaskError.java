/*
 * Holds the message texts shared by the task classes; getServerError appends one after a code
 * prefix such as "E503-tag:".
 */
package ca.miralin.API_Miralin.task;

public interface TaskError {

    String UNKNOW_ERROR="Erreur serveur inconnu";
    String UNAVALABLE_NETWORK_ERROR="Le réseau est indisponible dans le moment, vérifiez votre connexion internet";
    String UNAVALABLE_SERVICE_ERROR="Le service du serveur est indisponible dans le moment";
    String AUTHENTICATE_ERROR="Problème avec l'authentification de utilisateur";
}
