/*
 * Maps trip types to a one-letter code and a button drawable, picks which buttons a country gets,
 * and resolves a stored code back to its button.
 */
package ca.miralin.tools;

import ca.miralin.API_Miralin.enums.Country;
import ca.miralin.R;

public enum TripTypeButton {

    PERSONAL("P", R.drawable.trip_btn_perso),
    BUSINESS("B", R.drawable.trip_btn_busi),
    MEDICAL("M", R.drawable.trip_btn_medi),
    CHARITY("C", R.drawable.trip_btn_char);



    private String type;

    private int drawableId;

    TripTypeButton(String type, int drawable){
        this.type = type;
        this.drawableId = drawable;
    }

    public String getType(){
        return this.type;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value for every user
     * of the constant.
     */
    public void setType(String type){
        this.type = type;
    }

    public int getDrawableId(){
        return drawableId;
    }

    public void setDrawableId(int drawableId){
        this.drawableId = drawableId;
    }

    /**
     * Overloads rather than overrides Object.equals and compares the letter code, so
     * PERSONAL.equals("P") is true.
     */
    public boolean equals(String type){
        return this.type.equals(type);

    }

    public static TripTypeButton[] getTripTypeButtonAccessFromCountry(Country country) {
        TripTypeButton[] TripTypeButtons = {BUSINESS, PERSONAL};
        // The United States gets all four buttons. Any other country, null included, gets business
        // and personal only.
        if (country == Country.UNITED_STATE) {
            TripTypeButtons = new TripTypeButton[] {BUSINESS, PERSONAL, MEDICAL, CHARITY};
        }

        return TripTypeButtons;
    }

    public static TripTypeButton getTripTypeButtonFromStringType(String stringType) {
        // Unknown or null codes fall back to BUSINESS.
        TripTypeButton result = BUSINESS;

        for (TripTypeButton btn : TripTypeButton.values()) {
            if (btn.equals(stringType)) {
                result = btn;
                break;
            }
        }
        return result;
    }


}
