/*
 * Drives the pay plugin that plugins.json registers, through a DHMainActivity built by
 * Robolectric, and checks the JSON that TestHost records for each SDK listener callback. Each test
 * calls start() once, which builds the activity and asserts that init finished exactly once, then
 * calls IPay methods and reads the newest message with last(). StoreHook decides how the billing
 * client answers and must be set before start(). setUp tears down the BillingUtil singleton, and
 * tearDown resets StoreHook and TestHost, so no connection, answer or recorded message carries
 * into the next test.
 */
package com.dradarex.plugin_channel_googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreHook;
import com.dradarex.u3dcore.DHMainActivity;
import com.dradarex.u3dcore.SDKManager;
import com.dradarex.u3dcore.TestHost;
import com.dradarex.u3dcore.interfaces.IPay;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Google Play billing through plugins.json's ChannelPlugin and the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    /**
     * Kept so the dialog test can ask which activity was launched from it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // BillingUtil is a singleton: an earlier test's activity may have left it connected.
        BillingUtil.getInstance().destory();
    }

    @After
    public void tearDown() throws Exception {
        StoreHook.reset();
        TestHost.reset();
    }

    /**
     * setup() runs create, start and resume, which initialises the plugins; the assertion ensures
     * the init callback fired once before any pay call, and the pay plugin returned is whichever
     * one SDKManager holds for that role.
     */
    private IPay start() {
        activity = Robolectric.buildActivity(DHMainActivity.class).setup().get();
        assertEquals(1, TestHost.sdkListener("onInitFinished").size());
        return SDKManager.getInstance().getPayPlugin();
    }

    /**
     * Idles the main looper first so posted callbacks have run, then parses the newest message for
     * that listener method; it throws if none was recorded.
     */
    private static JSONObject last(String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = TestHost.sdkListener(method);
        return new JSONObject(messages.get(messages.size() - 1));
    }

    @Test
    public void initAppItemPricesKnownProductsAndUnpaidPurchaseIsCanceled() throws Exception {
        IPay pay = start();
        // Asks prices for one known and one unknown id; only the known product comes back, so the
        // array has length 1.
        pay.initAppItem("[\"coins_small\",\"no_such_item\"]");
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray items = new JSONArray(TestHost.sdkListener("onInitAppItemFinished").get(0));
        assertEquals(1, items.length());
        JSONObject item = items.getJSONObject(0);
        assertEquals("coins_small", item.getString("productId"));
        assertEquals("$1.99", item.getString("price"));
        // priceNum is the numeric form of the display price: "$1.99" gives 1.99, compared within
        // 1e-6.
        assertEquals(1.99, item.getDouble("priceNum"), 1e-6);
        assertEquals("USD", item.getString("currencyCode"));

        pay.doPay("{\"productId\":\"coins_small\",\"payload\":\"order-1\"}");
        // With no paid answer set, the purchase ends as 2001, the status ListenersTest shows
        // onPayCancel sending.
        assertEquals(2001, last("onPayFinished").getInt("status"));
        pay.doPay("{\"productId\":\"no_such_item\",\"payload\":\"order-2\"}");
        // An unknown product gives -10000 rather than the cancel status.
        assertEquals(-10000, last("onPayFinished").getInt("status"));

        pay.doGetPayOrder();
        JSONObject orders = last("onGetPayFinished");
        // Neither purchase was paid, so the pending-order list is empty but the call still
        // succeeds with status 0.
        assertEquals(0, orders.getInt("status"));
        assertEquals(0, orders.getJSONArray("getPayInfoJson").length());
    }

    @Test
    public void paidPurchaseIsReportedListedUntilConsumed() throws Exception {
        // Must come before start() so the billing client answers the purchase as paid from the
        // first call.
        StoreHook.answerPaid();
        IPay pay = start();
        pay.doPay("{\"productId\":\"coins_large\",\"payload\":\"order-9\"}");
        JSONObject result = last("onPayFinished");
        assertEquals(0, result.getInt("status"));
        // payOrderJson is a string holding JSON whose orderInfo is again a string, hence the two
        // parses.
        JSONObject order = new JSONObject(new JSONObject(result.getString("payOrderJson")).getString("orderInfo"));
        assertEquals("coins_large", order.getString("productId"));

        pay.doGetPayOrder();
        JSONArray pending = last("onGetPayFinished").getJSONArray("getPayInfoJson");
        assertEquals(1, pending.length());
        // Each pending entry wraps the order as a string under "order", and it must match the
        // order reported by the purchase.
        JSONObject listed = new JSONObject(pending.getJSONObject(0).getString("order"));
        assertEquals(order.getString("orderId"), listed.getString("orderId"));
        assertEquals(order.getString("receipt"), listed.getString("receipt"));

        // The consume call names only the productId; after it the purchase no longer appears in
        // the pending list.
        pay.doConsume("{\"productId\":\"coins_large\"}");
        pay.doGetPayOrder();
        assertEquals(0, last("onGetPayFinished").getJSONArray("getPayInfoJson").length());
    }

    @Test
    public void billingUnavailableFailsPayAndShowsDialogLinkingToHelp() throws Exception {
        // The billing response code is passed through unchanged as the pay status.
        StoreHook.setupAnswers(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        IPay pay = start();
        pay.doPay("{\"productId\":\"coins_small\",\"payload\":\"order-1\"}");
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, last("onPayFinished").getInt("status"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Purchases unavailable", shadowOf(dialog).getTitle().toString());
        // The negative button opens a help page; idling lets the posted click handler start the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://support.google.com/googleplay/?hl=en-us", help.getDataString());
    }
}
