package ca.miralin.fragments.expense.detail;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.model.PaymentMethod;
import ca.miralin.R;

public class PaymentMethodSection implements SectionInterface {

    /**
     * TAG used to simplify Logs in the Logcat
     */
    private static final String TAG = PaymentMethodSection.class.getSimpleName();

    /**
     * Errors message
     */
    private static final String PAYMENT_METHOD_NULL = "payment method null";

    /**
     * Listener called when the payment method is changed.
     */
    public interface Listener {
        /**
         * Fired only after a click in this section. fillFields() restyles the buttons without
         * calling it.
         */
        public void paymentMethodChange(PaymentMethod pm);
    }

    /**
     * Fragment associated to the layout
     */
    private Fragment fragment;

    /**
     * View of the fragment
     */
    private View rootView;

    private PaymentMethod paymentMethod;

    /**
     * Listener called when a payment method is selected in the section
     */
    private Listener listener;

    /**
     * ImageButton corresponding to the payments method
     */
    private ImageButton creditIBtn, debitIBtn, cashIBtn, otherIBtn;

    /**
     * Textviews corresponding under the payments method image button
     */
    private TextView creditTev, cashTev, debitTev, otherTev;

    /**
     * Builds the section with nothing highlighted. Call fillFields(PaymentMethod) to select a
     * method.
     */
    public PaymentMethodSection(Fragment fragment, View rootView, Listener listener) {

        this.fragment = fragment;
        this.rootView = rootView;
        this.listener = listener;
        initiateFields(this.rootView);
        initiateListener();
    }

    /**
     * Order matters: the views must be looked up before listeners are attached and before
     * fillFields styles them, or those calls hit null fields.
     */
    public PaymentMethodSection(Fragment fragment, View rootView, Listener listener, PaymentMethod payMethod) {

        this.fragment = fragment;
        this.rootView = rootView;
        this.listener = listener;
        initiateFields(this.rootView);
        initiateListener();
        fillFields(payMethod);
    }

    @Override
    /** @inheritDoc */
    public void initiateFields(View rootView) {

        creditIBtn = (ImageButton) rootView.findViewById(R.id.btn_exp_pay_credit);
        debitIBtn = (ImageButton) rootView.findViewById(R.id.btn_exp_pay_debit);
        cashIBtn = (ImageButton) rootView.findViewById(R.id.btn_exp_pay_cash);
        otherIBtn = (ImageButton) rootView.findViewById(R.id.btn_exp_pay_other);
        creditTev = (TextView) rootView.findViewById(R.id.tev_exp_pay_credit);
        cashTev = (TextView) rootView.findViewById(R.id.tev_exp_pay_cash);
        debitTev = (TextView) rootView.findViewById(R.id.tev_exp_pay_debit);
        otherTev = (TextView) rootView.findViewById(R.id.tev_exp_pay_other);

    }

    @Override
    /** @inheritDoc */
    public void fillFields() {

        // With no stored method this logs and leaves the buttons as they are.
        if(paymentMethod != null) {
            selectPaymentMethod(paymentMethod);
        } else {
            Log.e(TAG + ".fillExpenseFields()", EXPENSE_NULL);
        }

    }

    /**
     * Fill the corresponding UI of the current payment method
     * @param pM Currently selected payment method
     */
    public void fillFields(PaymentMethod pM) {

        // Only this method sets the stored value. Clicks restyle the views but leave it unchanged,
        // so fillFields() re-applies the last value given here.
        this.paymentMethod = pM;
        fillFields();

    }

    @Override
    /** @inheritDoc */
    public void initiateListener() {

        // buttonlistener is a field initializer, so it is already assigned when the constructors
        // reach this call.
        creditIBtn.setOnClickListener(buttonlistener);
        debitIBtn.setOnClickListener(buttonlistener);
        cashIBtn.setOnClickListener(buttonlistener);
        otherIBtn.setOnClickListener(buttonlistener);
        creditTev.setOnClickListener(buttonlistener);
        cashTev.setOnClickListener(buttonlistener);
        debitTev.setOnClickListener(buttonlistener);
        otherTev.setOnClickListener(buttonlistener);

    }

