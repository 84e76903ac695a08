/*
 * Share contract with one required method that takes JSON parameters and raw image bytes.
 */
package com.dradarex.u3dcore.interfaces;

public interface IShare {

    /**
     * 分享
     */
    void doShare(String jsonParam, byte[] imgData);

}
