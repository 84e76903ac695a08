/*
 * Stand-in for Google Play Billing's ProductDetails (see BillingClient): one product of the
 * stand-in store's catalogue (catalogue.json). The catalogue sells one-time products only, so no
 * product carries subscription offers.
 */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getProductType() {
        return json.optString("type", BillingClient.ProductType.INAPP);
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return null;
    }

    public class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        /** The price in the user's locale, e.g. "$1.99". */
        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(getPriceCurrencyCode()));
            return format.format(getPriceAmountMicros() / 1_000_000d);
        }
    }

    /** No catalogue product has one (see getSubscriptionOfferDetails). */
    public static class SubscriptionOfferDetails {
        public String getOfferToken() {
            return "";
        }
    }
}
