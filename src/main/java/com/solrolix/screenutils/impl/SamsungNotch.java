/*
 * Reports Samsung cutout size and presence for an Activity without failing on devices that lack
 * the APIs. getNotchSize calls getDisplayCutout and getBoundingRects by reflection and returns
 * {width, height} of the first rectangle, or {0, 0}. hasNotch instead looks for a non-empty
 * framework string resource describing the built-in cutout.
 */
package com.solrolix.screenutils.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowInsets;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 三星刘海实现
 */
public class SamsungNotch implements INotch {
    final static String TAG = "SamsungNotch";

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public int[] getNotchSize(Activity activity) {
        // Stays {0, 0} unless a rectangle is read, and is what the finally block returns on every
        // path.
        int[] ret = new int[]{0, 0};
        try {
            // The cutout is read from the window's insets through reflection, so a missing method
            // ends in a catch block rather than a crash.
            Object windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            Method method = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
            Object displayCutout = method.invoke(windowInsets);// 获取DisplayCutout对象
            List<Rect> boundingRects = new ArrayList<>();
            Class<?> cls = displayCutout.getClass();
            Method m = cls.getDeclaredMethod("getBoundingRects");// 反射调用到该方法

            // Copies the reflected list into a local one, so the first-rectangle read below works
            // on this copy.
            boundingRects.addAll((List<Rect>) m.invoke(displayCutout));

            if (boundingRects.size() == 0) {//有窗口实例，没有刘海屏
                return ret;
            }
            ret[0] = boundingRects.get(0).width();
            ret[1] = boundingRects.get(0).height();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        } catch (Exception e) {
        } finally {
            // Returning from finally also discards any exception still in flight, so this method
            // does not throw.
            return ret;
        }
    }

    public static boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            Resources resources = activity.getResources();
            // getIdentifier returns 0 when the platform defines no such resource, which leaves
            // spec null.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            if (spec != null && !TextUtils.isEmpty(spec)) {
                ret = true;
            } else {
                ret = false; // 非刘海屏
            }
        } catch (Exception e) {
            Log.e(TAG, "hasNotchSamsung Exception");
            ret = false;
        } finally {
            return ret;
        }


    }

    @Override
    public boolean isNotchEnabled(Activity activity) {
        // Presence of the cutout configuration is reported as enabled; no window mode is checked.
        return hasNotch(activity);
    }

    @Override
    public NotchType getNotchType() {
        // Fixed type, with no device check.
        return NotchType.SAMSUNG;
    }
}
