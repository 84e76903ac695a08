/*
 * Handles notches on Huawei devices through Huawei-specific classes reached by reflection.
 * getNotchSize and hasNotch call static methods of HwNotchSizeUtil. setNotchEnabled adds or clears
 * FLAG_NOTCH_SUPPORT through LayoutParamsEx. isNotchEnabled combines three checks: the hardware
 * notch, the system setting and the flag on the window. Each reflective path catches its failures,
 * so on devices without these classes the methods fall back to a zero size, false, or no effect.
 */
package com.dradarex.plugin_screen.impl;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;
import com.dradarex.u3dcore.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HWNotch implements INotch {
    static final String TAG = "HWNotch";
    /**
     * 华为刘海屏全屏显示FLAG
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度 int[1]值为刘海高度
     */
    @Override
    public int[] getNotchSize(Activity activity) {
        // The result stays {0, 0} when the class or method is missing or the call fails.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = activity.getClassLoader();
            Class notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("getNotchSize");
            // getNotchSize is static, so invoke ignores the class object passed as the receiver.
            ret = (int[]) get.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e(TAG, "getNotchSize Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 判斷是否有刘海屏
     *
     * @return 是/否
     */
    public static boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("hasNotchInScreen");
            // The reflective result is unboxed to boolean; any failure keeps false.
            ret = (boolean) get.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e(TAG, "hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public void setNotchEnabled(Activity activity, boolean enabled) {
        // Dispatches to the reflective helpers, which both do nothing for a null activity.
        if (enabled) {
            enableNotch(activity);
        } else {
            disableNotch(activity);
        }
    }

    /**
     * 设备有刘海屏、设置项启用且应用设置了刘海屏FLAG
     *
     * @param activity
     * @return true：三项均满足，false：任一项不满足
     */
    @Override
    public boolean isNotchEnabled(Activity activity) {
        // The checks short-circuit left to right, so the setting and the window flag are read only
        // when the device reports a notch.
        return hasNotch(activity) && isSettingNotchEnable(activity) && isAppNotchEnable(activity);
    }

    @Override
    public NotchType getNotchType() {
        return NotchType.HW;
    }

    /**
     * 支持华为刘海屏
     */
    protected void enableNotch(Activity activity) {
        if (activity == null) {
            return;
        }

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        try {
            Class cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor constructor = cls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = constructor.newInstance(lp);
            Method method = cls.getMethod("addHwFlags", int.class);
            // Each reflective failure is only logged, and the method returns normally.
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "hw add notch screen flag api error");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "hw add notch screen flag api error");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "hw add notch screen flag api error");
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "hw add notch screen flag api error");
        } catch (Exception e) {
            LogUtils.e(TAG, "other Exception");
        }
    }

    /**
     * 恢复华为刘海屏
     */
    protected void disableNotch(Activity activity) {
        if (activity == null) {
            return;
        }

        // Mirrors enableNotch but calls clearHwFlags on the wrapper, so only the
        // FLAG_NOTCH_SUPPORT bit is targeted.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        try {
            Class cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor constructor = cls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = constructor.newInstance(lp);
            Method method = cls.getMethod("clearHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "hw clear notch screen flag api error");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "hw clear notch screen flag api error");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "hw clear notch screen flag api error");
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "hw clear notch screen flag api error");
        } catch (Exception e) {
            LogUtils.e(TAG, "other Exception");
        }
    }

    /**
     * 华为手机设置项中"显示凹槽区域"中该应用的设置是否启用
     *
     * @return false：该应用在设置项中设置不启用刘海区域，true：该应用在设置项中设置启用刘海区域
     */
    public static boolean isSettingNotchEnable(Activity activity) {
        // Reads the Huawei secure setting with 0 as the default. The method returns true when the
        // stored value is 0, so a device that never wrote the setting also counts as enabled.
        int result = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0);
        return result == 0;
    }

    private boolean isAppNotchEnable(Activity activity) {
        boolean ret = false;
        try {
            Window window = activity.getWindow();
            // hwFlags is looked up as a public field on the runtime class of the window's
            // LayoutParams; when the field does not exist, the exception is logged and false is
            // returned.
            final Field attribute = window.getAttributes().getClass().getField("hwFlags");
            attribute.setAccessible(true);
            final int flags = (int) attribute.get(window.getAttributes());
            // Every bit of FLAG_NOTCH_SUPPORT must be set. For example, flags 0x00010400 pass
            // because masking leaves 0x00010000, while 0x00000400 masks to 0 and fails.
            if ((flags & FLAG_NOTCH_SUPPORT) == FLAG_NOTCH_SUPPORT) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "huawei " + e.getMessage());
        } catch (Throwable e) {
        }
        return ret;
    }
}
