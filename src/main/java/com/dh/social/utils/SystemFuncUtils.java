/*
 * Shows or hides the status and navigation bars of the community page's activity. The show methods
 * turn a colour string or a colour resource into a colour value; the hide methods set the hiding
 * flags directly. A bar hidden here is shown again by the matching show method, which clears the
 * same flags.
 */
package com.dh.social.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * The community page's system bars. A colour comes as a string ("#FF222222"; empty or not a
 * colour keeps the bar's colour) or as a colour resource; com.dh.base.commutils.SystemFuncUtils
 * shows the bar in it.
 */
public class SystemFuncUtils {

    public static void showNavigationBar(Activity activity, String color) {
        // The bar's current colour is the fallback, so a bad string changes only the bar's
        // visibility.
        com.dh.base.commutils.SystemFuncUtils.showNavigationBar(activity,
                parseColor(color, activity.getWindow().getNavigationBarColor()));
    }

    public static void showNavigationBar(Activity activity, int colorRes) {
        // colorRes must be a colour resource id; ContextCompat.getColor throws
        // Resources.NotFoundException for an unknown id.
        com.dh.base.commutils.SystemFuncUtils.showNavigationBar(activity, ContextCompat.getColor(activity, colorRes));
    }

    public static void showStatusBar(Activity activity, String color) {
        com.dh.base.commutils.SystemFuncUtils.showStatusBar(activity,
                parseColor(color, activity.getWindow().getStatusBarColor()));
    }

    public static void showStatusBar(Activity activity, int colorRes) {
        com.dh.base.commutils.SystemFuncUtils.showStatusBar(activity, ContextCompat.getColor(activity, colorRes));
    }

    public static void hideStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Both the window flag and the decor view flag are set, and showStatusBar clears the same
        // two.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void hideNavigationBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // With IMMERSIVE_STICKY, a swipe shows the bar briefly, after which it hides again.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static int parseColor(String color, int current) {
        if (TextUtils.isEmpty(color)) {
            return current;
        }
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a few colour names; anything else
            // throws IllegalArgumentException, which is caught below.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return current;
        }
    }
}
