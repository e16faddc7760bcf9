package ca.miralin.adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ca.miralin.API_Miralin.model.Category;
import ca.miralin.API_Miralin.model.Cost;
import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.API_Miralin.model.PaymentMethod;
import ca.miralin.API_Miralin.model.location.Country;
import ca.miralin.API_Miralin.model.location.CountryStateInterface;
import ca.miralin.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 
 *         A special adapter class that populate the expenses' list part of the
 *         layout
 * 
 */
public class ExpensesAdapter extends ArrayAdapter<ExpenseFields> {
	/*
	 * -------------------------------------------------------------
	 * Constants
	 * -------------------------------------------------------------
	 */
	private static final String TAG = ExpensesAdapter.class.getSimpleName();
	/** Layout of a specific item. */
	private static final int RESSOURCE = R.layout.item_expense;

	
	/*
	 * -------------------------------------------------------------
	 * Fields
	 * -------------------------------------------------------------
	 */
	/** List of expenses that will be populated into the list. */
	private ArrayList<ExpenseFields> expenses;
	/** Resources of the activity. */
	private Resources resources;
	/** Used to get the layout inflater in order to inflate custom item. */
	private FragmentActivity activity;
	/** Format applicator for the date string. */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
	/** Reference to the callback. */
	private ExpensesAdapterListener listener;

	
	/*
	 * -------------------------------------------------------------
	 * Constructor(s)
	 * -------------------------------------------------------------
	 */

