/*
 * Stand-in for the Google Play store behind the billing stand-in (see BillingClient; no billing
 * service is rebuilt here). Products come from catalogue.json beside this file; an id it does not
 * list is not found. It answers unpaid: a purchase flow ends without payment, so the user owns
 * nothing, queries find no purchase and a consume finds nothing to consume. Only test code, which
 * sets the package-private fields below, makes it answer paid or its setup fail.
 */
package com.android.billingclient.api;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class StandInStore {
    /** The code with which a connection sets up. */
    static int setupCode = BillingClient.BillingResponseCode.OK;
    /** Whether a purchase flow ends paid. */
    static boolean paid = false;
    /** The user's unconsumed purchases by token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int orders = 0;

    private StandInStore() {
    }

    static ProductDetails find(String productId, String productType) {
        try (InputStream in = StandInStore.class.getResourceAsStream("catalogue.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                if (product.getString("productId").equals(productId) && product.getString("type").equals(productType)) {
                    return new ProductDetails(product);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json unreadable", e);
        }
    }

    /** The purchase that a finished flow made, or null when the user did not pay. */
    static Purchase buy(ProductDetails product) {
        if (!paid) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("productId", product.getProductId());
            json.put("orderId", "GPA.STANDIN-" + (++orders));
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (find(purchase.getProducts().get(0), productType) != null) {
                list.add(purchase);
            }
        }
        return list;
    }

    static boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }
}
