/*
 * Asks for one runtime permission behind a confirming dialog. request answers true at once when
 * the permission is already held. Otherwise the dialog's cancel button answers false, and its
 * confirm button registers the callback with PermissionUtl and starts the system request under the
 * returned code. The answer reaches the callback only after the activity forwards its
 * onRequestPermissionsResult to PermissionUtl. Set the texts before calling request, because the
 * dialog reads them when it is built.
 */
package com.dh.usdk.support.upermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.dh.base.commutils.PermissionUtl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks for one runtime permission after a prompt with the texts set here. The callback hears true
 * when the permission is held, false when it is refused or the prompt is cancelled. The request's
 * result must be handed to PermissionUtl.onRequestPermissionsResult by the activity.
 */
public class UPermission {
    private String title;
    private String msg;
    private String cancelText;
    private String ensureText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setEnsureText(String ensureText) {
        this.ensureText = ensureText;
    }

    public void request(final Activity activity, final String permission, final Function1<Boolean, Unit> callback) {
        // checkSelfPermission and requestPermissions below are Activity methods from API 23 on.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(true);
            return;
        }
        // The dialog cannot be cancelled, so the back key cannot close it without an answer
        // reaching callback.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(false);
                    }
                })
                .setPositiveButton(ensureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each confirm takes a fresh request code, so overlapping requests keep
                        // separate callbacks.
                        int requestCode = PermissionUtl.register(new PermissionUtl.ResultCallback() {
                            @Override
                            public void onResult(boolean granted) {
                                callback.invoke(granted);
                            }
                        });
                        // Only this one permission is requested; a denial, or an empty result when
                        // the request is interrupted, gives false.
                        activity.requestPermissions(new String[]{permission}, requestCode);
                    }
                })
                .show();
    }
}
