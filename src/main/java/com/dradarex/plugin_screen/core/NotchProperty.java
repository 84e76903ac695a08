/*
 * Holds the result of a notch query and serializes it to JSON: whether the app uses the cutout
 * area, the notch width and height, and the vendor type. toJsonString writes the type as the enum
 * object itself. toCSharpJsonString writes it as a fixed integer code. Both return null instead of
 * throwing when serialization fails.
 */
package com.dradarex.plugin_screen.core;

import org.json.JSONException;
import org.json.JSONObject;

public class NotchProperty {
    //应用是否开启了异形屏适配
    private boolean enabled;
    //异形屏宽度
    private int width;
    //异形屏高度
    private int height;

    /**
     * Stays null until setNotchType is called; until then toString prints "null" for the type.
     */
    private NotchType notchType;

    public NotchType getNotchType() {
        return notchType;
    }

    public void setNotchType(NotchType t) {
        this.notchType = t;
    }

    public boolean isNotchEnable() {
        return enabled;
    }

    public void setNotchEnable(boolean e) {
        this.enabled = e;
    }

    public int getNotchWidth() {
        return width;
    }

    public void setNotchWidth(int w) {
        this.width = w;
    }

    public int getNotchHeight() {
        return height;
    }

    public void setNotchHeight(int h) {
        this.height = h;
    }

    @Override
    public String toString() {
        return "enable: " + isNotchEnable() + " width: " + getNotchWidth() + " height: " + getNotchHeight() + " notchType: " + getNotchType();
    }

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("height", getNotchHeight());
            json.put("width", getNotchWidth());
            // The enum object is passed as is, so how it appears in the output is left to
            // JSONObject rather than being a fixed number.
            json.put("notchType", getNotchType());
            json.put("enabled", isNotchEnable());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    public String toCSharpJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("height", getNotchHeight());
            json.put("width", getNotchWidth());
            NotchType type = getNotchType();
            // The codes follow the enum's declaration order, from ANDROID as 1 up to SAMSUNG as 6;
            // NONE and an unset null type both fall through to 0. For example, MI is written as 3.
            int typeInt = 0;
            if(type == NotchType.ANDROID) { typeInt = 1;}
            else if(type == NotchType.HW) { typeInt = 2;}
            else if(type == NotchType.MI) { typeInt = 3;}
            else if(type == NotchType.OPPO) { typeInt = 4;}
            else if(type == NotchType.VIVO) { typeInt = 5;}
            else if(type == NotchType.SAMSUNG) { typeInt = 6;}
            json.put("notchType", typeInt);
            json.put("enabled", isNotchEnable());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
