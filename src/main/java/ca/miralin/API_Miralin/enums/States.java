package ca.miralin.API_Miralin.enums;

/**
 * Enum Classe représentant les États présent dans l'application.
 */
public enum States implements TaxLocation {
    /**
     * There are 51 entries: the 50 states plus DISTRICT_COLUMBIA.
     * Country.findCountryFromFromStateId checks this enum before Regions and Provinces, so any id
     * listed here wins. VERMONT's "V" therefore hides Regions.RHONE_ALPES from that lookup.
     */
    ALABAMA("AL","Alabama","Alabama"),
    ALASKA("AK","Alaska", "Alaska"),
    ARIZONA("AZ","Arizona", "Arizona"),
    ARKANSAS("AR","Arkansas", "Arkansas"),
    /**
     * "CA" is also Country.CANADA's id. The lookups are separate, so States.findFromId("CA")
     * returns CALIFORNIE while Country.findFromId("CA") returns CANADA.
     */
    CALIFORNIE("CA","Californie", "California"),
    COLORADO("CO","Colorado", "Colorado"),
    CONNECTICUT("CT","Connecticut", "Connecticut"),
    DISTRICT_COLUMBIA("DC","District de Columbia", "District of Columbia"),
    DELAWARE("DE","Delaware", "Delaware"),
    FLORIDE("FL","Floride","Floride"),
    GEORGIE("GA","G\ufffdorgie", "Georgia"),
    HAWAII("HI","Hawaii","Hawaii"),
    IDAHO("ID","Idaho", "Idaho"),
    ILLINOIS("IL","Illinois", "Illinois"),
    INDIANA("IN","Indiana", "Indiana"),
    IOWA("IA","Iowa", "Iowa"),
    KANSAS("KS","Kansas", "Kansas"),
    KENTUCKY("KY","Kentucky", "Kentucky"),
    LOUISANA("LA","Louisiane","Louisiana"),
    MAINE("ME","Maine","Maine"),
    MARYLAND("MD","Maryland", "Maryland"),
    MASSACHUSETTS("MA","Massachusetts","Massachusetts"),
    MICHIGAN("MI","Michigan","Michigan"),
    MINNESOTA("MN","Minnesota","Minnesota"),
    MISSISSIPI("MS","Mississippi","Mississippi"),
    MISSOURI("MO","Missouri","Missouri"),
    MONTANA("MT","Montana","Montana"),
    NEBRASKA("NE","Nebraska", "Nebraska"),
    NEVADA("NV","Nevada", "Nevada"),
    NEW_HAMPHIRE("NH","New Hampshire", "New Hampshire"),
    NEW_JERSEY("NJ","New Jersey", "New Jersey"),
    NEW_MEXICO("NM","New Mexico","New Mexico"),
    NEW_YORK("NY","New York","New York"),
    NORTH_CAROLINA("NC","Caroline du Nord", "North Carolina"),
    NORTH_DAKOTA("ND","Dakota du Nord", "North Dakota"),
    OHIO("OH","Ohio", "Ohio"),
    OKLAHOMA("OK","Oklahoma", "Oklahoma"),
    OREGON("OR","Oregon", "Oregon"),
    PENNSYLVANIE("PA","Pennsylvanie", "Pennsylvania"),
    RHODE_ISLAND("RI","Rhode Island", "Rhode Island"),
    SOUTH_CAROLINA("SC","Caroline du Sud", "South Carolina"),
    SOUTH_DAKOTA("SD","Dakota du Sud", "South Dakota"),
    TENNESSE("TN","Tennessee", "Tennessee"),
    TEXAS("TX","Texas", "Texas"),
    UTAH("UT","Utah", "Utah"),
    VERMONT("V","Vermont", "Vermont"),
    VIRGINIE("VA","Virginie", "Virginia"),
    WASHINGTON("WA","Washington", "Washington"),
    WEST_VIRGINIE("WV","Virginie-Occidentale", "West Virginia"),
    WISCONSIN("WI","Wisconsin", "Wisconsin"),
    WYOMING("WY","Wyoming", "Wyoming");

    /**
     * String représentant le nom en français du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_FR = "\ufffdtat";
    /**
     * String représentant le nom en Anglais du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_EN = "State";

    private String id;
    private String nameFr;
    private String nameEn;

    /**
     * Fields are set only here and have no setters, so each constant's values are fixed.
     */
    private States(String id, String nameFr, String nameEn){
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
        for (States states : States.values()) {
            // id must not be null. The scan returns the first exact match, so ids must stay unique
            // within this enum or later constants become unreachable.
            if ( id.equals( states.getId() ) ) {
                return states;
            }
        }
        return null;
    }
}
