/*
 * Runs the cost part of an expense detail screen: four amount fields (subtotal, two taxes, total),
 * their currency labels and an approved checkbox. Both constructors look up the views and set the
 * currency through initiateFields, then attach watchers through initiateListener; the second
 * constructor also loads a Cost through fillFields. Typing in the subtotal or either tax sums all
 * three into the total field, and the setCost watcher on the total then copies all four fields
 * into the held Cost and hands it to the Listener. setCost is attached only inside fillFields, so
 * no costChange is reported until fillFields has run once. FractionTextWatcher cuts each field to
 * two decimals as the user types.
 */
package ca.miralin.fragments.expense.detail;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.model.Cost;
import ca.miralin.API_Miralin.model.location.Country;
import ca.miralin.API_Miralin.model.location.CountryStateInterface;
import ca.miralin.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.jsoup.helper.StringUtil;

public class CostSection implements SectionInterface {

    private static final String TAG = "CostSection";
    /**
     * Used as the currency whenever setCurrency(Country) gets a null country; the label views keep
     * their old text in that case.
     */
    private static final String DEFAULT_CURRENCY = Country.CANADA.getCurrency();

    // UI
    private Fragment fragment;
    private View rootView;
    private EditText subtotalEdt;
    private EditText tax1Edt;
    private EditText tax2Edt;
    private EditText totalEdt;
    private CheckBox approvedChkb;
    private Listener listener;
    private boolean reinitialiseFields = false;

    // DATA
    private CountryStateInterface state;
    private Cost cost;
    boolean isApprovedEnable = false;
    private String currency;
    private TextView subCurrency;
    private TextView tax1Currency;
    private TextView tax2Currency;
    private TextView totalCurrency;
    boolean approved;

