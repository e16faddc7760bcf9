/*
 * Holds a controller's settings: which feature is enabled, two function labels, the active
 * function and the trip type, plus a complement, a code and the last Function. equals, hashCode,
 * toString and the parcel all use the same five fields: featureEnabled, fct1Label, fct2Label,
 * fctOn and TripOn. complement, code and lastFct are left out of all four. They do not affect
 * equality and return to their defaults after a Parcel round trip.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.miralin.API_Miralin.DataType;

import java.util.Arrays;

public class ControllerConfiguration implements Parcelable {

    // feature enabled
    public static final String FEATURE_NONE = "NONE";
    public static final String FEATURE_DRIVER = "DRIVER";
    public static final String FEATURE_PUNCH = "PUNCH";
    /**
     * Comparisons see the stored value "VEHICLE", not the constant's name.
     */
    public static final String FEATURE_VEHICULE = "VEHICLE";

    private String complement = "";

    private String code = "";
    /**
     * Stays null until setLastFct is called and is not parceled.
     */
    private Function lastFct;

    // default values
    private String featureEnabled = FEATURE_NONE;
    private String fct1Label = "";
    private String fct2Label = "";
    /**
     * fctOn and TripOn default to DataType constants whose values live in DataType.
     */
    private String fctOn = DataType.FUNCTION1;
    private String TripOn = DataType.BUSINESS_TRIP;

    public ControllerConfiguration() {
    }

    /*
     * Test if equals
     */
    @Override
    public boolean equals(Object obj) {
        // Object.equals is an identity test, so passing the same instance returns true at once.
        if (super.equals(obj)) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false here.
        if (!(obj instanceof ControllerConfiguration)) {
            return false;
        }

        ControllerConfiguration configuration = (ControllerConfiguration) obj;

        // The five fields are compared in turn with String.equals, and the first mismatch returns
        // false.
        if (!this.featureEnabled.equals(configuration.getFeatureEnabled())) {
            return false;
        }

        if (!this.fct1Label.equals(configuration.getFct1Label())) {
            return false;
        }

        if (!this.fct2Label.equals(configuration.getFct2Label())) {
            return false;
        }

        if (!this.fctOn.equals(configuration.getFctOn())) {
            return false;
        }

        if (!this.TripOn.equals(configuration.getTripOn())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hash codes.
        // Arrays.hashCode counts null elements as 0.
        return Arrays.hashCode(new Object[]{featureEnabled, fct1Label, fct2Label, fctOn, TripOn});
    }

    /*
     * to String
     */
    @Override
    public String toString() {
        // Each field is printed on its own line as "name: value".
        String configurationToPrint = "";

        configurationToPrint += "featureEnabled: " + this.featureEnabled + "\n";
        configurationToPrint += "fct1Label: " + this.fct1Label + "\n";
        configurationToPrint += "fct2Label: " + this.fct2Label + "\n";
        configurationToPrint += "fctOn: " + this.fctOn + "\n";
        configurationToPrint += "TripOn: " + this.TripOn + "\n";

        return configurationToPrint;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Function getLastFct() {
        return lastFct;
    }

    public void setLastFct(Function lastFct) {
        this.lastFct = lastFct;
    }

    public String getFeatureEnabled() {
        return this.featureEnabled;
    }

    public void setFeatureEnabled(String featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    public String getFct1Label() {
        return fct1Label;
    }

    public void setFct1Label(String fct1Label) {
        this.fct1Label = fct1Label;
    }

    public String getFct2Label() {
        return fct2Label;
    }

    public void setFct2Label(String fct2Label) {
        this.fct2Label = fct2Label;
    }

    public String getFctOn() {
        return this.fctOn;
    }

    public void setFctOn(String fctOn) {
        this.fctOn = fctOn;
    }

    public String getTripOn() {
        return TripOn;
    }

    public void setTripOn(String tripOn) {
        TripOn = tripOn;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The write order must match the read order in the private Parcel constructor.
        dest.writeString(featureEnabled);
        dest.writeString(fct1Label);
        dest.writeString(fct2Label);
        dest.writeString(fctOn);
        dest.writeString(TripOn);
    }

    public static final Creator<ControllerConfiguration> CREATOR = new Creator<ControllerConfiguration>() {
        @Override
        public ControllerConfiguration createFromParcel(android.os.Parcel in) {
            return new ControllerConfiguration(in);
        }

        @Override
        public ControllerConfiguration[] newArray(int size) {
            return new ControllerConfiguration[size];
        }
    };

    /**
     * Field initializers run before this body, so complement and code stay "" and lastFct stays
     * null. Only the five parceled fields are overwritten.
     */
    private ControllerConfiguration(android.os.Parcel in) {
        this.featureEnabled = in.readString();
        this.fct1Label = in.readString();
        this.fct2Label = in.readString();
        this.fctOn = in.readString();
        this.TripOn = in.readString();
    }
}
