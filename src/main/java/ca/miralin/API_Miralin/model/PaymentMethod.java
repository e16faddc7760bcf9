/*
 * Enumerates the payment methods, each tying a string key and a numeric id to enabled and disabled
 * drawables and a label string resource. The numeric id is what crosses a Parcel: writeToParcel
 * stores only it, and CREATOR maps it back to the constant through findByMiralinId, so a round
 * trip yields the same constant. The static helpers build label arrays in declaration order, so
 * index i matches values()[i].
 */
package ca.miralin.API_Miralin.model;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import ca.miralin.R;

public enum PaymentMethod implements Parcelable {
	AMERICAN_EXPRESS("PAYMENT AMEX", 3, R.drawable.exp_amex_ena, R.drawable.exp_amex_dis, R.string.payment_amex),
	CASH("PAYMENT CASH", 2, R.drawable.exp_cash_ena, R.drawable.exp_cash_dis, R.string.payment_cash),
	CREDIT("PAYMENT CREDIT", 1, R.drawable.exp_credit_ena, R.drawable.exp_credit_dis, R.string.payment_credit),
	DEBIT("PAYMENT DEBIT", 5, R.drawable.exp_debit_ena, R.drawable.exp_debit_dis, R.string.payment_debit),
	OTHER("PAYMENT OTHER", 4, R.drawable.exp_other_ena, R.drawable.exp_other_dis, R.string.payment_other);
	
	private String id;
	private int idMiralin;
	private int resourceEnable;
	private int resourceDisable;
	private int stringResource;
	
	PaymentMethod(String id, int idMiralin,int resourceEnable, int resourceDisable, int stringResource) {
		this.id = id;
		this.idMiralin = idMiralin;
		this.resourceEnable = resourceEnable;
		this.resourceDisable = resourceDisable;
		this.stringResource = stringResource;
	}
	
	/**
	 * The range check 1..values().length relies on the ids being exactly 1 to 5 with no gaps; e.g.
	 * 3 returns AMERICAN_EXPRESS, while 0 or 6 return null without scanning.
	 */
	public static PaymentMethod findByMiralinId(int idMiralin) {
		if (idMiralin > 0 && idMiralin <= PaymentMethod.values().length) {
			for(PaymentMethod method: PaymentMethod.values()) {
				if(method.getIdMiralin() == idMiralin) {
					return method;
				}
			}
		}
		return null;
	}
	
	/**
	 * The argument only gates a null result; otherwise the label resource of every constant is
	 * returned in declaration order, not just the given method's.
	 */
	public static int[] getStringResources(PaymentMethod method) {
		int[] ids = null;
		if (method != null) {
			PaymentMethod[] paymentMethodArray = PaymentMethod.values();
			ids = new int[paymentMethodArray.length];
			for(int i = 0; i < PaymentMethod.values().length; i++) {
				ids[i] = paymentMethodArray[i].getStringResource();
			}
		}
		return ids;
	}
	
	/**
	 * Resolves each label through the activity's resources; a null activity yields null, and array
	 * positions follow declaration order.
	 */
	public static String[] getPaymentMethodStringArray(Activity activity) {
		String[] paymentMethodStringArray = null;
		if(activity != null) {
			Resources resource = activity.getResources();
			PaymentMethod[] paymentMethodArray = PaymentMethod.values();
			paymentMethodStringArray = new String[paymentMethodArray.length];
			for(int i = 0; i < PaymentMethod.values().length; i++) {
				paymentMethodStringArray[i] = "";
				if(paymentMethodArray != null) {
					if (paymentMethodArray[i] != null) {
						paymentMethodStringArray[i] = resource.getString(paymentMethodArray[i].getStringResource());
					}
				}
			}
		}
		return paymentMethodStringArray;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getIdMiralin() {
		return idMiralin;
	}

	public String getId() {
		return id;
	}
	
	public int getResourceEnable() {
		return resourceEnable;
	}

	public int getResourceDisable() {
		return resourceDisable;
	}

	public int getStringResource() {
		return stringResource;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the numeric id is written; drawables and labels come back from the constant itself.
		dest.writeInt(this.getIdMiralin());
	}
	
	public static final Parcelable.Creator<PaymentMethod> CREATOR
			= new Parcelable.Creator<PaymentMethod>() {
		public PaymentMethod createFromParcel(Parcel in) {
			return PaymentMethod.findByMiralinId(in.readInt());
		}
		
		public PaymentMethod[] newArray(int size) {
			return new PaymentMethod[size];
		}
	};
}
