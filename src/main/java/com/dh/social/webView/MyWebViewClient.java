package com.dh.social.webView;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.social.activitydatamanager.WebViewManager;
import com.dh.base.commutils.LogUtil;

/**
 * Reports a failed page load to the manager, and shows the page once it has loaded without an
 * error (dh_social_main keeps it hidden until then).
 */
public class MyWebViewClient extends WebViewClient {

    private final MyWebView webView;
    private final View errorView;
    private final WebViewManager manager;

    public MyWebViewClient(Activity activity, MyWebView webView, View errorView, WebViewManager manager) {
        this.webView = webView;
        this.errorView = errorView;
        this.manager = manager;
    }

    /**
     * WebView calls this form for errors of the main frame on every API level.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.d("onReceivedError " + errorCode + " " + description + " url:" + failingUrl);
        manager.setWebLoadError(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The error view stays until the retry tap, also when the error was found from the title.
        if (errorView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }
}
