/*
 * Converts between miles and kilometres with one fixed factor, so 10 miles gives about 16.09 km.
 */
package ca.miralin.tools;

public class DistanceConverter {

    public static final Double KILOMETERS_PER_MILE = 1.609344000000865d;

    public static Double mileToKm(Double miles) {
        return miles * KILOMETERS_PER_MILE;
    }

    public static Double kmToMile(Double kilometers) {
        return kilometers / KILOMETERS_PER_MILE;
    }
}
