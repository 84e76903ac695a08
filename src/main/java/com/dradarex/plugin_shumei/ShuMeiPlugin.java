/*
 * Singleton plugin that starts the anti-fraud SDK once the user accepts the privacy terms, then
 * exposes the device id the SDK returns. onAgreePrivacy builds the SDK options only in the app's
 * main process, the one whose name equals the package name, and then sets inited. getSmID reads
 * the id stored by the SDK's asynchronous callback and returns an empty string until setup has
 * finished.
 */
package com.dradarex.plugin_shumei;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.LogUtils;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.HashSet;
import java.util.Set;

public class ShuMeiPlugin implements IPlugin, IGameLogic {

    static final String TAG="SHUMEI_PLUGIN";

    private ShuMeiPlugin() {
    }

    public final static ShuMeiPlugin getInstance() {
        return instance;
    }

    /**
     * Created eagerly at class load and returned by getInstance, so every caller shares one inited
     * flag and one smId.
     */
    private final static ShuMeiPlugin instance = new ShuMeiPlugin();

    /**
     * Guards the one-time SDK setup and also gates getSmID.
     */
    boolean inited = false;

    /**
     * Organisation key and public key handed to the SDK options during setup.
     */
    static String ORG_KEY="YOUR_SHUMEI_ORG_KEY";
    static String PUBLIC_KEY="MIIDOzCCAiOgAwIBAgIBMDANBgkqhkiG9w0BAQUFADA4MQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEaMBgGA1UEAwwRZS5iYW5rLmVjaXRpYy5jb20wHhcNMTgwMjExMDg0NTIyWhcNMzgwMjA2MDg0NTIyWjA4MQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEaMBgGA1UEAwwRZS5iYW5rLmVjaXRpYy5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCkF+2AicVKj7SaHw3dbJt3i6fkL1WfLw1WRqe8r8Cc7qJOshaqNvCzW1qRX6E5H/umtl1Uj99V07uewUFk96xY/+s/GuBnbGoSrcu3OAHDgEGuY5atZo+umIk7LufAif2VUcNGY3nWxGcig20ExO/6nAf/G3Xxo4QL8fBdPG/prOXxSvtJiPls1Qg9zzSgAH+HMCAINMsuJmzDQiTt6Me8k7YHts+jWQF7KF25plITcW1Qmy3Aw8qYjVhbHn8KTAEeuQhmM5RS6KP1Hu71q4DYOWcx44QThSbiAYwG1JQBBwM8XnBfVYMpr6Qi0owibNYoZ/S6xwfRFGB0W1HeG9WfAgMBAAGjUDBOMB0GA1UdDgQWBBT0iLEXY9HIKNy5DG4d72l+R7Nf1zAfBgNVHSMEGDAWgBT0iLEXY9HIKNy5DG4d72l+R7Nf1zAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQB5MWz1RGFG537rJCtHp+LqxR9iJSFsHiW3ZoLIAeyD0oJ69RcL2gE/TNWmE9zYUkd9TdNtXqxlNPpj1P1/+x781neWnGou/n/XFS82T5S339X3DIjHc/IqOzwnxEOKH2V0NmK9iKgx6H05Q9MMvUXFsL3QK2hDMAVY28roRiC4S1yfJJaA08DfvXZf6cVx1xfWl+ks57+3knkoWap1rjwh1RdGk5ChPbzD0AnAcWTMWRCbjuJnttlmWZnI1I6mhcQUKUEMoj8sR8m11YJ5woscYPsIle/rJOOosuMghczD1vRcg3eLUaWn1A5rsBa82RyxhiuYocEQVX59Hy6v3npT";

    // 初始化部分
    @Override
    public void onAgreePrivacy(Activity activity, boolean agree) {
        // Initialises only on the first privacy agreement. A decline returns at once, and a repeat
        // agreement finds inited set and never retries.
        if(!agree){
            return;
        }
        if(!inited){
            // Matching this pid in the running-process list gives the current process name, so the
            // app's secondary processes skip SDK setup.
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    String pkg = activity.getPackageName();
                    if (appProcess.processName.equals(pkg)) {
                        //初始化反欺诈
                        String channel = pkg;
                        // The split takes a regex, so the dot is escaped. The channel is the
                        // fourth part if there are at least four, else the third, else the whole
                        // name. For example, a.b.c.d.e gives d, a.b.c gives c, and a.b stays a.b.
                        String[] packageParts = channel.split("\\.");
                        if(packageParts.length>=4){
                            channel = packageParts[3];
                        }else if(packageParts.length>=3){
                            channel = packageParts[2];
                        }
                        LogUtils.w(TAG,"初始化数美SDK:"+channel);
                        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                        option.setOrganization(ORG_KEY);
                        option.setAppId("default");
                        option.setChannel(channel);
                        option.setPublicKey(PUBLIC_KEY);
                        // Data categories the SDK is told not to collect.
                        Set<String> noCollection = new HashSet<String>();
                        noCollection.add("imei");
                        noCollection.add("apps");
                        noCollection.add("adid");
                        noCollection.add("aps");
                        noCollection.add("sdCacheLimit");
                        option.setNotCollect(noCollection);
                        // The SDK is created with the application context rather than the
                        // activity.
                        SmAntiFraud.create(activity.getApplication(), option);
                        // The id arrives through a callback, so smId can still be empty after
                        // inited is set below.
                        SmAntiFraud.getDeviceId(new SmAntiFraud.IDeviceIdCallback() {
                            @Override
                            public void onResult(String smid) {
                                smId = smid;
                            }
                        });
                        // Set after create and the id request. A throw earlier in this block
                        // leaves inited false, so the next agreement would try again.
                        inited = true;
                    }
                }
            }
        }
    }

    @Override
    public String getPluginName() {
        return TAG;
    }

    @Override
    public String getPluginVersion() {
        return "1.2.0";
    }

    private String smId = "";
    /**
     * Returns an empty string before setup, and also when the callback delivered null.
     */
    public String getSmID(){
        if(!inited){
            return "";
        }
        return smId==null?"":smId;
    }

}
