/*
 * Callback that hands a NotchProperty to whoever registered it.
 */
package com.dradarex.plugin_screen.core;

public interface OnNotchPropertyListener {
    void OnNotchProperty(NotchProperty notchProperty);
}
