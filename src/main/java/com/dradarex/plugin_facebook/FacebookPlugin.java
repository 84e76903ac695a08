/*
 * Sends game analytics events to the Facebook SDK. onCreate enables auto-init, fully initialises
 * the SDK and creates an AppEventsLogger for the activity. doLogGameEvent sends an event only when
 * the channel is exactly "Facebook" and the logger exists. onDestroy drops the logger, so later
 * events are ignored until onCreate runs again.
 */
package com.dradarex.plugin_facebook;

import android.app.Activity;
import android.os.Bundle;

import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookPlugin implements IPlugin, IActivityLifecycle, IGameLogic {
    private static final FacebookPlugin instance = new FacebookPlugin();
    private AppEventsLogger logger;

    private FacebookPlugin() {
    }

    public static final FacebookPlugin getInstance() {
        return instance;
    }

    @Override
    public String getPluginName() {
        return "FACEBOOK_PLUGIN";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    @Override
    public void onCreate(Activity act) {
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        logger = AppEventsLogger.newLogger(act);
    }

    @Override
    public void doLogGameEvent(Activity act, String eventName, String params, String channel) {
        if (channel.equals("Facebook") && logger != null) {
            // Params are turned into a Bundle by Utils.generateBundle, and an event whose params
            // give a null bundle is not sent.
            Bundle bundle = Utils.generateBundle(params);
            if (bundle != null)
                logger.logEvent(eventName, bundle);
        }
    }

    @Override
    public void onDestroy(Activity act) {
        logger = null;
    }
}
