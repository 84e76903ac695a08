/*
 * Connects the Play Billing library to the game's core SDK. onCreate registers a listener on the
 * BillingUtil singleton and calls its setup. After that, initAppItem, doGetPayOrder, doPay and
 * doConsume forward requests to BillingUtil, and the listener turns each asynchronous billing
 * result into JSON strings handed to payListener. The singleton holds the activity and the
 * priceInfoInited flag, which initAppItem clears so that only the first product-details result
 * after it is reported. mActivity, which the billing-unavailable dialog reads, is only set in
 * onCreate, so onCreate must run before the request methods.
 */
package com.dradarex.plugin_channel_googleplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dradarex.u3dcore.SDKManager;
import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IChannel;
import com.dradarex.u3dcore.interfaces.IPay;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.listener.DefaultPayListener;
import com.dradarex.u3dcore.listener.IPayListener;
import com.dradarex.u3dcore.misc.Constants;
import com.dradarex.u3dcore.utils.LogUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPlugin implements IPlugin, IActivityLifecycle, IChannel, IPay {

    static final String TAG = "GOOGLEPLAY_PLUGIN";
    private static final ChannelPlugin instance = new ChannelPlugin();
    /**
     * Receives every result this plugin reports. The constructor fills it with a
     * DefaultPayListener, so the callbacks call it without a null check.
     */
    private IPayListener payListener;
    private Activity mActivity;
    /**
     * Set true by the first product-details callback and cleared by initAppItem, so any number of
     * callbacks after one initAppItem call report price info only once.
     */
    private boolean priceInfoInited = false;

    private ChannelPlugin() {
        payListener = new DefaultPayListener();
    }

    public static final ChannelPlugin getInstance() {
        return instance;
    }

    @Override
    public String getPluginName() {
        return TAG;
    }

    @Override
    public String getPluginVersion() {
        return "1.3.1";
    }

    @Override
    public void onCreate(Activity activity) {
        // Kept for alertBillingNotSupport, which builds its dialog from this activity and starts
        // the help link with it; onDestroy sets it back to null.
        mActivity = activity;

        // The purchase, product and pay callbacks log a non-OK code and still forward what they
        // have to payListener along with that code; the consume callback only logs.
        BillingUtil.getInstance().setListener(new BillingListener() {

            @Override
            public void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchases) {
                int resCode = billingResult.getResponseCode();
                if (resCode != BillingClient.BillingResponseCode.OK) {
                    LogUtils.w(TAG, "query purchases finished with failed, code: " + resCode + ", msg: " + billingResult.getDebugMessage());
                }
                // Each entry is one purchase's JSON string from formatPurchaseToJson. When
                // purchases is null the empty list is still delivered, together with the failing
                // code.
                ArrayList<String> orders = new ArrayList<>();
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Only the first product of each purchase is logged and later formatted.
                        LogUtils.w("GPPayment", "onGetUncompleteOders: get a purchase, order id is " + purchase.getOrderId() + ", product is " + purchase.getProducts().get(0));
                        // 跳过 orderId 为空的订单
                        if(purchase.getOrderId().isEmpty()){
                            continue;
                        }
                        JSONObject orderJson = formatPurchaseToJson(purchase);
                        orders.add(orderJson.toString());
                    }
                }
                payListener.onGetPayOrderFinished(resCode,orders);
            }

            @Override
            public void onQueryProductDetailsFinished(BillingResult billingResult, List<ProductDetails> listProducts) {
                int resCode = billingResult.getResponseCode();
                if (resCode != BillingClient.BillingResponseCode.OK) {
                    LogUtils.w(TAG, "query ProductDetails finished with failed, code: " + resCode + ", msg: " + billingResult.getDebugMessage());
                }
                // Only the first result after initAppItem is passed on; later results find the
                // flag already true and are dropped.
                if(!priceInfoInited) {
                    priceInfoInited = true;
                    JSONArray priceArray = new JSONArray();
                    if (listProducts != null) {
                        for (ProductDetails product : listProducts) {
                            // If reading the offer details throws inside
                            // formatProductDetailsToJson, the partial object, with productId and
                            // title already set, is still added to the array.
                            JSONObject obj = formatProductDetailsToJson(product);
                            try {
                                priceArray.put(obj);
                            }
                            catch (Exception ignored) {}
                        }
                    }
                    String str = priceArray.toString();
                    LogUtils.e(TAG, "Price Info:" + str);
                    // The response code travels with the string, so "[]" together with a non-OK
                    // code means the query failed rather than that no products exist.
                    payListener.onInitAppItemFinished(resCode, str);
                }
            }

            @Override
            public void onPurchasesFinished(BillingResult billingResult, List<Purchase> purchases) {
                int resCode = billingResult.getResponseCode();
                if (resCode != BillingClient.BillingResponseCode.OK) {
                    LogUtils.w(TAG, "purchase finished with failed, code: " + resCode + ", msg: " + billingResult.getDebugMessage());
                }

                // BILLING_UNAVAILABLE shows a dialog instead of calling payListener, and
                // USER_CANCELED sends one onPayCancel with an empty orderInfo. Whatever the code,
                // any purchases in the list are then reported one by one below.
                if (resCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    // billing 不支持
                    alertBillingNotSupport();
                } else if (resCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // 用户取消
                    JSONObject payResultJson = formatPayResultJson(billingResult,null);
                    payListener.onPayCancel(payResultJson.toString());
                }

                if (purchases != null){
                    for (int i=0;i<purchases.size();i++){
                        Purchase purchase = purchases.get(i);
                        JSONObject payResultJson = formatPayResultJson(billingResult,purchase);
                        // A code of OK gives onPaySuccess for each purchase, and any other code
                        // gives onPayFailed with that code; for example, two purchases with OK
                        // produce two onPaySuccess calls.
                        if (resCode == BillingClient.BillingResponseCode.OK) {
                            // 支付成功
                            payListener.onPaySuccess(payResultJson.toString());
                        }else {
                            // 支付失败
                            payListener.onPayFailed(resCode,payResultJson.toString());
                        }
                    }
                }
            }

            @Override
            public void onConsumeFinished(BillingResult billingResult, Purchase purchase) {
                int resCode = billingResult.getResponseCode();
                if (resCode != BillingClient.BillingResponseCode.OK) {
                    LogUtils.w(TAG, "purchase finished with failed, code: " + resCode + ", msg: " + billingResult.getDebugMessage());
                }
            }
        });
        // setup is called only after setListener, and onInitPluginFinished is called as soon as
        // setup returns, not from a billing callback.
        BillingUtil.getInstance().setup(mActivity);

        SDKManager.getInstance().onInitPluginFinished(getPluginName());
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initAppItem(String productIds) {
        LogUtils.w(TAG, "initIAP");
        // Cleared here so that the product-details callback triggered by this query is reported.
        priceInfoInited = false;
        // 拉取商品列表信息
        List<String> list = null;
        // Expects a JSON array of id strings such as ["gem_100","gem_500"]. If that text cannot be
        // parsed, the error is only printed and the still-empty list is queried.
        try {
            list = new ArrayList<>();
            JSONArray arr = new JSONArray(productIds);
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BillingUtil.getInstance().queryProductDetailsInApp(list, BillingUtil.getInstance());
    }

    @Override
    public void doGetPayOrder() {
        // 拉取未完成订单
        BillingUtil.getInstance().queryPurchases();
    }

    @Override
    public void doPay(String orderInfo) {
        LogUtils.w(TAG, "doPay:" + orderInfo);
        try {
            // orderInfo must be a JSON object with string fields productId and payload. A missing
            // field throws JSONException, which is only printed, so no purchase starts and
            // payListener is never called.
            JSONObject jsonOb = new JSONObject(orderInfo);
            String productId = jsonOb.getString("productId");
            String payload = jsonOb.getString("payload");
            String order_id = jsonOb.getString("payload");
            BillingUtil.getInstance().purchaseInApp(productId,order_id,payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doConsume(String orderInfo) {
        LogUtils.w(TAG, "doConsume:" + orderInfo);
        try {
            // Only productId is read from orderInfo, and that id alone is passed to BillingUtil.
            JSONObject jsonOb = new JSONObject(orderInfo);
            String productId = jsonOb.getString("productId");
            LogUtils.w(TAG, "doConsume:" + productId);
            BillingUtil.getInstance().consumeAsync(productId);
        } catch (JSONException e) {
            e.printStackTrace();

            // Unparsable consume input is reported as CONSUME_PARAM_ERROR with an empty string.
            payListener.onConsumeFinished(Constants.CONSUME_PARAM_ERROR,"");
        }
    }

    @Override
    public void onDestroy(Activity act) {
        BillingUtil.getInstance().destory();
        mActivity = null;
    }

    /**
     * Uses only the first product of the purchase. Any exception leaves the fields written up to
     * that point, so callers always get a non-null object.
     */
    public static JSONObject formatPurchaseToJson(Purchase purchase){
        JSONObject obj = new JSONObject();
        try{
            obj.put("productId", purchase.getProducts().get(0));
            obj.put("orderId", purchase.getOrderId());
            obj.put("receipt", purchase.getPurchaseToken());
        }
        catch (Exception ignored) { }
        return obj;
    }

    /**
     * orderInfo holds the purchase fields as a nested JSON string, or "" when there is no
     * purchase. errorCode and errorDes are added only for codes other than OK and USER_CANCELED,
     * so a cancel with no purchase gives {"orderInfo":""}.
     */
    public static JSONObject formatPayResultJson(BillingResult billingResult,Purchase purchase) {
        JSONObject result = new JSONObject();
        JSONObject purObj = new JSONObject();
        try {
            if (purchase != null){
                purObj.put("productId", purchase.getProducts().get(0));
                purObj.put("orderId", purchase.getOrderId());
                purObj.put("receipt", purchase.getPurchaseToken());
                result.put("orderInfo", purObj.toString());
            }else {
                result.put("orderInfo", "");
            }

            int resCode = billingResult.getResponseCode();
            if (resCode != BillingClient.BillingResponseCode.OK
                    && resCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                result.put("errorCode", resCode);
                result.put("errorDes", billingResult.getDebugMessage());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Utils", "formatPayResultJson Error");
        }
        return result;
    }

    public static JSONObject formatProductDetailsToJson(ProductDetails productDetails) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", productDetails.getProductId());
            obj.put("title", productDetails.getTitle());
            obj.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            // Micros are divided as a float, so 5000000 micros becomes 5.0; a float keeps about
            // seven significant digits.
            obj.put("priceNum", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1_000_000f);
            obj.put("currencyCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            // Currency.getInstance throws for a code it does not know, which skips the symbol and
            // type fields. getSymbol uses the device's default locale, so the same code can give
            // different symbols on different devices.
            obj.put("currencySymbol", Currency.getInstance(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()).getSymbol());
            obj.put("type", productDetails.getProductType());
        }
        catch (Exception ignored) { }
        return obj;
    }


    // url replace
    public static String replaceLanguageAndRegion(String str) {
        // %lang% and %region% are replaced by the default locale's lowercase language and country.
        // With en-US, "help/%lang%-%region%" becomes "help/en-us"; a string without either
        // placeholder is returned unchanged.
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase(locale));
            str = str.replace("%region%", locale.getCountry().toLowerCase(locale));
        }
        return str;
    }

    private void alertBillingNotSupport() {
        // The help URL resource may contain the locale placeholders, and they are filled in before
        // parsing.
        final Uri helpUri = Uri.parse(replaceLanguageAndRegion(mActivity.getString(R.string.help_url)));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.billing_not_supported_title);
        builder.setMessage(R.string.billing_not_supported_message);
        // The dialog cannot be cancelled, so the user must press OK, which only closes it, or
        // learn more, which opens helpUri with an ACTION_VIEW intent.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                mActivity.startActivity(intent);
            }
        });
        builder.create().show();
    }
}
