/*
 * Routes activity results to the SDKs that started them. Payment results go to GPPaymentUtil first
 * and fall back to the parent when it declines them. Share results go to the parent and then to
 * SDKManager. Any other request code is dropped.
 */
package com.solrolix.ad2;

import android.content.Intent;

import com.solrolix.gppayment.GPPaymentUtil;

public class GPMainActivity extends MainActivity {

    static final String TAG = "GPMainActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 10001) {
            boolean success = GPPaymentUtil.getInstance().handlePurchaseResult(requestCode, resultCode, data);
            if(!success) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if(requestCode == 64207)
        {
            super.onActivityResult(requestCode, resultCode, data);
            //Call OnActivityResult
            SDKManager.onShareResult(requestCode, resultCode, data);
        }
    }
}
