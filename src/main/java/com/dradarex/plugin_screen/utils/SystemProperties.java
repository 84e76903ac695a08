package com.dradarex.plugin_screen.utils;

import android.text.TextUtils;

import com.dradarex.u3dcore.utils.LogUtils;

/**
 * Reads Android's system properties. android.os.SystemProperties is hidden API, so it is reached
 * by reflection. An unset or unreadable property reads as null.
 */
public class SystemProperties {
    static final String TAG = "SystemProperties";

    public static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            String value = (String) clazz.getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            LogUtils.e(TAG, "get " + key + " Exception");
            return null;
        }
    }

    public static int getInt(String key, int def) {
        String value = get(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