	public ExpensesAdapter(FragmentActivity activity, 
			ExpensesAdapterListener listener,
			ArrayList<ExpenseFields> expenses) {
		// The caller's list becomes the ArrayAdapter's backing list and is also read directly by
		// getView, getCount and the click listeners, so they all work on one list.
		super(activity, RESSOURCE, expenses);
		this.activity = activity;
		this.resources = activity.getResources();
		this.listener = listener;
		this.expenses = expenses;
	}

	
	/*
	 * -------------------------------------------------------------
	 * Overriden methods(s)
	 * -------------------------------------------------------------
	 */
    
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View view, ViewGroup parent){
		// A fresh row is inflated on every call and convertView is never reused, so nothing from
		// an earlier row carries over; that is why the icons below are only ever switched to
		// visible, never back to hidden.
		LayoutInflater layoutInflater = 
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(RESSOURCE, parent, false);
		
		ImageButton btnPaymentMethod = (ImageButton) v.findViewById(
				R.id.btn_exp_item_payment_method);
		
		RelativeLayout rlytMiddleInfo = (RelativeLayout) v.findViewById(
				 R.id.rlyt_exp_item_info);
		TextView tevCetegory = (TextView) v.findViewById(R.id.tev_exp_item_category);
		TextView tevVehicle = (TextView) v.findViewById(R.id.tev_exp_item_vehicle);
		TextView tevDriver = (TextView) v.findViewById(R.id.tev_exp_item_driver);
		
		TextView tevCost = (TextView) v.findViewById(R.id.tev_item_cost);
		TextView tevCostUnit = (TextView) v.findViewById(R.id.tev_item_cost_unit);
		
		TextView tevEndDate = (TextView) v.findViewById(R.id.tev_end_date);
		
		ImageView ivApprove = (ImageView) v.findViewById(R.id.approved_check_icon);
		ImageView ivAttachment = (ImageView) v.findViewById(R.id.attachment_icon);

		RelativeLayout rlytCost = (RelativeLayout) v.findViewById(R.id.rlyt_item_cost);
		LinearLayout lltMoreInfo = (LinearLayout) v.findViewById(R.id.llyt_more_info);

		// Position must be within the list; a null entry leaves the row with its layout defaults,
		// but the row still gets its click listeners.
		ExpenseFields expense = expenses.get(position);
		if(expense == null) {
			Log.d(TAG + ".getView()","expense at position " 
					+ position + "null");
		}
		if(expense != null) {

			// changePaymentImage dereferences the method, so every expense shown needs a non-null
			// payment method.
			changePaymentImage(btnPaymentMethod, expense.getPaymentMethod());

			if(expense.getAttachmentUri() != null) {
				ivAttachment.setVisibility(View.VISIBLE);
			}

			if(expense.isApproved()) {
				ivApprove.setVisibility(View.VISIBLE);
			}
			
			Category category = expense.getCategory();
			if(category != null) {
				// Android resource ids are positive, so zero or less means no string resource and
				// the text is cleared.
				final int ressourceId = category.getStringResource();

				// if a ressource is associated to the category
				if(ressourceId > 0) {
					tevCetegory.setText(ressourceId);
				}
				else {
					tevCetegory.setText("");
				}

			}
			else {
				Log.d(TAG + ".getView()", "category null");
			}
			
			Cost cost = expense.getCost();
			if(cost != null) {
				// if the cost is greater than 999.99 but less than 9999,
				// reduce the size of the cost text
				double costVal = cost.getTotal();
				// Text shrinks as the total grows, and above 99999 the decimals are dropped with
				// "..." marking the cut. For example, 1500.5 gives size 20 and "1500.50",
				// 12345.678 gives 18 and "12345.68", 250000.4 gives 18 and "250000...", and
				// 2500000 gives 14 and "2500000...". All bounds are strict, so exactly 9999 or
				// 99999 keeps the layout size with two decimals.
				if(costVal > 999.99 && costVal < 9999) {
					tevCost.setTextSize(20);
				}

				String pattern;

				// if the cost is greater than 9999 but less than 99999,
				// reduce the size of the cost text
				if(costVal > 9999 && costVal < 99999) {
					tevCost.setTextSize(18);
					pattern = "#0.00";
				}
				else {
					// if the cost is greater than 99999 but less than 999999
					// reduce the size of the cost text
					if(costVal > 99999 && costVal < 999999) {
						tevCost.setTextSize(18);
						pattern = "#0";
					}
					else {
						// if the cost is greater than 999999, 
						// reduce the size of the cost text
						if(costVal > 999999) {
							tevCost.setTextSize(14);
							pattern = "#0";
						}
						else {
							pattern = "#0.00";
						}
					}
				}

				DecimalFormat myFormatter = new DecimalFormat(pattern);
				String output = myFormatter.format(costVal);

				// if the cost don't have decimals, add ... to it
				if(pattern.equals("#0")) {
					output += "...";
				}
				
				// A total of zero or below, negative included, is shown as "0.00" whatever pattern
				// was chosen.
				if(costVal > 0) {
					tevCost.setText(output);					
				}
				else {
					tevCost.setText("0.00");
				}
			}
			else {
				Log.d(TAG + ".getView()", "cost null");
			}
			
			CountryStateInterface location = expense.getLocalisation();
			// The currency is set only when both the location and its country are present;
			// otherwise the unit keeps its layout text.
			if(location != null) {
				Country country = location.getCountry();
				if(country != null) {
					String countryCurrency = country.getCurrency();
					Log.d(TAG + ".getView()", "currency " + countryCurrency);
					tevCostUnit.setText(countryCurrency);
				}
			}
			else {
				Log.d(TAG + ".getView()", "location null");
			}
			
			// get the date of the expense
			long dateMilli = expense.getDateTime();
			
			// A negative time counts as unset and leaves the date blank, while zero is formatted
			// as the epoch in the device time zone.
			if(dateMilli >= 0) {
				Date date = new Date(dateMilli);
				tevEndDate.setText(
						dateFormat.format(date));											
			}

			
			MiralinItem vehicle = expense.getSelectedVehicle();
			if(vehicle != null) {
				tevVehicle.setText(vehicle.getName());
			}
			else {
				Log.d(TAG + ".getView()", "vehicle null");
			}
			
			MiralinItem driver = expense.getSelectedContact();
			if(driver != null) {
				tevDriver.setText(driver.getName());
			}
			else {
				Log.d(TAG + ".getView()", "driver null");
			}
			
		}
		else {
			Log.e(TAG + ".getView()", "expense == null");
		}
	
		// set listener on the whole item meant for selection
		btnPaymentMethod.setOnClickListener(new ExpenseSelectionListener(position));
		// All four regions, the payment button included, report the same position, so a click on
		// any of them selects this expense.
		rlytMiddleInfo.setOnClickListener(new ExpenseSelectionListener(position));
		rlytCost.setOnClickListener(new ExpenseSelectionListener(position));
		lltMoreInfo.setOnClickListener(new ExpenseSelectionListener(position));

		return v;
	}

	/**
	 * The count follows the shared list, so items added to it directly appear after
	 * notifyDataSetChanged.
	 */
	@Override
	public int getCount() {
		return expenses.size();
	}

	
	/*
	 * -------------------------------------------------------------
	 * Method(s)
	 * -------------------------------------------------------------
	 */
	
	/**
	 * Change the image of the payment mode button to the corresponding one.
	 * @param btn The image button
	 * @param method	The new payment mode
	 */
	private void changePaymentImage(ImageButton btn, PaymentMethod method) {
		
		int imgRessourceEnable = method.getResourceEnable();
		btn.setBackground(resources.getDrawable(imgRessourceEnable));
	}
	
	/*
	 * -------------------------------------------------------------
	 * Listener subclass(es)
	 * -------------------------------------------------------------
	 */
	
	/**
	 * A special OnClickListener that follows the user to send the
	 * specific expense to edit in the callback.
	 */
	private class ExpenseSelectionListener implements View.OnClickListener {

		/*
		 * ---------------------------------------------------------
		 * Fields
		 * ---------------------------------------------------------
		 */
		/** Value to identify the position of the item in the displayed list. */
		private int position;
		
		
		/*
		 * ---------------------------------------------------------
		 * Constructor
		 * ---------------------------------------------------------
		 */
		public ExpenseSelectionListener(int position) {
			this.position = position;
		}
		
		/**
		 * The expense is looked up at click time, so the listener gets whatever sits at this
		 * position then; it is the list element itself, so edits the listener makes show in the
		 * list.
		 */
		@Override
		public void onClick(View v) {

			ExpenseFields expense = expenses.get(position);
			if(expense == null) {
				Log.e(TAG + " - ExpenseSelectionListener.onClick()", 
						"expense at position " + position + " null");
				return;
			}

			if(listener != null) {
				Log.i(TAG + " - ExpenseSelectionListener.onClick()", 
						"sending the selected expense");
				Log.d(TAG + " - ExpenseSelectionListener.onClick()", 
						"expense id " + expense.getId());
				listener.expenseSelected(expense, position);
			}
			else {
				Log.e(TAG + " - ExpenseSelectionListener.onClick()", 
						"listener == null");
			}
		}
	}
	
	/**
	 * A special OnClickListener that makes the button change drawable relative
	 * to the new selected payment method.
	 */
	private class PaymentMethodListener implements View.OnClickListener {

		/*
		 * ---------------------------------------------------------
		 * Constant(s)
		 * ---------------------------------------------------------
		 */
		/** Delay before the modified expense is sent. */
		private static final int SPAM_DELAY = 2000;

		/*
		 * ---------------------------------------------------------
		 * Fields
		 * ---------------------------------------------------------
		 */
		private Handler spamHanlder = null;
		private SpamRunnable runnable;
		/** Value to identify the position of the item in the displayed list. */
		private int position;
		/** The image button layout used for a specific expense item. */
		private ImageButton button;
		
		/*
		 * ---------------------------------------------------------
		 * Constructor
		 * ---------------------------------------------------------
		 */
		public PaymentMethodListener(ImageButton button, int position) {
			this.position = position;
			this.button = button;
		}
		
		@Override
		public void onClick(View v) {

			// get the expense object that correspond to the view
			ExpenseFields editExpense = expenses.get(position);
			PaymentMethod next;
			PaymentMethod currentMethod = editExpense.getPaymentMethod();
			
			if(currentMethod != null) {
				next =  getNextPaymentMethodMiralin(currentMethod);
				editExpense.setPaymentMethod(next);
				
				// change image to next payment mode
				changePaymentImage(button, next);

				if(spamHanlder != null) {
					spamHanlder.removeCallbacks(runnable);
				}
				else {
					spamHanlder = new Handler();
				}
				// to prevent from sending a lot of save request
				runnable = new SpamRunnable(editExpense);
				spamHanlder.postDelayed(runnable, SPAM_DELAY);
			}
		}
		
		private PaymentMethod getNextPaymentMethodMiralin(PaymentMethod currentPayment) {

			PaymentMethod next = PaymentMethod.CREDIT;
			
			if(currentPayment != null) {
				
				// Amex is skipped
				final int AMEX_PAYMENT_ID = PaymentMethod.AMERICAN_EXPRESS.getIdMiralin();
				final int LAST_PAYMENT_ID = PaymentMethod.values().length;
				// the first payment type id is one
				final int FIRST_PAYMENT_ID = 1;
				int idMiralin = currentPayment.getIdMiralin() + 1;
				if(idMiralin == AMEX_PAYMENT_ID) {
					idMiralin++;
				}

				if(idMiralin > LAST_PAYMENT_ID) {
					idMiralin = FIRST_PAYMENT_ID;
				}
				Log.i(TAG + ".getNextPaymentMethodMiralin()", "idMiralin " + idMiralin);
				next = PaymentMethod.findByMiralinId(idMiralin);
				Log.i(TAG + ".getNextPaymentMethodMiralin()", 
						"next PaymentMethod is " + next.getId());
			}

			return next;
		}


		/**
		 * A special Runnable that will make the request 
		 * to save the modified expense item
		 */
		private class SpamRunnable implements Runnable {

			/*
			 * ---------------------------------------------------------
			 * Fields
			 * ---------------------------------------------------------
			 */
			/** Expense to save. */
			private ExpenseFields expense;
			
			/*
			 * ---------------------------------------------------------
			 * Constructor
			 * ---------------------------------------------------------
			 */

			public SpamRunnable(ExpenseFields expense) {
				this.expense = expense;
			}
			
			/*
			 * ---------------------------------------------------------
			 * Overrided method(s)
			 * ---------------------------------------------------------
			 */ 

			@Override
			public void run() {
				if(listener != null) {
					Log.i(TAG + " - SpamRunnable.run()", "sending the modified expense");
					Log.d(TAG + " - SpamRunnable.run()", "expense id " + expense.getId());
					listener.expenseChange(expense);
				}
				else {
					Log.e(TAG + " - SpamRunnable.run()", "listener == null");
				}
			}
		}
	}

	
	/*
	 * -------------------------------------------------------------
	 * Interface 
	 * -------------------------------------------------------------
	 */

	/**
	 * Interface relative to the expenses adapter.
	 */
	public interface ExpensesAdapterListener {

		/**
		 * Signal that a specific expense has been selected to edit.
		 * @param expense	The expense to be posted
		 */
		void expenseSelected(ExpenseFields expense, int position);
		
		/**
		 * Signal that the payment mode of the corresponding 
		 * expense has changed.
		 * @param expense	The expense to be posted.
		 */
		void expenseChange(ExpenseFields expense);
	}
}
