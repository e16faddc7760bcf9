/*
 * Plain mutable holder for the values of a new expense: contact, vehicle and category ids, a time
 * value, amounts and taxes, comments, payment method, attachment Uri, a state name and a fuel
 * quantity.
 */
package ca.miralin.fragments.expense.detail;

import android.net.Uri;

/**
 * No checks are made; setters store whatever they get, including negative amounts and null
 * strings.
 */
public class NewExpenseFields {
	/**
	 * Unset fields read as 0, 0.0 or null, so a getter cannot tell an unset value from a real
	 * zero.
	 */
	private int idContact;
	private int idVehicle;
	private int idCategory;
	private long dateTime;
	private double cost;
	private String comments;
	private int paymentMethod;
	private Uri uri;
	private double subTotal;
	private double tax1;
	private double tax2;	
	private String state;
	private double fuelQty;
	
	public int getIdContact() {
		return idContact;
	}
	public void setIdContact(int idContact) {
		this.idContact = idContact;
	}
	public int getIdVehicle() {
		return idVehicle;
	}
	public void setIdVehicle(int idVehicle) {
		this.idVehicle = idVehicle;
	}
	public int getIdCategory() {
		return idCategory;
	}
	public void setIdCategory(int idCategory) {
		this.idCategory = idCategory;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public int getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public Uri getUri() {
		return uri;
	}
	public void setUri(Uri uri) {
		this.uri = uri;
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
	
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	public void setFuelQty(double fuelQty) {
		this.fuelQty = fuelQty;
	}
	
	public double getFuelQty() {
		return fuelQty;
	}
	
	/**
	 * Summary text for logging that omits subTotal, tax1, tax2 and state.
	 */
	@Override
	public String toString() {

		String uriTxt = null;
		
		// The Uri is turned into text first; a null Uri prints as "null".
		if(uri != null){
			uriTxt = uri.toString();
		}else{
			uriTxt = null;
		}
		
		return "NewExpenseFields [idContact= " + idContact + ", idVehicle= "
				+ idVehicle + ", idCategory= " + idCategory + ", dateTime= "
				+ dateTime + ", cost= " + cost + ", comments= " + comments
				+ ", paymentMethod= " + paymentMethod
				+ ", fuelQty= " + fuelQty
				+ ", uri= " + uriTxt + "]";
	}

}
