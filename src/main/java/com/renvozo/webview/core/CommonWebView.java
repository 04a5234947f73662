/*
 * Extends MTWebView into a ready-configured page container. Each constructor applies web settings,
 * a download listener and the Common web view and chrome clients. request() then stores a target
 * URL and either loads it at once or waits for an H5 module to be unpacked, whose status callback
 * loads it. Static fields hold process-wide options such as the test and developer flags, the
 * extra host list, the H5 config, the soft id and the log switch. Several overrides depend on
 * isSystemCore(), and destroy detaches the view and clears listeners before the superclass
 * teardown.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.webcore.MTWebConst;
import com.renvozo.webcore.MTWebView;
import com.renvozo.webcore.TbsCallback;
import com.renvozo.webcore.TbsManager;
import com.renvozo.webview.ResourceIds;
import com.renvozo.scheme.download.DownloadCallback;
import com.renvozo.webview.callback.JsCallback;
import com.renvozo.webview.callback.MessageCallback;
import com.renvozo.webview.callback.WebViewCallback;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.mtscript.MTCommandScriptFactory;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.mtscript.H5Config;
import com.renvozo.webview.mtscript.SaveToClientScript;
import com.renvozo.webview.utils.WebH5ModuleUtils;
import com.renvozo.webview.utils.WebViewUtils;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the uncompress listener so that WebH5ModuleUtils can report module unpacking back to
 * this view through onWebViewModularUncompressStatusChange, which finishes a pending request.
 */
public class CommonWebView extends MTWebView implements WebH5ModuleUtils.ModularUncompressListener {

    private final static String TAG = "CommonWebView";
    private static boolean sIsForTest = false;
    private static boolean sIsForDeveloper = false;
    /**
     * Passed to DownloadHelper for every download this view starts, not only APK files; it may be
     * null.
     */
    private DownloadCallback mDownloadApkListener;
    /**
     * Optional. When set, it can take over a download by returning true from
     * onInterruptDownloadStart, and it is returned by getCommonWebViewListener.
     */
    private WebViewCallback mWebViewListener;
    private JsCallback mWebPageLogEventListener;
    private MessageCallback mWebPageTimeEventListener;
    /**
     * Receives showProgress calls while an H5 module unpacks; when it is null, unpacking shows no
     * progress.
     */
    private WebViewHandler mSchemeListener;
    private CommonWebViewClient mWebViewClient;
    private CommonWebChromeClient mWebChromeClient;

    /**
     * Set to true in onPause and back to false in onResume; read through isPause.
     */
    private boolean mIsPause;
    /**
     * Stored by request() and read by requestImpl, which may run later from the module uncompress
     * callback.
     */
    private String mRedirectUrl;
    private String mExtraData;
    private Map<String, String> mExtraJsInitParams;
    /**
     * Used only when executeJavascript is given a result callback; it is cleared in destroy.
     */
    JavascriptExecutor mJavascriptExecutor = new JavascriptExecutor();
    /**
     * When false, URLs that WebViewUtils.isApkUrl flags are refused and only logged; other files
     * still download.
     */
    private boolean mIsCanDownloadApk = true;
    /**
     * Off by default. When true, the long-press context menu offers to save images.
     */
    private boolean mIsCanSaveImageOnLongPress = false;
    private static ArrayList<String> sExtraHostWhiteList;
    private static H5Config sWebH5Config;

    /**
     * Lets onResume skip the resume script on the first resume after creation, so the script runs
     * only when an already shown page comes back.
     */
    private boolean mIsFirstOnResume = true;


