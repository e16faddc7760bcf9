/*
 * Lists French regions, each tied to Country.FRANCE, with a one-letter code and a string resource
 * id for the display name. Codes run from A to V in declaration order. findFromId also backs
 * parcel restoration: writeToParcel writes just the code and CREATOR resolves the code it reads
 * back to the constant.
 */
package ca.miralin.API_Miralin.model.location;

import android.os.Parcel;

import ca.miralin.R;

/**
 * Cette classe permet de definir les differentes regions françaises
 */

public enum Regions implements CountryStateInterface {
    /**
     * findFromId and the parcel round trip both match on these codes, so each must stay distinct
     * within this enum; if two constants shared a code, lookup could never reach the later one.
     */
    ALSACE("A", Country.FRANCE, R.string.alsace),
    AQUITAINE("B", Country.FRANCE, R.string.aquitaine),
    AUVERGNE("C", Country.FRANCE, R.string.auvergne),
    BOURGOGNE("D", Country.FRANCE, R.string.bourgogne),
    BRETAGNE("E", Country.FRANCE, R.string.bretagne),
    CENTRE("F", Country.FRANCE, R.string.centre),
    CHAMPAGNE_ARDENNE("G", Country.FRANCE, R.string.c_ardenne),
    CORSE("H", Country.FRANCE, R.string.corse),
    FRANCHE_COMTE("I", Country.FRANCE, R.string.franche_compte),
    ILE_DE_FRANCE("J", Country.FRANCE, R.string.idfrance),
    LANGUEDOC_ROUSSILLON("K", Country.FRANCE, R.string.lang_rous),
    LIMOUSIN("L", Country.FRANCE, R.string.limousin),
    LORRAINE("M", Country.FRANCE, R.string.loraine),
    MIDI_PYRENEES("N", Country.FRANCE, R.string.midi_pyr),
    NORD_PAS_DE_CALAIS("O", Country.FRANCE, R.string.nord_calais),
    BASSE_NORMANDIE("P", Country.FRANCE, R.string.basse_norm),
    HAUTE_NORMANDIE("Q", Country.FRANCE, R.string.haute_norm),
    PAYS_DE_LA_LOIRE("R", Country.FRANCE, R.string.loire),
    PICARDIE("S", Country.FRANCE, R.string.picardie),
    POITOU_CHARENTE("T", Country.FRANCE, R.string.poitou),
    ALPES_COTE_DAZUR("U", Country.FRANCE, R.string.prov_alpes_azur),
    RHONE_ALPES("V", Country.FRANCE, R.string.rhone);

    private String id;
    private int stringResource;
    private Country country;

    public static final int REGION_TYPE_STRING_ID = R.string.region;

    Regions(String id, Country country, int res) {
        this.id = id;
        this.stringResource = res;
        this.country = country;
    }

    /**
     * Exact, case-sensitive comparison over all constants in declaration order; returns null for
     * an unknown code and throws NullPointerException for a null one.
     */
    public static Regions findFromId(String code) {
        for (Regions s : Regions.values())
            if (code.equals(s.getId()))
                return s;
        return null;
    }

    public String getId() {
        return id;
    }

    public int getStringResource() {
        return stringResource;
    }

    @Override
    public Country getCountry() {
        return country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
    }

    /**
     * Depends on findFromId: a parcel written by writeToParcel with "A" reads back as ALSACE, and
     * an unrecognized code reads back as null.
     */
    public static final Creator<Regions> CREATOR = new Creator<Regions>() {
        @Override
        public Regions createFromParcel(Parcel parcel) {
            return Regions.findFromId(parcel.readString());
        }

        @Override
        public Regions[] newArray(int i) {
            return new Regions[i];
        }
    };
}
