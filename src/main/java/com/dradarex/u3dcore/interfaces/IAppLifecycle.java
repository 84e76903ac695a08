/*
 * Application-level hooks with empty default bodies; their App-suffixed names differ from the
 * IActivityLifecycle callbacks, so one class can implement both interfaces without a name clash.
 */
package com.dradarex.u3dcore.interfaces;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IAppLifecycle {

    default void onCreateApp(Application application) {

    }

    default void attachBaseContextApp(Context context) {

    }

    default void onConfigurationChangedApp(Configuration newConfig) {

    }
}
