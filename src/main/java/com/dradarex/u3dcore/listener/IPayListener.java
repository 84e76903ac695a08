/*
 * Payment result callbacks in which success, cancel and failure must be implemented. In-app item
 * init, pending-order and consume results default to no-ops, so an implementer that skips them
 * drops those results silently.
 */
package com.dradarex.u3dcore.listener;

import java.util.List;

public interface IPayListener {

    void onPaySuccess(String resultJson);

    void onPayCancel(String resultJson);

    void onPayFailed(int status, String resultJson);

    /**
     * 应用内支付初始化商品结果回调
     */
    default void onInitAppItemFinished(int status, String message) {
    }

    /**
     * 补单列表回调（应用内支付使用）
     *
     * @param orderDetailList 订单详细信息列表
     */
    default void onGetPayOrderFinished(int status, List<String> orderDetailList) {
    }

    /**
     * 充值消耗商品回调（应用内支付使用）
     */
    default void onConsumeFinished(int status, String message) {
    }

}
