/*
 * Share callbacks in which success and cancel are required and failure defaults to a no-op.
 */
package com.dradarex.u3dcore.listener;

public interface IShareListener {

    void onShareSuccess(String resultJson);

    void onShareCancel(String resultJson);

    default void onShareFailed(int status, String resultJson) {
    }
}
