/*
 * Turns each login outcome into a JSON object and hands its string form to Utils.sendMsg2Unity for
 * SDKListener, using the method onLoginFinished or, for status changes, onLoginStatusChange. Each
 * payload has a status key: 0 for success, 1001 for cancel, or the caller's code on failure. The
 * receiver tells outcomes apart by that value. On a JSONException the trace is printed and nothing
 * is sent.
 */
package com.dradarex.u3dcore.listener;

import com.dradarex.u3dcore.misc.Constants;
import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultLoginInListener implements ILoginInListener {
    static final String TAG = "DefaultLoginInListener";

    @Override
    public void onLoginInSuccess(String uid, String accessToken, String loginJson) {
        LogUtils.i(TAG, "Login Success");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", Constants.LOGIN_SUCCESS);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("uid", uid);
            // Android's JSONObject.put drops the key when the value is null, so a null loginJson,
            // uid or accessToken is simply absent from the payload.
            jsonObject.put("loginJson", loginJson);
            Utils.sendMsg2Unity("SDKListener", "onLoginFinished", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginInCancel(String info) {
        LogUtils.i(TAG, "Login Cancel");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", Constants.LOGIN_CANCELLED);
            // The cancel info string is not forwarded; only status 1001 reaches Unity.
            Utils.sendMsg2Unity("SDKListener", "onLoginFinished", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginInFailed(int status, String loginJson) {
        LogUtils.w(TAG, "Login Fail");
        try {
            JSONObject jsonObject = new JSONObject();
            // status is forwarded unchanged, so any code the caller passes reaches Unity, not only
            // the LOGIN_ constants.
            jsonObject.put("status", status);
            jsonObject.put("loginJson", loginJson);
            LogUtils.e(TAG, jsonObject.toString());
            Utils.sendMsg2Unity("SDKListener", "onLoginFinished", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginStatusChange(int status) {
        try {
            // Only status 0 logs as a successful exit and every other value logs as cancel, yet
            // the same status is sent either way.
            if (status == Constants.LOGOUT_SUCCESS) {
                LogUtils.i(TAG, "Exit Success");
            } else {
                LogUtils.i(TAG, "Exit Cancel");
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            Utils.sendMsg2Unity("SDKListener", "onLoginStatusChange", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
