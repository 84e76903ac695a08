/*
 * Implemented by callers of checkNews; back runs once per check.
 */
package com.dh.social.interfaces;

/**
 * 新消息检查结果，在主线程回调
 */
public interface CheckCallback {
    void back(boolean hasMessage);
}
