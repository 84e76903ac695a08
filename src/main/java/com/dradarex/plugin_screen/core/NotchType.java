package com.dradarex.plugin_screen.core;

/**
 * 刘海屏类型
 */
public enum NotchType {
    /**
     * Declaration order matches the codes in toCSharpJsonString, but that mapping is written out
     * and does not use ordinal().
     */
    NONE,  // 非刘海屏
    ANDROID, // 安卓统一API
    HW, // 华为
    MI, // 小米
    OPPO, // OPPO
    VIVO, // VIVO
    SAMSUNG, // 三星

}
