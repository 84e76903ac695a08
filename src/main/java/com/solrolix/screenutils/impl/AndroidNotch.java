/*
 * Reads and controls the display cutout of one Activity's window through the standard cutout API
 * of Android P and later. Size and presence both come from the bounding rectangles of the decor
 * view's root insets. setNotchEnabled changes the window's cutout layout mode, and getNotchType
 * picks a vendor type from DeviceUtil checks.
 */
package com.solrolix.screenutils.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;
import com.dradarex.plugin_screen.utils.DeviceUtil;

import java.util.List;

/**
 * 安卓刘海屏实现
 */
public class AndroidNotch implements INotch {
    final static String TAG = "AndroidNotch";

    /**
     * 获取刘海屏的尺寸
     * 注意: 必须适用于刘海屏
     *
     * @param activity activity
     * @return 尺寸
     */
    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public int[] getNotchSize(Activity activity) {
        // Only the first bounding rectangle counts: {0, 0} means no rectangle, otherwise the
        // result is {width, height}, e.g. a 300x80 rectangle gives {300, 80}.
        int[] ret = new int[]{0, 0};
        //存放多个碰撞矩形
        final List<Rect> rects = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getBoundingRects();
        if (rects.size() == 0) {
            return ret;
        }
        ret[0] = rects.get(0).width();
        ret[1] = rects.get(0).height();
        return ret;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public void setNotchEnabled(Activity activity, boolean enabled) {
        /**
         * LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT 在非全屏模式下, 不会延伸到刘海区域绘制, 全屏模式下保证顶部内容不会被刘海区遮挡, 这就是系统的默认表现, 也是为了尽量避免UI被刘海挡住
         * LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES 在竖屏状态下顶天立地全屏占满屏幕
         * LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER 绝对不允许占用刘海区
         */
        int mode = enabled ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = mode;
        // The attributes object must be handed back through setAttributes for the new mode to
        // apply to the window.
        activity.getWindow().setAttributes(params);
    }


    /**
     * 是否有刘海
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean hasNotch(Activity activity) {
        final DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        // A null cutout, a null list or an empty list each count as no notch.
        if (displayCutout == null || displayCutout.getBoundingRects() == null || displayCutout.getBoundingRects().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isNotchEnabled(Activity activity) {
        // Reports whether a cutout exists, not the layout mode last set by setNotchEnabled.
        return hasNotch(activity);
    }

    @Override
    public NotchType getNotchType() {
        // Checks run in this order and the first match wins; a device matching none falls back to
        // ANDROID.
        if (DeviceUtil.isHW()) {
            return NotchType.HW;
        }
        if (DeviceUtil.isMI()) {
            return NotchType.MI;
        }
        if (DeviceUtil.isOPPO()) {
            return NotchType.OPPO;
        }
        if (DeviceUtil.isVIVO()) {
            return NotchType.VIVO;
        }
        if (DeviceUtil.isSamsung()) {
            return NotchType.SAMSUNG;
        }
        return NotchType.ANDROID;
    }


}
