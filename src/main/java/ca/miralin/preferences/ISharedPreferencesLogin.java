/*
 * Key names for stored login settings, plus a pair of methods that implementers supply to save and
 * load them.
 */
package ca.miralin.preferences;

public interface ISharedPreferencesLogin {
    public static final String LOGIN_PREFS = "login pref";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String KEEP_ME_SIGN_IN = "keep me sign in";
    public static final String MODE = "mode";

    void setSharedPreferences();
    void getSharedPreferences();
}
