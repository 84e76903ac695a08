/*
 * Stand-in for the Xiaomi GetApps install-referrer listener, which no registry serves: AppsFlyer's
 * init names this type. Empty: nothing here implements or calls it.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
