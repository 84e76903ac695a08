/*
 * Entry point of the community page. It is a process-wide singleton, created with the first
 * Activity passed to getHelper, that builds the page address from the dh_social_server string
 * resource and starts SolroLixSocialActivity with it. open stores the OnCloseListener, which
 * CloseListenerCallBack fires once and then clears when the page goes away. checkNews queries the
 * server on a new thread and delivers the answer on the main thread through mainHandler.
 * initSocialUserData keeps the uid that getCurrentUserInfoJson later hands to the page, and the
 * lifecycle methods only log.
 */
package com.dh.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dh.album.constants.SelectedType;
import com.dh.social.constant.ScreenType;
import com.dh.social.interfaces.CheckCallback;
import com.dh.social.interfaces.OnCloseListener;
import com.dh.base.commutils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区入口：打开社区页面(SolroLixSocialActivity)，检查新消息，保存当前用户。
 * 社区服务器地址为字符串资源 dh_social_server。
 */
public class SolroLixSocialhelper {

    /**
     * Holds the first Activity for the life of the process; later getHelper calls never replace
     * it.
     */
    private static SolroLixSocialhelper helper;

    private final Activity activity;
    private final String serverUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sent as the screen query parameter; it stays portrait until setScreenType changes it.
     */
    private ScreenType screenType = ScreenType.portrait;
    private String uid;
    private OnCloseListener closeListener;

    private SolroLixSocialhelper(Activity activity) {
        this.activity = activity;
        serverUrl = activity.getString(R.string.dh_social_server);
    }

    /**
     * 唯一的helper：第一次调用时用游戏的activity创建，之后的调用（activity也可为null）返回它
     */
    public static synchronized SolroLixSocialhelper getHelper(Activity activity) {
        // synchronized makes threads that call at the same time share one instance. If the first
        // call passes null, the constructor throws while reading the string resource.
        if (helper == null) {
            helper = new SolroLixSocialhelper(activity);
        }
        return helper;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    public void initSocialUserData(String uid) {
        this.uid = uid;
    }

    /**
     * 打开社区主页
     */
    public void openSocial(String uid, OnCloseListener listener) {
        open(uid, listener, false);
    }

    /**
     * 单独打开社区页面：地址带 alone=true，页面据此单独显示
     */
    public void openSocialAlone(String uid, OnCloseListener listener) {
        open(uid, listener, true);
    }

    private void open(String uid, OnCloseListener listener, boolean alone) {
        // A second open before the page closes replaces the earlier listener, which is then never
        // told.
        closeListener = listener;
        // Example: server base S, uid 42 and portrait give S/social?uid=42&screen=portrait, with
        // &alone=true added for openSocialAlone.
        Uri.Builder page = Uri.parse(serverUrl).buildUpon().appendPath("social")
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("screen", screenType.name());
        if (alone) {
            page.appendQueryParameter("alone", "true");
        }
        Intent intent = new Intent(activity, SolroLixSocialActivity.class);
        intent.putExtra(SolroLixSocialActivity.URL_TAG, page.build().toString());
        activity.startActivity(intent);
    }

    /**
     * 社区页面销毁时调用：通知打开时传入的监听
     */
    public void CloseListenerCallBack() {
        // The field is read and cleared before the call, so a repeated call fires nothing and an
        // open from inside socialClosed keeps its new listener.
        OnCloseListener listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.socialClosed();
        }
    }

    /**
     * 检查用户是否有新消息（社区服务器）
     */
    public void checkNews(String uid, String param, CheckCallback callback) {
        // Uses the server's /social/news path; the other overload accepts any url.
        checkNews(serverUrl + "/social/news", uid, param, callback);
    }

    /**
     * 在子线程请求url（GET uid、param；返回 {"hasNew":bool}），在主线程回调结果：
     * 服务器无法访问或返回其他内容时为false
     */
    public void checkNews(final String url, final String uid, final String param, final CheckCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread because network I/O is not allowed on the main thread.
                final boolean hasNew = askNews(url, uid, param);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // callback must not be null; it is called exactly once per check, on the
                        // main thread.
                        callback.back(hasNew);
                    }
                });
            }
        }).start();
    }

    private static boolean askNews(String url, String uid, String param) {
        // Example: uid 42 and param x give url?uid=42&param=x, with the values encoded as query
        // parameters.
        String address = Uri.parse(url).buildUpon().appendQueryParameter("uid", uid)
                .appendQueryParameter("param", param).build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // An error status (400 or above) makes getInputStream throw IOException, so the check
            // reads as false.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // A missing hasNew gives false; a body that is not a JSON object throws
                // JSONException, which also gives false.
                return new JSONObject(out.toString("UTF-8")).optBoolean("hasNew", false);
            }
        } catch (IOException | JSONException e) {
            LogUtil.d("checkNews failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                // Releases the connection whichever way the request ended.
                connection.disconnect();
            }
        }
    }

    /**
     * initSocialUserData设置的用户，按页面getUserInfo需要的格式：{"uid":"..."}
     */
    public String getCurrentUserInfoJson() {
        JSONObject json = new JSONObject();
        try {
            // A null uid, before initSocialUserData, leaves the key out and gives {}.
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 页面允许的相册类型
     */
    public SelectedType getSelectedType() {
        // Always NONE, so the page may pick both images and videos.
        return SelectedType.NONE;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This and the following lifecycle forwards only log.
        LogUtil.d("onRequestPermissionsResult " + requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onResume() {
        LogUtil.d("onResume");
    }

    public void onPause() {
        LogUtil.d("onPause");
    }

    public void onDestroy() {
        LogUtil.d("onDestroy");
    }
}
