/*
 * Receives game events and passes each an Activity and usually a JSON string: role creation,
 * entering the game, level-ups, renames, privacy consent, custom events, and login or pay reports.
 * Every method has a default body, so an implementer overrides only the events it acts on.
 */
package com.dradarex.u3dcore.interfaces;

import android.app.Activity;

public interface IGameLogic {

    /**
     * 创建角色
     */
    default void onCreateRole(Activity ac, String jsonParam) {

    }

    /**
     * 进入游戏
     */
    default void onEnterGame(Activity ac, String jsonParam) {

    }

    /**
     * 角色升级
     */
    default void onPlayerLevelUp(Activity ac, String jsonParam) {

    }

    /**
     * 角色改名
     */
    default void onChangeName(Activity ac, String jsonParam) {

    }

    /**
     * 用户同意隐私协议
     */
    default void onAgreePrivacy(Activity ac, boolean isAgree) {

    }

    /***
     * 上报游戏事件
     * @param eventName 事件名称
     * @param param1 json
     * @param param2 json
     */
    default void doLogGameEvent(Activity activity,String eventName,String param1,String param2){

    }

    /**
     * 登录上报
     */
    default void doLoginReport(Activity activity,String param){

    }

    /**
     * 支付上报
     */
    default void doPayReport(Activity activity,String param){

    }

    /**
     * 退出
     */
    default boolean doExit(Activity activity){

        // Unless overridden, doExit always yields false.
        return false;
    }
}
