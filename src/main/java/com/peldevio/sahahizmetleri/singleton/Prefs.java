/*
 * Holds one static Context set by initialize() and uses it to open the main preferences file and a
 * per-user file named by the stored current email.
 */
package com.peldevio.sahahizmetleri.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Prefs {

    private static Context context;

    public static void initialize(Context _context) {
        context = _context;
    }

    private static boolean isInitialized() {
        return context != null;
    }

    // REFERENCE MAIN SHARED PREFS
    public static SharedPreferences getMainPrefs() {
        return isInitialized() ? context.getSharedPreferences(Const.TET_PREFS, Context.MODE_PRIVATE) : null;
    }

    // CREATE AND/OR RETURN USER-SPECIFIC PREFERENCES
    public static SharedPreferences getUserPrefs() {

        // This stays null before initialize() or when the current email is null or empty, so
        // callers that edit the result need a logged-in user.
        SharedPreferences userPrefs = null;

        if (isInitialized()) {

            String currentEmail = getMainPrefs().getString(Const.PREF_CURRENT_USER_EMAIL, null);
            if (!TextUtils.isEmpty(currentEmail)) {
                userPrefs = context.getSharedPreferences(currentEmail, Context.MODE_PRIVATE);
            }
        }

        return userPrefs;
    }

}
