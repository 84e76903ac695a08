/*
 * Runs the game's DHMainActivity with a local community server and drives the social plugin
 * through the privacy agreement, then the community page through calls to its JavaScript bridge
 * and its web clients. setUp clears the plugin's process-wide state before the game is built, so
 * each test's agreement starts the plugin anew. Work posted to the main thread runs only when
 * idle() is called, so every action is followed by idle() or await(). The page answers bridge
 * calls with javascript: URLs carrying Base64 JSON, which jsAnswer unwraps.
 */
package com.dh.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dh.album.constants.Constants;
import com.dh.album.mediaload.MediaLoadUtil;
import com.dh.social.server.CommunityServer;
import com.dradarex.plugin_social.SocialPlugin;
import com.dradarex.u3dcore.DHMainActivity;
import com.dradarex.u3dcore.SDKManager;
import com.dradarex.u3dcore.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * SocialPlugin (started by the privacy agreement) with the community server's
 * stand-in, and the community page SolroLixSocialActivity with its bridge callAppFn.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private static final String UID = "10001"; // has messages in the stand-in's store

    private DHMainActivity game;
    /**
     * The server's base URL, from a resource read after CommunityServer.start(game); every URL the
     * tests expect is built on it.
     */
    private String server;
    private ActivityController<SolroLixSocialActivity> pageController;
    private SolroLixSocialActivity page;
    private WebView webView;
    private ShadowWebView shadow;

    @Before
    public void setUp() throws Exception {
        // SocialPlugin and its helper live as long as the process (other tests agree to privacy
        // too): this test's game starts them anew
        setField(SocialPlugin.getInstance(), "socialhelper", null);
        setField(SocialPlugin.getInstance(), "inited", false);
        // The helper instance sits in a static field, so it is cleared through the class with a
        // null target.
        Field helper = SolroLixSocialhelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Built after the reset, so the plugin started by the agreement is bound to this game.
        game = Robolectric.buildActivity(DHMainActivity.class).setup().get();
        CommunityServer.start(game);
        server = game.getString(R.string.dh_social_server);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void privacyAgreementStartsCommunityAndNewsReachUnity() throws Exception {
        SocialPlugin social = SocialPlugin.getInstance();
        // Before the agreement the plugin has not started, so opening fails.
        assertFalse(social.openSocial(UID));

        agree();
        social.checkSocialNew(UID, "");
        assertEquals(Arrays.asList("true"), awaitNews(1));
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket frees it again, so a request
        // to that port finds nothing listening and news comes back "false".
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        social.checkSocialNewWithUrl("http://" + Uri.parse(server).getHost() + ":" + closedPort + "/social/news", UID, "");
        // The listener's list grows with each answer, so count 2 waits for the second one, whose
        // value is "false".
        assertEquals(Arrays.asList("true", "false"), awaitNews(2));
        social.checkSocialNewWithUrl(server + "/social/news", UID, "");
        assertEquals("true", awaitNews(3).get(2));
    }

    @Test
    public void openSocialShowsThePageAndItsCloseReachesUnity() throws Exception {
        agree();
        assertTrue(SocialPlugin.getInstance().openSocialAlone(UID));
        Intent alone = awaitStarted();
        // Opening alone adds alone=true to the URL the page is started with.
        assertEquals(server + "/social?uid=10001&screen=portrait&alone=true",
                alone.getStringExtra(SolroLixSocialActivity.URL_TAG));

        openPage();
        assertEquals(server + "/social?uid=10001&screen=portrait", shadow.getLastLoadedUrl());
        // Finishing the page is not enough: the close reaches the SDK listener only once the
        // activity is destroyed.
        assertTrue(TestHost.sdkListener("onCloseSocial").isEmpty());
        // Bridge parameters travel as Base64 JSON; pageJump with code DESTROY finishes the page.
        page.callAppFn("pageJump", base64("{\"code\":\"DESTROY\"}"), "");
        assertTrue(page.isFinishing());
        pageController.pause().stop().destroy();
        assertEquals(Arrays.asList(""), TestHost.sdkListener("onCloseSocial"));
    }

    @Test
    public void callAppFnAnswersThePageAndActs() throws Exception {
        agree();
        SocialPlugin.getInstance().setSocialUserData(UID);
        openPage();

        // The third argument names the page's callback; the answer arrives as
        // "javascript:onUserInfo('<Base64>')".
        page.callAppFn("getUserInfo", "", "onUserInfo");
        idle();
        // The uid comes from setSocialUserData above.
        assertEquals("{\"uid\":\"10001\"}", jsAnswer("onUserInfo", shadow.getLastEvaluatedJavascript()));
        page.callAppFn("getSystemPower", "", "onPower");
        idle();
        assertEquals("{\"off\":true}", jsAnswer("onPower", shadow.getLastEvaluatedJavascript()));

        page.callAppFn("pageReload", base64("{\"url\":\"" + server + "/social?uid=1\"}"), "");
        idle();
        assertEquals(server + "/social?uid=1", shadow.getLastLoadedUrl());

        // One call colours both the status bar and the navigation bar.
        page.callAppFn("changeStatusBarColor", base64("{\"color\":\"#FF00AA00\"}"), "");
        idle();
        assertEquals(Color.parseColor("#FF00AA00"), page.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#FF00AA00"), page.getWindow().getNavigationBarColor());

        page.callAppFn("callShare", base64("{\"url\":\"https://example.org/post/1\"}"), "");
        idle();
        ShadowActivity.IntentForResult share = shadowOf(page).getNextStartedActivityForResult();
        // The share opens a chooser with request code 101 and leaves the page open.
        assertEquals(101, share.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/post/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(page.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorPageUntilRetry() throws Exception {
        openPage();
        View error = page.findViewById(R.id.errorPageLayout);
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        String url = shadow.getLastLoadedUrl();

        // The WebView stays hidden until a page has loaded, so a failed load never shows.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        chrome.onReceivedTitle(webView, "Community");
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        // An error during a load shows the error page when the load finishes.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Loading about:blank first makes the last loaded URL change, so the assertion below
        // proves the retry click reloaded the original URL.
        webView.loadUrl("about:blank");
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(url, shadow.getLastLoadedUrl());

        // A title such as "HTTP 404 - Not Found" also counts as a failed load, even without
        // onReceivedError.
        chrome.onReceivedTitle(webView, "HTTP 404 - Not Found");
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void backKeyClosesVideoThenHistoryThenPageUnlessThePageTakesIt() throws Exception {
        openPage();
        FrameLayout video = page.findViewById(R.id.fl_video);
        final boolean[] hidden = {false};
        // A custom view, such as a fullscreen video, goes into fl_video; the callback records when
        // the page is told to hide it.
        shadow.getWebChromeClient().onShowCustomView(new View(page), () -> hidden[0] = true);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The first back closes the video and shows the WebView again, instead of going back or
        // closing.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(hidden[0]);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // With an ACTION back action, back calls the named page function with an empty argument
        // and keeps the page.
        page.callAppFn("setBackAction", base64("{\"type\":\"ACTION\",\"actionName\":\"onBack\"}"), "");
        assertTrue(pressBack());
        idle();
        assertEquals("javascript:onBack('')", shadow.getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());

        // CLOSE goes back in history while there is any, and finishes the page only when there is
        // none.
        page.callAppFn("setBackAction", base64("{\"type\":\"CLOSE\",\"actionName\":\"\"}"), "");
        shadow.setCanGoBack(true);
        assertTrue(pressBack());
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        pressBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserHandsTheAlbumResultToThePage() throws Exception {
        // Granted first, so the album opens without its permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPage();
        WebChromeClient chrome = shadow.getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        // The chooser's callback appends what the page receives; received is checked after each
        // result.
        chrome.onShowFileChooser(webView, received::add, null);
        awaitAlbumLoads();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // the album is shown; its camera tile answers with the photo's Uri
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Request code 1 with TAKE_PHOTO_CODE and the photo as data is handled as the album's
        // camera answer.
        page.onActivityResult(1, Constants.TAKE_PHOTO_CODE, new Intent().setData(photo));
        awaitAlbumLoads();
        assertEquals(1, received.size());
        assertEquals(Arrays.asList(photo), Arrays.asList(received.get(0)));

        // a result from elsewhere (the chooser left open) releases the page's chooser empty
        chrome.onShowFileChooser(webView, received::add, null);
        awaitAlbumLoads();
        // Request 101 is the share's code, not the album's; the open chooser is still answered,
        // with null.
        page.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    private void agree() {
        SDKManager.getInstance().onAgreePrivacy(true);
        // The agreement posts its work to the main looper, which idle() runs.
        idle();
    }

    /** Opens the page the way the game does (privacy agreed), and builds the activity it starts. */
    private void openPage() throws Exception {
        agree();
        assertTrue(SocialPlugin.getInstance().openSocial(UID));
        Intent intent = awaitStarted();
        assertEquals(SolroLixSocialActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the page is built by hand from the recorded
        // intent and kept in a controller, so a test can destroy it later.
        pageController = Robolectric.buildActivity(SolroLixSocialActivity.class, intent).setup();
        page = pageController.get();
        webView = page.findViewById(R.id.mainWebView);
        shadow = shadowOf(webView);
    }

    private boolean pressBack() {
        // Calls onKeyDown directly, not through dispatchKeyEvent, so its return value shows
        // whether the page handled back.
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The activity the game started (Robolectric logs it twice: with and without a request code). */
    private Intent awaitStarted() throws Exception {
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // Both records are taken, so the next await starts from an empty list; the plain one is
        // returned.
        shadowOf(game).getNextStartedActivityForResult();
        return shadowOf(game).getNextStartedActivity();
    }

    private List<String> awaitNews(int count) throws Exception {
        await(() -> TestHost.sdkListener("onSocialMessageNotify").size() >= count);
        return TestHost.sdkListener("onSocialMessageNotify");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Each round runs due main-thread work and sleeps 20 ms for the other threads; 250 rounds
        // give up after about five seconds of sleep.
        for (int i = 0; i < 250 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The album loads the media list on its own thread, then shows it on the main thread. */
    private static void awaitAlbumLoads() throws Exception {
        Field loader = MediaLoadUtil.class.getDeclaredField("LOAD_LOCAL_SINGLE_THREAD");
        loader.setAccessible(true);
        ((ExecutorService) loader.get(null)).submit(() -> { }).get();
        idle();
    }

    private static void idle() {
        // Runs only tasks already due; the looper clock is not moved forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String base64(String text) {
        // Standard Base64 with padding, as the bridge's parameters are sent.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text that "javascript:method('<Base64>')" hands to the page. */
    private static String jsAnswer(String method, String js) {
        String prefix = "javascript:" + method + "('";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("')"));
        // For onPower the prefix "javascript:onPower('" is 20 characters; the text between it and
        // the final two characters is decoded as UTF-8.
        return new String(Base64.getDecoder().decode(js.substring(prefix.length(), js.length() - 2)), StandardCharsets.UTF_8);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField searches only the target's own class, not its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
