/*
 * Lists the US states plus the District of Columbia, each tied to Country.UNITED_STATE with a code
 * and a string resource id for the display name. The code serves two purposes: findFromId turns it
 * back into a constant, and the Parcelable support writes only the code and has CREATOR resolve it
 * on reading. Codes are unique only within this enum: "CA" here is California, while
 * Country.findFromId("CA") gives CANADA, so callers must pick the enum to search.
 */
package ca.miralin.API_Miralin.model.location;

import android.os.Parcel;

import ca.miralin.R;

/**
 * Cette classe permet de definir les differents etats des Etats-Unis
 */

public enum States implements CountryStateInterface {
    /**
     * Each code must stay unique here, since findFromId returns the first constant in declaration
     * order with a matching code, and a later duplicate could never be found or restored from a
     * parcel.
     */
    ALABAMA("AL", Country.UNITED_STATE, R.string.alabama),
    ALASKA("AK", Country.UNITED_STATE, R.string.alaska),
    ARIZONA("AZ", Country.UNITED_STATE, R.string.arizona),
    ARKANSAS("AR", Country.UNITED_STATE, R.string.arkansas),
    CALIFORNIE("CA", Country.UNITED_STATE, R.string.california),
    COLORADO("CO", Country.UNITED_STATE, R.string.colorado),
    CONNECTICUT("CT", Country.UNITED_STATE, R.string.connecticut),
    DISTRICT_COLUMBIA("DC", Country.UNITED_STATE, R.string.columbia),
    DELAWARE("DE", Country.UNITED_STATE, R.string.delaware),
    FLORIDE("FL", Country.UNITED_STATE, R.string.floride),
    GEORGIE("GA", Country.UNITED_STATE, R.string.georgia),
    HAWAII("HI", Country.UNITED_STATE, R.string.hawaii),
    IDAHO("ID", Country.UNITED_STATE, R.string.idaho),
    ILLINOIS("IL", Country.UNITED_STATE, R.string.illinois),
    INDIANA("IN", Country.UNITED_STATE, R.string.indiana),
    IOWA("IA", Country.UNITED_STATE, R.string.iowa),
    KANSAS("KS", Country.UNITED_STATE, R.string.kansas),
    KENTUCKY("KY", Country.UNITED_STATE, R.string.kentucky),
    LOUISANA("LA", Country.UNITED_STATE, R.string.louisiana),
    MAINE("ME", Country.UNITED_STATE, R.string.maine),
    MARYLAND("MD", Country.UNITED_STATE, R.string.maryland),
    MASSACHUSETTS("MA", Country.UNITED_STATE, R.string.massachusetts),
    MICHIGAN("MI", Country.UNITED_STATE, R.string.michigan),
    MINNESOTA("MN", Country.UNITED_STATE, R.string.minnesota),
    MISSISSIPI("MS", Country.UNITED_STATE, R.string.mississippi),
    MISSOURI("MO", Country.UNITED_STATE, R.string.missouri),
    MONTANA("MT", Country.UNITED_STATE, R.string.montana),
    NEBRASKA("NE", Country.UNITED_STATE, R.string.nebraska),
    NEVADA("NV", Country.UNITED_STATE, R.string.nevada),
    NEW_HAMPHIRE("NH", Country.UNITED_STATE, R.string.new_hampshire),
    NEW_JERSEY("NJ", Country.UNITED_STATE, R.string.new_jersey),
    NEW_MEXICO("NM", Country.UNITED_STATE, R.string.new_mexico),
    NEW_YORK("NY", Country.UNITED_STATE, R.string.new_york),
    NORTH_CAROLINA("NC", Country.UNITED_STATE, R.string.north_carolina),
    NORTH_DAKOTA("ND", Country.UNITED_STATE, R.string.north_dakota),
    OHIO("OH", Country.UNITED_STATE, R.string.ohio),
    OKLAHOMA("OK", Country.UNITED_STATE, R.string.oklahoma),
    OREGON("OR", Country.UNITED_STATE, R.string.oregon),
    PENNSYLVANIE("PA", Country.UNITED_STATE, R.string.pennsylvania),
    RHODE_ISLAND("RI", Country.UNITED_STATE, R.string.rhode_island),
    SOUTH_CAROLINA("SC", Country.UNITED_STATE, R.string.south_carolina),
    SOUTH_DAKOTA("SD", Country.UNITED_STATE, R.string.south_dakota),
    TENNESSE("TN", Country.UNITED_STATE, R.string.tennessee),
    TEXAS("TX", Country.UNITED_STATE, R.string.texas),
    UTAH("UT", Country.UNITED_STATE, R.string.utah),
    VERMONT("V", Country.UNITED_STATE, R.string.vermont),
    VIRGINIE("VA", Country.UNITED_STATE, R.string.virginia),
    WASHINGTON("WA", Country.UNITED_STATE, R.string.washington),
    WEST_VIRGINIE("WV", Country.UNITED_STATE, R.string.west_virginia),
    WISCONSIN("WI", Country.UNITED_STATE, R.string.wisconsin),
    WYOMING("WY", Country.UNITED_STATE, R.string.wyoming);

    private String id;
    private int stringResource;
    private Country country;

    /**
     * Resource id of the label naming this kind of subdivision, as opposed to the display name of
     * each state.
     */
    public static final int STATE_TYPE_STRING_ID = R.string.state;

    States(String id, Country country, int res) {
        this.id = id;
        this.stringResource = res;
        this.country = country;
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

    /**
     * Case-sensitive equals match: "NY" returns NEW_YORK, "ny" or an unknown code returns null,
     * and a null code throws NullPointerException.
     */
    public static States findFromId(String code) {
        for (States s : States.values())
            if (code.equals(s.getId()))
                return s;
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the code is written; the country and string resource come back with it because the
        // code identifies the constant that holds them.
        parcel.writeString(id);
    }

    /**
     * Reads the code back and resolves it with findFromId, so a code that matches no constant
     * reads back as null rather than a state.
     */
    public static final Creator<States> CREATOR = new Creator<States>() {
        @Override
        public States createFromParcel(Parcel parcel) {
            return States.findFromId(parcel.readString());
        }

        @Override
        public States[] newArray(int i) {
            return new States[i];
        }
    };
}
