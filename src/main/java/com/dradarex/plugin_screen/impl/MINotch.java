/*
 * Handles notches on Xiaomi MIUI devices. The size comes from the framework's notch_width and
 * notch_height dimension resources, and hasNotch reads the ro.miui.notch system property.
 * setNotchEnabled adds or clears NOTCH_FLAG in the window's extra flags by reflection.
 * isNotchEnabled requires all three at once: the notch, the force_black global setting, and
 * NOTCH_FLAG on the window.
 */
package com.dradarex.plugin_screen.impl;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;
import com.dradarex.plugin_screen.utils.SystemProperties;
import com.dradarex.u3dcore.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MINotch implements INotch {
    static final String TAG ="MINotch";
    static int NOTCH_FLAG = 1792;

    /**
     * 获取刘海屏高
     *
     * @param activity
     * @return
     */
    @Override
    public int getNotchHeight(Activity activity) {
        // getIdentifier returns 0 when the resource does not exist, so devices without it report a
        // height of 0.
        int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取刘海屏宽
     *
     * @param activity
     * @return
     */
    @Override
    public int getNotchWidth(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取刘海屏尺寸：width、height
     *
     * @param activity
     * @return int[0]值为刘海宽度 int[1]值为刘海高度
     */
    @Override
    public int[] getNotchSize(Activity activity) {
        // Width and height are both overridden here, so building the size from them avoids looping
        // through the INotch defaults, which derive width and height from getNotchSize.
        return new int[]{getNotchWidth(activity), getNotchHeight(activity)};
    }

    /**
     * 判断是否有刘海
     *
     * @return true：ro.miui.notch 为1，false：其他
     */
    public static boolean hasNotch(Activity activity) {
        // Only exactly 1 counts as a notch; 0 is passed as the fallback value.
        return SystemProperties.getInt("ro.miui.notch", 0) == 1;
    }

    @Override
    public void setNotchEnabled(Activity activity, boolean enabled) {
        if (enabled) {
            enableNotch(activity);
        } else {
            disableNotch(activity);
        }
    }

    @Override
    public boolean isNotchEnabled(Activity activity) {
        // Short-circuits, so the setting and the window flags are read only on devices that report
        // a notch.
        return hasNotch(activity) && isSettingNotchEnable(activity) && isSoftAppNotchEnable(activity);
    }

    @Override
    public NotchType getNotchType() {
        return NotchType.MI;
    }

    private void enableNotch(Activity activity){
        if (activity == null) {
            return;
        }
        try {
            // addExtraFlags is looked up on Window at run time; where it does not exist, the
            // exception is logged and the window's flags stay as they were.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(activity.getWindow(), NOTCH_FLAG);
        } catch (Exception e) {
            LogUtils.i(TAG,"xiaomi addExtraFlags not found.");
        }
    }

    private void disableNotch(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Method method = Window.class.getMethod("clearExtraFlags", int.class);
            method.invoke(activity.getWindow(), NOTCH_FLAG);
        }catch (Exception e){
            LogUtils.i(TAG,"xiaomi clearExtraFlags not found.");
        }
    }

    /**
     * 小米手机系统设置项 force_black 是否为1
     *
     * @param activity
     * @return true：force_black 为1，false：其他
     */
    public static boolean isSettingNotchEnable(Activity activity) {
        // Reads the force_black global setting with 0 as the default, so a missing setting gives
        // false.
        int result = Settings.Global.getInt(activity.getContentResolver(), "force_black", 0);
        return result == 1;
    }

    /**
     * 应用窗口的 extraFlags 中是否设置了刘海屏FLAG
     *
     * @param activity
     * @return true：应用通知适配了刘海屏，false：应用没有适配刘海屏
     */
    private boolean isSoftAppNotchEnable(Activity activity) {
        boolean result = false;
        try {
            Field field = activity.getWindow().getAttributes().getClass().getField("extraFlags");
            field.setAccessible(true);
            //当开发者没有设置时，getField 获取到的 flag 默认值为0
            int extraFlags = (int) field.get(activity.getWindow().getAttributes());
            // Every bit of NOTCH_FLAG must be present; a value holding only some of those bits
            // gives false.
            if ((extraFlags & NOTCH_FLAG) == NOTCH_FLAG) {
                result = true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

}
