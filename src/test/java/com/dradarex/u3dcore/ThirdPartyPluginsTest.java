/*
 * Checks under Robolectric that each third-party plugin starts at the expected moment and answers
 * the game. AppsFlyer starts at app create, Bugly, OAID and ShuMei wait for the privacy agreement,
 * game events go out by channel, and the GAID is read off the main thread. Each test drives the
 * shared SDKManager or DHMainActivity, runs posted work with idle(), and then checks plugin
 * getters, the SDKs' own state or ShadowLog output. tearDown resets SDKManager and every plugin
 * singleton, because they outlive each test's Application.
 */
package com.dradarex.u3dcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.dradarex.plugin_appsflyer.AppsflyerPlugin;
import com.dradarex.plugin_bugly.BuglyPlugin;
import com.dradarex.plugin_facebook.FacebookPlugin;
import com.dradarex.plugin_firebase.FirebasePlugin;
import com.dradarex.plugin_gms.GMSPlugin;
import com.dradarex.plugin_oaid.OAIDPlugin;
import com.dradarex.plugin_shumei.ShuMeiPlugin;
import com.dradarex.u3dcore.utils.SharedPreferencesUtils;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** The third-party plugins that plugins.json loads. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyPluginsTest {
    /**
     * These are process-wide singletons shared by all tests, which is why tearDown has to reset
     * them.
     */
    private final SDKManager sdk = SDKManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
        resetPlugins();
    }

    /** The plugin singletons outlive each test's app, as SDKManager does: back to their first state. */
    private static void resetPlugins() throws Exception {
        for (Object plugin : Arrays.asList(AppsflyerPlugin.getInstance(), BuglyPlugin.getInstance(),
                FirebasePlugin.getInstance(), FacebookPlugin.getInstance(), GMSPlugin.getInstance(),
                OAIDPlugin.getInstance(), ShuMeiPlugin.getInstance())) {
            for (Field f : plugin.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                // boolean fields become false and String fields become "", which is the start
                // value the tests expect from getters such as getGAID(). Every other field becomes
                // null.
                f.set(plugin, f.getType() == boolean.class ? false : f.getType() == String.class ? "" : null);
            }
        }
    }

    /**
     * Runs the tasks posted to the main looper, because work started by onAgreePrivacy and by
     * activity setup is only done once the looper is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the log messages under tag that contain part, anywhere in the text.
     */
    private static int logs(String tag, String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void appsFlyerStartedAtAppCreateGivesItsUid() {
        // No activity is built here, so a non-empty UID shows AppsFlyer was started while the
        // application was being created.
        String uid = AppsflyerPlugin.getInstance().getAppsFlyerUID();
        assertFalse(uid.isEmpty());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), uid);
    }

    @Test
    public void buglyStartsWithPluginsJsonParamsOncePrivacyIsAgreedAndTakesTheUserIds() throws Exception {
        // The uid is stored before any agreement, so the first half checks that Bugly does not
        // pick it up while privacy is declined.
        SharedPreferencesUtils.putInt(app, "uid", 4242);
        Robolectric.buildActivity(DHMainActivity.class).setup();
        sdk.onAgreePrivacy(false);
        idle();
        assertNotEquals("4242", CrashReport.getUserId());

        sdk.onAgreePrivacy(true);
        idle();
        // The app ID and channel come from Bugly's parameters in plugins.json.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("googleplay", CrashReport.getAppChannel());
        assertEquals("4242", CrashReport.getUserId());
        // A login report with a uid replaces Bugly's user ID. A report without one, like the
        // roleId-only report below, leaves it at 777.
        sdk.doLoginReport("{\"uid\":777}");
        assertEquals("777", CrashReport.getUserId());
        sdk.doLoginReport("{\"roleId\":1}");
        assertEquals("777", CrashReport.getUserId());

        // The next launch, with the agreement stored: Bugly starts at app create.
        TestHost.reset();
        resetPlugins();
        SharedPreferencesUtils.putInt(app, "uid", 5151);
        // The lifecycle hooks are called directly to act as a new launch. The agreement stored by
        // onAgreePrivacy(true) makes Bugly start here and read the new uid, 5151.
        sdk.attachBaseContextApp(app, app);
        sdk.onCreateApp(app);
        assertEquals("5151", CrashReport.getUserId());
    }

    @Test
    public void gameEventsReachFirebaseOrFacebookByChannel() {
        // These turn on Facebook's app-event logging, so that a logged event appears under the
        // FacebookSDK.AppEvents tag.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Robolectric.buildActivity(DHMainActivity.class).setup();
        for (String channel : new String[] {"Firebase", "Facebook", "Steam"}) {
            // The log is cleared for each channel so that the counts below only see this channel's
            // event.
            ShadowLog.clear();
            sdk.doLogGameEvent("level_up", "{\"level\":3}", channel);
            idle();
            // Each plugin that takes the event turns its params into a bundle (logged by Utils).
            int bundles = logs("SDKManager", "level:::3");
            int facebookEvents = logs("FacebookSDK.AppEvents", "\"_eventName\":\"level_up\"");
            // Firebase and Facebook each build one bundle, and Steam reaches neither plugin. Only
            // the Facebook channel produces a Facebook app event.
            assertEquals(channel, channel.equals("Steam") ? 0 : 1, bundles);
            assertEquals(channel, channel.equals("Facebook") ? 1 : 0, facebookEvents);
        }
    }

    @Test
    public void gaidIsFetchedInTheBackgroundAtActivityCreate() throws Exception {
        // The GAID is empty until an activity is created, the start value that resetPlugins also
        // restores.
        assertEquals("", GMSPlugin.getInstance().getGAID());
        Robolectric.buildActivity(DHMainActivity.class).setup();
        // The GAID comes from a background thread, not the main looper, so idle() cannot wait for
        // it. This polls at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && GMSPlugin.getInstance().getGAID().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), GMSPlugin.getInstance().getGAID());
    }

    @Test
    public void oaidAndSmIdAreReadOnlyAfterThePrivacyAgreement() {
        Robolectric.buildActivity(DHMainActivity.class).setup();
        sdk.onAgreePrivacy(false);
        idle();
        OAIDPlugin oaid = OAIDPlugin.getInstance();
        // While privacy is declined, all four IDs stay at their empty start value.
        assertEquals(Arrays.asList("", "", "", ""),
                Arrays.asList(oaid.getOAID(), oaid.getVAID(), oaid.getAAID(), ShuMeiPlugin.getInstance().getSmID()));

        sdk.onAgreePrivacy(true);
        idle();
        for (String id : Arrays.asList(oaid.getOAID(), oaid.getVAID(), oaid.getAAID(), ShuMeiPlugin.getInstance().getSmID())) {
            assertFalse(id.isEmpty());
        }
    }
}
