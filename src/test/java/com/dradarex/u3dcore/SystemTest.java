/*
 * Exercises, under Robolectric, the calls Unity makes into PermissionsManager, SystemPlugin and
 * AndroidUtils once DHMainActivity is set up. Each test builds its own activity and sets the
 * shadowed state it needs, such as granted permissions, file-system stats, a Secure setting or the
 * default locale, before checking what the calls return. tearDown then empties SDKManager's
 * singleton and restores the default locale.
 */
package com.dradarex.u3dcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.provider.Settings;

import com.dradarex.plugin_system.SystemPlugin;
import com.solrolix.androidutils.AndroidUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;

/** PermissionsManager, SystemPlugin and AndroidUtils, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    /**
     * Locale.setDefault changes JVM-wide state, so the locale a test sets would otherwise carry
     * into the next test.
     */
    @After
    public void tearDown() throws Exception {
        TestHost.reset();
        Locale.setDefault(Locale.US);
    }

    @Test
    public void permissionsAreRequestedOnlyWhenMissingAndOnlyOnce() {
        Activity activity = Robolectric.buildActivity(DHMainActivity.class).setup().get();
        PermissionsManager permissions = PermissionsManager.getInstance();
        // Only RECORD_AUDIO is granted on the shadow application, so READ_CONTACTS stays denied
        // for the checks below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(permissions.hasPermession(activity, Manifest.permission.RECORD_AUDIO));
        assertFalse(permissions.hasPermession(activity, Manifest.permission.READ_CONTACTS));

        // Only the missing permission is expected back and sent to the activity: [RECORD_AUDIO,
        // READ_CONTACTS] gives [READ_CONTACTS], requested with code 3.
        String[] asked = permissions.requestPermessions(3,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS}, activity);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked);
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // READ_CONTACTS is still not granted, because Robolectric never answers the request, yet
        // asking again must return nothing: a permission already requested is not asked for a
        // second time.
        assertEquals(0, permissions.requestPermession(4, Manifest.permission.READ_CONTACTS, activity).length);
    }

    @Test
    public void systemPluginAnswersLocaleStorageAndClipboard() {
        Robolectric.buildActivity(DHMainActivity.class).setup();
        SystemPlugin system = SystemPlugin.getInstance();
        // The country is expected to follow the default locale (JP) while the language stays "en",
        // so the two getters read the locale differently.
        Locale.setDefault(Locale.JAPAN);
        assertEquals("JP", system.getLocaleCountry());
        assertEquals("en", system.getLocaleLang());

        // registerStats takes total, free and available blocks. With Robolectric's 4096-byte
        // blocks, the total is 3000 × 4096 = 12,288,000 bytes, and >> 20 gives 11 MiB. The
        // available space uses the 500 available blocks, not the 1000 free ones: 2,048,000 bytes
        // gives 1 MiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000, 1000, 500);
        assertEquals((int) (3000L * ShadowStatFs.BLOCK_SIZE >> 20), system.getStorageTotalSpace());
        assertEquals((int) (500L * ShadowStatFs.BLOCK_SIZE >> 20), system.getStorageAvaiableSpace());

        // A round trip through the shadow clipboard: the text written is read back unchanged.
        system.copyText2Clipboard("hello");
        assertEquals("hello", system.getTextFromClipboard());
    }

    @Test
    public void androidUtilsReadsTheDeviceAndLocale() {
        Activity activity = Robolectric.buildActivity(DHMainActivity.class).setup().get();
        // The ID is stored before AndroidUtils.init, which receives the activity.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AndroidUtils.init(activity);
        // The locale is changed after init, yet FR is expected, so the locale getters read the
        // default locale on each call.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("a1b2c3", AndroidUtils.getAndroidID());
        assertEquals("FR", AndroidUtils.getLocaleCountry());
        assertEquals("fr", AndroidUtils.getLocaleLang());
    }
}
