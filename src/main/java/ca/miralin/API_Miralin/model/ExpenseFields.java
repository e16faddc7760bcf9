package ca.miralin.API_Miralin.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ca.miralin.API_Miralin.model.location.CountryStateInterface;

/**
 * An expense as the screens show and edit it. ExpenseServiceController converts it to and from
 * the server's Expense. It is parcelable so it can be passed between Android components; every
 * field survives the trip, the Cost included.
 */
public class ExpenseFields implements Parcelable {

	/**
	 * Greater than 0 for an expense known to the server; 0 or less for a new one.
	 */
	private int id = 0;
	/**
	 * Never null for a new expense: every row of the list shows the payment method.
	 */
	private PaymentMethod paymentMethod = PaymentMethod.CREDIT;
	/**
	 * Never null for a new expense: without a category the category spinner cannot be filled.
	 */
	private Category category = Category.Type.OTHER_EXPENSES;
	private MiralinItem selectedContact = null;
	private MiralinItem selectedVehicle = null;
	/**
	 * Date of the expense in milliseconds; a new expense is dated now.
	 */
	private long dateTime = System.currentTimeMillis();
	/**
	 * Null lets the location section fall back to its default.
	 */
	private CountryStateInterface localisation = null;
	private Cost cost = null;
	private String comments = null;
	private Uri attachmentUri = null;
	private boolean approved = false;

	public ExpenseFields() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private ExpenseFields(Parcel in) {
		this.id = in.readInt();
		this.paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
		this.category = in.readParcelable(Category.class.getClassLoader());
		this.selectedContact = in.readParcelable(MiralinItem.class.getClassLoader());
		this.selectedVehicle = in.readParcelable(MiralinItem.class.getClassLoader());
		this.dateTime = in.readLong();
		this.localisation = in.readParcelable(CountryStateInterface.class.getClassLoader());
		this.cost = in.readParcelable(Cost.class.getClassLoader());
		this.comments = in.readString();
		this.attachmentUri = in.readParcelable(Uri.class.getClassLoader());
		this.approved = in.readInt() == 1;
	}

	/**
	 * Copy to edit without touching the original: the Cost, which the cost section changes in
	 * place, is copied too. The other references are shared, since the screens replace them
	 * rather than change them. A null expense gives null.
	 */
	public static ExpenseFields copy(ExpenseFields expense) {
		ExpenseFields copy = null;
		if (expense != null) {
			copy = new ExpenseFields();
			copy.id = expense.id;
			copy.paymentMethod = expense.paymentMethod;
			copy.category = expense.category;
			copy.selectedContact = expense.selectedContact;
			copy.selectedVehicle = expense.selectedVehicle;
			copy.dateTime = expense.dateTime;
			copy.localisation = expense.localisation;
			if (expense.cost != null) {
				copy.cost = new Cost(expense.cost.getSubTotal(), expense.cost.getTax1(),
						expense.cost.getTax2(), expense.cost.getTotal());
			} else {
				copy.cost = null;
			}
			copy.comments = expense.comments;
			copy.attachmentUri = expense.attachmentUri;
			copy.approved = expense.approved;
		}
		return copy;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public MiralinItem getSelectedContact() {
		return selectedContact;
	}

	public void setSelectedContact(MiralinItem selectedContact) {
		this.selectedContact = selectedContact;
	}

	public MiralinItem getSelectedVehicle() {
		return selectedVehicle;
	}

	public void setSelectedVehicle(MiralinItem selectedVehicle) {
		this.selectedVehicle = selectedVehicle;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public CountryStateInterface getLocalisation() {
		return localisation;
	}

	public void setLocalisation(CountryStateInterface localisation) {
		this.localisation = localisation;
	}

	public Cost getCost() {
		return cost;
	}

	public void setCost(Cost cost) {
		this.cost = cost;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Uri getAttachmentUri() {
		return attachmentUri;
	}

	public void setAttachmentUri(Uri attachmentUri) {
		this.attachmentUri = attachmentUri;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeParcelable(this.paymentMethod, flags);
		dest.writeParcelable(this.category, flags);
		dest.writeParcelable(this.selectedContact, flags);
		dest.writeParcelable(this.selectedVehicle, flags);
		dest.writeLong(this.dateTime);
		dest.writeParcelable(this.localisation, flags);
		dest.writeParcelable(this.cost, flags);
		dest.writeString(this.comments);
		dest.writeParcelable(this.attachmentUri, flags);
		dest.writeInt(this.approved ? 1 : 0);
	}

	public static final Parcelable.Creator<ExpenseFields> CREATOR = new Parcelable.Creator<ExpenseFields>() {
		public ExpenseFields createFromParcel(Parcel in) {
			return new ExpenseFields(in);
		}

		public ExpenseFields[] newArray(int size) {
			return new ExpenseFields[size];
		}
	};
}
