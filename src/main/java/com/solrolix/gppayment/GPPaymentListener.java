/*
 * Callback interface for the billing wrapper's results, each passing the billing response code;
 * every method has an empty default body, so an implementation overrides only the results it
 * needs.
 */
package com.solrolix.gppayment;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * GPPayment回调
 */
public interface GPPaymentListener {


    default void onSetupFinished(int responseCode) {

    }


    default void onQueryPurchasesFinished(int responseCode, List<Purchase> purchases, List<SkuDetails> skuDetails) {

    }


    default void onPurchasesFinished(int responseCode, Purchase purchase) {

    }


    default void onConsumeFinished(int responseCode, @NonNull Purchase purchase) {

    }

}
