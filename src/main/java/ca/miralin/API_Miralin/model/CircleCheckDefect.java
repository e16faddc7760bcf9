package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One defect of a circle check category, as read and written by CircleCheckDefectDTO
 * ("id", "code", "text"). The code looks like "19.1" (category, '.', sub-number). The text is
 * the HTML description from the list, or the driver's comment on a selected defect.
 * It parcels as id, code, text.
 */
public class CircleCheckDefect implements Parcelable {
    /**
     * -1 means no id: CircleCheckDefectDTO then leaves "id" out of the JSON.
     */
    private int id;
    private String code;
    private String text;

    public CircleCheckDefect() {
        id = -1;
        code = null;
        text = null;
    }

    protected CircleCheckDefect(Parcel in) {
        id = in.readInt();
        code = in.readString();
        text = in.readString();
    }

    public static final Creator<CircleCheckDefect> CREATOR = new Creator<CircleCheckDefect>() {
        @Override
        public CircleCheckDefect createFromParcel(Parcel in) {
            return new CircleCheckDefect(in);
        }

        @Override
        public CircleCheckDefect[] newArray(int size) {
            return new CircleCheckDefect[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