    /**
     * Attached to the subtotal and the two tax fields only. For example "10", "1.3" and an empty
     * field give 0 + 10 + 1.3 + 0 = 11.3, which is written to the total; unparsable text counts as
     * zero. Writing the total fires the total field's own watchers, including setCost once
     * fillFields has attached it.
     */
    private TextWatcher calculateTotal = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            BigDecimal total = new BigDecimal(0)
                    .add(getEditTextDecimal(subtotalEdt))
                    .add(getEditTextDecimal(tax1Edt))
                    .add(getEditTextDecimal(tax2Edt));
            Log.d(TAG + ".afterTextChanged()", "total " + total);
            totalEdt.setText(total.toString());
        }
    };

    /**
     * Starts without a Cost; the fields keep their layout values and setCost stays detached until
     * fillFields is called.
     */
    public CostSection(Fragment fragment, View rootView,
                       Listener listener, CountryStateInterface state,
                       boolean isApprovedEnable) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.listener = listener;
        this.state = state;
        this.isApprovedEnable = isApprovedEnable;
        reinitialiseFields = true;
        initiateFields(this.rootView);
        initiateListener();
    }

    /**
     * Same wiring as the other constructor, then fills the fields from cost and approved; a null
     * cost is replaced by a new Cost in fillFields.
     */
    public CostSection(Fragment fragment, View rootView,
                       Listener listener, CountryStateInterface state, boolean isApprovedEnable,
                       Cost cost, boolean approved) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.listener = listener;
        this.state = state;
        this.cost = cost;
        this.approved = approved;
        this.isApprovedEnable = isApprovedEnable;
        reinitialiseFields = true;
        // initiateFields must come first, because initiateListener and fillFields use the view
        // fields it looks up.
        initiateFields(this.rootView);
        initiateListener();
        fillFields(this.cost, this.approved);
    }

    /**
     * A null state logs an error and leaves currency unchanged, which is null if no currency was
     * ever set.
     */
    public void setCurrency(CountryStateInterface state) {
        if(state != null) {
            setCurrency(state.getCountry());
        } else {
            Log.e(TAG + ".setCurrency(CountryStateInterface state)", "state null");
        }
    }

    public void setCurrency(Country country) {
        // The default is assigned first, so a null country still leaves a currency for
        // convertStringToDecimal to strip and for the focus listeners to test.
        currency = DEFAULT_CURRENCY;
        if(country != null) {
            currency = country.getCurrency();
            subCurrency.setText(currency);
            tax1Currency.setText(currency);
            tax2Currency.setText(currency);
            totalCurrency.setText(currency);
        } else {
            Log.e(TAG + ".setCurrency(Country country)", "country null");
        }
    }

    @Override
    public void initiateFields(View rootView) {
        subtotalEdt = rootView.findViewById(R.id.edt_subtotal);
        tax1Edt = rootView.findViewById(R.id.edt_tax_1);
        tax2Edt = rootView.findViewById(R.id.edt_tax_2);
        totalEdt = rootView.findViewById(R.id.edt_total);
        approvedChkb = rootView.findViewById(R.id.chkb_approved);
        subCurrency = rootView.findViewById(R.id.sub_currency);
        tax1Currency = rootView.findViewById(R.id.tax1_currency);
        tax2Currency = rootView.findViewById(R.id.tax2_currency);
        totalCurrency = rootView.findViewById(R.id.total_currency);

        // Runs after the lookups because setCurrency writes the currency labels.
        this.setCurrency(state);
    }

    /**
     * Holds only until fillFields runs again, which reapplies isApprovedEnable to the checkbox.
     */
    public void enableApproved(boolean enable) {
        approvedChkb.setEnabled(enable);
    }

    public void fillFields(Cost cost, boolean approved) {
        this.cost = cost;
        this.approved = approved;
        this.fillFields();
    }
    @Override
    public void fillFields() {

        if(cost != null) {
            Log.d(TAG + ".fillFields()", cost.toString());
        } else {
            Log.d(TAG + ".fillFields()", "cost null");
            cost = new Cost();
        }

        // setCost is detached while the fields are written, so the programmatic setText calls,
        // including the totals calculateTotal writes as each part is set, report no cost change;
        // removing it first also keeps a single copy attached across repeated calls.
        totalEdt.removeTextChangedListener(setCost);

        approvedChkb.setEnabled(isApprovedEnable);
        approvedChkb.setChecked(approved);
        setAmountText(subtotalEdt, cost.getSubTotal());
        setAmountText(tax1Edt, cost.getTax1());
        setAmountText(tax2Edt, cost.getTax2());
        // A nonzero stored total overwrites the sum calculateTotal just wrote; a zero total leaves
        // that sum in place.
        setAmountText(totalEdt, cost.getTotal());

        totalEdt.addTextChangedListener(setCost);
    }

    /**
     * A zero value leaves the field's current text untouched rather than writing "0.0"; for
     * example, a Cost with tax2 at 0 keeps whatever tax2 already held.
     */
    private void setAmountText(EditText et, double value) {
        if(value != 0.00) et.setText(Double.toString(value));
    }

    @Override
    public void initiateListener() {
        Log.i(TAG + ".initiateListener()", "Initiating the listener");
        // The FractionTextWatcher instances are added before calculateTotal, so each field's
        // two-decimal rewrite runs ahead of the sum for the same edit.
        subtotalEdt.addTextChangedListener(new FractionTextWatcher(subtotalEdt));
        tax1Edt.addTextChangedListener(new FractionTextWatcher(tax1Edt));
        tax2Edt.addTextChangedListener(new FractionTextWatcher(tax2Edt));
        totalEdt.addTextChangedListener(new FractionTextWatcher(totalEdt));

        // total calculation
        subtotalEdt.addTextChangedListener(calculateTotal);
        tax1Edt.addTextChangedListener(calculateTotal);
        tax2Edt.addTextChangedListener(calculateTotal);

        approvedChkb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the state after the click has toggled it; the held approved field is not
                // changed here.
                if(listener != null) listener.approvedChange(approvedChkb.isChecked());
            }
        });

        // On losing focus, a non-empty field with a known currency has its text written back to
        // itself, which runs its text watchers again; with no currency and non-empty text, only
        // the hint is set to "0.0".
        subtotalEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard();

                    String text = subtotalEdt.getText().toString();
                    if(subtotalEdt.getText() != null && currency != null && !subtotalEdt.getText().toString().equals("")) {
                        subtotalEdt.setText(subtotalEdt.getText());
                        if(subtotalEdt != null && subtotalEdt.getHint() != null && currency != null &&
                                !subtotalEdt.getText().toString().contains(currency)) {
                            subtotalEdt.setText(subtotalEdt.getText());
                        }
                    } else {
                        if(!subtotalEdt.getText().toString().equals("")) {
                            subtotalEdt.setHint("0.0");
                            if(currency != null && !subtotalEdt.getHint().toString().contains(currency)) {
                                subtotalEdt.setHint(subtotalEdt.getText());
                            }
                        }
                    }
                }
            }
        });

        // Same rules as the subtotal focus listener, applied to the first tax field.
        tax1Edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard();

                    if(tax1Edt.getText() != null && currency != null && !tax1Edt.getText().toString().equals("")) {
                        tax1Edt.setText(tax1Edt.getText());

                        if(tax1Edt != null && tax1Edt.getHint() != null && currency != null &&
                                !tax1Edt.getText().toString().contains(currency)) {
                            tax1Edt.setText(tax1Edt.getText());
                        }
                    } else {
                        if(!tax1Edt.getText().toString().equals("")) {
                            tax1Edt.setHint("0.0");
                            if(tax1Edt != null && tax1Edt.getHint() != null && currency != null &&
                                    !tax1Edt.getHint().toString().contains(currency)) {
                                tax1Edt.setHint(tax1Edt.getText());
                            }
                        }
                    }
                }
            }
        });

        // Same rules as the subtotal focus listener, applied to the second tax field.
        tax2Edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard();

                    if(tax2Edt.getText() != null && currency != null && !tax2Edt.getText().toString().equals("")) {
                        tax2Edt.setText(tax2Edt.getText());

                        if(subtotalEdt != null && subtotalEdt.getHint() != null && currency != null &&
                                !tax2Edt.getText().toString().contains(currency)) {
                            tax2Edt.setText(tax2Edt.getText());
                        }
                    } else {
                        if(!tax2Edt.getText().toString().equals("")) {
                            tax2Edt.setHint("0.0");
                            if(tax2Edt != null && tax2Edt.getHint() != null && currency != null &&
                                    !tax2Edt.getHint().toString().contains(currency)) {
                                tax2Edt.setHint(tax2Edt.getText());
                            }
                        }
                    }
                }
            }
        });

        // The total is written back to itself whenever a currency is known, even when empty, so
        // its watchers, setCost among them, run again.
        totalEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard();

                    if(totalEdt.getText() != null && currency != null) {
                        totalEdt.setText(totalEdt.getText());

                        if(subtotalEdt != null && subtotalEdt.getHint() != null && currency != null &&
                                !totalEdt.getText().toString().contains(currency)) {
                            totalEdt.setText(totalEdt.getText());
                        }
                    }
                }
            }
        });
    }
    /**
     * Asks the input method to hide the soft keyboard for the window of each of the four fields.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(subtotalEdt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(tax1Edt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(tax2Edt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(totalEdt.getWindowToken(), 0);
    }

    /**
     * Attached only to the total field, so it runs after calculateTotal updates the total and
     * after direct edits to it. It copies all four parsed fields into the held Cost, so a typed
     * total stays until the next subtotal or tax edit recalculates it, and the listener gets the
     * same Cost instance each time.
     */
    private TextWatcher setCost = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Covers edits made when no Cost was ever supplied.
            if(cost == null) cost = new Cost();

            cost.setSubTotal(getEditTextDecimal(subtotalEdt).doubleValue());
            cost.setTax1(getEditTextDecimal(tax1Edt).doubleValue());
            cost.setTax2(getEditTextDecimal(tax2Edt).doubleValue());
            cost.setTotal(getEditTextDecimal(totalEdt).doubleValue());
            if(listener != null) listener.costChange(cost);
        }
    };

    /**
     * Returns zero for empty text and for any text that is not digits with an optional dotted
     * fraction, so "12.5" parses but "12,5", "-3" or text with a currency sign count as zero.
     */
    private BigDecimal getEditTextDecimal(EditText editText) {
        String text = "";
        BigDecimal returnValue = new BigDecimal(0);
        if(editText.length() > 0) {
            text = editText.getText().toString();

            // jsoup's StringUtil.isNumeric accepts digit-only text and the regex adds one dotted
            // fraction; BigDecimal then normalises, so "007.50" becomes "7.50".
            if (StringUtil.isNumeric(text) || text.matches("\\d+(?:\\.\\d+)?")) {
                if (text.charAt(0) == '.') text = text.replace(".", "0.");
                text = new BigDecimal(text).toString();
            } else {
                text = "";
            }
        }

        if(!(text == null || text.equals("") || text.equals("."))) {
            returnValue = convertStringToDecimal(text);
        }

        return returnValue;
    }

    /**
     * Turns commas into dots and removes the current currency text before parsing; empty input
     * gives zero. Text that is still not a number after that makes the BigDecimal constructor
     * throw NumberFormatException, which passes up to the caller.
     */
    private BigDecimal convertStringToDecimal(String value) {
        String valueCurrency = value != null ? value.replace(",", ".") : "";
        BigDecimal parsed = null;

        //Validate currency type
        if(valueCurrency != null && valueCurrency.length() > 0) {
            if (currency != null && valueCurrency.contains(currency))
                valueCurrency = valueCurrency.replace(currency, "");
        }

        // Parse the value and send it back.
        Double doubleParsed = -1.00;
        if(valueCurrency.length() > 0) {
            parsed = new BigDecimal(valueCurrency);
            valueCurrency = parsed.toString();
        }

        if(valueCurrency == "" || parsed == null) {
            return new BigDecimal(0d);
        }
            return parsed;
    }

    /**
     * Rewrites its field to two decimals once more than two digits follow the dot.
     */
    private class FractionTextWatcher implements TextWatcher {
        private EditText editText;

        public FractionTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(TAG + ".afterTextChanged()", "Editable " + s.toString());

            if (s != null) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // A leading dot gets a "0" so ".5" can pass the numeric check; posDot still refers
                // to the text before that prefix.
                if(posDot == 0) temp = "0" + temp;
                if(temp.length() > 0) {
                    if (StringUtil.isNumeric(temp) || temp.matches("\\d+(?:\\.\\d+)?")) {
                        if (temp.charAt(0) == '.') temp = temp.replace(".", "0.");
                        temp = new BigDecimal(temp).toString();
                    }
                }
                // Example "1.234": posDot is 1 and the length is 5, so 5 - 1 - 1 = 3 > 2 and the
                // value is rewritten.
                if (posDot > -1 && (temp.length() - 1 - posDot) > 2) {
                    BigDecimal parsed = convertStringToDecimal(temp);
                    // A MathContext precision of 0 means unlimited, so this round leaves the value
                    // as it is; the cut to two places comes from %.2f below, which rounds half up,
                    // giving "1.23" for 1.234 and "1.24" for 1.235.
                    parsed = parsed.round(new MathContext(0, RoundingMode.HALF_UP));
                    Log.d(TAG+".afterTextChanged()", "parsed " + String.format("%.2s", parsed));
                    // The comma replacement undoes a locale decimal comma from String.format.
                    // setText reruns this watcher on "1.23", which has two decimals and stops
                    // there; clearing focus then fires the field's focus listener.
                    editText.setText(String.format("%.2f", parsed).replace(",","."));
                    editText.clearFocus();
                }
            }
        }
    }

    /**
     * Gets the shared Cost after each change to the total once fillFields has attached setCost,
     * and the checkbox state on each click.
     */
    public interface Listener {
        void costChange(Cost cost);
        void approvedChange(boolean approved);
    }
}
