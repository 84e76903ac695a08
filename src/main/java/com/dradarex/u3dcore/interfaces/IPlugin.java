/*
 * Identifies a plugin by a required name and version, and can take its own JSON init parameters.
 */
package com.dradarex.u3dcore.interfaces;

public interface IPlugin {

    /**
     * @return 插件名称
     */
    String getPluginName();

    /**
     * @return 插件版本
     */
    String getPluginVersion();

    /**
     * 插件初始化独自参数
     */
    default void setInitParams(String jsonParam) {

    }

}
