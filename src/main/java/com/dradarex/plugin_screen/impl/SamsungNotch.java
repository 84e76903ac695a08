/*
 * Handles notches on Samsung devices. getNotchSize reaches WindowInsets.getDisplayCutout and
 * DisplayCutout.getBoundingRects by reflection and measures the first rectangle. hasNotch checks
 * whether the framework string config_mainBuiltInDisplayCutout is non-empty, and isNotchEnabled
 * reuses hasNotch. setNotchEnabled keeps the INotch no-op.
 */
package com.dradarex.plugin_screen.impl;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;
import com.dradarex.u3dcore.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SamsungNotch implements INotch {
    static final String TAG = "SamsungNotch";

    @Override
    public int[] getNotchSize(Activity activity) {
        int[] ret = new int[]{0, 0};
        try {
            // The insets are taken from the activity's window. Any failure here leaves {0, 0}.
            Object windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            Object displayCutout = WindowInsets.class.getDeclaredMethod("getDisplayCutout").invoke(windowInsets);
            final List<Rect> rects = new ArrayList<>();
            // A null cutout makes this call throw, and the Throwable catch swallows it, so a
            // device without a cutout gets {0, 0}.
            Class displayClass = displayCutout.getClass();
            Method getRects = displayClass.getDeclaredMethod("getBoundingRects");
            // The returned list is copied into a new one; a null list also ends in the silent
            // Throwable catch.
            rects.addAll((List<Rect>) getRects.invoke(displayCutout));
            if (rects.size() == 0) {
                return ret;
            }
            ret[0] = rects.get(0).width();
            ret[1] = rects.get(0).height();
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "InvocationTargetException");
        } catch (Throwable e) {
        }
        return ret;
    }

    public static boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            Resources res = activity.getResources();
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            // getIdentifier gives 0 when the resource is absent, which leaves spec null and the
            // result false.
            String spec = resourceId > 0 ? res.getString(resourceId) : null;
            ret = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            LogUtils.e(TAG, "hasNotchSamsung Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public boolean isNotchEnabled(Activity activity) {
        return hasNotch(activity);
    }

    @Override
    public NotchType getNotchType() {
        return NotchType.SAMSUNG;
    }
}
