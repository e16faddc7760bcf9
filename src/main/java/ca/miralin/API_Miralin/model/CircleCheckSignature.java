/*
 * Holds one signature on a circle-check list: ids, the signer's first and last name, a read date,
 * a role, a designated flag and a data string. A static helper inflates raw-deflate data. Both
 * constructors start from the same sentinel defaults (-1 for ids and date, empty strings, null
 * data), and hasError compares the fields against those sentinels. reportId is not part of the
 * parcel, so it is 0 on an object rebuilt from a Parcel.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CircleCheckSignature implements Parcelable {
    private int reportId;
    private int id;
    private int listId;
    private int contactId;
    private String firstName;
    private String lastName;
    private long readDate;
    private String role;
    private boolean designated;
    private String data;

    /**
     * These sentinels mark fields that have not been set yet, and hasError checks against them.
     */
    public CircleCheckSignature() {
        id = -1;
        listId = -1;
        contactId = -1;
        firstName = "";
        lastName = "";
        readDate = -1;
        role = "";
        designated = false;
        data = null;
    }

    public CircleCheckSignature(Parcel in) {
        // The sentinels are set before reading, so fields after a failed read keep sentinels
        // instead of Java's 0 or null. hasError then returns false for that object.
        id = -1;
        listId = -1;
        contactId = -1;
        firstName = "";
        lastName = "";
        readDate = -1;
        role = "";
        designated = false;
        data = null;

        // Exceptions while reading are swallowed, leaving the fields set so far plus sentinels for
        // the rest.
        try {
            id = in.readInt();
            listId = in.readInt();
            contactId = in.readInt();
            firstName = in.readString();
            lastName = in.readString();
            readDate = in.readLong();
            role = in.readString();
            designated = in.readByte() != 0;
            // data is read last, matching its position in writeToParcel.
            data = in.readString();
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

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long getReadDate() {
        return readDate;
    }

    public void setReadDate(long readDate) {
        this.readDate = readDate;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isDesignated() {
        return designated;
    }

    public void setDesignated(boolean designated) {
        this.designated = designated;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    /**
     * Inflater(true) expects raw deflate data with no zlib header or checksum. The input bytes
     * come from String.getBytes in the platform default charset. Output is gathered 1024 bytes at
     * a time into a growing stream, and the method returns what was inflated.
     */
    public static byte[] decompress(String strZip) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Inflater inflater = new Inflater(true);
        inflater.setInput(strZip.getBytes());

        byte[] buffer = new byte[1024];
        try {
            // Inflate chunk by chunk into the output stream
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // With no output and a need for more input or a dictionary, inflation cannot make
                // progress. Breaking here stops an endless loop on truncated input and returns the
                // bytes inflated so far.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            // Malformed data is rethrown as an unchecked AssertionError wrapping the
            // DataFormatException, so callers need not declare a checked exception.
            throw new AssertionError(e);
        } finally {
            // Releases the Inflater's native resources whether inflation finished, broke out early
            // or threw.
            inflater.end();
        }

        return out.toByteArray();
    }

    /**
     * Returns true only when every field differs from its sentinel. For example, a new object
     * gives false, and setting every field except role still gives false because role is "".
     * reportId and designated are not checked.
     */
    public boolean hasError() {
        return (id != -1 && listId != -1 && contactId != -1 && !firstName.equals("") && !lastName.equals("") && readDate != -1 && !role.equals("") && data != null);
    }

    /**
     * Returns the same field as isDesignated.
     */
    public boolean getDesignated() {
        return this.designated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(listId);
        dest.writeInt(contactId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeLong(readDate);
        dest.writeString(role);
        // The flag is written as one byte, 1 or 0, which the Parcel constructor reads back as
        // non-zero equals true.
        dest.writeByte((byte) (designated ? 1 : 0));
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CircleCheckSignature> CREATOR = new Creator<CircleCheckSignature>() {
        @Override
        public CircleCheckSignature createFromParcel(Parcel in) {
            return new CircleCheckSignature(in);
        }

        @Override
        public CircleCheckSignature[] newArray(int size) {
            return new CircleCheckSignature[size];
        }
    };

    /**
     * reportId is neither parceled nor checked by hasError.
     */
    public void setReportId (int reportId) {
        this.reportId = reportId;
    }

    public int getReportId() {
        return reportId;
    }
}
