/*
 * Per-plugin init flags. mWaitInit is fixed at construction and defaults to false. inited starts
 * false and changes only through setInited or direct writes to the public field.
 */
package com.dradarex.u3dcore.misc;

public class PluginLoadState {

    /**
     * 是否等待初始化
     */
    public boolean mWaitInit = false;

    /**
     * 当前插件是否已初始化
     */
    public boolean inited = false;

    public PluginLoadState() {

    }

    public PluginLoadState(boolean waitInit) {
        this.mWaitInit = waitInit;
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isWaitInit() {
        return mWaitInit;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }
}
