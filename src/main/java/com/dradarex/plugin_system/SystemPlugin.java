/*
 * Singleton plugin that gives the game device and system details: locale country and language,
 * free and total space on the data partition in MiB, and clipboard text in both directions. Its
 * static getInstance matches the method SDKManager.loadPlugins invokes reflectively. Its lifecycle
 * interfaces put it in SDKManager's app and activity lists. The clipboard methods need the
 * activity stored by onCreate; before that they do nothing or return an empty string.
 */
package com.dradarex.plugin_system;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IAppLifecycle;
import com.dradarex.u3dcore.interfaces.IPlugin;

import java.util.Locale;

public class SystemPlugin implements IPlugin, IAppLifecycle, IActivityLifecycle {
    static final String TAG = "SYSTEM_PLUGIN";

    private static final SystemPlugin instance;

    static {
        instance = new SystemPlugin();
    }

    private Activity mActivity;

    private SystemPlugin() {
    }

    public final static SystemPlugin getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void attachBaseContextApp(Context base) {
        // Runs from SDKManager.attachBaseContextApp during Application.attachBaseContext, before
        // the Application's onCreate.
        WebUtil.handleWebViewDir(base);
    }

    public String getLocaleCountry() {
        // Uses the process default locale, which can differ from the system configuration that
        // getLocaleLang reads.
        return Locale.getDefault().getCountry();
    }

    public String getLocaleLang() {

        // API 24 and above read the first entry of the system LocaleList, and older releases use
        // the single locale field. Either way this is the device setting, not a locale set on the
        // app's own resources.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage() : Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as mounted.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public int getStorageAvaiableSpace() {
        long stat;
        try {
            StatFs stf = new StatFs(Environment.getDataDirectory().getPath());
            stat = stf.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // StatFs rejects an unusable path with IllegalArgumentException; callers then get the
            // fixed value 1111 rather than a measurement.
            return 1111;
        }
        // Shifting right by 20 divides by 1,048,576 and gives whole MiB rounded down:
        // 5,000,000,000 bytes gives 4768.
        return (int) (stat >> 20);
    }

    public int getStorageTotalSpace() {
        long stat;
        try {
            StatFs stf = new StatFs(Environment.getDataDirectory().getPath());
            stat = stf.getTotalBytes();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 1111;
        }
        return (int) (stat >> 20);
    }

    public void copyText2Clipboard(String text) {
        if (mActivity != null) {
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, text);
            cmb.setPrimaryClip(clipData);
        }
    }

    public String getTextFromClipboard() {
        if (mActivity != null) {
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                if (cmb.hasPrimaryClip()) {
                    if (cmb.getPrimaryClip().getItemCount() > 0) {
                        ClipData clipData = cmb.getPrimaryClip();
                        ClipData.Item item = clipData.getItemAt(0);
                        // Only the first item is read, and only its literal text; an item that
                        // holds a URI or intent without text yields an empty string.
                        return item.getText() == null ? "" : item.getText().toString();
                    }
                }
            }
        }
        return "";
    }

    public String getAndroidID() {
        return "";
    }

    public String getIMEI() {
        return "";
    }

    @Override
    public String getPluginName() {
        return TAG;
    }

    @Override
    public String getPluginVersion() {
        return "1.9.1";
    }
}
