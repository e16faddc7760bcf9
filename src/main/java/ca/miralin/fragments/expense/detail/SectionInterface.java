package ca.miralin.fragments.expense.detail;

import android.view.View;

/**
 * Used to standardize the Sections of the expense detail screen.
 */
public interface SectionInterface {

    /**
     * ERROR Messages
     */
    public static final String CLICKED_VIEW_NOT_FOUND = "view clicked not found";
    /**
     * Interface constants are implicitly static and final, so every section can use them
     * unqualified, as PaymentMethodSection does with EXPENSE_NULL, LISTENER_NULL and
     * CLICKED_VIEW_NOT_FOUND.
     */
    public static final String LISTENER_NULL = "listener null";
    public static final String EXTRA_NOT_FOUND = "bundle doesn't contain extra ";
    public static final String EXPENSE_NULL = "the expense is null";
    public static final String TEXTVIEW_NULL = "textview null";
    public static final String SPINNER_NULL = "spinner null";
    public static final String STRING_NULL = "string null";

    /**
     * Used to initiate the fields of the section.
     * @param rootView View of the fragment
     */
    public void initiateFields(View rootView);

    /**
     * Used to set the default value to the fields of the section.
     */
    public void fillFields();

    /**
     * Used to set the listeners of the section's views.
     */
    public void initiateListener();

}
