/*
 * Stand-in for the ShuMei anti-fraud SDK (device fingerprint service), which no registry serves.
 * create() takes the options; the device id is made once from them, the app's package, the
 * device's Android id and a random part, and kept in the app's preferences. getDeviceId answers
 * it through the callback on the main thread ("" before create).
 */
package com.ishumei.smantifraud;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

public class SmAntiFraud {
    static final String PREFS = "smantifraud";
    static final String KEY_ID = "device_id";

    private static Application app;
    private static SmOption option;

    public static class SmOption {
        String organization = "";
        String appId = "";
        String channel = "";
        String publicKey = "";
        Set<String> notCollect;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }

    public interface IDeviceIdCallback {
        void onResult(String deviceId);
    }

    public static synchronized void create(Application application, SmOption smOption) {
        app = application;
        option = smOption;
    }

    public static void getDeviceId(final IDeviceIdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(deviceId());
            }
        });
    }

    private static synchronized String deviceId() {
        if (app == null) {
            return "";
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            String source = option.organization + "|" + option.appId + "|" + option.channel + "|"
                    + app.getPackageName() + "|" + androidId + "|" + UUID.randomUUID();
            id = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
