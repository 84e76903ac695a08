/*
 * Stand-in for Google Play Billing's PurchasesResponseListener (see BillingClient): hears the
 * purchases that the user owns.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list);
}