    public CommonWebView(Context context) {
        super(context);
        // Every constructor ends in initWebView, so settings, the download listener and both
        // clients are in place before any other method runs.
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public static ArrayList<String> getExtraHostWhiteList() {
        return sExtraHostWhiteList;
    }

    /**
     * The list is kept by reference, so later changes made to the passed list show through
     * getExtraHostWhiteList.
     */
    public static void setExtraHostWhiteList(ArrayList<String> extraHostWhiteList) {
        sExtraHostWhiteList = extraHostWhiteList;
    }

    public static boolean getIsForDeveloper() {
        return sIsForDeveloper;
    }

    public static void setIsForDeveloper(boolean isForDeveloper) {
        sIsForDeveloper = isForDeveloper;
    }

    public static boolean getIsForTest() {
        return sIsForTest;
    }

    public static void setIsForTest(boolean isForTest) {
        sIsForTest = isForTest;
    }

    /**
     * Creates a default H5Config on first read. After setWebH5Config(null), the next read creates
     * a fresh default again.
     */
    public static H5Config getWebH5Config() {
        if (sWebH5Config == null) {
            sWebH5Config = new H5Config();
        }
        return sWebH5Config;
    }

    public static void setWebH5Config(H5Config webH5Config) {
        sWebH5Config = webH5Config;
    }

    private static int sSoftId;

    public static int getSoftId() {
        return sSoftId;
    }

    public static void setSoftId(int softId) {
        sSoftId = softId;
    }

    private void initDownloadListener() {
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s, String s2, String s3, long l) {
                // Example: with mIsCanDownloadApk false, an APK URL is only logged. A URL that
                // isApkUrl does not flag still goes on to the listener check and DownloadHelper.
                if (mIsCanDownloadApk || !WebViewUtils.isApkUrl(url)) {
                    if (mWebViewListener != null) {
                        // A true return means the host handled the download itself, so
                        // DownloadHelper is skipped.
                        if (mWebViewListener.onInterruptDownloadStart(url, s, s2, s3, l)) {
                            return;
                        }
                    }
                    DownloadHelper.downloadApp(url, mDownloadApkListener);
                } else {
                    WebViewUtils.logWarn(TAG, "current can not download apk file!");
                }
            }
        });
    }

    public static void initEnvironment(Context appContext) {
        initEnvironment(appContext, null);
    }

    /**
     * On the main thread, TbsManager.init runs on a new named background thread and this method
     * returns at once. On any other thread it runs inline and blocks the caller. Exceptions are
     * logged on both paths, so an init failure never reaches the caller.
     */
    public static void initEnvironment(final Context appContext, final TbsCallback callback) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            WebViewUtils.logInfo(TAG, "initEnvironment async");
            // Converted to the application context before the thread starts, so the background
            // work holds no Activity reference.
            final Context applicationContext = appContext.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TbsManager.init(applicationContext, callback);
                    } catch (Exception e) {
                        WebViewUtils.logError(TAG, "initEnvironment failure");
                        e.printStackTrace();
                    }
                }
            }, "CommonWebView-initEnvironment").start();

        } else {
            WebViewUtils.logInfo(TAG, "initEnvironment sync");
            try {
                TbsManager.init(appContext, callback);
            } catch (Exception e) {
                WebViewUtils.logError(TAG, "initEnvironment failure");
                e.printStackTrace();
            }
        }
    }

    /**
     * Forces the system web type through TbsManager instead of initializing the SDK core. A
     * failure is only logged.
     */
    public static void initEnvironmentWithSystemCore(final Context context) {
        WebViewUtils.logInfo(TAG, "initEnvironmentWithSystemCore");
        try {
            TbsManager.forceWebType(context, MTWebConst.WebType.SYSTEM);
        } catch (Exception e) {
            WebViewUtils.logError(TAG, "initEnvironmentWithSystemCore failure");
            e.printStackTrace();
        }
    }

    private void initWebChromeClient() {
        mWebChromeClient = new CommonWebChromeClient();
        mWebChromeClient.setCommonWebView(this);
        setWebChromeClient(mWebChromeClient);
    }

    private void initWebSettings() {

        WebSettings webSettings = getSettings();

        // Appends the app token from buildUserAgent to the core's default agent, separated by one
        // space. Example: default "X" and token "Y" become "X Y".
        String userAgentString = webSettings.getUserAgentString();
        String ua = WebViewUtils.buildUserAgent(getContext(), getWebLanguage());
        String userAgent = userAgentString + " " + ua;
        webSettings.setUserAgentString(userAgent);
        WebViewUtils.logDebug(TAG, "current userAgent is:" + userAgent);

        // JavaScript is enabled in its own try, so a failure here does not stop the remaining
        // settings.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setGeolocationEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);

        // Without network, prefer cached content.
        webSettings.setAppCacheEnabled(true);
        // The cache mode is chosen once, at construction. If the network returns later, this view
        // still prefers cached content.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isSystemCore()) {
                // compatibility mode
                webSettings.setMixedContentMode(2);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and above, pages may start media playback without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other files or cross-origin content, while setAllowFileAccess
            // above still lets file URLs load themselves.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    private void initWebView() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A settings failure is caught, so the download listener and both clients below are still
        // installed.
        try {
            initWebSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initDownloadListener();
        // Both clients go through the overridden setters, which accept only the Common client
        // types and bind each one to this view.
        initWebViewClient();
        initWebChromeClient();
        Log.e("CommonWebView", "current web core: " + getWebCoreDes());
    }

    private void initWebViewClient() {
        mWebViewClient = new CommonWebViewClient();
        mWebViewClient.setCommonWebView(this);
        setWebViewClient(mWebViewClient);
    }

    public static boolean isWriteLog() {
        return sWriteLog;
    }

    private static boolean sWriteLog;

    public static void setWriteLog(boolean isWriteLog) {
        CommonWebView.sWriteLog = isWriteLog;
    }

    @Override
    public boolean canGoBack() {
        // Returns false while the client reports a received error, even when back history exists.
        if (mWebViewClient != null) {
            return !mWebViewClient.isReceiveError() && super.canGoBack();
        } else {
            return super.canGoBack();
        }
    }

    /**
     * 清空网页内容
     */
    public void clearWebpage() {
        // Goes through this class's loadUrl, so a failure is printed instead of thrown.
        loadUrl(MTJavaScriptFactory.getClearWebpageUrl());
    }

    @Override
    public void destroy() {
        // The cleanup steps run before super.destroy, so they still act on a live view.
        // releaseSystemCoreLeak removes the view from its parent.
        WebViewUtils.logInfo(TAG, "destroy");
        MTCommandSharePhotoScript.reset();
        releaseSystemCoreLeak();
        mJavascriptExecutor.clear();
        super.destroy();
    }

    public void executeJavascript(String script) {
        executeJavascript(script, null);
    }

    public void executeJavascript(String script, ResultCallback resultCallback) {
        WebViewUtils.logInfo(TAG, "executeJavascript: " + script);

        // With a callback, the script runs through mJavascriptExecutor. Without one, it is loaded
        // as a javascript: URL, which gives no return value. Example: executeJavascript("a()")
        // loads "javascript:a()".
        if (resultCallback != null) {

            mJavascriptExecutor.execute(this, script, resultCallback);
        } else {

            loadUrl("javascript:" + script);
        }
    }

    public WebViewCallback getCommonWebViewListener() {
        return mWebViewListener;
    }

    public DownloadCallback getDownloadApkListener() {
        return mDownloadApkListener;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public Map<String, String> getExtraJsInitParams() {
        return mExtraJsInitParams;
    }

    public WebViewHandler getMTCommandScriptListener() {
        return mSchemeListener;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getWebLanguage() {
        return WebViewUtils.getLanguageCode();
    }

    public JsCallback getWebPageLogEventListener() {
        return mWebPageLogEventListener;
    }

    public MessageCallback getWebPageTimeEventListener() {
        return mWebPageTimeEventListener;
    }

    protected boolean isActivityContext() {
        // True only when the context is an Activity that is not finishing and, on API 17 and
        // above, not destroyed. Any other context, such as an application context, gives false.
        // requestImpl and the uncompress callback do nothing when this is false.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean isCanDownloadApk() {
        return mIsCanDownloadApk;
    }

    public boolean isPause() {
        return mIsPause;
    }

    @Override
    public void loadUrl(String url) {
        // Logs each URL and catches any exception from the core, so a failed load is only printed.
        // executeJavascript and requestImpl load through here as well.
        try {
            WebViewUtils.logInfo(TAG, "loadUrl : " + url);
            super.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        try {
            WebViewUtils.logInfo(TAG, "loadUrl : " + url + "\nheaders : " + additionalHttpHeaders);
            super.loadUrl(url, additionalHttpHeaders);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on only when a chrome client is set; initWebView always sets one.
        if (mWebChromeClient != null) {
            WebViewUtils.logInfo(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
            mWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // The save-image item is added after the default menu is built.
        super.onCreateContextMenu(menu);
        showSaveImageMenu(menu);
    }

    @Override
    public void onPause() {
        WebViewUtils.logInfo(TAG, "onPause");
        mIsPause = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        WebViewUtils.logInfo(TAG, "onResume");
        super.onResume();
        // The pause flag is cleared only after super.onResume returns.
        mIsPause = false;
        // The first resume after creation is skipped. Later resumes run the factory's resume
        // script only when it is not empty.
        if (mIsFirstOnResume) {
            mIsFirstOnResume = false;
        } else { // 从后台切回页面.
            String javascriptOnResume = MTJavaScriptFactory.getOnResumeScript();
            if (!MTCommandScriptFactory.isEmpty(javascriptOnResume)) {
                executeJavascript(javascriptOnResume);
            }
        }
    }

    @Override
    public void onWebViewModularUncompressStatusChange(final int status, final boolean success) {

        // The whole callback is dropped when the context is not a live Activity. Otherwise the
        // work is posted to that Activity's UI thread.
        if (isActivityContext()) {

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 1003 shows progress. 1004 loads the stored URL, clearing the cache
                    // first when success is true, and then hides progress. 1005 only hides
                    // progress. Any other code is ignored.
                    switch (status) {
                        case 1003:
                            WebViewUtils.logInfo(TAG, "MODULAR_UNCOMPRESS_ZIPPING");
                            if (mSchemeListener != null) {
                                mSchemeListener.showProgress(
                                        getContext(), true);
                            }
                            break;
                        case 1004:
                            WebViewUtils.logDebug(TAG, "MODULAR_UNCOMPRESS_SUCCESS");
                            requestImpl(success);
                            if (mSchemeListener != null) {
                                mSchemeListener.showProgress(
                                        getContext(), false);
                            }
                            break;
                        case 1005:
                            WebViewUtils.logError(TAG, "MODULAR_UNCOMPRESS_FAILED");
                            if (mSchemeListener != null) {
                                mSchemeListener.showProgress(
                                        getContext(), false);
                            }
                            break;
                    }
                }
            });
        }
    }

    protected void releaseSystemCoreLeak() {
        try {
            // Child views are removed and this view is taken off its parent first, so the view
            // tree no longer holds it.
            removeAllViews();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }

            if (isSystemCore()) {
                // Clear the accessibility manager's state change listeners via reflection.
                AccessibilityManager am = (AccessibilityManager) getContext().getSystemService("accessibility");
                // getDeclaredField throws when the field does not exist. The outer catch logs that
                // as a warning and leaves the listeners untouched.
                Field field = am.getClass().getDeclaredField("mAccessibilityStateChangeListeners");
                if (field != null) {
                    field.setAccessible(true);
                    Object o = field.get(am);
                    if (o != null) {
                        // The value is cleared whether it is a List or a Map; any other type is
                        // left alone.
                        if (o instanceof List) {
                            ((List) o).clear();
                        } else if (o instanceof Map) {
                            ((Map) o).clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
            WebViewUtils.logWarn(TAG, "releaseSystemCoreLeak interrupt\n" + e.toString());
        }
    }

    @Override
    public void reload() {
        // Does nothing without network. With the system core and a real current URL, meaning one
        // that is neither empty nor the text "null", the URL is loaded again. Otherwise the core's
        // own reload runs.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            String currentUrl = getUrl();
            if (isSystemCore() && !TextUtils.isEmpty(currentUrl) && !"null".equals(currentUrl)) {
                loadUrl(currentUrl);
            } else {
                super.reload();
            }
        }
    }

    public void request(String url) {
        request(url, null, null, null);
    }

    public void request(String url, String moduleName, String h5Version, String extraData) {
        request(url, moduleName, h5Version, extraData, null);
    }

    public void request(String url, String moduleName, String h5Version, String extraData,
                        Map<String, String> extraJsInitParams) {
        // The fields are stored before any loading, because requestImpl may read them later from
        // the uncompress callback.
        mRedirectUrl = url;
        mExtraData = extraData;
        mExtraJsInitParams = extraJsInitParams;
        if (!TextUtils.isEmpty(mRedirectUrl)) {
            // With a module name, loading waits for uncompressModularIfNeed to report status 1004.
            // Without one, the page loads now and the cache is kept. An empty url still overwrites
            // the stored fields but loads nothing.
            if (!TextUtils.isEmpty(moduleName)) {
                WebH5ModuleUtils.uncompressModularIfNeed(moduleName, h5Version, CommonWebView.this);
            } else {
                requestImpl(false);
            }
        }
    }

    public void request(String url, Map<String, String> extraJsInitParams) {
        request(url, null, null, null, extraJsInitParams);
    }

    private void requestImpl(boolean isNeedClearCache) {
        // Loads mRedirectUrl only when it is not empty and the context is a live Activity.
        // clearCache(false) runs first only when asked, which happens only after a module unpack
        // reported success.
        if (!TextUtils.isEmpty(mRedirectUrl) && isActivityContext()) {
            if (isNeedClearCache) {
                clearCache(false);
            }
            loadUrl(mRedirectUrl);
        }
    }

    public void setCommonWebViewListener(WebViewCallback commonWebViewListener) {
        mWebViewListener = commonWebViewListener;
    }

    public void setDownloadApkListener(DownloadCallback downloadListener) {
        mDownloadApkListener = downloadListener;
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        // A request to disable is always passed through. A request to enable is passed through
        // only on the system core and is otherwise logged and ignored.
        if (isSystemCore() || !enabled) {
            super.setDrawingCacheEnabled(enabled);
        } else {
            WebViewUtils.logWarn(TAG, "X5 CORE can not call webview.setDrawingCacheEnabled(true)." +
                    " Ignore this invoke.");
        }
    }

    /**
     * Kept only as a no-op; calling it changes nothing.
     */
    @Deprecated
    public void setUseCompatibleMode(boolean useCompatibleMode) {
    }

    public void setIsCanDownloadApk(boolean isCanDownloadApk) {
        mIsCanDownloadApk = isCanDownloadApk;
    }

    public void setIsCanSaveImageOnLongPress(boolean isCan) {
        mIsCanSaveImageOnLongPress = isCan;
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        // When isSystemCore() is false, every layer type is ignored, including a request to turn
        // layers off.
        if (isSystemCore()) {
            super.setLayerType(layerType, paint);
        } else {
            WebViewUtils.logWarn(TAG, "X5 CORE can not call webview.setLayerType()." +
                    " Ignore this invoke.");
        }
    }

    public void setMTCommandScriptListener(WebViewHandler schemeListener) {
        mSchemeListener = schemeListener;
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // Any other client, null included, raises IllegalArgumentException. An accepted client is
        // bound to this view and stored before being installed.
        if (webChromeClient instanceof CommonWebChromeClient) {
            mWebChromeClient = (CommonWebChromeClient) webChromeClient;
            mWebChromeClient.setCommonWebView(this);
            super.setWebChromeClient(webChromeClient);
        } else {
            throw new IllegalArgumentException("client must instanceof CommonWebChromeClient");
        }
    }

    public void setWebPageLogEventListener(JsCallback webPageLogEventListener) {
        mWebPageLogEventListener = webPageLogEventListener;
    }

    public void setWebPageTimeEventListener(MessageCallback eventListener) {
        mWebPageTimeEventListener = eventListener;
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // Has the same rule as setWebChromeClient: only a CommonWebViewClient is accepted, so
        // canGoBack can always query its error state.
        if (webViewClient instanceof CommonWebViewClient) {
            mWebViewClient = (CommonWebViewClient) webViewClient;
            mWebViewClient.setCommonWebView(this);
            super.setWebViewClient(webViewClient);
        } else {
            throw new IllegalArgumentException("client must instanceof CommonWebViewClient");
        }
    }

    private void showSaveImageMenu(ContextMenu menu) {
        if (mIsCanSaveImageOnLongPress) {
            final WebView.HitTestResult result = getHitTestResult();
            if (result != null) {
                int type = result.getType();
                // Only plain images and images inside links get the item. Other hit types leave
                // the menu unchanged.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem arg0) {
                            try {
                                String imagePath = result.getExtra();
                                if (!TextUtils.isEmpty(imagePath)) {
                                    if (imagePath.startsWith("data:image")) { // base64 img
                                        // Example: "data:image/png;base64,AAAA" splits into two
                                        // parts and "AAAA" is saved. A string with no "base64,"
                                        // marker, or more than one, splits into another count and
                                        // is skipped.
                                        String[] split = imagePath.split("base64,");
                                        if (split.length == 2) {
                                            SaveToClientScript.saveToClientWithToast(split[1]);
                                        }
                                    } else { // url img
                                        // Parsing through URL throws for a malformed address, and
                                        // the catch prints it, so only well-formed URLs reach
                                        // saveImage.
                                        imagePath = new URL(imagePath).toString();
                                        DownloadHelper.saveImage(imagePath);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returns true whether or not saving worked, which marks the click as
                            // handled.
                            return true;
                        }
                    };
                    String saveImage = getContext().getString(ResourceIds.StringResources.meitu_webview_pic_save_pop);
                    // The item uses this view's id as its item id and the localized save label as
                    // its title.
                    menu.add(0, getId(), 0, saveImage).setOnMenuItemClickListener(listener);
                }
            }
        }
    }
}
