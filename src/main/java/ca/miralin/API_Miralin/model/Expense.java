package ca.miralin.API_Miralin.model;

/**
 * An expense as the server sends and receives it, read and written by ExpenseDTO. The UI works on
 * ExpenseFields; ExpenseServiceController converts between the two.
 */
public class Expense {

	/**
	 * Null marks a new expense: ExpenseDTO then sends no "idExpense".
	 */
	private Integer idExpense = null;
	private int idContact = -1;
	private int idVehicule = -1;
	private int idCategory = -1;
	private long expenseDateTime = 0;
	/**
	 * The total of the expense (JSON "cost").
	 */
	private double cost = 0.0;
	private double subTotal = 0.0;
	private double tax1 = 0.0;
	private double tax2 = 0.0;
	private double fuelQty = 0.0;
	/**
	 * The comments of the expense (JSON "comments").
	 */
	private String other = null;
	private Integer paymentMethod = null;
	private String state = null;
	private File attachment = null;
	private boolean approved = false;

	public Expense() {
		super();
	}

	public Integer getIdExpense() {
		return idExpense;
	}

	public void setIdExpense(Integer idExpense) {
		this.idExpense = idExpense;
	}

	public int getIdContact() {
		return idContact;
	}

	public void setIdContact(int idContact) {
		this.idContact = idContact;
	}

	public int getIdVehicule() {
		return idVehicule;
	}

	public void setIdVehicule(int idVehicule) {
		this.idVehicule = idVehicule;
	}

	public int getIdCategory() {
		return idCategory;
	}

	public void setIdCategory(int idCategory) {
		this.idCategory = idCategory;
	}

	public long getExpenseDateTime() {
		return expenseDateTime;
	}

	public void setExpenseDateTime(long expenseDateTime) {
		this.expenseDateTime = expenseDateTime;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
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

	public double getFuelQty() {
		return fuelQty;
	}

	public void setFuelQty(double fuelQty) {
		this.fuelQty = fuelQty;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * Never null: an expense received without a payment method gives 0, which
	 * PaymentMethod.findByMiralinId maps to no method.
	 */
	public int getPaymentMethod() {
		return paymentMethod != null ? paymentMethod.intValue() : 0;
	}

	/**
	 * Null (the server sent none) is accepted and read back as 0.
	 */
	public void setPaymentMethod(Integer paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * Never null: an expense received without a state gives "", which matches no province, state
	 * or region, so ExpenseServiceController falls back to its default localisation.
	 */
	public String getState() {
		return state != null ? state : "";
	}

	public void setState(String state) {
		this.state = state;
	}

	public File getAttachment() {
		return attachment;
	}

	public void setAttachment(File attachment) {
		this.attachment = attachment;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}
}
