/*
 * Holds one circle-check list: an id, a name, a description, an effective date, a second listID
 * and its categories. These are parceled in that order, with listID written before categories. The
 * categories field starts as an empty list, so a new object returns an empty list from
 * getCategories until setCategories or a parcel read replaces it.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CircleCheckList implements Parcelable {
    private int id;
    private String name;
    private String description;
    private long effectiveDate;
    /**
     * Starts empty rather than null. A failed parcel read that stops before the categories step
     * leaves this empty list in place.
     */
    private ArrayList<CircleCheckCategories> categories = new ArrayList<>();
    private int listID;

    public CircleCheckList() {
    }

    public CircleCheckList(Parcel in) {

        // Exceptions while reading are swallowed. Fields read before the failure keep their
        // values, and later ones keep their initial defaults.
        try {
            id = in.readInt();
            name = in.readString();
            description = in.readString();
            effectiveDate = in.readLong();
            listID = in.readInt();
            // Must come after listID to match writeToParcel. A null list that was written replaces
            // the empty default with null.
            categories = in.readArrayList(CircleCheckCategories.class.getClassLoader());
        } catch (Exception e) {
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setListID(int listID) {
        this.listID = listID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffectiveDate(long effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    /**
     * Takes the caller's list as is. Passing null makes getCategories return null.
     */
    public void setCategories(ArrayList<CircleCheckCategories> categories) {
        this.categories = categories;
    }

    public ArrayList<CircleCheckCategories> getCategories() {
        return categories;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(effectiveDate);
        dest.writeInt(listID);
        dest.writeList(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CircleCheckList> CREATOR = new Creator<CircleCheckList>() {
        @Override
        public CircleCheckList createFromParcel(Parcel in) {
            return new CircleCheckList(in);
        }

        @Override
        public CircleCheckList[] newArray(int size) {
            return new CircleCheckList[size];
        }
    };
}
