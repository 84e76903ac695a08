/*
 * Hosts a WebView page whose URL comes from the launching intent, and exposes a JavaScript bridge
 * through which the page calls callAppFn with a method name, Base64 data and a callback name.
 * Replies go back through invokeHtmlMethod, which Base64-encodes a string and evaluates
 * callback('...') on the UI thread. File inputs in the page open the album picker: picked URIs
 * return through the AlbumListener set in onCreate and go to the pending file-chooser callback,
 * while cancels and other activity results release it with null. Page video goes full screen by
 * moving the custom view into the fl_video container and hiding the WebView.
 */
package com.dh.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dh.album.AlbumListener;
import com.dh.album.DhAlbumApi;
import com.dh.album.constants.Constants;
import com.dh.album.constants.SelectedType;
import com.dh.album.constants.StatusCode;
import com.dh.social.activitydatamanager.WebViewManager;
import com.dh.social.utils.Base64Utl;
import com.dh.base.commutils.LogUtil;
import com.dh.base.commutils.ResIdUtil;
import com.dh.social.utils.SystemFuncUtils;
import com.dh.social.webView.MyWebView;
import com.dh.social.webView.MyWebViewClient;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转社区主页面
 */
public class SolroLixSocialActivity extends Activity {

    /**
     * Intent extra key for the URL to load; onCreate reads it into targetUrl, which both the first
     * load and the error-page retry use.
     */
    public static final String URL_TAG = "social_url";

    /**
     * Method names the page passes as the first argument of callAppFn; TextUtils.equals makes each
     * match exact and case-sensitive.
     */
    private static final String GET_USER_INFO = "getUserInfo";  //获取当前用户信息
    private static final String JUMP_PAGE = "pageJump";         //跳转页面
    private static final String BACK_ACTION = "setBackAction";  //设置返回键是否关闭页面
    private static final String LOCAL_SHARE = "callShare";      //调用本地分享功能
    private static final String CHANGE_STATUS_BAR = "changeStatusBarColor"; //改变状态栏颜色
    private static final String PAGE_RELOAD = "pageReload";     //刷新界面
    private static final String PERMISSION_ALLOW = "getSystemPower";    //获取所有权限


    private String targetUrl = null;   //目标链接
    private MyWebView mWebView;
    /**
     * Set to this in onCreate so anonymous listeners and runnables can reach the activity.
     */
    private SolroLixSocialActivity activity;
    /**
     * Non-null exactly while page video is in full screen; show, hide and the back-key handlers
     * all use it as that flag.
     */
    private View customView; //全屏显示对象
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Shared match-parent params used when adding the video view to the fl_video container.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Error page overlay, added beside the WebView in the same parent and kept GONE until the
     * client or manager shows it.
     */
    private View webErrorView = null;
    private WebViewManager webViewManager = null;
    /**
     * Pending single-Uri callback from openFileChooser, used below Lollipop; upload and
     * releaseFileChooser hand it one value and then clear it.
     */
    private ValueCallback<Uri> nFilePathCallback;
    /**
     * Pending Uri-array callback from onShowFileChooser on Lollipop and later.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Color string passed to SystemFuncUtils whenever the bars are shown; it stays empty until the
     * page sets a color or the first fullscreen(false) call assigns the default.
     */
    private String newColorString = ""; //接口调用修改颜色

    /**
     * When this is "ACTION", the back key calls backActionMethodName in the page instead of
     * navigating; only setBackAction changes either field.
     */
    private String backActionType = "";
    private String backActionMethodName = "";//"setBackAction" 设置的返回键回调的js方法名
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate");
        activity = this;
        Intent intent = getIntent();
        targetUrl = intent.getStringExtra(URL_TAG);

        //便于后面隐藏状态栏（全屏）
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, otherwise Android rejects the
        // window feature.
        setContentView(R.layout.dh_social_main);

