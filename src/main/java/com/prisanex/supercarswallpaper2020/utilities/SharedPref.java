/*
 * Keeps two settings, full screen and dark theme, as booleans in a private preferences file named
 * "settings", both false until set. The setters use apply, so the disk write is asynchronous, but
 * later reads through the same preferences see the new value at once.
 */
package com.prisanex.supercarswallpaper2020.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private final SharedPreferences prefs;

    public SharedPref(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getIsFullScreen() {
        return prefs.getBoolean("full_screen", false);
    }

    public void setIsFullScreen(boolean fullScreen) {
        prefs.edit().putBoolean("full_screen", fullScreen).apply();
    }

    public boolean getIsDarkTheme() {
        return prefs.getBoolean("dark_theme", false);
    }

    public void setIsDarkTheme(boolean darkTheme) {
        prefs.edit().putBoolean("dark_theme", darkTheme).apply();
    }

}
