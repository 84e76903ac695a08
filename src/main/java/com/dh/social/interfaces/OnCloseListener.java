/*
 * Kept by open and called at most once by CloseListenerCallBack.
 */
package com.dh.social.interfaces;

/**
 * 社区页面关闭回调
 */
public interface OnCloseListener {
    void socialClosed();
}
