/*
 * Forwards payment results to Unity through Utils.sendMsg2Unity, all addressed to SDKListener.
 * Success, cancel and failure share the method onPayFinished and differ only by status: 0, 2001 or
 * the caller's code. Each of these carries the order JSON under payOrderJson. Pending-order lists
 * go to onGetPayFinished and item-init results to onInitAppItemFinished. onConsumeFinished is not
 * overridden, so the interface's empty default runs and nothing is sent.
 */
package com.dradarex.u3dcore.listener;

import com.dradarex.u3dcore.misc.Constants;
import com.dradarex.u3dcore.utils.LogUtils;
import com.dradarex.u3dcore.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPayListener implements IPayListener {

    static final String TAG = "DefaultPayListener";

    @Override
    public void onPaySuccess(String payOrderJson) {

        LogUtils.i(TAG, "Pay Success , Info is :" + payOrderJson);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", Constants.PAY_SUCCESS);
            // Android's JSONObject.put drops a null payOrderJson from the object, leaving just
            // {"status":0}.
            jsonObject.put("payOrderJson", payOrderJson);
            Utils.sendMsg2Unity("SDKListener", "onPayFinished", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayCancel(String payOrderJson) {

        LogUtils.i(TAG, "Pay Cancel , Info is :" + payOrderJson);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", Constants.PAY_CANCELLED);
            jsonObject.put("payOrderJson", payOrderJson);
            Utils.sendMsg2Unity("SDKListener", "onPayFinished", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayFailed(int status, String payOrderJson) {

        LogUtils.e(TAG, "Pay result is Failed , Info is :" + payOrderJson);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("payOrderJson", payOrderJson);
            Utils.sendMsg2Unity("SDKListener", "onPayFinished", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用内支付初始化商品结果回调，只把 message 原样转发给 Unity
     */
    @Override
    public void onInitAppItemFinished(int status, String message) {

        // Unlike the other callbacks, status is neither logged nor sent here.
        Utils.sendMsg2Unity("SDKListener", "onInitAppItemFinished", message);
    }

    /**
     * 补单列表回调（应用内支付使用）
     * <p>
     * 每个订单被包装成 {"order": 订单信息} 放入 getPayInfoJson 数组
     */
    @Override
    public void onGetPayOrderFinished(int status, List<String> orderDetailList) {

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // A null list yields an empty array rather than an error, e.g.
            // {"status":s,"getPayInfoJson":[]}.
            if (orderDetailList != null) {
                for (String orderDetails : orderDetailList) {
                    JSONObject orderDetailJson = new JSONObject();
                    // Each entry is stored as a string, not parsed. For example, ["a","b"] becomes
                    // [{"order":"a"},{"order":"b"}], and any JSON inside an entry stays escaped
                    // text.
                    orderDetailJson.put("order", orderDetails);
                    jsonArray.put(orderDetailJson);
                }
            }
            jsonObject.put("status", status);
            jsonObject.put("getPayInfoJson", jsonArray);
            LogUtils.i(TAG, "GetPay Finished : Info is " + jsonObject.toString());
            // Unity receives this under onGetPayFinished, not under the callback's own name.
            Utils.sendMsg2Unity("SDKListener", "onGetPayFinished", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
