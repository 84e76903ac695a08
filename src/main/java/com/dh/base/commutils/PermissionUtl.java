package com.dh.base.commutils;

import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Runtime permission requests waiting for the activity's onRequestPermissionsResult: each request
 * code keeps its callback until the result comes.
 */
public class PermissionUtl {

    public interface ResultCallback {
        void onResult(boolean granted);
    }

    private static final SparseArray<ResultCallback> pending = new SparseArray<>();
    private static int nextRequestCode = 0x4D00;

    /**
     * Keeps callback and gives the request code to ask the permission with.
     */
    public static int register(ResultCallback callback) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        return requestCode;
    }

    /**
     * Answers the callback kept for requestCode: granted when every permission was granted.
     * Results of other requests are left alone.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultCallback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted);
    }
}
