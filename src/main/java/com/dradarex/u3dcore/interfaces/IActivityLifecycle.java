/*
 * Lets a plugin receive Activity lifecycle and result callbacks. Each default method has an empty
 * body, so an implementer overrides only the ones it needs. Most take the Activity being driven,
 * but onConfigurationChanged takes only the new Configuration.
 */
package com.dradarex.u3dcore.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivityLifecycle{

   default void onCreate(Activity activity) {

   }

   default void onStart(Activity activity) {

   }

   default void onRestart(Activity activity) {

   }

   default void onStop(Activity activity) {

   }

   default void onDestroy(Activity activity) {

   }

   default void onNewIntent(Activity activity, Intent intent) {

   }

   default void onPause(Activity activity) {

   }

   default void onResume(Activity activity) {

   }

   default void onSaveInstanceState(Activity activity, Bundle outState) {

   }

   default void onConfigurationChanged(Configuration newConfig) {

   }

   default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

   }

   /**
    * Android fills permissions and grantResults in parallel, so grantResults[i] is the outcome for
    * permissions[i].
    */
   default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

   }
}
