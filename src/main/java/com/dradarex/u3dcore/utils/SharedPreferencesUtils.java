/*
 * Reads and writes single SDK values in one private preferences file, fetched through prefs() on
 * every call. Each put calls apply(), which updates the in-memory copy at once and writes to disk
 * in the background, so a get right after a put already sees the new value.
 */
package com.dradarex.u3dcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values in one preferences file. A missing int reads as -9999, a missing boolean as
 * false.
 */
public class SharedPreferencesUtils {
    /**
     * Every accessor uses this one file, so all keys share one namespace; a new name would point
     * them at an empty file.
     */
    static final String FILE_NAME = "dh_u3dcore";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -9999);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
