/*
 * Wraps the Google Play billing client as a singleton that reports every outcome to one
 * BillingListener. setup must run first: it builds the client and starts connecting, and
 * isConnected turns true only when onBillingSetupFinished receives OK. Each public action first
 * calls connectionService to reconnect if needed. It then either proceeds or reports failure to
 * the listener at once, so the first call after a disconnect fails while the reconnect is in
 * progress. Purchases land in uncompleteMap, keyed by their first product id, via
 * onPurchasesUpdated or queryPurchases. consumeAsync takes a purchase from that map, and
 * waitingConsume holds it until onConsumeResponse hands it back.
 */
package com.dradarex.plugin_channel_googleplay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dradarex.u3dcore.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the client callbacks, so the async results of setup, purchases,
 * purchase queries and consumes land in the override methods near the end.
 */
public class BillingUtil implements BillingClientStateListener, PurchasesUpdatedListener, ProductDetailsResponseListener,
        ConsumeResponseListener, PurchasesResponseListener {

    private static final String TAG = "BillingUtil";
    /**
     * Built in setup and set to null by destory, so setup has to run again after destory before
     * any other call.
     */
    private BillingClient client;
    /**
     * Kept from setup because launchBillingFlow needs an Activity to show the purchase screen.
     */
    private Activity activity;
    // Determine if BillingClient is connect to GooglePlay
    private boolean isConnected = false;
    // Singleton pattern
    private BillingUtil() {
    }

    // Uncomplete purchase cache
    private HashMap<String, Purchase> uncompleteMap = new HashMap<>();

    // Current purchase record
    private Purchase waitingConsume;

    // Billing client actions with listener
    private BillingListener listener;

    /**
     * If you are not interested in the callback, just ignore this.
     *
     * @param listener call-back when some actions finished.
     * @return
     * @see BillingListener
     */
    public BillingUtil setListener(final BillingListener listener) {
        this.listener = listener;
        // Returns the singleton so calls can be chained, for example
        // getInstance().setListener(l).setup(activity).
        return BillingUtilHolder.INSTANCE;
    }

    /**
     * Must call first.
     *
     * @return the BillingUtil self
     */
    public BillingUtil setup(Activity activity) {
        LogUtils.w(TAG, "setup util");
        this.activity = activity;
        // Registers this object as the purchases-updated listener, so finished purchase flows
        // arrive in onPurchasesUpdated.
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connecting is asynchronous: isConnected is still false when setup returns.
        connectionService();
        return BillingUtilHolder.INSTANCE;
    }

    public void destory() {
        // BillingClient can only be used once.
        // After calling endConnection(),
        // you must create a new BillingClient instance.
        if (client != null && client.isReady()) {
            LogUtils.w(TAG, "BillingClient can only be used once -- closing connection");
            client.endConnection();
        }
        // Clears the connection state as well, so nothing treats the discarded client as usable.
        client = null;
        isConnected = false;
    }

    /**
     * You must check if BillingClient.isReady().
     *
     * @param productId product id in google play console.
     * @param roleName  account id which can be used to identify user and validate transaction.
     * @param cpOrderId payload passed as the obfuscated profile id.
     */
    public void purchaseInApp(final String productId, final String roleName, final String cpOrderId) {
        LogUtils.w(TAG, "purchase: productId -> " + productId + ", payload -> " + cpOrderId);
        // If not yet connected, this only starts a connection and the purchase is reported as
        // BILLING_UNAVAILABLE. A retry after setup finishes can succeed.
        connectionService();
        if (isConnected) {
            // Only one consume may be pending at a time. A purchase started meanwhile is refused
            // with code -10000.
            if (waitingConsume != null) {
                errorPurchaseFinish(productId, -10000,
                        "purchase when consuming");
                return;
            }
            List<String> ids = new ArrayList<>();
            ids.add(productId);
            // The lambda receives the details result directly, not through
            // onProductDetailsResponse, and it uses only the first matching product.
            queryProductDetailsInApp(ids, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null && !list.isEmpty()) {
                    // Stores a minimal purchase carrying only the product id under productId. A
                    // real purchase from onPurchasesUpdated with the same first product id
                    // replaces it.
                    uncompleteMap.put(productId, generateSimplePurchase(productId));
                    BillingResult result = launchBillingFlow(list.get(0), roleName,
                            cpOrderId);
                    // A failure to launch is reported at once with a minimal purchase. When the
                    // launch is OK, the outcome arrives later in onPurchasesUpdated.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        listener.onPurchasesFinished(result, new ArrayList<Purchase>() {{
                            add(generateSimplePurchase(productId));
                        }});
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    errorPurchaseFinish(productId, -10000,
                            "FEATURE_NOT_SUPPORTED");
                } else {
                    errorPurchaseFinish(productId, -10000,
                            "not find productId: " + productId);
                }
            });
        } else {
            // Cann't purchase, try reconnection
            errorPurchaseFinish(productId, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                    "purchase unavailable");
        }
    }

    /**
     * You must have a purchase record which completed by purchaseInApp() in client memory,
     * then this method valid.
     *
     * @param productId product id in google play console.
     */
    public void consumeAsync(String productId) {
        LogUtils.w(TAG, "consumeAsync: productId -> " + productId);
        connectionService();
        if (isConnected) {
            // Removing the entry before consuming means each stored purchase is handed to consume
            // at most once. It is not put back if the consume fails.
            Purchase purchase = uncompleteMap.remove(productId);
            if (purchase != null) {
                consume(purchase);
            } else {
                errorConsumeFinish(generateSimplePurchase(productId), BillingClient.BillingResponseCode.ERROR,
                        "no purchase contains:");
            }
        } else {
            // Cann't consume, try reconnection
            errorConsumeFinish(generateSimplePurchase(productId), BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                    "consume unavailale");
        }
    }

    /**
     * You must check if isReady() at first.
     * <p>
     * If you have no unconsumed  product, you can just initialize without query purchasing record.
     */
    public void queryPurchases() {
        LogUtils.w(TAG, "queryPurchases");
        connectionService();
        if (isConnected) {
            // Results come back through onQueryPurchasesResponse, which merges them into
            // uncompleteMap.
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build(), this);
        } else {
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage("not connected service")
                    .build();
            listener.onQueryPurchasesFinished(result, new ArrayList<>());
        }
    }

    /**
     * Must check if BillingClient.isReady().
     *
     * @param products just as google play console setup.
     * @see BillingClient#isReady()
     */
    public void queryProductDetailsInApp(List<String> products, ProductDetailsResponseListener listener) {
        queryProductDetails(products, BillingClient.ProductType.INAPP, listener);
    }

    /**
     * Connect again.
     */
    private void connectionService() {
        // Starts a connection only when none is up. The outcome comes back through
        // onBillingSetupFinished.
        if (!isConnected) {
            LogUtils.w(TAG, "BillingClient: Start connection...");
            client.startConnection(this);
        }
    }

    private void queryProductDetails(List<String> products, String productType, ProductDetailsResponseListener listener) {
        LogUtils.w(TAG, "queryProductDetails: products -> " + products.toString());
        connectionService();
        // Builds one Product entry per id, all of the same product type.
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String id : products) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build();
        // Results go to the listener passed in by the caller, not to this class's
        // onProductDetailsResponse, unless the caller passes this object.
        client.queryProductDetailsAsync(productDetailsParams, listener);
    }

    private BillingResult launchBillingFlow(ProductDetails productDetails, String obfuscatedAccountId,
                                            String obfuscatedProfileId) {
        connectionService();
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        String offerToken;
        // Products with subscription offers use the token of their first offer. In-app products
        // have none and get "".
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails != null) {
            offerToken = subscriptionOfferDetails.get(0).getOfferToken();
        } else {
            offerToken = "";
        }
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build());
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list);
        // A null or empty id is left out of the flow params. purchaseInApp passes roleName here as
        // the account id and cpOrderId as the profile id.
        if ((obfuscatedAccountId != null) && (!obfuscatedAccountId.isEmpty())) {
            builder.setObfuscatedAccountId(obfuscatedAccountId);
        }
        if ((obfuscatedProfileId != null) && (!obfuscatedProfileId.isEmpty())) {
            builder.setObfuscatedProfileId(obfuscatedProfileId);
        }
        BillingResult result = client.launchBillingFlow(activity, builder.build());
        // This code covers only opening the purchase screen, not the purchase outcome.
        int responseCode = result.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "launchBillingFlow failed: code: " + responseCode + ", msg" + result.getDebugMessage());
        }
        return result;
    }

    /**
     * If purchase record can be fetched through queryPurchases() directly,
     * then pull it, otherwise push it through of purchaseInApp().
     * <p>
     * The purchase param can not be null!
     *
     * @param purchase param can not be null
     */
    private void consume(Purchase purchase) {
        // Only a PURCHASED purchase that is not yet acknowledged is consumed. A pending or
        // acknowledged one is reported as ERROR, with its state in the message.
        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) && !purchase.isAcknowledged()) {
            // Set before the async call so onConsumeResponse can return the purchase. While it is
            // set, purchaseInApp refuses new purchases.
            waitingConsume = purchase;
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            client.consumeAsync(consumeParams, this);
        } else {
            errorConsumeFinish(purchase, BillingClient.BillingResponseCode.ERROR,
                    "purchase state: " + purchase.getPurchaseState()
                            + ", isAcknowledged: " + purchase.isAcknowledged());
        }
    }

    /**
     * Gives the listener a one-item list holding a minimal purchase, so it can tell which product
     * failed.
     */
    private void errorPurchaseFinish(String productId, int responseCode, String debugMsg) {
        final BillingResult result = BillingResult.newBuilder().setResponseCode(responseCode)
                .setDebugMessage(debugMsg)
                .build();
        listener.onPurchasesFinished(result, new ArrayList<Purchase>() {{
            add(generateSimplePurchase(productId));
        }});
    }

    private void errorConsumeFinish(Purchase purchase, int responseCode, String debugMsg) {
        final BillingResult result =
                BillingResult.newBuilder().setResponseCode(responseCode)
                        .setDebugMessage(debugMsg)
                        .build();
        listener.onConsumeFinished(result, purchase);
    }

    /**
     * Builds a Purchase from the JSON {"productId": id} with an empty signature. It returns null
     * if building that JSON or the Purchase throws.
     */
    final Purchase generateSimplePurchase(String productId) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("productId", productId);
            return new Purchase(jsonObj.toString(), "");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void onBillingServiceDisconnected() {
        LogUtils.w(TAG, "onBillingServiceDisconnected");
        // The next public call will start a new connection through connectionService.
        isConnected = false;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only OK marks the client connected, but the listener is told about every setup outcome.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isConnected = true;
        }
        listener.onSetupFinished(billingResult);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if ((purchases != null) && (purchases.size() > 0)) {
            for (Purchase purchase : purchases) {
                // Each purchase is keyed by its first product id, so a later purchase of the same
                // product replaces the earlier entry.
                uncompleteMap.put(purchase.getProducts().get(0), purchase);
            }
        } else {
            LogUtils.w(TAG, "onPurchasesUpdated arg->purchases is empty");
        }
        // The listener gets the raw result, including cancellations where purchases may be null.
        listener.onPurchasesFinished(billingResult, purchases);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {
                uncompleteMap.put(purchase.getProducts().get(0), purchase);
            }
            // The listener gets every entry in the map, including purchases still stored from
            // earlier purchaseInApp calls, not only those just returned.
            listener.onQueryPurchasesFinished(billingResult, new ArrayList<>(uncompleteMap.values()));
        } else {
            // On a failed query the map is left unchanged and the listener gets an empty list.
            listener.onQueryPurchasesFinished(billingResult, new ArrayList<>());
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onQueryProductDetailsFinished(billingResult, list);
        } else {
            // On failure the listener gets an empty list instead of whatever list the client
            // supplied.
            listener.onQueryProductDetailsFinished(billingResult, new ArrayList<>());
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Returns the purchase that has been pending since consume and clears it, which lets
        // purchases resume. The listener gets it whatever the result code.
        Purchase purchase = waitingConsume;
        waitingConsume = null;
        listener.onConsumeFinished(billingResult, purchase);
    }

    public final static BillingUtil getInstance() {
        // The holder class is loaded, and the instance created, on the first getInstance call. JVM
        // class initialization makes that creation happen once even across threads.
        return BillingUtilHolder.INSTANCE;
    }

    private final static class BillingUtilHolder {
        private static final BillingUtil INSTANCE = new BillingUtil();
    }

}
