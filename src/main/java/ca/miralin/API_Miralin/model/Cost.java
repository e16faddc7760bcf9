package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The amounts of an expense. The total is stored as entered, not computed from the subtotal and
 * taxes. It is parcelable so it travels inside ExpenseFields.
 */
public class Cost implements Parcelable {

	private double subTotal = 0.0;
	private double tax1 = 0.0;
	private double tax2 = 0.0;
	private double total = 0.0;

	public Cost() {
		super();
	}

	public Cost(double subTotal, double tax1, double tax2, double total) {
		super();
		this.subTotal = subTotal;
		this.tax1 = tax1;
		this.tax2 = tax2;
		this.total = total;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private Cost(Parcel in) {
		this.subTotal = in.readDouble();
		this.tax1 = in.readDouble();
		this.tax2 = in.readDouble();
		this.total = in.readDouble();
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public double getTax1() {
		return tax1;
	}

	public void setTax1(double tax1) {
		this.tax1 = tax1;
	}

	public double getTax2() {
		return tax2;
	}

	public void setTax2(double tax2) {
		this.tax2 = tax2;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "Cost" + "{" + "subTotal= " + this.subTotal + " tax1= " + this.tax1
				+ " tax2= " + this.tax2 + " total= " + this.total + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.subTotal);
		dest.writeDouble(this.tax1);
		dest.writeDouble(this.tax2);
		dest.writeDouble(this.total);
	}

	public static final Parcelable.Creator<Cost> CREATOR = new Parcelable.Creator<Cost>() {
		public Cost createFromParcel(Parcel in) {
			return new Cost(in);
		}

		public Cost[] newArray(int size) {
			return new Cost[size];
		}
	};
}
