package com.dradarex.u3dcore.listener;

/**
 * Success, cancel and failure are required. onLoginStatusChange defaults to ignoring the status.
 */
public interface ILoginInListener {

    /**
     * 登陆成功
     * @param uid 用户ID
     * @param accessToken 访问令牌
     * @param loginJson 登录返回的数据
     */
    void onLoginInSuccess(String uid, String accessToken, String loginJson);

    /**
     * 登录取消
     */
    void onLoginInCancel(String info);

    /**
     * 登陆失败
     */
    void onLoginInFailed(int status, String msg);

    /**
     * 监听到登陆状态的改变 （接收到登录状态码）
     */
    default void onLoginStatusChange(int status) {
    }
}
