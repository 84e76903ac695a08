/*
 * Singleton plugin wrapping the social SDK helper. After privacy agreement it creates the helper
 * on the UI thread; the game can then open the social screens, pass a user id and poll for new
 * messages. Close and new-message events go to the Unity object SDKListener through
 * Utils.sendMsg2Unity. Activity lifecycle and result callbacks are relayed to the helper. Every
 * call that touches the helper first checks it for null, so calls made before the UI-thread setup
 * runs skip the SDK.
 */
package com.dradarex.plugin_social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.dh.social.SolroLixSocialhelper;
import com.dh.social.constant.ScreenType;
import com.dh.social.interfaces.CheckCallback;
import com.dh.social.interfaces.OnCloseListener;
import com.dh.base.commutils.LogUtil;
import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.Utils;

public class SocialPlugin implements IPlugin, IActivityLifecycle, IGameLogic {

    static final String TAG="SOCIAL_PLUGIN";

    private SocialPlugin() {
    }

    public final static SocialPlugin getInstance() {
        return instance;
    }

    private final static SocialPlugin instance = new SocialPlugin();

    private SolroLixSocialhelper socialhelper;
    /**
     * Built without a Looper argument during class initialisation, so it binds to the looper of
     * the thread that first loads this class. Runnables posted to it run there.
     */
    private Handler handler = new Handler();

    private Activity mActivity;


    /**
     * Set only inside the UI-thread runnable, so it becomes true some time after onAgreePrivacy
     * returns.
     */
    private boolean inited = false;
    // 初始化部分
    @Override
    public void onAgreePrivacy(Activity activity, boolean agree) {
        // The latest activity is stored on every call, even on a decline, because the UI runnable
        // below reads it.
        mActivity = activity;
        if(!agree){
            return;
        }
        if(!inited){
            // Posted rather than run inline. Because inited only becomes true once this runs, a
            // second agreement before then posts another setup.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.setEnableDebug(false);
                    socialhelper = SolroLixSocialhelper.getHelper(mActivity);
                    socialhelper.setScreenType(ScreenType.portrait);
                    inited = true;
                }
            });
        }
    }
    @Override
    public String getPluginName() {
        return TAG;
    }
    @Override
    public String getPluginVersion() {
        return "1.3.0";
    }

    /**
     * Always returns true, whether or not a helper exists to receive the id.
     */
    public boolean setSocialUserData(String userid){
        if(socialhelper!=null) {
            socialhelper.initSocialUserData(userid);
        }
        return true;
    }

    public boolean openSocialAlone(final String uid){
        if(socialhelper!=null){
            final Runnable runnableUi=new Runnable(){
                @Override
                public void run() {
                    socialhelper.openSocialAlone(uid, new OnCloseListener() {
                        @Override
                        public void socialClosed() {
                            onSocialClose();
                            LogUtils.d("社区SDK已经关闭");
                        }
                    });
                }
            };
            // This short-lived thread only posts the runnable to handler, so the SDK call runs on
            // handler's looper thread. The method returns true once the runnable is queued and
            // false when no helper exists yet.
            new Thread(){
                public void run() {
                    handler.post(runnableUi);
                }
            }.start();
            return true;
        }
        return false;
    }

    /**
     * Same flow as openSocialAlone, but it calls the helper's openSocial.
     */
    public boolean openSocial(final String uid){
        if(socialhelper!=null){
            final Runnable runnableUi=new Runnable(){
                @Override
                public void run() {
                    socialhelper.openSocial(uid,new OnCloseListener() {
                        @Override
                        public void socialClosed() {
                            onSocialClose();
                            LogUtils.d("社区SDK已经关闭");
                        }
                    });
                }
            };
            new Thread(){
                public void run() {
                    handler.post(runnableUi);
                }
            }.start();
            return true;
        }
        return false;
    }

    /**
     * The result arrives through the callback and is forwarded by onSocialNewMsg. The return value
     * is always true, even when no helper exists and no check is made.
     */
    public boolean checkSocialNew(final String uid,final String param){
        if(socialhelper!=null) {
            socialhelper.checkNews(uid, param,new CheckCallback() {
                @Override
                public void back(boolean hasMessage) {
                    onSocialNewMsg(hasMessage);
                }
            });
        }
        return true;
    }

    /**
     * Same as checkSocialNew, with an explicit URL passed to the helper's other checkNews
     * overload.
     */
    public boolean checkSocialNewWithUrl(final String url,final String uid,final String param){
        if(socialhelper!=null) {
            socialhelper.checkNews(url,uid,param,new CheckCallback() {
                @Override
                public void back(boolean hasMessage) {
                    onSocialNewMsg(hasMessage);
                }
            });
        }
        return true;
    }



    // 社区关闭回调
    public void onSocialClose(){
        // Tells the Unity side that the social screen closed, with an empty payload.
        Utils.sendMsg2Unity("SDKListener","onCloseSocial","");
    }
    // 社区新消息事件
    public void onSocialNewMsg(boolean hasNew){
        LogUtils.d(TAG, hasNew?"有新消息":"无新消息");
        if(!hasNew) LogUtil.d("没有新消息");
        // The payload is the string "true" or "false".
        Utils.sendMsg2Unity("SDKListener","onSocialMessageNotify",String.valueOf(hasNew));
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded only once the helper exists; the activity argument is not passed on. The same
        // holds for the lifecycle relays below.
        if(socialhelper!=null) {
            socialhelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(socialhelper!=null) {
            socialhelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(socialhelper!=null) {
            socialhelper.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(socialhelper!=null) {
            socialhelper.onPause();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clears the stored activity before forwarding destroy. The helper itself is kept, so
        // later calls still reach it.
        mActivity = null;
        if(socialhelper!=null) {
            socialhelper.onDestroy();
        }
    }
}
