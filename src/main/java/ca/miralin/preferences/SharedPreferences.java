/*
 * Repeats the login preference keys, adds ONE_VEHICLE_AUTO_SELECT, and declares save and load
 * methods. Its simple name is the same as android.content.SharedPreferences.
 */
package ca.miralin.preferences;

public interface SharedPreferences {
    public static final String LOGIN_PREFS = "login pref";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String KEEP_ME_SIGN_IN = "keep me sign in";
    public static final String MODE = "mode";
    public static final String ONE_VEHICLE_AUTO_SELECT = "one vehicle auto select";


    void setSharedPreferences();
    void getSharedPreferences();
}