    /**
     * Used to change the style of the images and textviews when a new payment method is selected
     * @param pm new selected payment method
     */
    private void selectPaymentMethod(PaymentMethod pm) {

        if (pm != null) {

            // Exactly one of the four button and label pairs ends up enabled and the other three
            // disabled.
            switch (pm) {
                // AMERICAN_EXPRESS has no button of its own and is shown as the credit button.
                case AMERICAN_EXPRESS:
                    enablePaymentMethod(creditIBtn, creditTev, PaymentMethod.CREDIT);
                    disablePaymentMethod(cashIBtn, cashTev, PaymentMethod.CASH);
                    disablePaymentMethod(debitIBtn, debitTev, PaymentMethod.DEBIT);
                    disablePaymentMethod(otherIBtn, otherTev, PaymentMethod.OTHER);
                    break;
                case CREDIT:
                    enablePaymentMethod(creditIBtn, creditTev, PaymentMethod.CREDIT);
                    disablePaymentMethod(cashIBtn, cashTev, PaymentMethod.CASH);
                    disablePaymentMethod(debitIBtn, debitTev, PaymentMethod.DEBIT);
                    disablePaymentMethod(otherIBtn, otherTev, PaymentMethod.OTHER);
                    break;
                case CASH:
                    enablePaymentMethod(cashIBtn, cashTev, PaymentMethod.CASH);
                    disablePaymentMethod(creditIBtn, creditTev, PaymentMethod.CREDIT);
                    disablePaymentMethod(debitIBtn, debitTev, PaymentMethod.DEBIT);
                    disablePaymentMethod(otherIBtn, otherTev, PaymentMethod.OTHER);
                    break;
                case DEBIT:
                    enablePaymentMethod(debitIBtn, debitTev, PaymentMethod.DEBIT);
                    disablePaymentMethod(creditIBtn, creditTev, PaymentMethod.CREDIT);
                    disablePaymentMethod(cashIBtn, cashTev, PaymentMethod.CASH);
                    disablePaymentMethod(otherIBtn, otherTev, PaymentMethod.OTHER);
                    break;
                case OTHER:
                    enablePaymentMethod(otherIBtn, otherTev, PaymentMethod.OTHER);
                    disablePaymentMethod(creditIBtn, creditTev, PaymentMethod.CREDIT);
                    disablePaymentMethod(cashIBtn, cashTev, PaymentMethod.CASH);
                    disablePaymentMethod(debitIBtn, debitTev, PaymentMethod.DEBIT);
                    break;
                // Any other value also falls back to showing the credit button as selected.
                default:
                    enablePaymentMethod(creditIBtn, creditTev, PaymentMethod.CREDIT);
                    disablePaymentMethod(cashIBtn, cashTev, PaymentMethod.CASH);
                    disablePaymentMethod(debitIBtn, debitTev, PaymentMethod.DEBIT);
                    disablePaymentMethod(otherIBtn, otherTev, PaymentMethod.OTHER);
            }

        } else {
            // A null method changes nothing on screen.
            Log.e(TAG + ".selectPaymentMethod()", PAYMENT_METHOD_NULL);
        }

    }

    /**
     * When a payment method is selected, enable its image and textview.
     * @param iB Image button associated to the payment method.
     * @param tV Text view associated to the payment method.
     * @param pm Payment method selected.
     */
    private void enablePaymentMethod(ImageButton iB, TextView tV, PaymentMethod pm) {

        // Fragment.getResources() throws if the fragment is not attached, so this must only run
        // while it is.
        Resources res = fragment.getResources();

        // A missing view or method skips the restyle without any log.
        if(iB != null && tV != null && pm != null) {
            tV.setTextColor(res.getColor(R.color.tab_blue));
            // The drawable comes from the pm argument, not the selected method. For
            // AMERICAN_EXPRESS the caller passes CREDIT, so the credit icon is used.
            iB.setBackground(res.getDrawable(pm.getResourceEnable()));
        }

    }

    /**
     * When a payment method is deselected, disable its image and textview.
     * @param iB Image button associated to the payment method.
     * @param tV Text view associated to the payment method.
     * @param pm Payment method deselected.
     */
    private void disablePaymentMethod(ImageButton iB, TextView tV, PaymentMethod pm) {

        Resources res = fragment.getResources();

        if(iB != null && tV != null && pm != null) {
            tV.setTextColor(res.getColor(R.color.tab_grey4));
            iB.setBackground(res.getDrawable(pm.getResourceDisable()));
        }

    }

    /**
     * Function associated to the listener of the payment method selector.
     * Anytime an image button or its text view is pressed, its method is displayed
     * as selected and the others unselected
     */
    private View.OnClickListener buttonlistener = new View.OnClickListener() {
        /**{@inheritDoc } */
        @Override
        public void onClick(View view) {

            // Stays null for an unrecognized view, so nothing is restyled and the listener is not
            // called.
            PaymentMethod pM = null;

            // The icon and its label both map to the same method.
            if (view.equals(creditIBtn) || view.equals(creditTev)) {
                pM = PaymentMethod.CREDIT;
            } else if (view.equals(debitIBtn) || view.equals(debitTev)) {
                pM = PaymentMethod.DEBIT;
            } else if (view.equals(cashIBtn) || view.equals(cashTev)) {
                pM = PaymentMethod.CASH;
            } else if (view.equals(otherIBtn) || view.equals(otherTev)) {
                pM = PaymentMethod.OTHER;
            } else {
                Log.e(TAG + " - paymentMethodListener.onclick()", CLICKED_VIEW_NOT_FOUND);
            }

            if(pM != null) {

                // The views are restyled before notifying, so the selection shows even when no
                // listener is set.
                selectPaymentMethod(pM);

                if (listener != null) {
                    listener.paymentMethodChange(pM);
                } else {
                    Log.e(TAG + " - paymentMethodListener.onclick()", LISTENER_NULL);
                }

            }

        }

    };
}
