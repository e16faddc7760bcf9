/*
 * Models expense categories in three forms that share the Category interface: the fixed Type enum,
 * Normal (a copy of one Type's values) and Fuel (the FUEL values plus a quantity). Type parcels
 * only idMiralin and looks the constant up again through findCategoryById. Normal and Fuel write
 * all their fields and read them back in the same order. Each form has its own CREATOR and parcel
 * layout, so a reader must know which one was written.
 */
package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.miralin.R;

/**
 * Common view of an expense category: a text id, the numeric idMiralin used when parceling, and a
 * string resource for display.
 */
public interface Category extends Parcelable {

    String getId();

    /**
     * Numeric id that Type writes to a Parcel and that findCategoryById matches on.
     */
    int getIdMiralin();

    /**
     * Android string resource id, which must be resolved through the app's resources to get
     * display text.
     */
    int getStringResource();

    //
    // Enum
    //

    enum Type implements Category {

        /**
         * Constant order does not matter for parceling, which uses idMiralin. Each idMiralin
         * must stay unique, or findCategoryById returns the first match.
         */
        ACCOUNTING("CATEGORY ACCOUNTING", 12, R.string.category_accounting),
        ADVERTISING("CATEGORY ADVERTISING", 13, R.string.category_advertising),
        ANNUAL_FEE("CATEGORY ANNUAL FEE", 26, R.string.category_annual_fee),
        DELIVERY("CATEGORY DELIVERY", 23, R.string.category_delivery),
        DEPRECIATION("CATEGORY DEPRECIATION", 11, R.string.category_depreciation),
        FAX("CATEGORY FAX", 24, R.string.category_fax),
        FUEL("CATEGORY FUEL", 1, R.string.category_fuel),
        INSURANCE("CATEGORY INSURANCE", 4, R.string.category_insurance),
        INTEREST("CATEGORY INTEREST", 7, R.string.category_interest),
        INTERNET("CATEGORY INTERNET", 22, R.string.category_internet),
        KILOMETER("CATEGORY KILOMETER", 27, R.string.category_kilometer),
        LEASING_FEE("CATEGORY LEASING FEE", 10, R.string.category_leasing),
        LICENSE("CATEGORY LICENSE", 6, R.string.category_license),
        LODGING("CATEGORY LODGING", 15, R.string.category_lodging),
        LUNCH("CATEGORY LUNCH", 14, R.string.category_lunch),
        MAINTENANCE("CATEGORY MAINTENANCE", 2, R.string.category_maintenance),
        OIL("CATEGORY OIL", 18, R.string.category_oil),
        OTHER_BUSINESS_EXPENSES("CATEGORY OTHER BUSINESS EXPENSES", 9, R.string.category_other_business_expenses),
        OTHER_BUSINESS_INSURANCE("CATEGORY OTHER BUSINESS INSURANCE", 8, R.string.category_other_business_insurance),
        OTHER_EMPLOYEMENT_FEE("CATEGORY OTHER EMPLOYEMENT FEE", 17, R.string.category_other_employement_fee),
        OTHER_EXPENSES("CATEGORY OTHER EXPENSES", 5, R.string.category_other_expenses),
        MIRALIN("CATEGORY MIRALIN", 19, R.string.category_miralin),
        PARKING("CATEGORY PARKING", 3, R.string.category_parking),
        PHONE("CATEGORY PHONE", 21, R.string.category_phone),
        SUPPLIES("CATEGORY SUPPLIES", 16, R.string.category_supplies),
        SUBSCRIPTION("CATEGORY SUBSCRIPTION", 25, R.string.category_subscription),
        TRAVELING("CATEGORY TRAVELING", 20, R.string.category_traveling),
        ;

        /**
         * Only idMiralin is parceled, and the constant is looked up again on read. An id with no
         * matching constant comes back as null.
         */
        public static final Parcelable.Creator<Type> CREATOR = new Parcelable.Creator<Type>() {
            @Override
            public Type createFromParcel(Parcel in) {
                return Type.findCategoryById(in.readInt());
            }

            @Override
            public Type[] newArray(int size) {
                return new Type[size];
            }
        };

