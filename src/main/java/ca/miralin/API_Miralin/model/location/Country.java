package ca.miralin.API_Miralin.model.location;

import ca.miralin.R;

/**
 * Definition des differents types de pays possible
 * (avec la monnaie et l'unité de distance utilisée)
 */

public enum Country implements LocationInterface {
    /**
     * mileageUnit holds the same strings as the MileageUnit query values, so
     * MileageUnit.findByQueryValue maps it to the enum. Currency is not unique: CANADA and
     * UNITED_STATE share "$".
     */
    CANADA("CA", R.string.canada, "$", "KM"),
    UNITED_STATE("US", R.string.united_state, "$", "MI"),
    FRANCE("FR", R.string.france, "€", "KM");

    private String id;
    private String currency;
    private String mileageUnit;
    private int stringResource;

    public static final int COUNTRY_TYPE_STRING_ID = R.string.country;

    /**
     * Initialise un pays
     *
     * @param id            L'identifiant du pays
     * @param res           ID de la resource de la chaine de caractere correspondante dans values/string.xml
     * @param currency      La monnaie du pays
     * @param mileageUnit   L'unite de distance utilisée
     */
    Country(String id, int res, String currency, String mileageUnit) {
        this.id = id;
        this.stringResource = res;
        this.currency = currency;
        this.mileageUnit = mileageUnit;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMileageUnit() {
        return mileageUnit;
    }

    public static int getPositionInCountryArray(Country country) {
        // Returns the index in values() order, e.g. FRANCE gives 2. A null country gives
        // values().length, which is 3.
        int i = 0;
        Country[] countries = Country.values();
        while (i < countries.length && country != countries[i])
            i++;

        return i;
    }

    @Override
    public int getStringResource() {
        return stringResource;
    }

    /**
     * code must not be null. Matching is exact and case-sensitive, and an unknown code returns
     * null.
     */
    public static Country findFromId(String code) {
        for (Country s : Country.values())
            if (code.equals(s.getId()))
                return s;
        return null;
    }
}
