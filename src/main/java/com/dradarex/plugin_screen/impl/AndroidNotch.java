/*
 * Implements notch handling on top of the platform DisplayCutout API. setNotchEnabled switches the
 * window's cutout layout mode. getNotchSize and hasNotch read the cutout's bounding rectangles
 * from the decor view's root insets, and isNotchEnabled reuses hasNotch. getNotchType reports the
 * detected device brand and falls back to ANDROID.
 */
package com.dradarex.plugin_screen.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;
import com.dradarex.plugin_screen.utils.DeviceUtil;

import java.util.List;

public class AndroidNotch implements INotch {
    static final String TAG = "AndroidNotch";

    /**
     * 设置应用窗口在刘海屏手机中使用刘海区显示
     *
     * @param activity
     * @param enabled
     */
    @Override
    public void setNotchEnabled(Activity activity, boolean enabled) {
        int cutoutMode;
        if(enabled){
            // SHORT_EDGES lets content extend into the cutout along the short screen edges; NEVER
            // keeps content out of the cutout area.
            cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }else {
            cutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = cutoutMode;
        // The attributes are written back so the window applies the changed mode.
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 获取刘海屏尺寸：width、height
     *
     * @param activity
     */
    @Override
    public int[] getNotchSize(Activity activity) {
        int[] ret = new int[]{0, 0};
        // The decor view must already be attached to a window, since its root window insets are
        // read directly.
        DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        if (cutout == null) {
            return ret;
        }
        List<Rect> rects = cutout.getBoundingRects();
        if (rects == null || rects.size() == 0) {
            return ret;
        } else {
            // Only the first bounding rectangle is measured, so any further cutout is ignored.
            ret[0] = rects.get(0).width();
            ret[1] = rects.get(0).height();
        }
        return ret;
    }

    public static boolean hasNotch(Activity activity) {
        DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        if (cutout == null || cutout.getBoundingRects() == null || cutout.getBoundingRects().size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 与是否有刘海屏相同
     *
     * @param activity
     * @return true：有刘海屏，false：没有刘海屏
     */
    @Override
    public boolean isNotchEnabled(Activity activity) {
        return hasNotch(activity);
    }

    @Override
    public NotchType getNotchType() {
        // Brands are checked in this order and the first match wins, so a device recognized as
        // Huawei reports HW even if a later check would also match.
        if (DeviceUtil.isHW()) {
            return NotchType.HW;
        } else if (DeviceUtil.isMI()) {
            return NotchType.MI;
        } else if (DeviceUtil.isOPPO()) {
            return NotchType.OPPO;
        } else if (DeviceUtil.isVIVO()) {
            return NotchType.VIVO;
        } else if (DeviceUtil.isSamsung()) {
            return NotchType.SAMSUNG;
        }
        return NotchType.ANDROID;
    }
}
