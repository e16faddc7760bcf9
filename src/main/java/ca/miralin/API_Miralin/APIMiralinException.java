package ca.miralin.API_Miralin;

/**
 * Implements APIMiralinError only to reach its message constants unqualified.
 */
public class APIMiralinException extends Exception implements APIMiralinError{

	private static final long serialVersionUID = 1L;

	public APIMiralinException() {super();}
	public APIMiralinException(String message) {super(message);}

}
