/*
 * Sends share outcomes to SDKListener.onShareFinished via Utils.sendMsg2Unity as a JSON object
 * holding only status: 0 for success, -1 for cancel, or the caller's code on failure. None of the
 * callbacks includes its info string. A JSONException prints its trace and sends nothing.
 */
package com.dradarex.u3dcore.listener;

import com.dradarex.u3dcore.misc.Constants;
import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultShareListener implements IShareListener {

    static final String TAG = "DefaultShareListener";

    @Override
    public void onShareSuccess(String info) {

        LogUtils.i(TAG, "Share Success");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", Constants.SHARE_SUCCESS);
            Utils.sendMsg2Unity("SDKListener","onShareFinished",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareCancel(String info) {

        LogUtils.i(TAG, "Share Cancel");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", Constants.SHARE_CANCEL);
            Utils.sendMsg2Unity("SDKListener","onShareFinished",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareFailed(int status, String info) {

        LogUtils.i(TAG, "Share Failed");
        try {
            JSONObject jsonObject = new JSONObject();
            // Failure is logged at info level like success and cancel, and its status is forwarded
            // unchanged.
            jsonObject.put("status", status);
            Utils.sendMsg2Unity("SDKListener","onShareFinished",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
