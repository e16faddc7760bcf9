/*
 * String codes for trip events; OldApiController compares them with equals.
 */
package ca.miralin.API_Miralin;

public interface DataType {

    String ENDTRIP = "43";
    String FUNCTION1 = "22";
    String FUNCTION2 = "44";
    String BUSINESS_TRIP = "4";
    String PERSONNAL_TRIP = "45";

}
