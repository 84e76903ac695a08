/*
 * Calls each Default listener directly, without an activity, and checks the JSON each one sends to
 * its SDK listener method, as TestHost records them in call order. Success sends status 0, pay
 * cancel 2001 and login cancel 1001, while failure calls pass their own code through as the
 * status. Payloads travel as strings nested inside the JSON, so the quotes inside them are
 * escaped.
 */
package com.dradarex.u3dcore;

import static com.dradarex.u3dcore.TestHost.sdkListener;
import static org.junit.Assert.assertEquals;

import com.dradarex.u3dcore.listener.DefaultLoginInListener;
import com.dradarex.u3dcore.listener.DefaultLoginOutListener;
import com.dradarex.u3dcore.listener.DefaultPayListener;
import com.dradarex.u3dcore.listener.DefaultShareListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest {
    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void payResultsReachUnity() {
        DefaultPayListener pay = new DefaultPayListener();
        pay.onPaySuccess("{\"id\":1}");
        pay.onPayCancel("{\"id\":2}");
        // The failure code 2004 becomes the status, and the payload string is kept.
        pay.onPayFailed(2004, "{\"id\":3}");
        // The item list is forwarded exactly as given, with no status wrapper.
        pay.onInitAppItemFinished(0, "[items]");
        pay.onGetPayOrderFinished(0, Arrays.asList("a", "b"));
        // A null order list still sends its status, with an empty getPayInfoJson array.
        pay.onGetPayOrderFinished(1, null);
        assertEquals(Arrays.asList(
                "{\"status\":0,\"payOrderJson\":\"{\\\"id\\\":1}\"}",
                "{\"status\":2001,\"payOrderJson\":\"{\\\"id\\\":2}\"}",
                "{\"status\":2004,\"payOrderJson\":\"{\\\"id\\\":3}\"}"), sdkListener("onPayFinished"));
        assertEquals(Arrays.asList("[items]"), sdkListener("onInitAppItemFinished"));
        assertEquals(Arrays.asList("{\"status\":0,\"getPayInfoJson\":[{\"order\":\"a\"},{\"order\":\"b\"}]}",
                "{\"status\":1,\"getPayInfoJson\":[]}"), sdkListener("onGetPayFinished"));
    }

    @Test
    public void loginLogoutAndShareResultsReachUnity() {
        DefaultLoginInListener login = new DefaultLoginInListener();
        // The uid, token and JSON arguments map to uid, accessToken and loginJson in the success
        // message.
        login.onLoginInSuccess("111", "token", "{}");
        // The cancel message is dropped; only status 1001 is sent.
        login.onLoginInCancel("no");
        login.onLoginInFailed(1009, "{}");
        login.onLoginStatusChange(-1);
        new DefaultLoginOutListener().onLoginoutSuccess("ok");
        // Logout failure sends -1 whatever the message; share cancel also sends -1, while share
        // failure keeps its own code -2.
        new DefaultLoginOutListener().onLoginoutFailed("no");
        DefaultShareListener share = new DefaultShareListener();
        share.onShareSuccess("ok");
        share.onShareCancel("no");
        share.onShareFailed(-2, "no app");

        assertEquals(Arrays.asList("{\"status\":0,\"accessToken\":\"token\",\"uid\":\"111\",\"loginJson\":\"{}\"}",
                "{\"status\":1001}", "{\"status\":1009,\"loginJson\":\"{}\"}"), sdkListener("onLoginFinished"));
        assertEquals(Arrays.asList("{\"status\":-1}"), sdkListener("onLoginStatusChange"));
        assertEquals(Arrays.asList("{\"status\":0}", "{\"status\":-1}"), sdkListener("onLogoutFinished"));
        assertEquals(Arrays.asList("{\"status\":0}", "{\"status\":-1}", "{\"status\":-2}"), sdkListener("onShareFinished"));
    }
}
