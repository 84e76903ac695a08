package com.dradarex.plugin_system;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.Utils;

/**
 * From API 28 on, WebViews of several processes may not share one data directory: every process
 * but the main one (named after the package) gets its own, suffixed with its name.
 */
public class WebUtil {
    static final String TAG = "WebUtil";

    public static void handleWebViewDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String processName = Utils.getProcessName(Process.myPid());
        if (processName != null && !processName.equals(context.getPackageName())) {
            LogUtils.i(TAG, "WebView data directory suffix: " + processName);
            WebView.setDataDirectorySuffix(processName);
        }
    }
}
