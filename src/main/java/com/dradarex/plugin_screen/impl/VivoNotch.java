/*
 * Notch handling for one device maker. getNotchSize reports a fixed size converted to pixels.
 * isNotchEnabled defers to the static hasNotch, which uses reflection to ask a hidden platform
 * feature class whether the notch flag is supported. Any failure in that lookup or call is caught,
 * and the answer is then false.
 */
package com.dradarex.plugin_screen.impl;

import android.app.Activity;

import com.dradarex.plugin_screen.ScreenPlugin;
import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchType;
import com.dradarex.u3dcore.utils.LogUtils;

import java.lang.reflect.Method;

public class VivoNotch implements INotch {

    static final String TAG="VivoNotch";
    static final int VIVO_FILLET = 0x00000008; // 是否有圆角
    /**
     * Flag passed to isFeatureSupport by hasNotch.
     */
    static final int VIVO_NOTCH = 0x00000020; // 是否有刘海

    @Override
    public int[] getNotchSize(Activity activity) {
        // Fixed 100 by 27 dp, width first, converted to pixels by ScreenPlugin.dp2px for this
        // activity.
        return new int[]{
                ScreenPlugin.dp2px(activity, 100.0F),
                ScreenPlugin.dp2px(activity, 27.0F)
        };
    }

    public static boolean hasNotch(Activity activity) {
        try {
            Class ftFeature = activity.getClassLoader().loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // The method is static, so the receiver given to invoke is ignored. The Boolean result
            // is unboxed, so a null return throws, lands in the Exception catch and yields false.
            return (Boolean) method.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e(TAG, "hasNotchAtVivo Exception");
        }catch (Throwable e) {
        }
        return false;
    }

    @Override
    public boolean isNotchEnabled(Activity activity) {
        return VivoNotch.hasNotch(activity);
    }

    @Override
    public NotchType getNotchType() {
        return NotchType.VIVO;
    }
}
