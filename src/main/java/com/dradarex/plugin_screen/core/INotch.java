package com.dradarex.plugin_screen.core;

import android.app.Activity;

/**
 * notch屏适配的接口类
 */
public interface  INotch{


    /**
     * 设置应用是否使用额外的显示区域（异形屏功能）
     * @param activity activity
     * @param enabled 是否开启异形屏功能
     */
    default void setNotchEnabled(Activity activity,  boolean enabled){return;}

    /**
     * 该设备是否是刘海屏
     * @param activity activity
     * @return 是否是刘海屏
     */
    static boolean hasNotch(Activity activity){return false;}

    /**
     * 获取刘海屏的尺寸
     * @param activity activity
     * @return [宽度, 高度]
     */
    default int[] getNotchSize(Activity activity){ return new int[]{0,0};}

    /**
     * 获取刘海屏宽度
     * @param activity activity
     * @return 刘海屏宽度
     */
    default int getNotchWidth(Activity activity){
        // Width and height both call getNotchSize, so overriding getNotchSize alone covers all
        // three. Each call recomputes the full size.
        return getNotchSize(activity)[0];
    }

    /**
     * 获取刘海屏高度
     * @param activity activity
     * @return 刘海屏高度
     */
    default int getNotchHeight(Activity activity){
        return getNotchSize(activity)[1];
    }

    /**
     * 当前应用是否启用了异形屏幕功能
     * @return 异型屏是否启用
     */
    default boolean isNotchEnabled(Activity activity){return false;}

    /**
     * NoneNotch relies on these defaults: type NONE, size {0, 0}, not enabled.
     */
    default NotchType getNotchType(){return NotchType.NONE;}
}
