package ca.miralin.API_Miralin.enums;

/**
 * Enum Classe représentant les Provinces présent dans l'application.
 */
public enum Provinces implements TaxLocation {
    /**
     * Ids are two-letter codes and must stay unique here. Country.findCountryFromFromStateId maps
     * any id found here to CANADA, but only after States and Regions found nothing.
     */
    ALBERTA("AB","Alberta", "Alberta"),
    COMLOMBIE_BRITANIQUE("BC","Colombie-Britannique", "British Columbia"),
    MANITOBA("MB","Manitoba", "Manitoba"),
    NOUV_BRUNSWICK("NB","Nouveau-Brunswick", "New Brunswick"),
    TERRE_NEUVE_LAB("NL","Terre-Neuve-et-Labrador","Newfoundland and Labrador"),
    TERR_NORD_OUEST("NT","Territoires du Nord-Ouest", "Northwest Territories"),
    NOUV_ECOSSE("NS","Nouvelle-\ufffdcosse", "Nova Scotia"),
    NUNAVUT("NU","Nunavut", "Nunavut"),
    ONTARIO("ON","Ontario", "Ontario"),
    QUEBEC("QC","Qu\ufffdbec", "Quebec"),
    SASKATCHEWAN("SK","Saskatchewan", "Saskatchewan"),
    YUKON("YK","Yukon", "Yukon"),
    ILE_PRINCE_EDOUARD("PE","\ufffdle-du-Prince-\ufffddouard", "Prince Edward Island");

    /**
     * String représentant le nom en français du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_FR = "Province";
    /**
     * String représentant le nom en Anglais du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_EN = LOCATION_TYPE_FR;

    private String id;
    private String nameFr;
    private String nameEn;

    private Provinces(String id, String nameFr, String nameEn){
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
        for (Provinces provinces : Provinces.values()) {
            // A null id throws NullPointerException. The comparison is exact, so "qc" finds
            // nothing.
            if ( id.equals( provinces.getId() ) ) {
                return provinces;
            }
        }
        return null;
    }

}
