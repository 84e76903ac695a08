/*
 * Checks the notch report that ScreenPlugin sends to the SDK listener, and the cutout mode it sets
 * on the window. setUp builds DHMainActivity for every test; notchJson() calls initNotch, drains
 * the main looper and returns the newest onNotchPropertyBack message, a JSON with height, width,
 * notchType and enabled. Below API 28, device() fakes the API level and manufacturer so the
 * vendor-specific detection runs, and system features and properties supply that vendor's answer.
 * tearDown restores SDK_INT, since it is a static field that later tests would otherwise see
 * changed.
 */
package com.dradarex.plugin_screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import com.dradarex.plugin_screen.impl.SamsungNotch;
import com.dradarex.u3dcore.DHMainActivity;
import com.dradarex.u3dcore.SDKManager;
import com.dradarex.u3dcore.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenPluginTest {
    /**
     * Captured when the test instance is built, before any test changes it, so tearDown can put
     * the real level back.
     */
    private final int sdkInt = Build.VERSION.SDK_INT;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DHMainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        TestHost.reset();
    }

    /** What Unity's SDKListener.onNotchPropertyBack receives after initNotch. */
    private String notchJson() {
        ScreenPlugin.getInstance().initNotch();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = TestHost.sdkListener("onNotchPropertyBack");
        return sent.get(sent.size() - 1);
    }

    /** A device below API 28 by this manufacturer. */
    private void device(String manufacturer) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ShadowBuild.setManufacturer(manufacturer);
    }

    @Test
    public void cutoutSizeReachesUnity() {
        assertSame(ScreenPlugin.getInstance(), SDKManager.getInstance().getPlugin("SCREEN_PLUGIN"));
        // The plugin is also reachable under its role name; before any cutout is reported it sends
        // notchType 1 with zero size and enabled false.
        assertEquals("{\"height\":0,\"width\":0,\"notchType\":1,\"enabled\":false}", notchJson());
        // The window manager reports a 324x80 cutout at the top of the display.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(378, 0, 702, 80), null, null);
        // The copied insets state with the new cutout is handed to the window's insets controller,
        // and idling the looper lets it reach the plugin.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(cutout);
        root.getInsetsController().onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();

        // Width 324 is 702 - 378 from the bounding rect, and height 80 is its bottom, matching the
        // top inset.
        assertEquals("{\"height\":80,\"width\":324,\"notchType\":1,\"enabled\":true}", notchJson());
        // Samsung's notch reads the same cutout from the window
        assertArrayEquals(new int[]{324, 80}, new SamsungNotch().getNotchSize(activity));
        // A class of the same name in a second package reads the same 324x80 size from the window.
        assertArrayEquals(new int[]{324, 80}, new com.solrolix.screenutils.impl.SamsungNotch().getNotchSize(activity));
    }

    @Test
    public void vendorNotchBelowApi28() {
        device("OPPO");
        // The feature flag and the bounds property together make this vendor's check succeed:
        // "[400,0:700,90]" yields width 300 (700 - 400) and height 90, with notchType 4.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "[400,0:700,90]");
        assertEquals("{\"height\":90,\"width\":300,\"notchType\":4,\"enabled\":true}", notchJson());

        device("Xiaomi");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // This vendor's property gives notchType 3, but no size, and enabled stays false.
        assertEquals("{\"height\":0,\"width\":0,\"notchType\":3,\"enabled\":false}", notchJson());
    }

    @Test
    public void noVendorNotchBelowApi28() {
        // The vendor names the device but reports no notch, or is not one of the five.
        device("OPPO");
        // The manufacturer matches, but without the feature flag no notch is found and notchType
        // falls to 0.
        assertEquals("{\"height\":0,\"width\":0,\"notchType\":0,\"enabled\":false}", notchJson());
        device("Google");
        // The property alone is not enough: with a manufacturer that matches no vendor, the type
        // stays 0.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals("{\"height\":0,\"width\":0,\"notchType\":0,\"enabled\":false}", notchJson());
    }

    @Test
    public void setNotchEnabledSetsCutoutMode() {
        // true selects SHORT_EDGES on the window attributes and false selects NEVER.
        ScreenPlugin.getInstance().setNotchEnabled(true);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        ScreenPlugin.getInstance().setNotchEnabled(false);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
