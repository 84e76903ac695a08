/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves and which asks the
 * phone maker's id service. Plays that service: the device's OAID, the developer's VAID and the
 * app's AAID are random UUIDs, each made once and kept in the app's preferences; InitSdk answers
 * the listener with them and returns INIT_OK.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static final int INIT_OK = 1008610;
    static final String PREFS = "miitmdid";

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String oaid = keptId(prefs, "oaid");
        final String vaid = keptId(prefs, "vaid");
        final String aaid = keptId(prefs, "aaid");
        if (isLogOn) {
            Log.i("MdidSdkHelper", "ids ready");
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        });
        return INIT_OK;
    }

    private static synchronized String keptId(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
