/*
 * Carries one circle-check inspection report: ids, company, vehicle id, inspection date, plate,
 * odometer reading, location, a no-defects flag, signatures and defects. writeToParcel and the
 * Parcel constructor handle these in the same order. The expired flag is not parceled, so it is
 * always false on an object rebuilt from a Parcel. Two getters return withoutDefects under
 * different names.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CircleCheckReport implements Parcelable {
    /**
     * An object built with the no-argument constructor keeps -1 until setId is called. A Parcel
     * read overwrites it with the written value.
     */
    private int id = -1;
    private int listId;
    private String company;
    private int vehiculeId;
    private long inspectionDate;
    private String plate;
    private long odomoter;
    private String location;
    private boolean withoutDefects;
    /**
     * Not part of the parcel, so it is lost across a Parcel round trip.
     */
    private boolean expired;
    private ArrayList<CircleCheckSignature> signature;
    private ArrayList<CircleCheckDefect> defects;

    public CircleCheckReport() {
    }

    public CircleCheckReport(Parcel in) {
        // Exceptions while reading are swallowed. Fields read before the failure keep their
        // values, and the rest keep their initial values (id -1, others 0, false or null).
        try {
            id = in.readInt();
            listId = in.readInt();
            company = in.readString();
            vehiculeId = in.readInt();
            inspectionDate = in.readLong();
            plate = in.readString();
            odomoter = in.readLong();
            location = in.readString();
            // The boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
            // reads back as true.
            withoutDefects = in.readByte() != 0;
            // Signatures are read before defects, matching the order of the two writeList calls.
            signature = in.readArrayList(CircleCheckSignature.class.getClassLoader());
            defects = in.readArrayList(CircleCheckDefect.class.getClassLoader());
        } catch (Exception e) {
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getVehiculeId() {
        return vehiculeId;
    }

    public void setVehiculeId(int vehiculeId) {
        this.vehiculeId = vehiculeId;
    }

    public long getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(long inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public long getOdomoter() {
        return odomoter;
    }

    public void setOdomoter(long odomoter) {
        this.odomoter = odomoter;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isWithoutDefects() {
        return withoutDefects;
    }

    public void setWithoutDefects(boolean withoutDefects) {
        this.withoutDefects = withoutDefects;
    }

    /**
     * Returns the same field as isWithoutDefects.
     */
    public boolean getWithoutDefect(){
        return withoutDefects;
    }

    public void setSignature(ArrayList<CircleCheckSignature> signature) {
        this.signature = signature;
    }

    /**
     * Returns the list reference stored by setSignature or the parcel read, not a copy.
     */
    public ArrayList<CircleCheckSignature> getSiganture(){
        return signature;
    }

    public void setDefects(ArrayList<CircleCheckDefect> defects) {
        this.defects = defects;
    }

    public ArrayList<CircleCheckDefect> getDefects(){
        return defects;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(listId);
        dest.writeString(company);
        dest.writeInt(vehiculeId);
        dest.writeLong(inspectionDate);
        dest.writeString(plate);
        dest.writeLong(odomoter);
        dest.writeString(location);
        // Parcel has no boolean writer used here, so the flag is written as a byte: 1 for true, 0
        // for false.
        dest.writeByte((byte) (withoutDefects ? 1 : 0));
        // A null list is written as null and reads back as null.
        dest.writeList(signature);
        dest.writeList(defects);
    }

    public boolean getExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CircleCheckReport> CREATOR = new Creator<CircleCheckReport>() {
        @Override
        public CircleCheckReport createFromParcel(Parcel in) {
            return new CircleCheckReport(in);
        }

        @Override
        public CircleCheckReport[] newArray(int size) {
            return new CircleCheckReport[size];
        }
    };
}
