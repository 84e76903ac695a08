/*
 * Holds the application, activity and advertising ID in static fields shared with SDKManager, and
 * answers device queries from Unity: locale, Android ID, notch geometry and storage space in
 * megabytes. SDKManager hides initSDKs, onDestroy and getAppsFlyerUID and calls the base versions
 * itself. Methods that read mActivity need initSDKs to have run and onDestroy not yet.
 */
package com.solrolix.ad2;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import com.solrolix.screenutils.utils.ScreenUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public abstract class SDKManagerBase {
    static final String TAG = "SDKManagerBase";
    protected static Application mApplication;
    protected static Activity mActivity;

    protected static String idfa = "";

    public static void initSDKs(Application application, Activity activity) {
        mApplication = application;
        mActivity = activity;
    }

    public static void onDestroy() {
        mApplication = null;
        mActivity = null;
    }

    public static void initNotch() {
        Log.e("SDKManagerBase", "initNotch");
        // The result arrives through the callback rather than a return value and is sent to Unity
        // as onNotchPropertyBack, using the property's toCSharpJsonString form.
        ScreenUtil.getNotchProperty(mActivity, property -> {
            Log.e("SDKManagerBase", property.toCSharpJsonString());
            UnityPlayer.UnitySendMessage("SDKListener", "onNotchPropertyBack", property.toCSharpJsonString());
        });
    }

    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocaleLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIDFA() {
        return idfa;
    }

    public static String getAppsFlyerUID() {
        return "";
    }

    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY
                .equals(state);
    }

    /**
     * Shifting by 20 divides by 1,048,576, so 5,368,709,120 bytes gives 5120 MB. A path that
     * StatFs rejects with IllegalArgumentException makes the method return 1111 instead.
     */
    public static int getStorageAvaiableSpace(String path) {
        Log.e(TAG, "getStorageAvaiableSpace:" + path);
        try {
            StatFs statFs = new StatFs(path);
            long avaiableSpace = statFs.getAvailableBytes();
            // bytes to megabytes
            return (int)(avaiableSpace >> 20);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 1111;
    }

    /**
     * Same megabyte conversion and 1111 fallback as getStorageAvaiableSpace, applied to total
     * bytes.
     */
    public static int getStorageTotalSpace(String path) {
        Log.e(TAG, "getStorageTotalSpace:" + path);
        try {
            StatFs statFs = new StatFs(path);
            long totalSpace = statFs.getTotalBytes();
            // bytes to megabytes
            return (int)(totalSpace >> 20);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 1111;
    }
}
