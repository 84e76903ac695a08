/*
 * Sets up AppsFlyer attribution once, when the app is created, and exposes the device's AppsFlyer
 * id afterwards. onCreateApp registers a conversion listener that logs failures and app-open
 * attribution pairs, starts tracking, then sets inited. getAppsFlyerUID reads that flag, so it
 * returns an empty string until onCreateApp has finished.
 */
package com.dradarex.plugin_appsflyer;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dradarex.u3dcore.SDKManager;
import com.dradarex.u3dcore.interfaces.IAppLifecycle;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.LogUtils;

import java.util.Map;

public class AppsflyerPlugin implements IAppLifecycle, IPlugin {
    private AppsflyerPlugin() {
    }

    /**
     * Set only as the last step of onCreateApp, after both init and start have returned.
     */
    private boolean inited = false;

    private static final AppsflyerPlugin instance = new AppsflyerPlugin();
    static final String TAG = "APPSFLYER_PLUGIN";
    static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public final static AppsflyerPlugin getInstance() {
        return instance;
    }

    @Override
    public void onCreateApp(Application application) {
        // init registers the listener, but start on the line after the IMEI setting begins
        // tracking, so init must come first.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {

            }

            @Override
            public void onConversionDataFail(String s) {
                LogUtils.d(TAG, "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

                // Each attribution pair is logged as "attribute: name = value". An empty map logs
                // nothing.
                for (String attrName : map.keySet()) {
                    LogUtils.d(TAG, "attribute: " + attrName + " = " + map.get(attrName));
                }

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        }, application);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().start(application);
        // Set last, so getAppsFlyerUID never queries the SDK before start has been called.
        inited = true;
    }

    /**
     * Before onCreateApp this returns "" without touching the SDK. After it, this asks the SDK for
     * the id using the Application held by SDKManager.
     */
    public String getAppsFlyerUID() {
        if (!inited)
            return "";
        Application app = SDKManager.getInstance().getApp();
        return AppsFlyerLib.getInstance().getAppsFlyerUID(app);
    }


    @Override
    public String getPluginName() {
        // The plugin name is the same string used as the log tag.
        return TAG;
    }

    @Override
    public String getPluginVersion() {
        return "1.1.0";
    }
}