        private String id;
        private int idMiralin;
        private int stringResource;

        /**
         * Each constant's three values are fixed when the enum is loaded and never change
         * afterwards.
         */
        Type(String id, int idMiralin, int stringResource) {
            this.id = id;
            this.idMiralin = idMiralin;
            this.stringResource = stringResource;
        }

        /**
         * Scans the constants in declaration order and returns the first whose idMiralin equals
         * the argument. For example, 1 gives FUEL and 27 gives KILOMETER, while 0 or 28 match
         * nothing. Callers must handle the null return.
         */
        public static Type findCategoryById(int idMiralin) {
            for (Type category : Type.values()) {
                if (category.getIdMiralin() == idMiralin) {
                    return category;
                }
            }

            return null;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getIdMiralin() {
            return idMiralin;
        }

        @Override
        public int getStringResource() {
            return stringResource;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes a single int, which CREATOR reads back with readInt, so these two must stay
            // paired.
            dest.writeInt(idMiralin);
        }
    }

    /**
     * Copies a Type's id, idMiralin and string resource into a plain object. The Type constant
     * itself is not kept.
     */
    class Normal implements Category, Parcelable {

        private String id;
        private int idMiralin;
        private int stringResource;

        /**
         * Copies the three values at construction. Passing a null Type throws NullPointerException
         * on the first getter call.
         */
        public Normal(Type category) {
            this.id = category.getId();
            this.idMiralin = category.getIdMiralin();
            this.stringResource = category.getStringResource();
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public int getIdMiralin() {
            return this.idMiralin;
        }

        @Override
        public int getStringResource() {
            return this.stringResource;
        }

        // Parcelable

        public static final Parcelable.Creator<Normal> CREATOR = new Parcelable.Creator<Normal>() {
            @Override
            public Normal createFromParcel(Parcel in) {
                return new Normal(in);
            }

            @Override
            public Normal[] newArray(int size) {
                return new Normal[size];
            }
        };

        /**
         * Reads a string and then two ints, matching the order writeToParcel writes them.
         */
        private Normal(Parcel in) {
            this.id = in.readString();
            this.idMiralin = in.readInt();
            this.stringResource = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeInt(this.idMiralin);
            dest.writeInt(this.stringResource);
        }
    }

    /**
     * A FUEL category that also carries a quantity. The public constructor always copies its id
     * fields from Type.FUEL, but the Parcel constructor keeps whatever values were written.
     */
    class Fuel implements Category, Parcelable {

        private String id;
        private int idMiralin;
        private int stringResource;
        private double quantity;

        /**
         * The quantity is stored as given, with no range check, so negative or NaN values pass
         * through.
         */
        public Fuel(double quantity) {
            this.id = Type.FUEL.getId();
            this.idMiralin = Type.FUEL.getIdMiralin();
            this.stringResource = Type.FUEL.getStringResource();
            this.quantity = quantity;
        }

        public double getQuantity() {
            return this.quantity;
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public int getIdMiralin() {
            return this.idMiralin;
        }

        @Override
        public int getStringResource() {
            return this.stringResource;
        }

        // Parcelable

        public static final Parcelable.Creator<Fuel> CREATOR = new Parcelable.Creator<Fuel>() {
            @Override
            public Fuel createFromParcel(Parcel in) {
                return new Fuel(in);
            }

            @Override
            public Fuel[] newArray(int size) {
                return new Fuel[size];
            }
        };

        /**
         * The read order must match writeToParcel: one string, two ints, then the double quantity
         * last.
         */
        private Fuel(Parcel in) {
            this.id = in.readString();
            this.idMiralin = in.readInt();
            this.stringResource = in.readInt();
            this.quantity = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeInt(this.idMiralin);
            dest.writeInt(this.stringResource);
            dest.writeDouble(this.quantity);
        }
    }
}
