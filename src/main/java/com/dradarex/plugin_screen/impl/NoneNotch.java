/*
 * Notch handler that keeps every INotch default: enabling does nothing, the size is zero, the
 * checks return false, and the type is NONE.
 */
package com.dradarex.plugin_screen.impl;

import com.dradarex.plugin_screen.core.INotch;

public class NoneNotch implements INotch {
}
