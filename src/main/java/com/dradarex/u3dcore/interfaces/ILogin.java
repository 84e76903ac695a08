/*
 * Login contract in which only doLoginIn must be implemented; logout and account switching default
 * to no-ops.
 */
package com.dradarex.u3dcore.interfaces;

public interface ILogin {

    /**
     * 登陆
     */
    void doLoginIn(String jsonParam);

    /**
     * 登出
     */
    default void doLoginOut(String jsonParam) {
    }

    /**
     * 切换账号
     */
    default void doChangeAccount(String jsonParam) {
    }
}
