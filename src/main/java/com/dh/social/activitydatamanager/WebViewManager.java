package com.dh.social.activitydatamanager;

import android.app.Activity;
import android.view.View;

import com.dh.base.commutils.LogUtil;
import com.dh.social.webView.MyWebView;

/**
 * Keeps the page's WebView and its error view, and shows one of them in place of the other.
 */
public class WebViewManager {

    private MyWebView webView;
    private View errorView;

    public WebViewManager(Activity activity) {
    }

    public void initWebSettings(MyWebView webView, View errorView, String url) {
        LogUtil.d("initWebSettings url:" + url);
        this.webView = webView;
        this.errorView = errorView;
    }

    /**
     * @param error true shows the error view in place of the page, false shows the page again
     */
    public void setWebLoadError(boolean error) {
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        webView.setVisibility(error ? View.GONE : View.VISIBLE);
    }
}
