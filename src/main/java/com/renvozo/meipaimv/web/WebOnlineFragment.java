/*
 * Loads an online page into a TopBarWebPageView and wires the WebView callbacks, a JS bridge and
 * the top bar buttons back into this fragment. onCreate reads LaunchWebParams from the arguments.
 * onCreateView builds the view, attaches the clients and listener, and starts loading through
 * handleRequestURL, which also takes later navigations, bridge page loads and refreshes. mCurUrl
 * and mHasFinished are shared page state: handleUpdateUrl sets the current URL and the domain
 * shown, a page start clears mHasFinished, and a success or failure sets it again. Back handling
 * walks the WebView history before closing the fragment or its activity.
 */
package com.renvozo.meipaimv.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.params.CommonParamsManager;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeManager;
import com.renvozo.meipaimv.web.security.UrlSafetyChecker;
import com.renvozo.meipaimv.web.util.DefaultWebViewListener;
import com.renvozo.meipaimv.web.util.UrlUtils;
import com.renvozo.meipaimv.web.util.WebLog;
import com.renvozo.meipaimv.web.view.TopBarWebPageView;
import com.renvozo.meipaimv.web.view.WebPageView;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class WebOnlineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Header names sent only when loading URLs whose host UrlSafetyChecker treats as internal.
     */
    private static final String KEY_ACCESS_TOKEN = "Access-Token";
    private static final String KEY_MP_COMMON = "mp-common";

    public static final String TAG = "WebviewFragment";
    public static final String PARAMS = "params";

    /**
     * Read from the arguments in onCreate; when it is null the fragment closes before any view is
     * built.
     */
    private LaunchWebParams mLaunchParams;


    /**
     * Null until the first handleRequestURL call, and handleRequestURL relies on that null to
     * recognise the first page load.
     */
    private String mCurUrl;
    /**
     * True once the current load has succeeded or failed, and false while a page is loading.
     */
    private boolean mHasFinished;

    private WebPageView mWebViewHolder;

    private JsBridgeManager mJsBridgeWorker;

    /**
     * Bound to the main looper; onDestroy removes all of its pending callbacks and messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;


    public WebOnlineFragment() {
        //登记WebView类型及顶栏视图，交由滚动处理
        getScrollOperator().setScrollViewType(CommonWebView.class);
        getScrollOperator().setScrollToTopId(R.id.rl_web_top_bar);
    }

    /**
     * The params travel in the arguments Bundle, so they are still there when the framework
     * recreates the fragment.
     */
    public static WebOnlineFragment newInstance(@NonNull LaunchWebParams params) {
        WebOnlineFragment fragment = new WebOnlineFragment();

        Bundle args = new Bundle();
        args.putSerializable(PARAMS, params);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Pops this fragment when the activity has back-stack entries and otherwise finishes the
     * activity, hiding the keyboard first. Nothing happens once the activity is no longer valid.
     */
    private void closeWebFragment() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityValid(activity)) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager != null) {
                if (mWebViewHolder != null) {
                    mWebViewHolder.hideKeyboard(getActivity());
                }
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStackImmediate();
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * 获取当前WebView的URL
     */
    private String getCurrentUrl() {
        String url = null;
        WebView webView = mWebViewHolder.getWebView();
        if (webView != null) {
            // Reads the current history item, so right after goBack this gives the page now shown;
            // the result is null when there is no WebView or no current item.
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList != null) {
                WebHistoryItem webItem = backForwardList.getCurrentItem();
                if (webItem != null) {
                    url = webItem.getUrl();
                }
            }
        }
        return url;
    }

    /**
     * 刷新
     */
    public void handleRefreshContent() {
        // A tap while a page is still loading is ignored. Because mCurUrl is already set, the
        // reload takes the later-load header rules in handleRequestURL.
        if (this.mHasFinished) {
            handleRequestURL(mCurUrl);
        }
    }

    private void handleGoBack(String url) {
        this.handleUpdateUrl(url);
    }

    /**
     * errorLink is true only on the no-network path, which shows the refresh view; a page error
     * passes false, so the title and progress bar are cleared but no refresh view is shown.
     */
    private void handleLoadedFail(boolean errorLink) {
        // Once teardown has begun, no view is touched.
        if (isDetached() || isRemoving() || !ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        this.mWebViewHolder.setTitle("");

        this.mWebViewHolder.hideProgress(false);
        if (errorLink) {
            this.mWebViewHolder.showRefresh();
        }
        this.mHasFinished = true;
    }

    private void handleLoadedStart() {
        this.mWebViewHolder.updateTopBar();
        this.mHasFinished = false;
    }

    private void handleLoadedSuccess() {
        // Forcing 100 makes the chrome client hide the progress bar as complete.
        this.updateProgress(100);
        WebView webView = mWebViewHolder.getWebView();
        if (webView != null) {
            String pageTitle = webView.getTitle();
            mWebViewHolder.setTitle(pageTitle);
        }
        mWebViewHolder.hideRefresh();
        this.mHasFinished = true;
    }

    /**
     * Marks the progress as 10 and loads the url, choosing headers by host. A host that is not
     * internal loads with no headers. An internal host on the first load gets mp-common plus
     * Access-Token when the URL is secure internal. Later internal loads send only Access-Token,
     * and only with a valid token. With no network nothing is loaded and the refresh view is shown
     * instead.
     */
    private void handleRequestURL(String url) {
        Context context = getContext();
        if (!ActivityUtils.isContextValid(context)) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            this.handleLoadedFail(true);
        } else {
            this.updateProgress(10);

            if (!UrlSafetyChecker.isInternalHost(url)) {
                this.handleUpdateUrl(url);
                this.mWebViewHolder.loadUrl(url, null);
            } else {
                // Captured before handleUpdateUrl overwrites mCurUrl. For example, the call from
                // onCreateView sees null and takes the first-load branch, while a refresh sees the
                // earlier URL.
                boolean firstLoadPage = this.mCurUrl == null;
                this.handleUpdateUrl(url);

                if (firstLoadPage) {
                    HashMap<String, String> headers = new HashMap<>();

                    if (UrlSafetyChecker.isSecureInternalUrl(url)) {
                        OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
                        String access_token;
                        if (AccessTokenKeeper.isTokenValid(oauthBean)) {
                            access_token = oauthBean.getAccess_token();
                            headers.put(KEY_ACCESS_TOKEN, access_token);
                        } else {
                            // On a first secure internal load the Access-Token header is always
                            // present; without a valid token it carries the fixed value
                            // default_token.
                            headers.put(KEY_ACCESS_TOKEN, "default_token");
                        }
                    }

                    // The common params header is added on every first internal load, whether or
                    // not the URL is secure.
                    String common = CommonParamsManager.getInstance().buildCommonParams(context);
                    headers.put(KEY_MP_COMMON, common);
                    this.mWebViewHolder.loadUrl(url, headers);
                } else {
                    OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
                    if (UrlSafetyChecker.isSecureInternalUrl(url) && AccessTokenKeeper.isTokenValid(oauthBean)) {
                        HashMap<String, String> headers = new HashMap<>();
                        String access_token = oauthBean.getAccess_token();
                        headers.put(KEY_ACCESS_TOKEN, access_token);
                        this.mWebViewHolder.loadUrl(url, headers);
                    } else {
                        this.mWebViewHolder.loadUrl(url, null);
                    }
                }
            }
        }
    }

    /**
     * Only the host part of the URL is shown as the source text in the top bar.
     */
    private void handleUpdateUrl(String url) {
        this.mCurUrl = url;
        String domain = UrlUtils.extractHost(url);
        this.mWebViewHolder.setSourceText(domain);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebViewHolder.onActivityResult(requestCode, resultCode, data);

        if (mJsBridgeWorker != null) {
            mJsBridgeWorker.onCommandActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBack() {
        boolean handled = true;
        if (ActivityUtils.isActivityValid(getActivity())) {
            if (isProcessing()) {
                WebLog.logTagged(WebOnlineFragment.class, "onBack cancel：isProcessing");
                return true;
            }

            // While the refresh view shows, an empty or missing WebView url means nothing is left,
            // so the fragment closes.
            if (mWebViewHolder.isRefreshShowing()) {
                WebView webView = mWebViewHolder.getWebView();
                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // With a URL still present, only the loading state and top bar are reset,
                        // and the fragment stays open.
                        handleLoadedStart();
                    } else {
                        handled = false;
                        this.closeWebFragment();
                    }
                } else {
                    handled = false;
                    this.closeWebFragment();
                }
            } else {
                if (mJsBridgeWorker != null && mJsBridgeWorker.hasPendingCommand()) {
                    return true;
                }

                if (this.mWebViewHolder.goBack()) {
                    WebLog.logTagged(WebOnlineFragment.class, "goBack");
                    // getCurrentUrl is read after goBack, so mCurUrl and the shown domain follow
                    // the page now displayed.
                    this.handleGoBack(this.getCurrentUrl());
                    this.handleLoadedStart();
                } else {
                    this.closeWebFragment();
                }
            }
        }

        return handled;
    }

    @Override
    public void onClick(View v) {

        // The left menu works even while processing because onBack checks isProcessing itself;
        // refresh and close are ignored during processing.
        if (v.getId() == R.id.tv_web_top_bar_left_menu) {
            onBack();
        } else if (isProcessing()) {
            return;
        } else {
            switch (v.getId()) {
                case R.id.rl_web_click_refresh:
                    handleRefreshContent();
                    break;
                case R.id.tv_web_top_bar_close:
                    closeWebFragment();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mLaunchParams = (LaunchWebParams) bundle.getSerializable(PARAMS);
        }

        // Without params there is nothing to load. mWebViewHolder stays null, so onCreateView then
        // returns no view.
        if (mLaunchParams == null) {
            closeWebFragment();
            return;
        }

        if (mWebViewHolder == null) {
            mWebViewHolder = new TopBarWebPageView();
        }

        Integer screenOrientation = mLaunchParams.screenOrientation;
        FragmentActivity activity = getActivity();
        // screenOrientation is optional; when it is present and the activity is valid, it becomes
        // the activity's requested orientation.
        if (ActivityUtils.isActivityValid(activity) && screenOrientation != null) {
            activity.setRequestedOrientation(screenOrientation);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mWebViewHolder == null) {
            return null;
        }

        //创建视图
        View rootView = mWebViewHolder.createView(inflater, container);

        //创建Web处理回调
        mWebChromeClient = new WebChromeClient();
        mWebViewClient = new WebViewClient();

        //拦截Web请求
        mWebViewHolder.setListeners(this, mWebChromeClient, mWebViewClient, new WebViewListener());
        mWebViewHolder.setTitle(mLaunchParams.title);
        mWebViewHolder.setTopBarVisible(mLaunchParams.enableTopBar);

        // An empty url, or one with no host, leaves the page blank and skips the bridge.
        // mJsBridgeWorker then stays null, and each later use of it checks for that.
        if (TextUtils.isEmpty(mLaunchParams.url) || TextUtils.isEmpty(Uri.parse(mLaunchParams.url).getHost())) {
            return rootView;
        }

        //初始化JsBridge
        mJsBridgeWorker = new JsBridgeManager(this, mWebViewHolder.getWebView());
        mJsBridgeWorker.setListener(mJsExecuteListener);

        //加载页面
        this.handleRequestURL(mLaunchParams.url);
        return rootView;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The bridge is torn down before the WebView it was built on is destroyed.
        super.onDestroyView();

        if (mJsBridgeWorker != null) {
            mJsBridgeWorker.destroy();
        }

        if (mWebViewHolder != null) {
            mWebViewHolder.destroyWebView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (this.mWebViewHolder != null) {
            // Hiding pauses and showing resumes the WebView, the same as onPause and onResume do.
            if (hidden) {
                mWebViewHolder.pauseWebView();
            } else {
                mWebViewHolder.resumeWebView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mWebViewHolder.pauseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mWebViewHolder.resumeWebView();
    }

    public void refresh() {
        handleRefreshContent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.mWebViewHolder != null) {
            // Visibility hints, as given by a pager, pause or resume the WebView in the same way.
            if (isVisibleToUser) {
                this.mWebViewHolder.resumeWebView();
            } else {
                this.mWebViewHolder.pauseWebView();
            }
        }
    }

    /**
     * 更新页面加载进度
     */
    public void updateProgress(int progress) {
        // Goes through the chrome client so manual values follow the same clamping and hiding
        // rules as WebView progress. Before onCreateView there is no client, and the call does
        // nothing.
        if (mWebChromeClient != null) {
            mWebChromeClient.onProgressChanged(this.mWebViewHolder.getWebView(), progress);
        }
    }

    /**
     * Maps JS bridge requests onto the fragment: close, back, loading another URL through
     * handleRequestURL, the processing dialog, toasts and scroll bounce.
     */
    private JsBridgeListener mJsExecuteListener = new JsBridgeListener() {
        @Override
        public void onCallWebClose() {
            closeWebFragment();
        }

        @Override
        public void onCallWebGoBack() {
            onBack();
        }

        @Override
        public void onLoadWebPage(String url) {
            handleRequestURL(url);
        }

        @Override
        public void onSetLoadingProgress(boolean loading, String msg) {
            if (loading) {
                showProcessingDialog(msg);
            } else {
                closeProcessingDialog();
            }
        }

        @Override
        public void onShotToast(String msg) {
            showToast(msg);
        }

        @Override
        public void onWebViewBouncesEnableChanged(boolean enabled) {
            mWebViewHolder.setScrollerEnabled(enabled);
        }
    };

    /**
     * Takes over chosen WebView events: unknown schemes, downloads, script URLs and bridge setup,
     * plus page start, success and error, which drive mHasFinished.
     */
    private class WebViewListener extends DefaultWebViewListener {

        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
            boolean handled = false;
            // Only schemes the checker allows are opened through a view intent; returning false
            // leaves other schemes to the default handling.
            if (UrlSafetyChecker.isAllowedScheme(uri.toString())) {
                WebLauncher.openScheme(WebOnlineFragment.this, uri);
                handled = true;
            }
            return handled;
        }

        @Override
        public boolean onInterruptDownloadStart(String url, String useragent,
                                                String contentDisposition, String mimetype, long contentLength) {
            // mCurUrl is refreshed from history first, so the result is the checker's verdict on
            // the page now shown rather than the last requested URL.
            handleUpdateUrl(getCurrentUrl());
            return UrlSafetyChecker.isTrustedUrl(mCurUrl);
        }

        @Override
        public boolean onInterruptExecuteScript(CommonWebView webView, Uri url) {
            // True for a null URL or while no page URL is known. Otherwise the result is whether
            // the bridge handled the URL as a command from the current page, and false when there
            // is no bridge.
            return url == null
                    || TextUtils.isEmpty(mCurUrl)
                    || mJsBridgeWorker != null && mJsBridgeWorker.handleUrlCommand(mCurUrl, url);
        }

        @Override
        public boolean onInterruptInitJavaScript(CommonWebView webView) {
            if (mJsBridgeWorker != null) {
                mJsBridgeWorker.initJsBridge(null, false);
            }
            return true;
        }

        @Override
        public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
            super.onPageError(view, errorCode, description, failingUrl);

            // The WebView is cleared before the failure state is applied, and passing false leaves
            // the refresh view as it is.
            mWebViewHolder.clearWebView();

            handleLoadedFail(false);
        }

        @Override
        public void onPageStarted(WebView view, String s, Bitmap bitmap) {
            super.onPageStarted(view, s, bitmap);
            //开始加载页面
            handleLoadedStart();
        }

        @Override
        public void onPageSuccess(WebView view, String url) {
            super.onPageSuccess(view, url);
            //页面加载完成
            handleLoadedSuccess();
        }
    }

    /**
     * Keeps requests off local hosts and routes navigations through handleRequestURL.
     */
    private class WebViewClient extends CommonWebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            // A request to a local host gets an empty response with no MIME type, encoding or data
            // instead of being fetched.
            if (UrlUtils.isLocalHost(host)) {
                //不要允许访问本地的地址
                return new WebResourceResponse(null, null, null);
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true every time stops the WebView from navigating by itself. An http or
            // https URL that the base client did not handle is loaded through handleRequestURL, so
            // mCurUrl and the headers apply; any other unhandled URL is dropped.
            boolean handled = super.shouldOverrideUrlLoading(view, url);
            if (!handled) {
                if (URLUtil.isNetworkUrl(url)) {
                    handleRequestURL(url);
                }
            }
            return true;
        }
    }

    public class WebChromeClient extends CommonWebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Values below 10 are raised to 10, so the bar never looks empty. For example, 3 shows
            // as 10, and 100 hides the bar instead of drawing it.
            progress = Math.max(progress, 10);

            // Every progress update hides the refresh view, including the 10 that handleRequestURL
            // sets before loading.
            mWebViewHolder.hideRefresh();

            if (progress == 100) {
                mWebViewHolder.hideProgress(true);
            } else {
                mWebViewHolder.setProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            //在OPPO手机上是系统内核时通过title设置标题
            if (Build.MODEL.contains("OPPO") && ((CommonWebView) webView).isSystemCore()) {
                if (!TextUtils.isEmpty(title) && mWebViewHolder != null) {
                    mWebViewHolder.setTitle(title);
                }
            }
        }
    }
}
