package com.dh.base.commutils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResIdUtil {

    /**
     * A view id, or else a drawable of that name; 0 when there is neither.
     */
    public static int getId(Context context, String name) {
        int id = getIdentifier(context, name, "id");
        return id != 0 ? id : getIdentifier(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
