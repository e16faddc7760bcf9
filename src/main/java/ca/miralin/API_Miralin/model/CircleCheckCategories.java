/*
 * Holds one circle-check category: an id, a name, a list of note strings and a list of
 * CircleCheckDefect items. writeToParcel and the Parcel constructor handle these four in that
 * order. Lists are written with writeList and read back with readArrayList, so their elements must
 * be types a Parcel can write.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CircleCheckCategories implements Parcelable {
    private int id;
    private String name;
    private ArrayList<String> notes;
    private ArrayList<CircleCheckDefect> defects;

    public CircleCheckCategories() {
    }

    protected CircleCheckCategories(Parcel in) {
        // Any exception while reading is swallowed. Fields read before the failure keep their
        // values, and the rest stay 0 or null.
        try {
            id = in.readInt();
            name = in.readString();
            // A null list written by writeToParcel reads back as null, not as an empty list.
            notes = in.readArrayList(String.class.getClassLoader());
            defects = in.readArrayList(CircleCheckDefect.class.getClassLoader());
        } catch (Exception e) {
        }
    }

    public static final Creator<CircleCheckCategories> CREATOR = new Creator<CircleCheckCategories>() {
        @Override
        public CircleCheckCategories createFromParcel(Parcel in) {
            return new CircleCheckCategories(in);
        }

        @Override
        public CircleCheckCategories[] newArray(int size) {
            return new CircleCheckCategories[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getNotes.
     */
    public void setNote(ArrayList<String> notes) {
        this.notes = notes;
    }

    public ArrayList<CircleCheckDefect> getDefects(){
        return defects;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeList(notes);
        dest.writeList(defects);
    }

    public void setDefects(ArrayList<CircleCheckDefect> defects) {
        this.defects = defects;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public ArrayList<String> getNotes() {
        return notes;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
