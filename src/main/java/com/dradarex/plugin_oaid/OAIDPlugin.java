/*
 * Collects the OAID, VAID and AAID device identifiers through MdidSdkHelper, but only after the
 * user has agreed to the privacy terms. onAgreePrivacy posts a single initialization to the UI
 * thread. initOAID then starts the SDK, whose listener fills the three fields, and logs the SDK's
 * return code. The getters can be read at any time and return empty strings until the listener has
 * run.
 */
package com.dradarex.plugin_oaid;

import android.app.Activity;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.LogUtils;

public class OAIDPlugin implements IPlugin, IGameLogic {
    static final String TAG = "OAID_PLUGIN";

    private static final OAIDPlugin instance = new OAIDPlugin();

    private OAIDPlugin(){};
    public static final OAIDPlugin getInstance(){return instance;}

    private String oaid = "";
    private String vaid = "";
    private String aaid = "";
    /**
     * Becomes true only after initOAID has run on the UI thread, so agree callbacks after that do
     * nothing.
     */
    private boolean inited = false;

    @Override
    public void onAgreePrivacy(final Activity activity, boolean agree) {
        // A refusal (agree false) starts nothing and leaves all three identifiers empty.
        if (agree && !inited) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 初始化OAID
                    initOAID(activity);
                    inited = true;
                }
            });
        }
    }

    private void initOAID(Activity act){

        try {
            // The listener may fire after InitSdk has returned, as the log for one of the return
            // codes says, so the fields can be written later and from another thread.
            int resultCode = MdidSdkHelper.InitSdk(act, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    // A null supplier leaves all three identifiers as they were, which is empty
                    // unless an earlier callback filled them.
                    if (idSupplier == null){
                        LogUtils.e(TAG,"获取OAID失败");
                        return;
                    }
                    oaid = idSupplier.getOAID();
                    vaid = idSupplier.getVAID();
                    aaid = idSupplier.getAAID();
                    LogUtils.i(TAG,"获取OAID:support="+String.valueOf(isSupport));
                    LogUtils.i(TAG,"获取OAID:oaid="+oaid);
                    LogUtils.i(TAG,"获取OAID:aaid="+aaid);
                    LogUtils.i(TAG,"获取OAID:vaid="+vaid);
                }
            });

            // Five specific codes each get their own error log, and any other value is logged as
            // success; the raw code is logged in every case.
            if (resultCode == 1008612){
                LogUtils.e(TAG,"获取OAID：不支持的设备");
            }else if (resultCode == 1008613){
                LogUtils.e(TAG,"获取OAID：加载配置文件出错");
            }else if (resultCode == 1008611){
                LogUtils.e(TAG,"获取OAID：不支持的设备厂商");
            }else if (resultCode == 1008614){
                LogUtils.e(TAG,"获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            }else if (resultCode == 1008615){
                LogUtils.e(TAG,"获取OAID：反射调用出错");
            }else {
                LogUtils.i(TAG,"获取OAID：获取成功");
            }
            LogUtils.i(TAG,"获取OAID return value: "+String.valueOf(resultCode));
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(TAG,"获取OAID异常");
        }
    }

    public String getOAID(){
        // The supplier can hand back null values, so each getter maps null to an empty string.
        if (oaid == null){
            return "";
        }
        return oaid;
    }

    public String getAAID(){
        if (aaid == null){
            return "";
        }
        return aaid;
    }

    public String getVAID(){
        if (vaid == null){
            return "";
        }
        return vaid;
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
