/*
 * Stores the content module's login flag in its own "classic" preferences file, apart from the
 * "selriren" file Utils uses; apply writes to disk in the background.
 */
package com.selriren.content.classic.utils;

import android.content.Context;
import android.content.SharedPreferences;

// The content module's own preferences
public class SharedPref {
    private final SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = context.getSharedPreferences("classic", Context.MODE_PRIVATE);
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        preferences.edit().putBoolean("IS_LOGGED_IN", isLoggedIn).apply();
    }
}
