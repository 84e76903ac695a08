package com.dh.social.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The community page's WebView, inflated from dh_social_main.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
