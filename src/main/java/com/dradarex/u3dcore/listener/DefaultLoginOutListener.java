/*
 * Reports logout results to SDKListener.onLogoutFinished through Utils.sendMsg2Unity. Success
 * sends {"status":0} and failure sends {"status":-1}, taken from Constants.LOGOUT_SUCCESS and
 * LOGOUT_FAILED. Neither payload includes the info argument, and a JSONException only prints its
 * trace.
 */
package com.dradarex.u3dcore.listener;

import com.dradarex.u3dcore.misc.Constants;
import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultLoginOutListener implements ILoginOutListener {

    static final String TAG = "DefaultLoginOutListener";

    @Override
    public void onLoginoutSuccess(String info) {


        LogUtils.e(TAG, "Logout Success");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", Constants.LOGOUT_SUCCESS);
            Utils.sendMsg2Unity("SDKListener","onLogoutFinished",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoginoutFailed(String info) {

        LogUtils.e(TAG, "Logout Failed");
        try {
            JSONObject jsonObject = new JSONObject();
            // LOGOUT_FAILED is -1, the same value as LOGIN_OUT_FAILED in Constants.
            jsonObject.put("status",  Constants.LOGOUT_FAILED);
            Utils.sendMsg2Unity("SDKListener","onLogoutFinished",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
