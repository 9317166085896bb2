/*
 * Reads strings from the app's default SharedPreferences; getString gives an empty string when the
 * key is absent.
 */
package com.welsatec.metrobeijing.f;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsUtils {

    public static String getString(Context context, String key) {
        return get(context, key, "");
    }

    public static String get(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
