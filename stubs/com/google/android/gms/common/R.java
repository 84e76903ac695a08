/*
 * Stand-in for play-services-basement's R, which an Android build generates and the served AAR
 * jars lack. As in such a build, the id is non-final and points at the app's merged resource.
 */
package com.google.android.gms.common;

public final class R {
    public static final class string {
        public static int common_google_play_services_unknown_issue =
                com.dradarex.u3dcore.R.string.common_google_play_services_unknown_issue;
    }
}
