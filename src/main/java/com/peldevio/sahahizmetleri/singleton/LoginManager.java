/*
 * Keeps login state in two layers of SharedPreferences reached through Prefs: the main file stores
 * the current email, and that email names a per-user file holding token, email, name and image
 * URL.
 */
package com.peldevio.sahahizmetleri.singleton;

import android.content.SharedPreferences;

public class LoginManager {

    /**
     * Returns true only when Prefs is initialized and a non-empty current email is stored. The
     * token itself is not checked.
     */
    public static boolean isLoggedIn() {
        return Prefs.getUserPrefs() != null;
    }

    /**
     * Blanks the per-user fields before the current email, because once the email is empty
     * getUserPrefs returns null and the user file can no longer be reached.
     */
    public static void logOut() {

        // CLEAR USER-SPECIFIC PREFERENCES
        SharedPreferences.Editor editor = Prefs.getUserPrefs().edit();
        editor.putString(Const.PREF_ACCESS_TOKEN, "");
        editor.putString(Const.PREF_EMAIL, "");
        editor.putString(Const.PREF_FULLNAME, "");
        editor.putString(Const.PREF_PROFILE_IMAGE_URL, "");
        editor.apply();

        // CLEAR CURRENT EMAIL PREFERENCE
        Prefs.getMainPrefs().edit().putString(Const.PREF_CURRENT_USER_EMAIL, "").apply();
    }

    /**
     * Writes the email first. apply() updates the in-memory values at once, so getUserPrefs then
     * opens the file named by the new email.
     */
    public static void saveLoginInfo(String _email, String _token, String _fullname, String _imageUrl) {

        // UPDATE MAIN PREFERENCES
        Prefs.getMainPrefs().edit().putString(Const.PREF_CURRENT_USER_EMAIL, _email).apply();

        // UPDATE USER-SPECIFIC PREFERENCES
        SharedPreferences.Editor editor = Prefs.getUserPrefs().edit();
        editor.putString(Const.PREF_ACCESS_TOKEN, _token);
        editor.putString(Const.PREF_EMAIL, _email);
        editor.putString(Const.PREF_FULLNAME, _fullname);
        editor.putString(Const.PREF_PROFILE_IMAGE_URL, _imageUrl);
        editor.apply();
    }

    public static String getAccessToken() {
        return Prefs.getUserPrefs().getString(Const.PREF_ACCESS_TOKEN, null);
    }
}
