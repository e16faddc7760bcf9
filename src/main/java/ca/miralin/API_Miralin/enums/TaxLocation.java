package ca.miralin.API_Miralin.enums;

/**
 * Interface décrivant un objet TaxLocation
 */
public interface TaxLocation {
    /**
     * Permet de retourné le code identifiant cet Enum
     * @return String Contenant le code identifiant cet objet
     */
    public String getId();

    /**
     * Permet d'avoir le nom en Français de cet objet
     * @return String Contenant le nom en français de cet objet
     */
    public String getNameFr();

    /**
     *Permet d'obtenir le nom en Anglais de cet objet
     * @return String Contenant le nom en anglais de cet objet
     */
    public String getNameEn();
}
