package ca.miralin.API_Miralin.model.location;

import android.os.Parcelable;

/**
 * Cette interface permet de definir un pays et ces sous-divisions (etats, provinces,...)
 */

public interface CountryStateInterface extends LocationInterface, Parcelable {

    /**
     * The country this subdivision belongs to, fixed for each constant.
     */
    public Country getCountry();
}
