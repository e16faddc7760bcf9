package ca.miralin.API_Miralin.enums;

/**
 * Enum Classe représentant les Régions présent dans l'application.
 */
public enum Regions implements TaxLocation {
    /**
     * Ids are single letters from "A" to "V" in declaration order, and French and English names
     * are identical for every constant. "V" is also the id of States.VERMONT, and States is
     * checked first, so Country.findCountryFromFromStateId("V") returns UNITED_STATE.
     */
    ALSACE("A", "Alsace", "Alsace"),
    AQUITAINE("B", "Aquitaine", "Aquitaine"),
    AUVERGNE("C", "Auvergne", "Auvergne"),
    BOURGOGNE("D", "Bourgogne", "Bourgogne"),
    BRETAGNE("E", "Bretagne", "Bretagne"),
    CENTRE("F", "Centre", "Centre"),
    CHAMPAGNE_ARDENNE("G", "Champagne-Ardenne", "Champagne-Ardenne"),
    CORSE("H", "Corse", "Corse"),
    FRANCHE_COMTE("I", "Franche-Comt\ufffd", "Franche-Comt\ufffd"),
    ILE_DE_FRANCE("J", "\ufffdle-de-France", "\ufffdle-de-France"),
    LANGUEDOC_ROUSSILLON("K", "Languedoc-Roussillon", "Languedoc-Roussillon"),
    LIMOUSIN("L", "Limousin", "Limousin"),
    LORRAINE("M", "Lorraine", "Lorraine"),
    MIDI_PYRENEES("N", "Midi-Pyr\ufffdn\ufffdes", "Midi-Pyr\ufffdn\ufffdes"),
    NORD_PAS_DE_CALAIS("O", "Nord-Pas-de-Calais", "Nord-Pas-de-Calais"),
    BASSE_NORMANDIE("P", "Basse-Normandie", "Basse-Normandie"),
    HAUTE_NORMANDIE("Q", "Haute-Normandie", "Haute-Normandie"),
    PAYS_DE_LA_LOIRE("R", "Pays de la loire", "Pays de la loire"),
    PICARDIE("S", "Picardie", "Picardie"),
    POITOU_CHARENTE("T", "Poitou-Charentes", "Poitou-Charentes"),
    ALPES_COTE_DAZUR("U", "Provence-Alpes-C\ufffdte d'Azur", "Provence-Alpes-C\ufffdte d'Azur"),
    RHONE_ALPES("V", "Rh\ufffdne-Alpes", "Rh\ufffdne-Alpes");

    /**
     * String représentant le nom en français du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_FR = "R\ufffdgion";
    /**
     * String représentant le nom en Anglais du type de TaxLocation de cette Enum
     */
    public static final String LOCATION_TYPE_EN = "Region";

    private String id;
    private String nameFr;
    private String nameEn;

    /**
     * Fields are set only here and have no setters, so each constant's values are fixed.
     */
    private Regions(String id, String nameFr, String nameEn) {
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
        for (Regions regions : Regions.values()) {
            // A null id throws NullPointerException. A code belonging to another enum, such as
            // "QC", returns null.
            if ( id.equals( regions.getId() ) ) {
                return regions;
            }
        }
        return null;
    }

}
