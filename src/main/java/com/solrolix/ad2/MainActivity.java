/*
 * Unity host activity that gives the application and activity to SDKManager after the Unity player
 * is created, and releases the SDK state before the activity itself is torn down.
 */
package com.solrolix.ad2;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKManager.initSDKs(getApplication(), this);
    }

    @Override
    public void onDestroy() {
        Log.e("OnDestroy:","destroy");
        SDKManager.onDestroy();
        super.onDestroy();
    }
}
