/*
 * Sends game analytics events to Firebase Analytics. onCreate gets the analytics instance for the
 * activity, and onDestroy clears it. doLogGameEvent forwards an event only when the channel is
 * exactly "Firebase" and the instance is set, so events sent before onCreate or after onDestroy
 * are ignored.
 */
package com.dradarex.plugin_firebase;

import android.app.Activity;
import android.os.Bundle;

import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebasePlugin implements IPlugin, IActivityLifecycle, IGameLogic {
    private static final FirebasePlugin instance = new FirebasePlugin();
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebasePlugin() {}

    public static final FirebasePlugin getInstance() {
        return instance;
    }

    @Override
    public String getPluginName() {
        return "FIREBASE_PLUGIN";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    @Override
    public void onCreate(Activity act) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
    }

    @Override
    public void onDestroy(Activity act) {
        mFirebaseAnalytics = null;
    }

    @Override
    public void doLogGameEvent(Activity act, String eventName, String params, String channel) {
        if (channel.equals("Firebase") && mFirebaseAnalytics != null) {
            // The params string becomes a Bundle through Utils.generateBundle, and the event is
            // skipped when that returns null.
            Bundle bundle = Utils.generateBundle(params);
            if (bundle != null)
                mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }
}
