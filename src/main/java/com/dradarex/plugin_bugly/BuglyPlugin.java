/*
 * Starts Bugly crash reporting once, and only after the user agrees to the privacy terms. If
 * agreement already exists when the app is created, onCreateApp starts it at once; otherwise
 * onAgreePrivacy starts it on the UI thread when agreement arrives. The app id, debug flag and
 * channel come from a JSON string stored by setInitParams, so that call must come before
 * initialization for those values to apply. The inited flag turns repeated initialization into a
 * no-op. doLoginReport later replaces the reported user id with the uid from the login JSON.
 */
package com.dradarex.plugin_bugly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dradarex.u3dcore.SDKManager;
import com.dradarex.u3dcore.interfaces.IAppLifecycle;
import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.SharedPreferencesUtils;
import com.dradarex.u3dcore.utils.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglyPlugin implements IPlugin, IAppLifecycle, IGameLogic {

    private BuglyPlugin() {
    }

    private boolean inited = false;
    /**
     * Starts empty, which makes the JSONObject parse in initBugly throw. Initialization then goes
     * ahead with an empty app id and channel.
     */
    private String mParams = "";

    private static final BuglyPlugin instance = new BuglyPlugin();
    static final String TAG = "BUGLY_PLUGIN";

    public final static BuglyPlugin getInstance() {
        return instance;
    }

    @Override
    public void setInitParams(String params) {
        LogUtils.i(TAG, "Bugly params:" + params);
        mParams = params;
    }

    private void initBugly(Context context) {
        // Both onCreateApp and onAgreePrivacy can reach this, so the flag keeps Bugly from being
        // initialized twice.
        if (inited) {
            return;
        }
        String packageName = context.getPackageName();
        String processName = Utils.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads only from the main process: when the process name equals the package name, or
        // when it cannot be found (null). A process named "pkg:remote", for example, does not
        // upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        String buglyAppId = "";
        boolean isDebug = false;
        String channel = "";
        // The keys are read in order and getString throws on a missing key. If "Channel" is
        // absent, the app id and debug flag are kept but channel stays "". If "BUGLY_APP_ID" is
        // absent, all three keep their defaults.
        try {
            JSONObject params = new JSONObject(mParams);
            buglyAppId = params.getString("BUGLY_APP_ID");
            isDebug = params.optBoolean("DEBUG", false);
            channel = params.getString("Channel");
            if (isDebug) {
                LogUtils.e(TAG, "Bugly plugin DEBUG!!!!!!!");
            }
            LogUtils.i(TAG, "BUGLY_APP_ID=" + buglyAppId + ",DEBUG = " + isDebug + ",Channel=" + channel);
        } catch (JSONException e) {
            LogUtils.e(TAG, "获取BUGLY_APP_ID失败");
            e.printStackTrace();
        }
        // Runs even when parsing failed, using whatever values were read before the exception.
        CrashReport.initCrashReport(context, buglyAppId, isDebug, strategy);
        int uid = SharedPreferencesUtils.getInt(context, "uid");
        // A stored uid is reported only when it is not -9999.
        if (uid != -9999) {
            LogUtils.i(TAG, "uid:" + String.valueOf(uid));
            CrashReport.setUserId(String.valueOf(uid));
        }
        CrashReport.setAppChannel(context, channel);
        CrashReport.setAppPackage(context, context.getPackageName());
        LogUtils.i(TAG, "初始化Bugly成功:" + processName);
        inited = true;
    }

    @Override
    public void onCreateApp(Application application) {
        if (SDKManager.getInstance().isAgreePrivacy()) {
            initBugly(application);
        }
    }

    @Override
    public void onAgreePrivacy(Activity activity, boolean agree) {
        //同意协议回调
        if (agree) {
            // initBugly is posted to the UI thread, because this callback may arrive on another
            // thread. Declining does nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initBugly(activity);
                }
            });
        }
    }

    @Override
    public void doLoginReport(Activity activity, String loginData) {
        try {
            JSONObject loginObj = new JSONObject(loginData);
            // A missing uid or 0 leaves the current user id unchanged. Input that is not JSON is
            // printed and ignored.
            int uid = loginObj.optInt("uid", 0);
            if (uid != 0) {
                CrashReport.setUserId(String.valueOf(uid));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPluginName() {
        return TAG;
    }

    @Override
    public String getPluginVersion() {
        return "1.4.0";
    }
}
