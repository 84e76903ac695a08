/*
 * Fetches the device's Google advertising ID each time an activity is created and caches it for
 * later reads. onCreate starts a worker thread that asks Google Play services for the ID and
 * writes it into a volatile field. getGAID reads that field from any thread and returns an empty
 * string until the fetch has finished, or when it failed.
 */
package com.dradarex.plugin_gms;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.LogUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GMSPlugin implements IPlugin, IActivityLifecycle {
    static final String TAG = "GMS_PLUGIN";
    private static final GMSPlugin instance = new GMSPlugin();

    private GMSPlugin(){};
    public static final GMSPlugin getInstance(){return instance;}

    @Override
    public void onCreate(Activity activity) {
        initGAID(activity);
    }

    private volatile String gaid = "";

    private void initGAID(final Context context){
        LogUtils.i(TAG,"获取GAID");
        // A separate thread is needed because the advertising ID lookup blocks, and Play services
        // rejects it on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    gaid = adInfo.getId();
                    LogUtils.i(TAG,"GAID:"+ gaid);
                }catch (Exception e) {
                    LogUtils.e(TAG,"GAID Exception="+e.getMessage());
                }
            }
        }).start();
    }

    public  String getGAID(){
        // TextUtils.isEmpty also treats null as empty, so a null ID from Play services comes back
        // as "".
        if (TextUtils.isEmpty(gaid)){
            return  "";
        }
        return gaid;
    }


    @Override
    public String getPluginName() {
        return TAG;
    }

    @Override
    public String getPluginVersion() {
        return "1.1.0";
    }
}
