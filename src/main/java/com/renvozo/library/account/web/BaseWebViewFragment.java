/*
 * Hosts a CommonWebView for account pages and connects two helpers to it. webViewListener receives
 * page and URL events, and a WebViewBridge receives commands from page scripts: signed HTTP
 * requests, file downloads, camera capture and image picking. Subclasses supply a custom scheme
 * and its handler through getScheme and handleUrl. They must pass the view in through setWebView
 * after onCreate has built accountExtra and the bridge, and only then call loadUrl. accountExtra
 * decides whether a URL is loaded as a local packaged page or as a remote one, and it also steers
 * back-button handling; onDestroy detaches both helpers and destroys the view.
 */
package com.renvozo.library.account.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;

import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.core.callback.FileDownloadCallback;
import com.renvozo.library.account.AccountResourceIds;
import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.provider.ProviderAuthorities;
import com.renvozo.library.account.util.AccountRequestUtils;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.storage.StorageUtils;
import com.renvozo.webview.callback.WebViewCallback;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.ResultCallback;
import com.renvozo.webview.mtscript.ScriptListener;
import com.renvozo.webview.mtscript.ShareParams;
import com.renvozo.webview.utils.CameraFileUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewFragment extends ToastFragment {
    /**
     * Set only through setWebView and null until then, which is why the lifecycle and back methods
     * check it before use.
     */
    protected CommonWebView webView;
    private WebViewBridge bridge;
    /**
     * Raw map sent with page requests, but only when accountExtra.cancelable is true; see
     * requestUrl.
     */
    private HashMap extraHeaders;
    /**
     * Output file of the last plain camera capture from openCamera, kept in a field so subclasses
     * can read it after the capture result arrives.
     */
    protected String cameraImagePath = null;

    /**
     * Runs a blocking HTTP call for a page script and returns the body text, or null when the call
     * failed or returned nothing. When usePublic is true the signature goes into the URL,
     * otherwise it goes into the form params.
     */
    private static String doRequest(String url, HashMap<String, String> formParams,
                                    HashMap<String, String> headers, ScriptListener listener, boolean usePublic) {
        // The listener's DNS setting is applied to the shared HttpManager instance before the
        // request is built.
        if (listener != null) {
            HttpConfig httpConfig = new HttpConfig();
            httpConfig.setDns(listener.dns);
            HttpManager.getInstance().setConfig(httpConfig);
        }

        HttpRequest request = new HttpRequest();

        // Null form values are replaced with "" in the caller's own map, so the signing and
        // addFormParam steps below never see null.
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
            }
        }

        String token = null;

        // Every header is forwarded as is. The Access-Token value is also kept for signing;
        // without that header the token stays null.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                if ("Access-Token".equals(name)) {
                    token = value;
                }
                request.addHeader(name, value);
            }
        }

        if (usePublic) {
            url = AccountRequestUtils.addSignToUrl(url, token, listener != null ? listener.extraParams : null);
        } else {
            AccountRequestUtils.addSignToParams(url, token, formParams);
        }

        request.setUrl(url);


        // Form params are added only after the signing step has seen the map.
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
               request.addFormParam(entry.getKey(), entry.getValue());
            }
        }

        String responseText = null;
        try {
            // Synchronous, so this blocks whatever thread the bridge was called on; any exception
            // is logged and turned into an empty body.
            responseText = HttpManager.getInstance().execute(request).getString();
        } catch (Exception e) {
            responseText = "";
            AccountSdkLog.error(e.getMessage());
        }

        AccountSdkLog.debug(responseText);

        // Example: a body of "{}" is returned as "{}", while an empty body or a thrown exception
        // gives "" here and null to the caller.
        return !TextUtils.isEmpty(responseText) ? responseText : null;
    }

    /**
     * Starts an asynchronous download of downloadUrl into path. The callback's onConfirm runs on
     * success and onCancel on failure, and start and progress events are ignored.
     */
    private static void downloadFile(String downloadUrl, String path, final WebViewHandler.ConfirmCallback callback) {
        HttpRequest request = new HttpRequest();
        File file = new File(path);
        // Creates the missing parent folders so the download can write the file; the result of
        // mkdirs is not checked.
        if (file != null && !file.exists()) {
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
        }
        AccountSdkLog.debug(downloadUrl);
        AccountSdkLog.debug(path);
        request.setUrl(downloadUrl);

        HttpManager.getInstance().executeAsyncDefault(request, new FileDownloadCallback(path) {
            @Override
            public void onStart(long l, long l1) {
            }

            @Override
            public void onFailure(HttpRequest httpRequest, int i, Exception e) {
                AccountSdkLog.debug("error" + e.toString());
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onProgress(long l, long l1, long l2) {
            }

            @Override
            public void onSuccess(long l, long l1, long l2) {
                AccountSdkLog.debug("success");
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    protected AccountSdkExtra accountExtra;

    /**
     * When true, the next page that finishes loading clears the back history, and the flag is then
     * reset; see onPageSuccess.
     */
    protected boolean needClearHistory = false;

    protected boolean reserved = false;

    /**
     * Routes script commands to the fragment through a weak reference, so the bridge does not keep
     * a destroyed fragment alive; once the fragment is gone, the fragment-backed commands do
     * nothing.
     */
    private static class WebViewBridge implements WebViewHandler {
        private WeakReference<BaseWebViewFragment> fragmentRef;

        public WebViewBridge(BaseWebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void loadUrl(Context context, String url, HashMap<String, String> headers) {

        }

        @Override
        public void injectJavaScript(Context context, WebView webView, String script) {

        }

        @Override
        public void showShareMenu(Context context, boolean isLocal, String url, String title, ShareParams params) {
            // A local URL opens as a packaged module page with a title bar, while any other URL
            // opens as a plain remote page without one. Neither kind shows a close button.
            AccountSdkExtra extra = new AccountSdkExtra(AccountSdk.getClientId());
            if (isLocal) {
                extra.pageUrl = AccountSdkWebViewActivity.buildUrl(url);
                extra.showTitle = true;
                extra.moduleName = "MTAccountWebUI";
                extra.cancelable = true;
                extra.zipPath = "webH5/MTAccountWebUI/v2.4.2.7.zip";
            } else {
                extra.pageUrl = url;
                extra.showTitle = false;
            }

            extra.showCloseButton = false;
            // The context must be an Activity or this cast throws; -1 is passed as the request
            // code.
            AccountSdkWebViewActivity.startWithExtra((Activity) context, extra, -1);
        }

        @Override
        public boolean isSchemeSupported(Context context, String scheme) {
            if (fragmentRef != null) {
                BaseWebViewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.openCamera(scheme);
                }
            }
            return true;
        }

        @Override
        public boolean handleUrl(Context context, String scheme) {
            if (fragmentRef != null) {
                BaseWebViewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.chooseFile(scheme);
                }
            }
            return true;
        }

        @Override
        public void openImageChooser(Context context, String url, String name, int pid, DialogCallback callback) {

        }

        @Override
        public void startDownload(Context context, String url, String path, ConfirmCallback callback) {
            BaseWebViewFragment.downloadFile(url, path, callback);
        }

        @Override
        public void saveImageToAlbum(Context context, String url, String name, String sign, String prefix, DialogCallback callback) {

        }

        @Override
        public String executeScript(Context context, String url, HashMap<String, String> headers, ScriptListener listener) {
            // Script requests without extras have no form params and are signed in the URL.
            return BaseWebViewFragment.doRequest(url, null, headers, listener, true);
        }

        @Override
        public String executeScriptWithExtras(Context context, String url, HashMap<String, String> params, HashMap<String, String> headers, ScriptListener listener) {
            // Requests with extras carry params as form fields and are signed through those
            // params.
            return BaseWebViewFragment.doRequest(url, params, headers, listener, false);
        }

        @Override
        public void showProgress(Context context, boolean enabled) {

        }

        @Override
        public void onBouncesEnabledChanged(Context context, boolean enabled) {

        }
    }

    /**
     * Loads url in the web view. Precondition: onCreate and setWebView have already run, since
     * accountExtra and webView are used without null checks.
     */
    private void requestUrl(String url) {
        AccountSdkLog.debug("requestURL url=" + url);
        if (accountExtra.showTitle) {

            String newUrl = url;

            if (!URLUtil.isFileUrl(url) && !TextUtils.isEmpty(url) && !URLUtil.isContentUrl(url)) {
                newUrl = "file://" + url;
            }

            HashMap extraHeaders = null;
            // Extra headers are sent only for cancelable pages; otherwise null is passed.
            if (accountExtra.cancelable) {
                extraHeaders = this.extraHeaders;
            }
            webView.request(newUrl, accountExtra.moduleName, accountExtra.zipPath, null, extraHeaders);
        } else {
            HashMap extraHeaders = null;
            if (accountExtra.cancelable) {
                extraHeaders = this.extraHeaders;
            }
            webView.request(url, extraHeaders);
        }
    }

    /**
     * Opens the camera for a web page. It first checks storage and the write permission, then
     * either starts the document capture screen for a known JSON type or falls back to the system
     * camera, which writes to cameraImagePath.
     */
    private void openCamera(String scheme) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Without a mounted, writable card it only logs a warning; the page gets no toast.
        if (!StorageUtils.isSdCardMounted() || !StorageUtils.isSdCardWritable()) {
            AccountSdkLog.warn("无法读写存储卡, 不能启动相机");
            return;
        }

        if (hasStoragePermission()) {

            boolean callSuccess = false;

            if (!TextUtils.isEmpty(scheme)) {
                try {
                    JSONObject result = new JSONObject(scheme);
                    if (result != null) {
                        String type = result.optString("type");
                        if (!TextUtils.isEmpty(type)) {
                            // Any non-empty type sets callSuccess, even one not matched below, so
                            // an unknown type such as "selfie" starts nothing and also skips the
                            // plain camera fallback.
                            callSuccess = true;
                            if (type.equals("idcard-front")) {
                                AccountSdkCameraActivity.start(activity, 1, 368);
                            } else if (type.equals("idcard-back")) {
                                AccountSdkCameraActivity.start(activity, 2, 368);
                            } else if (type.equals("idcard-handheld")) {
                                AccountSdkCameraActivity.start(activity, 4, 368);
                            } else if (type.equals("passport")) {
                                AccountSdkCameraActivity.start(activity, 3, 368);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached for an empty scheme, invalid JSON, or JSON without a type.
            if (!callSuccess) {
                try {
                    cameraImagePath = CameraFileUtils.getCameraSavePath();
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri;
                    // From API 24 the capture app gets a FileProvider content URI plus a read
                    // grant; older versions get a plain file URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(activity,
                                ProviderAuthorities.getAccountSdkAuthority(getActivity()),
                                new File(cameraImagePath));
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(new File(cameraImagePath));
                    }
                    // 指定存储路径，这样就可以保存原图了
                    cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // If the intent is reported as not started and the camera permission is
                        // missing, a toast explains why nothing opened.
                        boolean startResult = activity.startActivityIfNeeded(cameraIntent, 680);
                        if (!startResult) {
                            int result = ContextCompat.checkSelfPermission(BaseApplication.getApplication(),
                                    Manifest.permission.CAMERA);
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                showShortToastById(AccountResourceIds.StringRes2.accountsdk_tip_permission_camera);
                            }
                        }
                    } else {
                        activity.startActivityForResult(cameraIntent, 680);
                    }
                } catch (Exception e) {
                    // A failure such as a missing camera app or a bad provider authority lands
                    // here and shows the same permission toast when camera access is not granted.
                    e.printStackTrace();
                    int result = ContextCompat.checkSelfPermission(BaseApplication.getApplication(),
                            Manifest.permission.CAMERA);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showShortToastById(AccountResourceIds.StringRes2.accountsdk_tip_permission_camera);
                    }
                }
            }
        } else {
            // The write-storage permission is missing, so the page gets the storage toast instead
            // of the camera.
            showShortToastById(AccountResourceIds.StringRes2.accountsdk_tip_permission_sd);
        }
    }

    /**
     * Handles the back key. Packaged pages always get the backing event. Other pages get the event
     * only if they define window.APP; otherwise the web history goes back, or the activity
     * finishes when it is at the start page or has no history.
     */
    private void dispatchBackEvent() {
        if (accountExtra != null && accountExtra.showTitle) {
            AccountSdkLog.debug("back javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
            webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
        } else {
            // 页面定义了 window.APP 时交给页面处理返回
            webView.executeJavascript("(typeof window.APP != \"undefined\")", new ResultCallback() {
                @Override
                public void onResult(String value) {
                    boolean isDefine = true;
                    try {
                        // parseBoolean treats any value other than "true", ignoring case, as
                        // false, so a null or unexpected result is handled as if window.APP were
                        // undefined.
                        isDefine = Boolean.parseBoolean(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!isDefine) {
                        if (webView.canGoBack()) {
                            String currentUrl = webView.getUrl();
                            if (accountExtra != null) {
                                String pageUrl = accountExtra.pageUrl;
                                // Back from the page the fragment was opened with closes the
                                // activity, even though the web view still has history.
                                if (currentUrl != null && currentUrl.equals(pageUrl)) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                } else {
                                    webView.goBack();
                                }
                            } else {
                                webView.goBack();
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } else {
                        AccountSdkLog.debug("back " + value);
                        // The page has defined window.APP, so the backing event is sent to it.
                        webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
                    }
                }
            });
        }
    }

    /**
     * Opens the system image picker after the same storage checks as openCamera. The request code
     * tells the result handler which kind of image was picked.
     */
    private void chooseFile(String scheme) {
        if (!StorageUtils.isSdCardMounted() || !StorageUtils.isSdCardWritable()) {
            AccountSdkLog.warn("无法读写存储卡, 不能启动相机");
            return;
        }

        if (hasStoragePermission()) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            JSONObject result;
            String type = null;
            boolean isIdCard = false;
            if (!TextUtils.isEmpty(scheme)) {
                try {
                    result = new JSONObject(scheme);
                    if (result != null) {
                        type = result.optString("type");
                        if (!TextUtils.isEmpty(type)) {
                            // Only the front and back of an ID card count here; passport and
                            // unknown types use the general code 681.
                            isIdCard = type.equals("idcard-front") || type.equals("idcard-back");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
                intentFromGallery.setType("image/*"); // 设置文件类型
                String title = activity.getString(AccountResourceIds.StringRes2.accountsdk_choose_file);
                // Example: type "idcard-handheld" uses 370, "idcard-front" uses 369, and
                // "passport" or an empty scheme uses 681.
                if (!TextUtils.isEmpty(type) && "idcard-handheld".equals(type)) {
                    activity.startActivityForResult(Intent.createChooser(intentFromGallery, title), 370);
                } else {
                    activity.startActivityForResult(Intent.createChooser(intentFromGallery, title), isIdCard ? 369 : 681);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showShortToastById(AccountResourceIds.StringRes2.accountsdk_tip_permission_sd);
        }
    }

    /**
     * Receives web view events and hands URLs that use the subclass scheme to handleUrl. Page
     * results go to onPageLoaded and onLoadError.
     */
    WebViewCallback webViewListener = new WebViewCallback() {
        @Override
        public boolean onInterruptInitJavaScript(CommonWebView webView) {
            return false;
        }

        @Override
        public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            return false;
        }

        @Override
        public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
            AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is "
                    + uri);
            String scheme = uri.getScheme();
            String accountScheme = getScheme();
            boolean handled = false;
            // Only URLs whose scheme equals getScheme() are offered to handleUrl; any other URL
            // returns false and is not intercepted.
            if (!TextUtils.isEmpty(accountScheme) && accountScheme.equals(scheme)) {
                String url = uri.toString();
                handled = handleUrl(url);
            }

            return handled;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            AccountSdkLog.debug("onPageStarted->url=" + url);
        }

        @Override
        public void onPageSuccess(WebView webView, String url) {
            AccountSdkLog.debug("onPageFinished url=" + url);
            // History is cleared after the page finishes, so the page that was just loaded becomes
            // the start of the history.
            if (needClearHistory) {
                webView.clearHistory();
                needClearHistory = false;
            }

            onPageLoaded(webView, url);
        }

        @Override
        public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
            // The view is made visible again on error before the subclass hook runs.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            onLoadError();
        }

        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
            AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is "
                    + uri);
            String scheme = uri.getScheme();
            String accountScheme = getScheme();
            boolean handled = false;
            if (!TextUtils.isEmpty(accountScheme) && accountScheme.equals(scheme)) {
                String url = uri.toString();
                handled = handleUrl(url);
                // Unlike the path above, a matching URL that handleUrl rejects is still reported
                // as handled, so it is never passed on to the system.
                if (!handled) {
                    AccountSdkLog.debug("Protocol abandoned");
                    handled = true;
                }
            }

            return handled;
        }
    };

    /**
     * Custom URL scheme that this fragment intercepts; null or empty turns off interception.
     */
    public abstract String getScheme();

    /**
     * Called with the full URL text; returning true marks it as consumed.
     */
    public abstract boolean handleUrl(String url);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must have arguments, or this call throws; a missing extra is replaced by a
        // default built from the client id.
        accountExtra = getArguments().getParcelable(AccountSdkExtra.class.getSimpleName());
        if (accountExtra == null) {
            accountExtra = new AccountSdkExtra(AccountSdk.getClientId());
        }

        // The bridge is created here, so setWebView must come after onCreate or a null bridge
        // would be registered.
        bridge = new WebViewBridge(this);
    }

    protected void setWebView(CommonWebView webView) {
        // Setting the same view again does nothing, so listeners and settings are applied once for
        // each view.
        if (webView != this.webView) {
            this.webView = webView;
            this.webView.setCommonWebViewListener(webViewListener);
            this.webView.setMTCommandScriptListener(bridge);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Stops file URLs in this view from reading content from other origins.
                this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            //开启webview调试功能
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AccountSdk.isOfflineMode()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    protected void loadUrl(String url) {
        requestUrl(url);
    }

    protected void onPageLoaded(WebView webView, String url) {

    }

    protected void onLoadError() {

    }

    @Override
    public void onDestroy() {
        AccountSdkLog.debug("onDestroy start");
        // Listeners are removed before the view is destroyed so that late callbacks cannot reach
        // this fragment. The view is also removed from its parent, and any error thrown by destroy
        // is ignored.
        if (webView != null) {
            webView.setCommonWebViewListener(null);
            webView.setMTCommandScriptListener(null);
            if (bridge != null) {
                bridge = null;
            }
            ViewParent viewParent = webView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.removeView(webView);
            }
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
        }
        super.onDestroy();
        AccountSdkLog.debug("onDestroy end");
    }

    @Override
    public void onPause() {
        super.onPause();
        AccountSdkLog.debug("onPause start");
        if (webView != null) {
            webView.onPause();
        }
        AccountSdkLog.debug("onPause end");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        AccountSdkLog.debug("onStop");
        super.onStop();
    }

    /**
     * Takes effect on the next loadUrl and only for cancelable pages.
     */
    protected void setExtraHeaders(HashMap<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    /**
     * Plain history back with no script involved; returns false when there is no view or no
     * history.
     */
    public boolean tryGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Always consumes the back press once a view is set, because the page or dispatchBackEvent
     * then decides whether to navigate or close.
     */
    public boolean onBackPressed() {
        if (webView != null) {
            dispatchBackEvent();
            return true;
        }
        return false;
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE against the application context; it only checks and never asks
     * for the permission.
     */
    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
