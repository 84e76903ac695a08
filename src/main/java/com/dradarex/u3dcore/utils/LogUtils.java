package com.dradarex.u3dcore.utils;

import android.util.Log;

/**
 * Log output of the SDK, handed to android.util.Log. d(msg) logs under the SDK's own tag.
 */
public class LogUtils {
    static final String TAG = "U3DCore";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
