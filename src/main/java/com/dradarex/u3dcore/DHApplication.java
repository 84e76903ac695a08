/*
 * Application subclass that hands its three lifecycle events to the SDKManager singleton after
 * running the framework's own handling.
 */
package com.dradarex.u3dcore;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 维护App中需要初始化的任务，生名周期和application生命周期一样
 *
 * @see SDKManager
 */
public class DHApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext comes before onCreate, so plugins loaded here are already registered
        // when onCreateApp relays to them.
        SDKManager.getInstance().attachBaseContextApp(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKManager.getInstance().onCreateApp(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChangedApp(newConfig);
    }
}
