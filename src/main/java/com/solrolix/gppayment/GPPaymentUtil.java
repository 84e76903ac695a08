/*
 * Wraps an IabHelper in a lazily created singleton so an app can set up in-app billing, query
 * inventory, buy and consume items, reporting each outcome to one GPPaymentListener. setListener
 * must come first, since every callback calls the listener without a null check. setup then starts
 * the helper asynchronously, and only a successful setup callback enables the other operations.
 * Purchases found by queries or started by purchaseInApp are kept in a map keyed by SKU, from
 * which consumeAsync takes the one it consumes. The hosting Activity has to forward its activity
 * results to handlePurchaseResult and call destroy when it finishes.
 */
package com.solrolix.gppayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GP 支付
 */

public class GPPaymentUtil {


    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which happens on the first
     * getInstance call, and class initialization runs only once.
     */
    private static class GPPaymentUtilHolder {
        private static final GPPaymentUtil INSTANCE = new GPPaymentUtil();
    }

    private GPPaymentUtil() {

    }

    public static final GPPaymentUtil getInstance() {
        return GPPaymentUtilHolder.INSTANCE;
    }

    /**
     * Replaces any earlier listener and returns the singleton so setup can be chained after it.
     */
    public GPPaymentUtil setListener(GPPaymentListener listener) {
        mPaymentListener = listener;
        return GPPaymentUtilHolder.INSTANCE;
    }


    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private IabHelper mHelper;
    private Context mContext;
    private GPPaymentListener mPaymentListener;
    private boolean supportPurchases = false;
    /**
     * Keyed by SKU, so a later purchase for the same SKU replaces the earlier entry; it is filled
     * by queries and purchaseInApp and emptied only by consumeAsync.
     */
    private HashMap<String, Purchase> mUncompleteMap = new HashMap<>();
    static final String TAG = "GPPaymentUtil";

    /**
     * 初始化GP支付
     *
     * @param context 上下文
     * @return 自己的实例
     */
    public GPPaymentUtil setup(final Context context) {
        mContext = context;
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(context, BASE_64_ENCODED_PUBLIC_KEY);

        // Setup is asynchronous: supportPurchases stays false until this callback succeeds, so
        // calls made before then report response 3 without touching the helper.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (result.isSuccess()) {
                    Log.e("GPPaymentUtil", "Connected...........");
                    supportPurchases = true;
                } else {
                    Log.e("GPPaymentUtil", "Disconnected..........." + result.getResponse());
                    supportPurchases = false;
                }
                mPaymentListener.onSetupFinished(result.getResponse());
            }
        });
        return GPPaymentUtilHolder.INSTANCE;
    }

    /**
     * 查询
     *
     * @param querySkuDetails 是否查询SkuDetails
     * @param moreItemSkus    SkuDetails 查询的SKU
     * @param moreSubsSkus    SkuDetails 查询的订阅SKU
     */
    public void queryPurchases(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {
        try {
            if (supportPurchases) {
                mHelper.queryInventoryAsync(querySkuDetails, moreItemSkus, moreSubsSkus, (result, inventory) -> {

                    if (result.isSuccess()) {
                        List<Purchase> purchases = inventory.getAllPurchases();
                        for (Purchase purchase : purchases) {
                            // Queried purchases are merged into the map rather than replacing it,
                            // so the listener below also gets entries left by earlier purchase
                            // attempts.
                            mUncompleteMap.put(purchase.getSku(), purchase);
                        }

                        List<SkuDetails> skuDetailsList = inventory.getAllSkuDetails();

                        Log.e("IabHelper", "onQueryInventoryFinished: success, count is " + purchases.size());
                        mPaymentListener.onQueryPurchasesFinished(result.getResponse(), new ArrayList<>(mUncompleteMap.values()), skuDetailsList);
                    } else {
                        Log.e("IabHelper", "onQueryInventoryFinished: fail");
                        mPaymentListener.onQueryPurchasesFinished(result.getResponse(), new ArrayList<>(), new ArrayList<>());
                    }
                });
            } else {
                // Billing unavailable is reported with response 3 and empty lists.
                mPaymentListener.onQueryPurchasesFinished(3, new ArrayList<>(), new ArrayList<>());
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建一个简单的订单
     *
     * @param sku      商品SKU
     * @param itemType 商品类型
     * @return 简单的订单
     */
    private Purchase generateSimplePurchase(String sku, String itemType) {
        // Builds a Purchase whose JSON holds only productId, used where the flow yields no real
        // purchase; returns null if building it throws.
        try {
            try {
                JSONObject purchaseJsonObject = new JSONObject();
                purchaseJsonObject.put("productId", sku);
                return new Purchase(itemType, purchaseJsonObject.toString(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 内购
     *
     * @param sku          商品SKU
     * @param developerStr 扩展数据
     */
    public void purchaseInApp(String sku, String developerStr) {

        try {
            if (supportPurchases) {
                Purchase pay = generateSimplePurchase(sku, "inapp");
                // The placeholder is stored before the flow starts, so the SKU has a map entry
                // even if the flow fails; success overwrites it with the real purchase.
                mUncompleteMap.put(sku, pay);
                // mContext must be an Activity for this cast, so setup needs an Activity; 10001 is
                // the request code the result later arrives with in handlePurchaseResult.
                mHelper.launchPurchaseFlow((Activity) mContext, sku, 10001, (result, purchase) -> {
                    if (result.isSuccess()) {
                        mUncompleteMap.put(purchase.getSku(), purchase);
                        mPaymentListener.onPurchasesFinished(result.getResponse(), purchase);
                    } else {
                        // On failure the listener gets a fresh SKU-only purchase rather than the
                        // returned one, while the placeholder stays in the map.
                        Purchase tmp = generateSimplePurchase(sku, "inapp");
                        mPaymentListener.onPurchasesFinished(result.getResponse(), tmp);
                    }
                }, developerStr);
            } else {
                Purchase purchase = generateSimplePurchase(sku, "inapp");
                mPaymentListener.onPurchasesFinished(3, purchase);
            }

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消费
     *
     * @param googleOrder 商品SKU
     */
    public void consumeAsync(String googleOrder) {
        try {
            if (supportPurchases) {
                // The argument is looked up as a SKU key and removed before consuming, so a second
                // call for the same SKU finds nothing and reports response 6 with a null purchase.
                Purchase purchase = mUncompleteMap.remove(googleOrder);
                Log.e(TAG, "consume:::" + purchase);
                if (purchase != null) {
                    mHelper.consumeAsync(purchase, (purchase1, result) -> {
                        Log.e(TAG, "onConsumeFinished:::" + googleOrder);
                        mPaymentListener.onConsumeFinished(result.getResponse(), purchase1);
                    });
                } else {
                    mPaymentListener.onConsumeFinished(6, null);
                }
            } else {
                mPaymentListener.onConsumeFinished(3, null);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理支付结果
     */
    public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        // Returns false when the helper consumed the result and true otherwise, including when
        // destroy has already cleared the helper.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            return true;
        }
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            return true;
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return false;
        }
    }

    /**
     * 销毁 应该在Activity销毁的时候调用
     */
    public void destroy() {
        if (mHelper != null) {
            // Clearing the reference makes later handlePurchaseResult calls return true without
            // reaching the helper.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
}
