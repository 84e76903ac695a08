/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (see BillingClient): hears whether
 * the purchase with the given token was consumed.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
