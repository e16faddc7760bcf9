package ca.miralin.API_Miralin.model;

/**
 * Classe permettant d'encapsuler le code et message de la reponse venant du serveur. 
 *
 */
public class ServerResponse {

	private int errorCode;

	private int responseCode;

	private String requestResponse;

	public ServerResponse(int responseCode, String requestResponse) {
		super();
		this.responseCode = responseCode;
		this.requestResponse = requestResponse;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getRequestResponse() {
		return requestResponse;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
