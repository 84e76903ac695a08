/*
 * Static bridge between the Unity game and the native SDKs: Google Play billing, Facebook sharing
 * and events, Firebase, AppsFlyer, Bugly crash reporting and the advertising ID. initSDKs must run
 * first, because it stores the application and activity in the inherited static fields that later
 * calls read. Unity calls the public methods directly. Results come back asynchronously as JSON or
 * short strings, sent with UnitySendMessage to the SDKListener object. Billing results arrive
 * through the single listener set in initPurchases, which reports purchases, unfinished orders
 * and, once per initIAP call, product price details.
 */
package com.solrolix.ad2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.solrolix.ad2.official.android.R;
import com.solrolix.gppayment.GPPaymentListener;
import com.solrolix.gppayment.GPPaymentUtil;
import com.solrolix.gppayment.Purchase;
import com.solrolix.gppayment.SkuDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.dradarex.u3dcore.utils.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends SDKManagerBase {

    static final String TAG = "SDKManager";
    static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Set by initFacebook; logFacebookEvent skips logging while this is null.
     */
    private static AppEventsLogger logger;
    /**
     * Created by initFacebook and fed by onShareResult, so share results arriving before
     * initFacebook has run have nothing to deliver them.
     */
    private static CallbackManager callbackManager;
    private static ShareDialog shareDialog;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Cleared by initIAP and set by the first query result after it. Price details are therefore
     * sent to Unity once per initIAP call and not on later getUncompleteOrders queries.
     */
    private static boolean priceInfoInited;

    /**
     * The base init comes first because the init calls after it read mActivity or mApplication.
     * initIDFA returns at once and fills the ID later on a background thread.
     */
    public static void initSDKs(Application application, Activity activity) {
        SDKManagerBase.initSDKs(application, activity);
        initPurchases();
        initFacebook();
        initFirebase();
        initAppsFlyer();
        initBugly();
        initIDFA();
    }

    /**
     * The payment helper is destroyed while mActivity is still set; the base call then clears the
     * shared references.
     */
    public static void onDestroy() {
        GPPaymentUtil.getInstance().destroy();
        SDKManagerBase.onDestroy();
    }

    /**
     * Expects a JSON array string: for example ["a","b"] becomes a two-entry list handed to
     * queryPurchases together with true. If the string does not parse as an array, the list stays
     * empty and the query still runs.
     */
    public static void initIAP(String productIds) {
        Log.e(TAG, "initIAP");
        priceInfoInited = false;
        List<String> noncomsumeIds=null;
        try {
            noncomsumeIds=new ArrayList<String>();
            JSONArray Ids = new JSONArray(productIds);
            for (int i = 0; i < Ids.length(); i ++){
                noncomsumeIds.add(Ids.get(i).toString());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        GPPaymentUtil.getInstance().queryPurchases(true, noncomsumeIds,null);
    }

    public static void initPurchases() {
        // One listener serves every billing call below. setup(mActivity) needs the activity, so
        // this must run after the base init.
        GPPaymentUtil.getInstance().setListener(new GPPaymentListener() {
            @Override
            public void onPurchasesFinished(int result, Purchase purchase) {
                //返回购买信息
                if (result == 3) {
                    // Status 3 shows the billing-not-supported dialog, but the result is still
                    // reported to Unity below.
                    alertBillingNotSupport();
                }

                // If purchase is null, its getters throw inside formatPurchaseToJson's catch, so
                // Unity receives only {"status": result}.
                JSONObject orderInfoJson = formatPurchaseToJson(purchase);

                try {
                    orderInfoJson.put("status", result);
                    UnityPlayer.UnitySendMessage("SDKListener",  "OnPurchaseBack", orderInfoJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onQueryPurchasesFinished(int result, List<Purchase> nconsumePurchases,List<SkuDetails> skuDetails) {
                // Builds {"status": result, "orders": [...]} with one entry for each purchase that
                // has a non-empty order ID. A null purchase list yields an empty orders array.
                JSONObject unpersistGoodsJsonObj = new JSONObject();
                JSONArray unpersistGoodsJsonArr = new JSONArray();
                if (nconsumePurchases!=null){
                    for(Purchase purchase :nconsumePurchases){
                        Log.e("GPPayment"
                                , "onGetUncompleteOders: get a purchase, order id is "
                                        + purchase.getOrderId() + ", sku is " + purchase.getSku());
                        if (purchase.getOrderId().isEmpty() == false) {
                            JSONObject tempJsonObject  = formatPurchaseToJson(purchase);
                            try {
                                unpersistGoodsJsonArr.put(tempJsonObject);
                            } catch (Exception e) { }
                        }
                    }
                }
                try {
                    unpersistGoodsJsonObj.put("status", result);
                    unpersistGoodsJsonObj.put("orders",unpersistGoodsJsonArr);
                } catch (Exception e) { }
                Log.e("onGetUncomplete",unpersistGoodsJsonObj.toString());
                UnityPlayer.UnitySendMessage("SDKListener", "onGetUncompleteOrdersBack", unpersistGoodsJsonObj.toString());
                // The flag is set before sending, so later results skip this block even if
                // skuDetails was null this time and an empty infos array was sent.
                if(!priceInfoInited)
                {
                    JSONObject priceJsonObj = new JSONObject();
                    JSONArray priceJsonArr = new JSONArray();
                    priceInfoInited = true;
                    if(skuDetails!=null){
                        for (SkuDetails skuDetail : skuDetails) {
                            JSONObject tempJsonObject  = formatSkuDetailsToJson(skuDetail);
                            try {
                                priceJsonArr.put(tempJsonObject);
                            } catch (Exception e) { }
                        }
                    }
                    try {
                        priceJsonObj.put("status", result);
                        priceJsonObj.put("infos", priceJsonArr);
                    } catch (Exception e) { }
                    UnityPlayer.UnitySendMessage("SDKListener", "onGetPriceInfosBack", priceJsonObj.toString());
                }
            }
        }).setup(mActivity);
    }

    /**
     * The help URL comes from a string resource with %lang% and %region% filled in. The dialog
     * ignores back and outside taps; it closes only through OK, or through Learn more, which opens
     * that URL.
     */
    private static void alertBillingNotSupport() {
        // show a dialog to inform user the billing is not supported.
        final Uri helpUri = Uri.parse(replaceLanguageAndRegion(mActivity.getString(R.string.help_url)));
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.billing_not_supported_title);
        builder.setMessage(R.string.billing_not_supported_message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                mActivity.startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * The outcome is not a return value; it arrives later through onPurchasesFinished as
     * OnPurchaseBack.
     */
    public static void purchase(String goodsId,String orderInfo){
        GPPaymentUtil.getInstance().purchaseInApp(goodsId,orderInfo);
    }

    /**
     * Queries with false and no ID lists; results arrive in onQueryPurchasesFinished. There, price
     * details are sent only if no query result has set priceInfoInited since the last initIAP.
     */
    public static void getUncompleteOrders() {
        GPPaymentUtil.getInstance().queryPurchases(false, null, null);
    }

    /**
     * Passes the order ID unchanged to consumeAsync.
     */
    public static void finishPurchase(String orderId){
        GPPaymentUtil.getInstance().consumeAsync(orderId);
    }

    /**
     * Maps sku, order ID and token to the goodsId, orderId and receipt keys sent to Unity. Any
     * exception keeps the keys set so far, and the object is still returned.
     */
    private static JSONObject formatPurchaseToJson(Purchase purchase) {
        JSONObject orderInfoJson = new JSONObject();

        try {
            orderInfoJson.put("goodsId", purchase.getSku());
            orderInfoJson.put("orderId", purchase.getOrderId());
            orderInfoJson.put("receipt", purchase.getToken());
        } catch (Exception e) {}

        return orderInfoJson;
    }

    /**
     * Same pattern for product details: productId, price, price_currency_code and type, with
     * failures swallowed and the partly filled object returned.
     */
    private static JSONObject formatSkuDetailsToJson(SkuDetails skuDetails){
        JSONObject skuDetailJson = new JSONObject();
        try{
            skuDetailJson.put("productId", skuDetails.getSku());
            skuDetailJson.put("price", skuDetails.getPrice());
            skuDetailJson.put("price_currency_code", skuDetails.getPriceCurrencyCode());
            skuDetailJson.put("type",skuDetails.getType());
        } catch (Exception e) { }
        return skuDetailJson;
    }

    /**
     * Example: with locale en_US, "help/%lang%-%region%" becomes "help/en-us". Strings containing
     * neither token are returned unchanged.
     */
    private static String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase(locale))
                    .replace("%region%", locale.getCountry().toLowerCase(locale));
        }
        return str;
    }

    /**
     * The share dialog's callbacks report OnFacebookShareResult to Unity with "0" on success, "-1"
     * on cancel and "-2" on error.
     */
    public static void initFacebook() {
        FacebookSdk.sdkInitialize(mActivity);
        logger = AppEventsLogger.newLogger(mActivity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UnityPlayer.UnitySendMessage("SDKListener", "OnFacebookShareResult", "0");
            }

            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage("SDKListener", "OnFacebookShareResult", "-1");
            }

            @Override
            public void onError(FacebookException error) {
                UnityPlayer.UnitySendMessage("SDKListener", "OnFacebookShareResult", "-2");
            }
        });
    }

    /**
     * imgUrl becomes the shared link's URL. If the dialog cannot show link content, nothing
     * happens and no result is sent to Unity.
     */
    public static void share2Facebook(String title, String content, String imgUrl)
    {
        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(content)
                    .setContentUrl(Uri.parse(imgUrl))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * Called from GPMainActivity for request code 64207 so that the share dialog's registered
     * callbacks fire.
     */
    public static void onShareResult(int requestCode,
                                     int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The event is dropped without error when initFacebook has not run or when
     * Utils.generateBundle returns null for params.
     */
    public static void logFacebookEvent(String eventName, String params) {
        if (logger != null) {
            Bundle eventParams = Utils.generateBundle(params);
            if (eventParams != null) {
                logger.logEvent(eventName, eventParams);
            }
        }
    }

    public static void initFirebase(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    /**
     * Same guards as logFacebookEvent: with no Firebase instance or a null Bundle, the event is
     * dropped.
     */
    public static void logFirebaseEvent(String eventName, String params){
        if(mFirebaseAnalytics!=null){
            Bundle eventParams = Utils.generateBundle(params);
            if (eventParams != null)
            {
                mFirebaseAnalytics.logEvent(eventName,eventParams);
            }
        }
    }

    /**
     * Uses mApplication rather than the activity and starts tracking under AF_DEV_KEY.
     */
    public static void initAppsFlyer(){
        AppsFlyerLib.getInstance().startTracking(mApplication, AF_DEV_KEY);
    }

    /**
     * Hides the base version, which returns an empty string, so a call through SDKManager returns
     * the SDK's ID.
     */
    public static String getAppsFlyerUID(){
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
    }

    /**
     * Package name, channel and version are hard-coded strings here and do not follow the
     * installed build.
     */
    public static void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mActivity);
        strategy.setAppPackageName("com.solrolix.ad2.official.android");   // App的包名
        strategy.setAppChannel("GOOGLE PLAY");
        strategy.setAppVersion("0.17.0");      //App的版本
        CrashReport.initCrashReport(mActivity, BUGLY_APP_ID, false, strategy);
    }

    /**
     * The advertising ID lookup blocks and may not run on the main thread, so it runs on a new
     * thread. getIDFA returns the empty string until the lookup finishes.
     */
    private static void initIDFA() {
        new Thread(new Runnable(){
            public void run() {
                getAdIdThread(mActivity);
            }
        }).start();
    }

    /**
     * Any failure, such as Play services being unavailable, is only logged; idfa then keeps its
     * previous value.
     */
    private static void getAdIdThread(Activity context) {
        try
        {
            idfa = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            Log.e(TAG,"_advertisingId=" + idfa);
        }
        catch(Exception e)
        {
            Log.e(TAG,"Exception=" + e.getMessage());
        }
    }
}
