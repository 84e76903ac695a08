/*
 * Payment contract in which only doPay is abstract; item setup, consumption and fetching pending
 * orders default to no-ops.
 */
package com.dradarex.u3dcore.interfaces;

public interface IPay {

    /**
     * 应用内初始化商品
     */
    default void initAppItem(String jsonParam) {

    }

    /**
     * 支付
     */
    void doPay(String jsonParam);

    /**
     * 消耗（应用内）
     */
    default void doConsume(String jsonParam) {
    }

    /**
     * 获取补单列表（应用内）
     */
    default void doGetPayOrder() {
    }


}
