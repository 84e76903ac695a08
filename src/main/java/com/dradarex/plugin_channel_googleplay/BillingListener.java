package com.dradarex.plugin_channel_googleplay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Every method is a no-op by default, so implementers override only what they need. On error
 * paths, onPurchasesFinished gets a one-element list holding a Purchase built from the productId
 * only. The list may also be null when passed through from onPurchasesUpdated.
 */
public interface BillingListener {

    /**
     * default do nothing on setup finished callback.
     *
     * @param billingResult
     */
    default void onSetupFinished(final BillingResult billingResult) {
        // do nothing by default
    }

    /**
     * default do nothing on query product details finished callback.
     *
     * @param billingResult
     * @param list
     */
    default void onQueryProductDetailsFinished(final BillingResult billingResult, List<ProductDetails> list) {
        // do nothing by default
    }

    /**
     * default do nothing on purchase finished callback.
     *
     * @param billingResult
     * @param list
     */
    default void onPurchasesFinished(final BillingResult billingResult, List<Purchase> list) {
        // do nothing by default
    }

    /**
     * default do nothing on consume finished callback.
     *
     * @param billingResult
     * @param purchase
     */
    default void onConsumeFinished(final BillingResult billingResult, Purchase purchase) {
        // do nothing by default
    }

    /**
     * default do nothing on query consumable purchases finished callback.
     *
     * @param billingResult
     * @param list
     */
    default void onQueryPurchasesFinished(final BillingResult billingResult, List<Purchase> list) {
        // do nothing by default
    }

}
