/*
 * Channel-plugin hook whose doUpdateApp does nothing unless an implementer overrides it.
 */
package com.dradarex.u3dcore.interfaces;

public interface IChannel {

    default void  doUpdateApp() {

    }

}
