/*
 * Lists Canadian provinces and territories, each with a short code, the Country.CANADA owner and a
 * string resource id for its display name. findFromId maps a code back to its constant, and the
 * Parcelable support relies on it. writeToParcel stores only the code, and CREATOR reads that code
 * and resolves it, so a constant comes back as itself after a round trip.
 */
package ca.miralin.API_Miralin.model.location;

import android.os.Parcel;

import ca.miralin.R;

/**
 * Cette classe permet de definir les differentes provinces du Canada
 */

public enum Provinces implements CountryStateInterface {
    ALBERTA("AB", Country.CANADA, R.string.alberta),
    COMLOMBIE_BRITANIQUE("BC", Country.CANADA, R.string.british_columbia),
    MANITOBA("MB", Country.CANADA, R.string.manitoba),
    NOUV_BRUNSWICK("NB", Country.CANADA, R.string.new_brunswick),
    TERRE_NEUVE_LAB("NL", Country.CANADA, R.string.newfoundland),
    TERR_NORD_OUEST("NT", Country.CANADA, R.string.northwest),
    NOUV_ECOSSE("NS", Country.CANADA, R.string.nova_scotia),
    NUNAVUT("NU", Country.CANADA, R.string.nunavut),
    ONTARIO("ON", Country.CANADA, R.string.ontario),
    QUEBEC("QC", Country.CANADA, R.string.quebec),
    SASKATCHEWAN("SK", Country.CANADA, R.string.saskachewan),
    YUKON("YK", Country.CANADA, R.string.yukon),
    ILE_PRINCE_EDOUARD("PE", Country.CANADA, R.string.pei);

    private String id;
    private int stringResource;
    private Country country;

    public static final int PROVINCE_TYPE_STRING_ID = R.string.province;

    Provinces(String id, Country country, int res) {
        this.id = id;
        this.country = country;
        this.stringResource = res;
    }

    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive match on the code over all constants; an unknown code gives null, and
     * a null code throws NullPointerException from code.equals.
     */
    public static Provinces findFromId(String code) {
        for (Provinces s : Provinces.values())
            if (code.equals(s.getId()))
                return s;
        return null;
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
     * Reads the single string written by writeToParcel; changing what is written requires changing
     * this lookup too.
     */
    public static final Creator<Provinces> CREATOR = new Creator<Provinces>() {
        @Override
        public Provinces createFromParcel(Parcel parcel) {
            return Provinces.findFromId(parcel.readString());
        }

        @Override
        public Provinces[] newArray(int i) {
            return new Provinces[i];
        }
    };
}
