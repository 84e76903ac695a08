/*
 * Tests the SDKManager singleton, namely how it loads plugins from plugins.json at app start and
 * how it registers plugins by role. It also covers forwarding the activity lifecycle and game
 * reports to plugins, keeping the privacy choice and player info in the "dh_u3dcore" preferences,
 * and the messages it sends to the SDK listener. Recorder implements all four plugin interfaces,
 * so one instance notes every kind of call it hears in order. Because the manager is shared across
 * tests, tearDown calls TestHost.reset, which clears recorded messages and registered plugins.
 */
package com.dradarex.u3dcore;

import static com.dradarex.u3dcore.TestHost.sdkListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import com.dradarex.plugin_system.SystemPlugin;
import com.dradarex.u3dcore.interfaces.IActivityLifecycle;
import com.dradarex.u3dcore.interfaces.IGameLogic;
import com.dradarex.u3dcore.interfaces.IPay;
import com.dradarex.u3dcore.interfaces.IPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /**
     * The same singleton serves every test; only TestHost.reset clears what an earlier test left.
     */
    private final SDKManager sdk = SDKManager.getInstance();

    /** A plugin that notes what it hears, registered as plugins.json's plugins are. */
    static class Recorder implements IPlugin, IActivityLifecycle, IGameLogic, IPay {
        final List<String> heard = new ArrayList<>();
        final String name;
        /**
         * Defaults to false, so doExit reports that the plugin does not take the exit until a test
         * sets it.
         */
        boolean takesExit;

        Recorder(String name) {
            this.name = name;
        }

        public String getPluginName() { return name; }
        public String getPluginVersion() { return "1"; }
        public void doPay(String json) { heard.add("pay " + json); }
        public void onCreate(Activity a) { heard.add("create"); }
        public void onStart(Activity a) { heard.add("start"); }
        public void onResume(Activity a) { heard.add("resume"); }
        public void onPause(Activity a) { heard.add("pause"); }
        public void onStop(Activity a) { heard.add("stop"); }
        public void onDestroy(Activity a) { heard.add("destroy"); }
        public void onActivityResult(Activity a, int request, int result, Intent data) { heard.add("result " + request); }
        public void onAgreePrivacy(Activity a, boolean agree) { heard.add("privacy " + agree); }
        public void onEnterGame(Activity a, String json) { heard.add("enter"); }
        public void onCreateRole(Activity a, String json) { heard.add("role"); }
        public void onChangeName(Activity a, String json) { heard.add("name"); }
        public void onPlayerLevelUp(Activity a, String json) { heard.add("level"); }
        public void doLoginReport(Activity a, String json) { heard.add("login"); }
        public void doPayReport(Activity a, String json) { heard.add("payReport"); }
        public void doLogGameEvent(Activity a, String event, String params, String channel) { heard.add("event " + event); }
        public boolean doExit(Activity a) { heard.add("exit"); return takesExit; }
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * The preference file where SDKManager stores agree_privacy and the reported player fields.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dh_u3dcore", Context.MODE_PRIVATE);
    }

    @Test
    public void appStartLoadsPluginsJsonAndRestoresThePrivacyChoice() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DHApplication);
        assertSame(SystemPlugin.getInstance(), sdk.getPlugin("SYSTEM_PLUGIN"));
        // A fresh app with no stored flag starts without privacy agreement.
        assertFalse(sdk.isAgreePrivacy());

        // commit() writes at once, so the re-attach below reads the stored flag; after the reset,
        // attachBaseContextApp restores both the choice and the plugins.
        prefs().edit().putBoolean("agree_privacy", true).commit();
        TestHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        sdk.attachBaseContextApp(app, app);
        assertTrue(sdk.isAgreePrivacy());
        assertSame(SystemPlugin.getInstance(), sdk.getPlugin("SYSTEM_PLUGIN"));

        // an entry that names no class is skipped, and the entries after it still load
        File apk = File.createTempFile("assets", ".apk");
        // Builds a temporary apk holding only assets/plugins.json, whose first entry names a class
        // that does not exist.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/plugins.json"));
            zip.write(("[{\"ClassName\": \"com.dradarex.plugin_none.NonePlugin\"},"
                    + " {\"ClassName\": \"com.dradarex.plugin_system.SystemPlugin\"}]").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.setApkAssets(new ApkAssets[]{ApkAssets.loadFromPath(apk.getPath())}, false);
        TestHost.reset();
        // loadPlugins reads plugins.json through getAssets, so this override points it at the
        // temporary apk.
        sdk.loadPlugins(new Application() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        assertSame(SystemPlugin.getInstance(), sdk.getPlugin("SYSTEM_PLUGIN"));
    }

    @Test
    public void initFinishedGoesToUnityOnceWithTheChannelConfig() throws Exception {
        // App start alone sends no init message; it comes only once the activity is set up.
        assertTrue(sdkListener("onInitFinished").isEmpty());
        Robolectric.buildActivity(DHMainActivity.class).setup();
        // A further init-finished call for the system plugin does not send again, so the count
        // stays 1.
        sdk.onInitPluginFinished("SYSTEM_PLUGIN");

        List<String> sent = sdkListener("onInitFinished");
        assertEquals(1, sent.size());
        JSONObject init = new JSONObject(sent.get(0));
        assertEquals(0, init.getInt("status"));
        // Both sides are reparsed and printed so that differences in whitespace do not matter.
        assertEquals(new JSONObject("{\"channel\": \"googleplay\"}").toString(),
                new JSONObject(init.getString("channelConfig")).toString());
        // getInitParams returns exactly the message that was sent.
        assertEquals(sent.get(0), sdk.getInitParams());
    }

    @Test
    public void pluginsHearTheActivityLifecycleUntilDestroy() {
        Recorder plugin = new Recorder("REC");
        // Registered before the activity is built, so the plugin hears create.
        sdk.registerPlugin("REC", plugin);
        ActivityController<DHMainActivity> controller = Robolectric.buildActivity(DHMainActivity.class).setup();
        // the game's activity takes a turn of the screen itself, as Unity's does, and is not rebuilt
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity handles the turn itself, so no extra destroy and create pair appears in the
        // recorded list.
        controller.configurationChange(turned);
        controller.get().onActivityResult(5, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // Sent after destroy, this report does not reach the plugin, so the list ends at
        // "destroy".
        sdk.doPayReport("{}");
        assertEquals(Arrays.asList("create", "start", "resume", "result 5", "pause", "stop", "destroy"), plugin.heard);
    }

    @Test
    public void privacyAgreementIsStoredAndHandedToPlugins() {
        Recorder plugin = new Recorder("REC");
        sdk.registerPlugin("REC", plugin);
        Robolectric.buildActivity(DHMainActivity.class).setup();
        sdk.onAgreePrivacy(true);
        assertTrue(prefs().getBoolean("agree_privacy", false));
        assertTrue(plugin.heard.contains("privacy true"));
    }

    @Test
    public void gameReportsSavePlayerInfoAndReachPlugins() {
        Recorder plugin = new Recorder("REC");
        sdk.registerPlugin("REC", plugin);
        Robolectric.buildActivity(DHMainActivity.class).setup();
        // Drops the lifecycle entries so that only the report calls are compared.
        plugin.heard.clear();

        // roleId 222 is stored as the string "222", while uid, serverId and level are stored as
        // ints.
        sdk.doLoginReport("{\"uid\":111,\"roleId\":222,\"roleName\":\"yyy\",\"serverId\":1,\"level\":1}");
        // The zero uid and empty roleName leave the saved 111 and "yyy" in place, while level 2
        // replaces 1.
        sdk.onEnterGame("{\"uid\":0,\"roleName\":\"\",\"level\":2}");
        // Text that is not JSON still reaches the plugins, which is why "login" appears twice, and
        // it changes no stored value.
        sdk.doLoginReport("not json");
        sdk.onCreateRole("{}");
        sdk.onChangeName("{}");
        sdk.onPlayerLevelUp("{}");
        sdk.doPayReport("{}");
        // The event name is forwarded; the Recorder does not note the params or channel arguments.
        sdk.doLogGameEvent("level_up", "{}", "Firebase");

        assertEquals(111, prefs().getInt("uid", 0));
        assertEquals("222", prefs().getString("roleId", null));
        assertEquals("yyy", prefs().getString("roleName", null));
        assertEquals(1, prefs().getInt("serverId", 0));
        assertEquals(2, prefs().getInt("level", 0));
        assertEquals(Arrays.asList("login", "enter", "login", "role", "name", "level", "payReport", "event level_up"),
                plugin.heard);
    }

    @Test
    public void exitAsksEveryPluginAndNoticesReachUnity() {
        Recorder first = new Recorder("A");
        Recorder second = new Recorder("B");
        sdk.registerPlugin("A", first);
        sdk.registerPlugin("B", second);
        Robolectric.buildActivity(DHMainActivity.class).setup();
        // Neither plugin takes the exit, so the result is false; once the first one takes it the
        // result is true, yet the second is still asked both times.
        assertFalse(sdk.doExit());
        first.takesExit = true;
        assertTrue(sdk.doExit());
        assertEquals(2, second.heard.stream().filter("exit"::equals).count());

        // The exit status is wrapped as {"status":1}, while the privacy and anti-addiction notices
        // pass through unchanged.
        sdk.onExitFinished(1);
        sdk.onAgreePrivacyCallback("agreed");
        sdk.onAntiAddictNotify("{\"remain\":30}");
        assertEquals(Arrays.asList("{\"status\":1}"), sdkListener("onExitFinished"));
        assertEquals(Arrays.asList("agreed"), sdkListener("onAgreePrivacyCallback"));
        assertEquals(Arrays.asList("{\"remain\":30}"), sdkListener("onAntiAddictNotify"));
    }

    @Test
    public void theFirstPluginOfARoleWinsAndUnregisterStopsCallbacks() throws Exception {
        TestHost.reset(); // forgets plugins.json's own pay plugin (ChannelPlugin), which came first
        Recorder first = new Recorder("PAY_A");
        Recorder second = new Recorder("PAY_B");
        sdk.registerPlugin("PAY_A", first);
        sdk.registerPlugin("PAY_B", second);
        // The first pay plugin registered fills the pay role, which getPlugin("PAY_PLUGIN") also
        // returns; the second plugin is still reachable by its own name.
        assertSame(first, sdk.getPayPlugin());
        assertSame(first, sdk.getPlugin("PAY_PLUGIN"));
        assertSame(second, sdk.getPlugin("PAY_B"));
        assertNull(sdk.getPlugin("NO_SUCH_PLUGIN"));
        // No login plugin was registered, so that role is empty.
        assertNull(sdk.getLoginPlugin());

        // Unregistering removes the name and stops callbacks, but the pay role still returns the
        // first plugin.
        sdk.unregisterPlugin("PAY_A", first);
        sdk.doPayReport("{}");
        assertNull(sdk.getPlugin("PAY_A"));
        assertSame(first, sdk.getPayPlugin());
        // No activity was built in this test, so the first plugin heard nothing at all.
        assertTrue(first.heard.isEmpty());
        assertEquals(Arrays.asList("payReport"), second.heard);
    }
}
