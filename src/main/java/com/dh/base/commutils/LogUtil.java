package com.dh.base.commutils;

import android.util.Log;

/**
 * Log output of the album and the community page. d and i are written only while debug is on
 * (the default); e always.
 */
public class LogUtil {
    private static final String TAG = "DHLog";
    private static boolean enableDebug = true;

    public static void setEnableDebug(boolean enable) {
        enableDebug = enable;
    }

    public static void d(String msg) {
        if (enableDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (enableDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
