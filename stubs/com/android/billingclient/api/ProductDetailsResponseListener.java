/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener (see BillingClient): hears the
 * details of the products that the store found.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list);
}
