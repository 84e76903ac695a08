/*
 * Stand-in for the MSA OAID SDK's id supplier (com.bun.miitmdid), which no registry serves:
 * the ids that MdidSdkHelper hands to the listener.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