        mWebView = findViewById(R.id.mainWebView);
        // The error view is added to the WebView's own parent, with RelativeLayout params, so it
        // can cover the same area.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        webErrorView = View.inflate(this, R.layout.dh_error_page, null);
        View clickLayout = webErrorView.findViewById(R.id.errorPageLayout);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(webErrorView, param);
        webErrorView.setVisibility(View.GONE);
        //对象初始化
        webViewManager = new WebViewManager(this);
        // The manager receives the error view and URL so it can switch between the page and the
        // error overlay.
        webViewManager.initWebSettings(mWebView, webErrorView,targetUrl);
        //页面加载错误页面点击事件
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error flag is cleared before reloading so a successful retry is not still
                // treated as failed.
                webViewManager.setWebLoadError(false);
                mWebView.loadUrl(targetUrl);
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.dh_social_ActivityStatusBarColor));
        }
        // Shows both bars with the current color; on this first call newColorString is still
        // empty, and fullscreen then sets the default.
        fullscreen(false);

        // Configures the WebView and starts loading targetUrl, so the album setup below happens
        // after the load begins.
        initWebSettings();
        //相册初始化
        DhAlbumApi.getInstance().setBaseType(SolroLixSocialhelper.getHelper(null).getSelectedType());
        // Receives the album result. Any result other than a cancel restores the page's bar
        // colors, which the picker had changed.
        DhAlbumApi.getInstance().setAlbumListener(new AlbumListener() {
            @Override
            public void onResult(int resultCode, SelectedType selectedType, List<Uri> uriList, List<CompressData> compressList) {
                if (resultCode != StatusCode.CODE_PHOTO_CANCEL) {
                    SolroLixSocialActivity.this.fullscreen(false);
                }
                // A non-empty list is delivered to the page. An empty or null list that is not a
                // cancel releases the callbacks with null. A cancel with no URIs leaves the
                // pending callback as it is.
                if(uriList != null && uriList.size() > 0)
                    upload(uriList);
                else{
                    if(resultCode != StatusCode.CODE_PHOTO_CANCEL){
                        releaseFileChooser();
                    }
                }
            }
        });
        // The album is initialised only after its listener is in place.
        DhAlbumApi.getInstance().initAlbum(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("onPause");
        // Album state follows the activity lifecycle, so pause, permission results and destroy are
        // all forwarded.
        DhAlbumApi.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d("onRequestPermissionsResult");
        DhAlbumApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets up the bridge object named DhWebviewBridge, the settings, the page and chrome clients,
     * and then loads targetUrl.
     */
    private void initWebSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);

        //js调用java方法对象（接口）
        mWebView.addJavascriptInterface(this, "DhWebviewBridge");

        //配置webView
        WebSettings webSettings = mWebView.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 固定文字缩放比例 较小比例的文字是看不清界面信息的
        webSettings.setTextZoom(100);
        // 在加载页面资源时会优选加载
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置网页布局类型：
        // 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
        // 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true); //支持屏幕缩放
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setLoadWithOverviewMode ( true );

        // 设置缓存模式
        webSettings.setDomStorageEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
        // goes to the network only when none exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存，没有缓存时从网络加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //设置可以访问文件
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setAllowFileAccess(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The client gets the error view and manager so it can report load results through the
        // same error flag.
        MyWebViewClient client = new MyWebViewClient(activity,mWebView,webErrorView,webViewManager);
        //web页面加载完成的监听
        mWebView.setWebViewClient(client);
        //设置自定义视频播放、打开文件选择器，JS监听
        mWebView.setWebChromeClient(new WebChromeClient(){

            // For Android < 5.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtil.i("openFileChooser...");
                // Any earlier pending request is answered with null before it is replaced, so the
                // page never waits on a dropped callback.
                if (nFilePathCallback != null) {
                    nFilePathCallback.onReceiveValue(null);
                }
                nFilePathCallback = uploadMsg;
                openLocalMediaSelector();
            }

            // For Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                LogUtil.i("onShowFileChooser...");
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = uploadMsg;
                openLocalMediaSelector();
                // Returning true tells the WebView the app will answer the callback itself.
                return true;
            }

            @Override
            public View getVideoLoadingProgressView() {
                LogUtil.i("getVideoLoadingProgressView ...");
                // A blank full-size frame is used as the video loading view.
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                LogUtil.i("onShowCustomView ...");
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                LogUtil.i("onHideCustomView ...");
                hideCustomView();
            }

            /**
             *
             *  PS:有些网页页面出错是不能通过onReceiveError或者http状态码来判断的, 可以通过检查标题来判断, 返回页面的标题是浏览器默认显示的错误标题, 检测这个标题就可以断定是页面出错了。
             * @param view The WebView that is initiating the callback.
             * @param title A String containing the new title of the document.
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.i("onReceivedTitle:" + title);
                //判断网页标题，判断页面是否出现错误。
                if (TextUtils.isEmpty(title))
                    return;
                // Lower-casing lets "Error" and "ERROR" match the substring check below.
                String lowerCase = title.toLowerCase();
                // 根据title来判断404的各种形式 eg: 404 - Page Not found. / HTTP404 - File or directory not found.
                // 4xx 代表访问页面源不存在，5xx 为服务器错误，用正则匹配标题中以4或5开头的三位数字状态码
                Pattern pattern = Pattern.compile("(\\D|^)([54])\\d{2}(?=\\D|$)");
                // Matches a standalone three-digit number starting with 4 or 5. In "http404 - file
                // or directory not found" it finds "p404", because 'p' is a non-digit and a space
                // follows. "1500 items" does not match, because a digit precedes the 5.
                Matcher matcher = pattern.matcher(lowerCase);
                if (matcher.find()) {
                    webViewManager.setWebLoadError(true);
                    LogUtil.i("onReceivedTitle Code:" + matcher.group(0));
                }
                // Any title containing "error" anywhere, or either Chinese error phrase, marks the
                // page as failed.
                if (lowerCase.contains("error") || lowerCase.contains("找不到网页") || lowerCase.contains("网页无法打开")) {
                    webViewManager.setWebLoadError(true);
                }
            }
        });

        //载入Webview
       mWebView.loadUrl(targetUrl);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        LogUtil.d("onActivityResult requestCode =" + requestCode + " resultCode=" + resultCode);
        // Only a result code equal to Constants.TAKE_PHOTO_CODE goes to the album. Every other
        // result code, whatever the request code, releases the pending file callbacks with null.
        if (resultCode == Constants.TAKE_PHOTO_CODE) {
            DhAlbumApi.getInstance().onActivityResult(requestCode, resultCode, resultData);
        } else {
            releaseFileChooser();
        }
    }
    /**
     * 给js调用 从 DhWebviewBridge桥接获得 传入的值
     * @param method：方法对象名字
     * @param data：数据源传入String
     * @param jscallback：调用回调名称
     * */
    @JavascriptInterface
    public void callAppFn(String method, String data, String jscallback){
        // JavascriptInterface methods run off the UI thread, so each branch posts its view work
        // with runOnUiThread. Only data is Base64-decoded, and only when it is non-empty; method
        // and jscallback arrive as plain strings.
        if(!TextUtils.isEmpty(data)){
            data = Base64Utl.decode(data);
        }
        LogUtil.d("method:" + method + " data:" + data + " jscallback:" + jscallback);
        //判断经过解码base64后调用那个方法
        if(TextUtils.equals(method, GET_USER_INFO)){//获取用户信息
            invokeHtmlMethod(jscallback, SolroLixSocialhelper.getHelper(activity).getCurrentUserInfoJson());

        }else if(TextUtils.equals(method, JUMP_PAGE)) {//页面跳转 code为DESTROY时结束view
            // Bad JSON or a missing "code" leaves code empty, so only an explicit "DESTROY"
            // finishes the activity.
            String code = "";
            try {
                JSONObject json = new JSONObject(data);
                code = json.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.equals(code, "DESTROY")) {
                LogUtil.d("关闭社区webview。。。");
                activity.finish();

                return;
            }
        }else if (TextUtils.equals(method,BACK_ACTION)){//按手机返回键时设置是否由H5处理返回键事件
            // If "type" parses but "actionName" is missing, backActionType is updated while
            // backActionMethodName keeps its previous value.
            try {
                JSONObject json = new JSONObject(data);
                backActionType = json.getString("type");
                backActionMethodName = json.getString("actionName");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }else if (TextUtils.equals(method,LOCAL_SHARE)){//调用本地分享功能
            // If parsing fails, url stays empty and the share sheet still opens with empty text.
            String url = "";
            try {
                JSONObject json = new JSONObject(data);
                url = json.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            localShareStart(url);
        }else if (TextUtils.equals(method,CHANGE_STATUS_BAR)){//改变原生状态栏颜色
           try {
               JSONObject json = new JSONObject(data);
               // The color is stored here before the call, so an empty color from the page clears
               // newColorString even though localChangeStatusBarColor returns early.
               newColorString = json.getString("color");
               localChangeStatusBarColor(newColorString);
           } catch (JSONException e) {
               e.printStackTrace();
           }

        }else if (TextUtils.equals(method,PAGE_RELOAD)){//webview刷新
            try {
                JSONObject json = new JSONObject(data);
                String pageUrl = json.getString("url");
                localPageReload(pageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This test sits outside the else-if chain, so any method that did not return earlier
        // reaches it. Only getSystemPower matches, and it always replies {"off":true}.
        if (TextUtils.equals(method,PERMISSION_ALLOW)){//获取本地所有应用的权限
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("off",true);
                invokeHtmlMethod(jscallback, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //调用本地分享功能
    private void localShareStart(String url){
        LogUtil.i("调用本地分享 ....");
    /*
    *启动系统分享，内容为Text
    *
    * */
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a plain-text ACTION_SEND with the URL as its text.
                Intent shareIntent=new Intent();
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.setType("text/plain");
                shareIntent.setAction(Intent.ACTION_SEND);
                // The chooser has an empty title, and its request code 101 comes back through
                // onActivityResult.
                activity.startActivityForResult(Intent.createChooser(shareIntent, ""),101);//调用系统自带的分享功能

            }
        });

    }

    //回调方法执行，传入方法名字和原始参数
    private void invokeHtmlMethod(final String methodName, String source){
        LogUtil.i("调用js方法");
        // evaluateJavascript needs KitKat, so on older versions the reply is dropped silently.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || mWebView == null)
            return;
        LogUtil.i("method:" + methodName);
        LogUtil.d("源串:" + source);
        // An empty or null source is passed unchanged. Anything else is Base64-encoded with line
        // breaks removed so it fits inside one single-quoted JS literal. From onKeyDown, ""
        // becomes name(''). A null source makes the runnable skip the call.
        final String jsParam = TextUtils.isEmpty(source) ? source :
                Base64Utl.encode(source).replaceAll("\r|\n", "").trim();
        LogUtil.d("base64后:" + jsParam);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mWebView is checked again here because onDestroy may have nulled it before this
                // runnable runs.
                if(mWebView != null && methodName != null && jsParam != null)
                    mWebView.evaluateJavascript("javascript:" + methodName + "('" + jsParam + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtil.d("Android调用js返回结果:" + value);
                        }
                    });
            }
        });
    }

    private void localChangeStatusBarColor(String colorCode){

        // A null or empty color is ignored, which keeps the bars at their current color.
        if(null == colorCode || colorCode.isEmpty())
            return;
        LogUtil.i("调用本地更改状态栏颜色 ....");
        // newColorString has to hold the new value before fullscreen(false) reads it on the UI
        // thread.
        newColorString = colorCode;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SolroLixSocialActivity.this.fullscreen(false);
            }
        });
    }
    private void localPageReload(String urlString){

        LogUtil.d("localPageReload : " + urlString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loads the URL from the page; targetUrl is unchanged, so the error-page retry
                // still loads the original URL.
                mWebView.loadUrl(urlString);
            }
        });
    }

    /**
     * 打开相册
     */
    private void openLocalMediaSelector() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bars switch to the album color while the picker is open; the AlbumListener
                // puts the page color back afterwards.
                SystemFuncUtils.showNavigationBar(activity,R.color.dh_social_album_status);
                SystemFuncUtils.showStatusBar(activity,R.color.dh_social_album_status);
                DhAlbumApi.getInstance().openAlbum(activity.getWindow().getDecorView());
            }
        });
    }

    //把选中的文件回传给网页的文件选择器
    private void upload(List<Uri> pathUri) {
        LogUtil.i("upload ....");
        // Copies the list into the array form the Lollipop-and-later callback needs.
        Uri[] results = new Uri[pathUri.size()];
        for (int i = 0; i < pathUri.size(); i++) {
            results[i] = pathUri.get(i);
        }

        // Below Lollipop the callback takes a single Uri, so only the first pick is sent; callers
        // pass a non-empty list, so index 0 exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (nFilePathCallback != null) {
                nFilePathCallback.onReceiveValue(results[0]);
                nFilePathCallback = null;
            }
        } else {
            LogUtil.d("result==" + Arrays.toString(results));
            // The callback is cleared after use, so each file request gets exactly one answer.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        }
    }

    private void releaseFileChooser() {
        // Null tells the page nothing was chosen, which ends its pending file request.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            LogUtil.d("callbackUsed1==null");
            mFilePathCallback = null;
        }

        if (nFilePathCallback != null) {
            nFilePathCallback.onReceiveValue(null);
            nFilePathCallback = null;
        }
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // 已有全屏视图时直接结束新的请求
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        fullscreen(true);
        // The container is looked up by its resource name "fl_video" through ResIdUtil.
        FrameLayout videoFullView = findViewById(ResIdUtil.getId(activity, "fl_video"));
        //处理视频播放背景问题 默认设置成黑色背景
        view.setBackgroundColor(Color.BLACK);

        videoFullView.addView(view, COVER_SCREEN_PARAMS);

        // Show the custom view container
        videoFullView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        //动态更改屏幕方向
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The view and callback are stored last, and together they mark video as showing.
        customView = view;
        customViewCallback = callback;
    }

    private void hideCustomView() {
        // Returns early when no video is showing, so repeated back events are harmless.
        if (customView == null) {
            return;
        }
        FrameLayout videoFullView = findViewById(ResIdUtil.getId(activity, "fl_video"));

        videoFullView.setVisibility(View.GONE);
        // Restore screen orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mWebView.setVisibility(View.VISIBLE);
        // status bar
        fullscreen(false);
        // The view is removed and the flag cleared before the WebView is told, so a new show
        // request from that notice is not refused.
        videoFullView.removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    /**
     * A black frame that consumes every touch given to it.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(Color.BLACK);
        }
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * 控制全屏
     *
     * @param enable true为全屏，false反之
     */
    private void fullscreen(boolean enable) {
        // True hides the status and navigation bars. False shows them, tinted with newColorString.
        if (enable) {
            SystemFuncUtils.hideStatusBar(activity);
            SystemFuncUtils.hideNavigationBar(activity);
        } else {
            SystemFuncUtils.showNavigationBar(activity,newColorString);
            SystemFuncUtils.showStatusBar(activity,newColorString);

            // The default is assigned after the bars are shown, so the first call from onCreate
            // passes an empty string, and later calls use "#FF222222" until the page sets a color.
            if(newColorString.isEmpty()){
                newColorString = "#FF222222";
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History and cache are cleared before destroy. Nulling the field makes later bridge
        // runnables skip their WebView calls.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
        DhAlbumApi.getInstance().onDestroy();
        // Tells the helper the page has closed, after album cleanup.
        SolroLixSocialhelper.getHelper(activity).CloseListenerCallBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: a page-registered action, then closing video, then
        // WebView history, then finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(backActionType,"ACTION")){//返回键交给H5处理，不关闭页面
                LogUtil.i("js调用返回键action:" + backActionType +" method:" + backActionMethodName);
                invokeHtmlMethod(backActionMethodName,"");
                return true;
            }

            if (customView != null) {//控制网页视频关闭
                hideCustomView();

                return true;
            }
            // With no history left, the activity finishes, and the event still goes to super.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();

                return true;
            } else
                activity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // This runs before onKeyDown and acts on every non-UP back event. While video is
            // showing it closes the video and consumes the event, even if the page has registered
            // a back action.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (customView != null) {
                    hideCustomView();

                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
