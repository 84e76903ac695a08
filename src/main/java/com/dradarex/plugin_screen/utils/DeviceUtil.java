/*
 * Static checks of Build.MANUFACTURER. Each one lowercases the value and needs an exact match with
 * one fixed lowercase name, so case is ignored but any extra text makes the check false.
 */
package com.dradarex.plugin_screen.utils;

import android.os.Build;

public class DeviceUtil {

    public static boolean isHW(){
        String manufacturer = Build.MANUFACTURER;
        return "huawei".equals(manufacturer.toLowerCase());
    }

    public static boolean isMI(){
        String manufacturer = Build.MANUFACTURER;
        return "xiaomi".equals(manufacturer.toLowerCase());
    }

    public static boolean isOPPO(){
        String manufacturer = Build.MANUFACTURER;
        return "oppo".equals(manufacturer.toLowerCase());
    }

    public static boolean isVIVO(){
        String manufacturer = Build.MANUFACTURER;
        return "vivo".equals(manufacturer.toLowerCase());
    }

    public static boolean isSamsung(){
        String manufacturer = Build.MANUFACTURER;
        return "samsung".equals(manufacturer.toLowerCase());
    }

}
