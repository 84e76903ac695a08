/*
 * Stand-in for Google Play Billing's BillingClientStateListener (no billing service is rebuilt
 * here; see BillingClient): hears how a connection set up or that it was lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
