/*
 * Singleton hub between the Unity game and its plugins. attachBaseContextApp reads plugins.json
 * from assets and obtains each listed class through its static getInstance. Each plugin is sorted
 * into app-lifecycle, activity-lifecycle and game-logic lists, plus one slot per role for pay,
 * login, share and channel. Lifecycle callbacks and game events are then relayed in registration
 * order, the game-logic ones with the activity stored by onCreate. An init-finished message goes
 * to Unity's SDKListener once the activity exists and every plugin marked WaitInit has called
 * onInitPluginFinished; initNotified stops that check from passing again.
 */
package com.dradarex.u3dcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IAppLifecycle;
import com.dradarex.u3dcore.interfaces.IChannel;
import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.ILogin;
import com.dradarex.u3dcore.interfaces.IPay;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.interfaces.IShare;
import com.dradarex.u3dcore.misc.Constants;
import com.dradarex.u3dcore.misc.PluginLoadState;
import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.SharedPreferencesUtils;
import com.dradarex.u3dcore.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例模式，维护SDK初始化,插件的加载,注册，卸载管理<br/>
 * 接收各种生命周期，并将生命周期回调给所有插件
 * 将游戏逻辑事件分发给对应的插件<br/>
 * 负责发送消息给unity端<br/>
 */
public class SDKManager {
    static final String TAG = "SDKManager";

    /**
     * Set in attachBaseContextApp only after loadPlugins returns; getApp dereferences it directly,
     * so getApp needs that call to have completed.
     */
    private WeakReference<Application> mApplication;
    /**
     * Null until onCreate; while it is null, checkSDKInitFinished returns false and game-logic
     * relays and preference writes receive a null activity.
     */
    private Activity mActivity;

    //是否已经发送过初始化结束消息了
    private boolean initNotified = false;

    /**
     * Role slots: registerPlugin fills each one with the first plugin that implements that
     * interface, and later plugins of the same role leave it unchanged.
     */
    private ILogin loginPlugin = null;
    private IPay payPlugin = null;
    private IShare sharePlugin = null;
    private IChannel channelPlugin = null;

    /**
     * Read from preferences in attachBaseContextApp and written back by onAgreePrivacy under the
     * key agree_privacy.
     */
    private boolean isAgreePrivacy = false;

    /**
     * Keyed by each plugin's getPluginName plus the aliases PAY_PLUGIN, LOGIN_PLUGIN, SHARE_PLUGIN
     * and CHANNEL_PLUGIN for role holders, so one plugin can appear under two keys.
     */
    private HashMap<String, IPlugin> plugins = new HashMap<String, IPlugin>();
    /**
     * Holds only plugins whose entry set WaitInit to true; plugins absent here never delay
     * init-finished.
     */
    private HashMap<String, PluginLoadState> pluginLoadStates = new HashMap<String, PluginLoadState>();
    private List<IAppLifecycle> appPlugins = new ArrayList<>();
    private List<IActivityLifecycle> activityPlugins = new ArrayList<>();
    private List<IGameLogic> gameLogicPlugins = new ArrayList<>();

    /**
     * Holder class: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that creation happen once across threads.
     */
    private static class SDKManagerHolder {
        private static final SDKManager INSTANCE = new SDKManager();
    }

    private SDKManager() {
    }

    /**
     * 获取实例对象
     *
     * @return 单例
     */
    public final static SDKManager getInstance() {
        return SDKManagerHolder.INSTANCE;
    }

