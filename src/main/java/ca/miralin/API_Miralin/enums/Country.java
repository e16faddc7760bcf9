package ca.miralin.API_Miralin.enums;

/**
 * Enum Classe représentant les Pays présent dans l'application.
 */
public enum Country implements TaxLocation {
    /**
     * "CA" is also the id of States.CALIFORNIE, but each enum is searched separately.
     */
    CANADA("CA","Canada","Canada"),
    UNITED_STATE("US","\ufffdtats-Unis","United states"),
    FRANCE("FR","France","France");

    /**
     * String représentant le nom en français du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_FR = "Pays";
    /**
     * String représentant le nom en Anglais du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_EN = "Country";

    private String id;
    private String nameFr;
    private String nameEn;

    private Country(String id, String nameFr, String nameEn){
        this.id = id;
        this.nameFr = nameFr;
        this.nameEn = nameEn;
    }

    /**
     * Permet de retourné le code identifiant cet Enum
     * @return String Contenant le code identifiant cet objet
     */
    public String getId() {
        return this.id;
    }

    /**
     * Permet d'avoir le nom en Français de cet objet
     * @return String Contenant le nom en français de cet objet
     */
    public String getNameFr() {
        return this.nameFr;
    }

    /**
     *Permet d'obtenir le nom en Anglais de cet objet
     * @return String Contenant le nom en anglais de cet objet
     */
    public String getNameEn() {
        return this.nameEn;
    }

    /**
     * Permet de retrouver un Objet de cette enum à partir de son id
     * @return un objet de cette Enum ou null si l'id ne correspond pas à un objet de cette Enum
     */
    public static TaxLocation findFromId(String id) {
        for (Country country : Country.values()) {
            // id must not be null, since equals is called on it. The match is exact and
            // case-sensitive.
            if ( id.equals( country.getId() ) ) {
                return country;
            }
        }
        return null;
    }

    /**
     * Permet de retourner le pays parent à un État, Région ou Province donné
     * @return le pays parent ou null si l'id n'est pas reconnu
     */
    public static Country findCountryFromFromStateId(String id) {

        // The order of checks decides ties, because an id known to several enums gets the first
        // match. For example, "V" exists in both States and Regions, so it returns UNITED_STATE
        // and never FRANCE.
        if (null != States.findFromId(id)){
            return UNITED_STATE;
        } else if ( null !=  Regions.findFromId(id)){
            return FRANCE;
        } else if ( null !=  Provinces.findFromId(id)){
            return CANADA;
        }

        return null;
    }

    /**
     * Permet d'obtenir la position dans le tableau de Country d'un pays donné
     * @param country le pays donné
     * @return La position dans cette enum de ce pays, ou le nombre de pays s'il n'est pas trouvé
     */
    public static int getPositionInCountryArray(Country country) {
        // The result follows declaration order, so reordering constants changes it. A null country
        // is never matched and returns 3, the number of constants.
        int i = 0;
        for (Country currentCountry: Country.values()) {
            if (country == currentCountry) {
                return i;
            }
            i++;
        }
        return i;
    }
}
