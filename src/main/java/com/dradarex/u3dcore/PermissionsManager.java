/*
 * Singleton that asks the user for runtime permissions at most once per permission per process. It
 * filters out permissions already granted or already requested, requests the rest in one system
 * call, and returns their names.
 */
package com.dradarex.u3dcore;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dradarex.u3dcore.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PermissionsManager {
    static final String TAG = "PermissionsManager";
    private static final PermissionsManager instance;

    static {
        instance = new PermissionsManager();
    }

    /**
     * Marks each permission once it has been sent in a request; entries are never removed, so a
     * denied permission is not asked again here.
     */
    private HashMap<String, Boolean> requestedMap = new HashMap<>();

    private PermissionsManager() {
    }

    public static final PermissionsManager getInstance() {
        return instance;
    }


    public boolean hasPermession(Activity activity, String permission) {
        // Before API 23, permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public String[] requestPermession(int requestCode, String permission, Activity activity) {
        return requestPermessions(requestCode, new String[]{permission}, activity);
    }

    public String[] requestPermessions(int requestCode, String[] permessions, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            for (String permession : permessions) {
                if (!requestedMap.containsKey(permession)) {
                    if (!hasPermession(activity, permession)) {
                        permissionList.add(permession);
                        // Marking inside the loop also drops repeats within one call: [A, A]
                        // requests A once.
                        requestedMap.put(permession, true);
                    }
                }
            }
            if (permissionList.size() > 0) {
                String[] result = new String[permissionList.size()];
                result = permissionList.toArray(result);
                // The request is asynchronous; the answer comes to the activity's
                // onRequestPermissionsResult with this requestCode.
                activity.requestPermissions(result, requestCode);
                LogUtils.i(TAG, "permessions:" + Arrays.toString(result));
                return result;
            }
        }
        // Empty when nothing new was requested, or on releases below API 23.
        return new String[0];
    }
}
