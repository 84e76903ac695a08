/*
 * Handles notches on OPPO devices from a system feature flag and a system property. hasNotch asks
 * the package manager for the heteromorphism feature, and isNotchEnabled reuses it. getNotchSize
 * parses two corner points from the property. setNotchEnabled is not overridden, so enabling does
 * nothing.
 */
package com.dradarex.plugin_screen.impl;

import android.app.Activity;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;
import com.dradarex.plugin_screen.utils.SystemProperties;
import com.dradarex.u3dcore.utils.LogUtils;

public class OppoNotch implements INotch {
    static final String TAG = "OppoNotch";

    /**
     * 获取刘海屏尺寸：width、height
     * 由系统属性 ro.oppo.screen.heteromorphism 的两个坐标点计算，解析失败时返回默认值
     *
     * @param activity
     * @return int[0]值为刘海宽度 int[1]值为刘海高度
     */
    @Override
    public int[] getNotchSize(Activity activity) {
        int[] ret = new int[]{324, 80};
        String rect = SystemProperties.get("ro.oppo.screen.heteromorphism");
        if (rect == null) {
            return ret;
        }
        try {
            // Brackets are stripped and the text is split on ':' into two "x,y" points. For
            // example, "[100,0:400,80]" gives width 400-100=300 and height 80-0=80. An empty value
            // splits into one piece and keeps the fallback.
            String[] pointStr = rect.replace("[", "").replace("]", "").split(":");
            if (pointStr.length != 2) {
                return ret;
            }
            String[] leftPointStr = pointStr[0].split(",");
            String[] rightPointStr = pointStr[1].split(",");
            int[] leftPoint = new int[]{Integer.parseInt(leftPointStr[0]), Integer.parseInt(leftPointStr[1])};
            int[] rightPoint = new int[]{Integer.parseInt(rightPointStr[0]), Integer.parseInt(rightPointStr[1])};
            int width = rightPoint[0] - leftPoint[0];
            int height = rightPoint[1] - leftPoint[1];
            // Both entries are overwritten only after every number has parsed, so a bad value
            // keeps the whole fallback pair.
            ret[0] = width;
            ret[1] = height;
        } catch (Exception e) {
            LogUtils.e(TAG, "OPPO getNotchSize error");
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 判断是否是刘海屏
     *
     * @param activity
     * @return
     */
    public static boolean hasNotch(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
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
        return NotchType.OPPO;
    }

}