    public void loadPlugins(Application application) {
        // Entries are objects with a required ClassName and an optional boolean WaitInit, which
        // defaults to false.
        JSONArray plugin = Utils.loadAssetsJsonArray(application, "plugins.json");
        // Each entry has its own catches, so a failing entry is skipped and the entries after it
        // still load.
        for (int i = 0; i < plugin.length(); i++) {
            try {
                JSONObject pluginConfig = plugin.getJSONObject(i);
                String className = pluginConfig.getString("ClassName");
                boolean waitInit = pluginConfig.optBoolean("WaitInit", false);

                Class pluginClass = Class.forName(className);
                // The class must have a public static no-argument getInstance; invoke with a null
                // target calls it statically.
                Method m = pluginClass.getMethod("getInstance");

                IPlugin iPlugin = (IPlugin) m.invoke(null);

                if (iPlugin != null) {
                    String name = iPlugin.getPluginName();
                    LogUtils.i(TAG, name + " version:" + iPlugin.getPluginVersion());
                    // Registration happens before setInitParams, which receives the whole entry
                    // serialized, for example {"ClassName":"a.B","WaitInit":true}.
                    registerPlugin(name, iPlugin);
                    iPlugin.setInitParams(pluginConfig.toString());
                    if (waitInit) {
                        pluginLoadStates.put(name, new PluginLoadState(waitInit));
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "loadPlugins失败1");
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "loadPlugins失败2");
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                LogUtils.e(TAG, "loadPlugins失败3");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtils.e(TAG, "loadPlugins失败4");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "loadPlugins失败5");
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册插件
     *
     * @param name   名字
     * @param plugin 插件
     */
    public void registerPlugin(final String name, final IPlugin plugin) {
        // A plugin goes into every list whose interface it implements. Registering the same object
        // twice adds it twice, and it then receives each relayed call twice.
        plugins.put(name, plugin);
        if (plugin instanceof IAppLifecycle) {
            appPlugins.add((IAppLifecycle) plugin);
        }
        if (plugin instanceof IActivityLifecycle) {
            activityPlugins.add((IActivityLifecycle) plugin);
        }
        if (plugin instanceof IGameLogic) {
            gameLogicPlugins.add((IGameLogic) plugin);
        }
        if (payPlugin == null && plugin instanceof IPay) {
            plugins.put("PAY_PLUGIN", plugin);
            payPlugin = (IPay) plugin;
        }
        if (loginPlugin == null && plugin instanceof ILogin) {
            plugins.put("LOGIN_PLUGIN", plugin);
            loginPlugin = (ILogin) plugin;
        }
        if (sharePlugin == null && plugin instanceof IShare) {
            plugins.put("SHARE_PLUGIN", plugin);
            sharePlugin = (IShare) plugin;
        }
        if (channelPlugin == null && plugin instanceof IChannel) {
            plugins.put("CHANNEL_PLUGIN", plugin);
            channelPlugin = (IChannel) plugin;
        }
    }

    /**
     * 卸载插件
     *
     * @param name   名字
     * @param plugin 插件
     */
    public void unregisterPlugin(final String name, final IPlugin plugin) {
        // Uses the passed plugin, not the map entry, to decide which lists to edit; role aliases
        // and role fields keep pointing at it.
        plugins.remove(name);
        if (plugin instanceof IAppLifecycle) {
            appPlugins.remove(plugin);
        }
        if (plugin instanceof IActivityLifecycle) {
            activityPlugins.remove(plugin);
        }
        if (plugin instanceof IGameLogic) {
            gameLogicPlugins.remove(plugin);
        }
    }

    public void onInitPluginFinished(final String name) {
        // Names without a WaitInit entry are ignored here but still trigger the completion check
        // below.
        PluginLoadState loadState = pluginLoadStates.get(name);
        if (loadState != null) {
            loadState.setInited(true);
        }
        if (checkSDKInitFinished()) {
            onInitFinished();
        }
    }

    /**
     * 判断是否sdk初始化结束
     *
     * @return SDK所有插件是否都初始化结束
     */
    public boolean checkSDKInitFinished() {
        // Without an activity the report waits; onCreate repeats this check once the activity
        // exists.
        if (mActivity == null) {
            return false;
        }
        boolean allFinished = true;
        // After a notification has been sent this always answers false, so onInitPluginFinished
        // and onCreate between them trigger onInitFinished at most once.
        if (initNotified) {
            allFinished = false;
        } else {
            Collection<PluginLoadState> loadStates = pluginLoadStates.values();
            // Example: A and B both wait, A has reported and B has not, so the loop breaks at B
            // and returns false; once B reports it returns true. With no waiting plugins the
            // answer is true as soon as an activity exists.
            for (PluginLoadState state : loadStates) {
                if (state.isWaitInit()) {
                    if (!state.isInited()) {
                        allFinished = false;
                        break;
                    }
                }
            }
        }
        return allFinished;
    }

    /**
     * sdk初始化结束时的回调，将初始化结果发送给unity端
     * <br/>
     * 需要等待初始化的插件，初始化完后使用onInitPluginFinished通知
     *
     * @see SDKManager#onInitPluginFinished(String)
     */
    public void onInitFinished() {
        // Set first so that any later check returns false.
        initNotified = true;
        // channelConfig is put as a string, so Unity receives the asset's JSON text escaped inside
        // the payload rather than as a nested object.
        String channelConfig = Utils.loadAssetsJson(getApp(), "channelConfig.json");
        JSONObject initInfo = new JSONObject();
        try {
            try {
                initInfo.put("status", Constants.INIT_SUCCESS);
                initInfo.put("channelConfig", channelConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs in finally so Unity gets a message even if a put failed; in that case the
            // payload lacks the fields after the failure.
            String tmpInitInfo = initInfo.toString();
            LogUtils.i(TAG, "onInitFinished:" + tmpInitInfo);
            Utils.sendMsg2Unity("SDKListener", "onInitFinished", tmpInitInfo);
        }
    }

    /**
     * Builds the same payload as onInitFinished but returns it instead of sending it, and leaves
     * initNotified unchanged. The return inside finally means the result is always the serialized
     * object.
     */
    public String getInitParams() {
        String channelConfig = Utils.loadAssetsJson(getApp(), "channelConfig.json");
        JSONObject initInfo = new JSONObject();
        String tmpInitInfo = "";
        try {
            try {
                initInfo.put("status", Constants.INIT_SUCCESS);
                initInfo.put("channelConfig", channelConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            tmpInitInfo = initInfo.toString();
            LogUtils.i(TAG, "getInitParams:" + tmpInitInfo);
            return tmpInitInfo;
        }
    }

    /**
     * 返回当前的支付插件
     *
     * @return 支付插件
     */
    public IPay getPayPlugin() {
        return payPlugin;
    }

    public ILogin getLoginPlugin() {
        return loginPlugin;
    }

    public IPlugin getPlugin(String name) {
        // The miss is only logged; the second lookup returns the same null for unknown names.
        IPlugin iPlugin = plugins.get(name);
        if (iPlugin == null) {
            LogUtils.e(TAG, name + "not found");
        }
        return plugins.get(name);
    }

    /**
     * 退出游戏
     *
     * @param status 退出结果
     */
    public void onExitFinished(int status) {
        try {
            if (status == Constants.EXIT_SUCCESS) {//退出结算成功
                LogUtils.i(TAG, "Exit Success");
            } else {
                LogUtils.i(TAG, "Exit Cancel");
            }
            JSONObject json = new JSONObject();
            // Unity receives {"status":<status>} on SDKListener.onExitFinished for success and
            // cancel alike.
            json.put("status", status);
            Utils.sendMsg2Unity("SDKListener", "onExitFinished", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAgreePrivacyCallback(String errMsg) {
        // errMsg is forwarded as the raw message body with no JSON wrapping.
        Utils.sendMsg2Unity("SDKListener", "onAgreePrivacyCallback", errMsg);
    }


    public void onAntiAddictNotify(String errMsg) {
        // Same pass-through as onAgreePrivacyCallback.
        Utils.sendMsg2Unity("SDKListener", "onAntiAddictNotify", errMsg);
    }

    public boolean isAgreePrivacy() {
        return isAgreePrivacy;
    }

    public void onAgreePrivacy(boolean agreePrivacy) {
        isAgreePrivacy = agreePrivacy;
        // Persisted under agree_privacy, the key attachBaseContextApp reads at the next start, and
        // then each game-logic plugin is told the new choice.
        SharedPreferencesUtils.putBool(mActivity, "agree_privacy", agreePrivacy);
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.onAgreePrivacy(mActivity, agreePrivacy);
            }
        }
    }


    /**
     * 上报支付成功信息
     *
     * @param data 参数
     */
    public void doPayReport(String data) {
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.doPayReport(mActivity, data);
            }
        }
    }

    /**
     * Stores only non-zero ids and levels and non-empty names, so a report missing a field keeps
     * the earlier stored value. Example: {"uid":5,"roleId":222,"level":0} stores uid 5 and roleId
     * "222", because optString turns the number into text, and leaves level untouched. Malformed
     * JSON is logged and nothing is stored.
     */
    private void savePlayerInfo(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int uid = json.optInt("uid", 0);
            if (uid != 0) {
                SharedPreferencesUtils.putInt(mActivity, "uid", uid);
            }
            String roleId = json.optString("roleId", "");
            if (!TextUtils.isEmpty(roleId)) {
                SharedPreferencesUtils.putString(mActivity, "roleId", roleId);
            }

            String roleName = json.optString("roleName", "");
            if (!TextUtils.isEmpty(roleName)) {
                SharedPreferencesUtils.putString(mActivity, "roleName", roleName);
            }

            int serverId = json.optInt("serverId", 0);
            if (serverId != 0) {
                SharedPreferencesUtils.putInt(mActivity, "serverId", serverId);
            }
            int level = json.optInt("level", 0);
            if (level != 0) {
                SharedPreferencesUtils.putInt(mActivity, "level", level);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入游戏
     *
     * @param data 参数
     */
    public void onEnterGame(String data) {
        // Player info is saved before plugins see the event, so the stored fields are current
        // while they run.
        savePlayerInfo(data);
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.onEnterGame(mActivity, data);
            }
        }
    }

    /**
     * 创建角色
     *
     * @param data 参数
     */
    public void onCreateRole(String data) {
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.onCreateRole(mActivity, data);
            }
        }

    }

    /**
     * 玩家改名
     *
     * @param data 参数
     */
    public void onChangeName(String data) {
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.onChangeName(mActivity, data);
            }
        }
    }

    /**
     * 玩家升级
     *
     * @param data 参数
     */
    public void onPlayerLevelUp(String data) {
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.onPlayerLevelUp(mActivity, data);
            }
        }
    }

    /**
     * 上报登录成功
     *
     * @param data 参数{"uid": 111,"roleId": 222,"roleName": yyy,"serverId": 1,"level": 1}
     */
    public void doLoginReport(String data) {
        LogUtils.i(TAG, "doLoginReport:" + data);
        // Same save-then-relay order as onEnterGame.
        savePlayerInfo(data);
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.doLoginReport(mActivity, data);
            }
        }
    }

    /**
     * 上报游戏事件
     *
     * @param eventName  事件名字
     * @param eventParam 事件参数
     * @param eventValue 事件value
     */
    public void doLogGameEvent(String eventName, String eventParam, String eventValue) {
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                gameLogicPlugin.doLogGameEvent(mActivity, eventName, eventParam, eventValue);
            }
        }
    }

    /**
     * 统一退出处理
     *
     * @return 返回true表示接管了退出，否则表示退出
     */
    public boolean doExit() {
        boolean result = false;
        // Every plugin's doExit runs even after one returns true; the result is true if any plugin
        // took over the exit.
        for (IGameLogic gameLogicPlugin : gameLogicPlugins) {
            if (gameLogicPlugin != null) {
                if (gameLogicPlugin.doExit(mActivity)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 依次将生命周期交给插件处理
     *
     * @param activity
     * @param savedInstanceState
     * @see IActivityLifecycle
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Stored before relaying, so plugins that call getActivity or game-logic methods during
        // their onCreate see this activity.
        mActivity = activity;
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onCreate(activity);
            }
        }
        //插件可能在activity创建前就已初始化结束，此处补发初始化结束通知
        if (checkSDKInitFinished()) {
            onInitFinished();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onNewIntent(activity, intent);
            }
        }
    }

    public void onResume(Activity activity) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onResume(activity);
            }
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
    }

    public void onRestart(Activity activity) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onRestart(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onPause(activity);
            }
        }
    }

    public void onStart(Activity activity) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onStart(activity);
            }
        }
    }

    public void onStop(Activity activity) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onStop(activity);
            }
        }
    }

    public void onDestroy(Activity activity) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onDestroy(activity);
            }
        }
        // After destruction, later lifecycle calls and game events reach no plugin. The plugins
        // map and role fields stay, and only attachBaseContextApp reloads plugins.
        appPlugins.clear();
        activityPlugins.clear();
        gameLogicPlugins.clear();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IActivityLifecycle iLifecycle : activityPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }


    public Application getApp() {
        Application app = mApplication.get();
        // If the weak reference has been cleared, falls back to the stored activity's application,
        // and otherwise returns null.
        if (app != null) {
            return app;
        }
        if (mActivity != null) {
            return mActivity.getApplication();
        }
        return null;
    }

    public void attachBaseContextApp(Context base, Application application) {
        // Read before loadPlugins, so plugins that call isAgreePrivacy during setInitParams see
        // the saved choice.
        this.isAgreePrivacy = SharedPreferencesUtils.getBool(application, "agree_privacy");
        LogUtils.i(TAG, "SDKManager version1.9.9 agreePrivacy:" + isAgreePrivacy);
        loadPlugins(application);
        mApplication = new WeakReference<Application>(application);
        // Only plugins registered by the loadPlugins call above receive this; the list is empty
        // before it.
        for (IAppLifecycle iLifecycle : appPlugins) {
            if (iLifecycle != null) {
                iLifecycle.attachBaseContextApp(base);
            }
        }
    }

    public void onCreateApp(Application application) {
        // Relies on attachBaseContextApp having filled appPlugins, which the framework's
        // attachBaseContext-then-onCreate order in DHApplication ensures.
        for (IAppLifecycle iLifecycle : appPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onCreateApp(application);
            }
        }
    }

    public void onConfigurationChangedApp(Configuration newConfig) {
        for (IAppLifecycle iLifecycle : appPlugins) {
            if (iLifecycle != null) {
                iLifecycle.onConfigurationChangedApp(newConfig);
            }
        }
    }

}
