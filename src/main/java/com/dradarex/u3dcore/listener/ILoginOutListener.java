/*
 * Logout callbacks: success must be implemented, and failure defaults to doing nothing.
 */
package com.dradarex.u3dcore.listener;

public interface ILoginOutListener {

    void onLoginoutSuccess(String resultJson);

    default void onLoginoutFailed(String resultJson) {
    }
}
