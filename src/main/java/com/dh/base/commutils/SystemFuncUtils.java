/*
 * Clears the flags that hide a system bar and then sets that bar's colour, for the navigation bar
 * and the status bar separately.
 */
package com.dh.base.commutils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the system bars of an activity in a colour (a colour value, not a resource id).
 */
public class SystemFuncUtils {

    public static void showNavigationBar(Activity activity, int color) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Only these two bits are cleared; the other visibility flags the decor view holds are
        // kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        window.setNavigationBarColor(color);
    }

    public static void showStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setStatusBarColor takes effect only while the window draws system bar backgrounds, hence
        // this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.setStatusBarColor(color);
    }
}
