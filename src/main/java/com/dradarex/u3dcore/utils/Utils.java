/*
 * Helpers of the SDK: reading an asset as text or as a JSON array, passing a string to Unity,
 * reading a process name from /proc, and turning a JSON object string into a Bundle. readText
 * drains a stream and decodes it as UTF-8, and both the asset loading and the process-name lookup
 * use it.
 */
package com.dradarex.u3dcore.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    static final String TAG = "Utils";

    /**
     * The asset's text, or null when it is missing or unreadable.
     */
    public static String loadAssetsJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readText(in);
        } catch (IOException e) {
            LogUtils.w(TAG, "asset not read: " + fileName);
            return null;
        }
    }

    /**
     * The asset parsed as a JSON array; an empty array when it is missing or not an array.
     */
    public static JSONArray loadAssetsJsonArray(Context context, String fileName) {
        // A missing asset gives null text, which skips parsing; a parse failure also falls
        // through, so callers get an empty array instead of null.
        String text = loadAssetsJson(context, fileName);
        if (text != null) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                LogUtils.e(TAG, fileName + " is not a JSON array");
            }
        }
        return new JSONArray();
    }

    public static void sendMsg2Unity(String gameObject, String method, String msg) {
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }

    /**
     * The name of the process with this pid, from /proc; null when it can't be read.
     */
    public static String getProcessName(int pid) {
        // cmdline holds the arguments separated by NUL bytes, and the first one is the process
        // name: "app:push\0" gives "app:push".
        try (InputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            String name = readText(in);
            // Without a NUL the whole text is taken as the name; trim drops surrounding
            // whitespace.
            int end = name.indexOf('\0');
            return (end >= 0 ? name.substring(0, end) : name).trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps a multibyte UTF-8 character whole even when it is split
        // across two 4096-byte reads.
        return out.toString("UTF-8");
    }

    public static Bundle generateBundle(String params) {
        Bundle bundle = null;
        try {
            // The bundle is created before parsing, so a malformed params string gives an empty
            // bundle.
            bundle = new Bundle();
            JSONObject json = new JSONObject(params);
            Iterator it = json.keys();
            while(it.hasNext())
            {
                String key = (String) it.next();
                Object value = json.get(key);

                if (value instanceof Boolean)
                    bundle.putBoolean(key, Boolean.valueOf(value.toString()));
                else if (value instanceof Byte)
                    bundle.putByte(key, Byte.valueOf(value.toString()));
                else if (value instanceof Character)
                    bundle.putChar(key, (char) value);
                else if (value instanceof Double)
                    bundle.putDouble(key, Double.valueOf(value.toString()));
                else if (value instanceof Float)
                    bundle.putFloat(key, Float.valueOf(value.toString()));
                else if (value instanceof Integer)
                    bundle.putInt(key, Integer.valueOf(value.toString()));
                else if (value instanceof Long)
                    bundle.putLong(key, Long.valueOf(value.toString()));
                else if (value instanceof Short)
                    bundle.putShort(key, Short.valueOf(value.toString()));
                else if (value instanceof String)
                    bundle.putString(key, value.toString());
                Log.e("SDKManager", key + ":::" + value.toString());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {

        }
        return bundle;
    }
}
