package com.android.billingclient.api;

/**
 * Test-only switches of the billing stand-in's store (stubs/, StandInStore): the one way to make
 * it answer paid or its setup fail. reset() (call it in @After) restores the unpaid store.
 */
public final class StoreHook {
    private StoreHook() {
    }

    public static void answerPaid() {
        StandInStore.paid = true;
    }

    public static void setupAnswers(int responseCode) {
        StandInStore.setupCode = responseCode;
    }

    public static void reset() {
        StandInStore.paid = false;
        StandInStore.setupCode = BillingClient.BillingResponseCode.OK;
        StandInStore.owned.clear();
    }
}
