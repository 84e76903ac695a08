package com.dh.album.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so a late message does not keep it alive.
 */
public class UIHandler<T> extends Handler {
    protected WeakReference<T> referent;

    public UIHandler(T referent) {
        super(Looper.getMainLooper());
        this.referent = new WeakReference<>(referent);
    }
}
