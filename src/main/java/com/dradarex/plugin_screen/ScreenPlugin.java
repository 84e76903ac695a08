/*
 * Singleton plugin that reports the screen notch to Unity and switches use of the notch area.
 * onCreate stores the activity that initNotch and setNotchEnabled act on, so it must run before
 * either of them. Each call picks a fresh INotch through getNotch. initNotch waits for the decor
 * view, reads the notch's enabled state, size and type into a NotchProperty, and sends its C# JSON
 * to SDKListener.onNotchPropertyBack.
 */
package com.dradarex.plugin_screen;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dradarex.plugin_screen.core.INotch;
import com.dradarex.plugin_screen.core.NotchProperty;
import com.dradarex.plugin_screen.core.OnNotchPropertyListener;
import com.dradarex.plugin_screen.impl.AndroidNotch;
import com.dradarex.plugin_screen.impl.HWNotch;
import com.dradarex.plugin_screen.impl.MINotch;
import com.dradarex.plugin_screen.impl.NoneNotch;
import com.dradarex.plugin_screen.impl.OppoNotch;
import com.dradarex.plugin_screen.impl.SamsungNotch;
import com.dradarex.plugin_screen.impl.VivoNotch;
import com.dradarex.plugin_screen.utils.DeviceUtil;
import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IPlugin;
import com.dradarex.u3dcore.utils.Utils;

/**
 * Singleton. Picks the INotch for the device: AndroidNotch from API 28 on, below that the
 * vendor's own when it reports a notch, else NoneNotch. Unity calls initNotch and setNotchEnabled.
 */
public class ScreenPlugin implements IPlugin, IActivityLifecycle {
    /**
     * Also the plugin name that getPluginName reports.
     */
    static final String TAG = "SCREEN_PLUGIN";
    private static final ScreenPlugin instance = new ScreenPlugin();

    /**
     * Null until onCreate; initNotch and setNotchEnabled throw NullPointerException before then.
     */
    private Activity mActivity;

    private ScreenPlugin() {
    }

    public static final ScreenPlugin getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private INotch getNotch(Activity activity) {
        // From API 28, AndroidNotch is used on every device. The vendor checks below run only on
        // older versions, in this order, and the first vendor that reports a notch wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new AndroidNotch();
        } else if (DeviceUtil.isHW() && HWNotch.hasNotch(activity)) {
            return new HWNotch();
        } else if (DeviceUtil.isMI() && MINotch.hasNotch(activity)) {
            return new MINotch();
        } else if (DeviceUtil.isOPPO() && OppoNotch.hasNotch(activity)) {
            return new OppoNotch();
        } else if (DeviceUtil.isVIVO() && VivoNotch.hasNotch(activity)) {
            return new VivoNotch();
        } else if (DeviceUtil.isSamsung() && SamsungNotch.hasNotch(activity)) {
            return new SamsungNotch();
        }
        // Older devices with no matching vendor, or without a notch, get NoneNotch.
        return new NoneNotch();
    }

    /**
     * The listener hears the property on the main thread once the window's decor view is
     * attached, as the window insets that AndroidNotch reads exist only then.
     */
    private void getNotchProperty(final Activity activity, final OnNotchPropertyListener listener) {
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                INotch notch = getNotch(activity);
                // size holds the width at index 0 and the height at index 1.
                int[] size = notch.getNotchSize(activity);
                NotchProperty property = new NotchProperty();
                property.setNotchEnable(notch.isNotchEnabled(activity));
                property.setNotchWidth(size[0]);
                property.setNotchHeight(size[1]);
                property.setNotchType(notch.getNotchType());
                listener.OnNotchProperty(property);
            }
        });
    }

    public void initNotch() {
        getNotchProperty(mActivity, new OnNotchPropertyListener() {
            @Override
            public void OnNotchProperty(NotchProperty notchProperty) {
                Utils.sendMsg2Unity("SDKListener", "onNotchPropertyBack", notchProperty.toCSharpJsonString());
            }
        });
    }

    /**
     * Window attributes change on the main thread only; Unity calls from its own thread.
     */
    public void setNotchEnabled(final boolean enabled) {
        // Reads mActivity once, so the Runnable uses the activity that was current at call time.
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getNotch is called again here, so the choice follows the same rules as in
                // initNotch.
                getNotch(activity).setNotchEnabled(activity, enabled);
            }
        });
    }

    @Override
    public String getPluginName() {
        return TAG;
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }
}
