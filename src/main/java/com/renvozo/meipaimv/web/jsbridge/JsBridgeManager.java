/*
 * Connects a web page to native code. The constructor adds the app-login flag to the web view's
 * user agent, installs the script callbacks and registers this object on the EventBus.
 * handleUrlCommand turns command URLs from the page into BaseJsBridgeCommand objects, runs them
 * and stores each one in commandMap under its URI host. Account, share and activity-result events
 * that arrive later are passed to those stored commands or sent back to the page as javascript:
 * URLs. Page-level requests reach the host through the listener set by setListener. destroy must
 * be called to unregister and drop stored commands and queued handler messages.
 */
package com.renvozo.meipaimv.web.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.LoginUrlHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.net.ApiNetClient;
import com.renvozo.meipaimv.api.net.DownloadCallback;
import com.renvozo.meipaimv.event.IndexedText;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.Marker;
import com.renvozo.meipaimv.event.NameHolder;
import com.renvozo.meipaimv.event.ShareWebViewResultEvent;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.PermissionLostDialogs;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsBridgeCommand;
import com.renvozo.meipaimv.web.jsbridge.uricommand.CommandFactory;
import com.renvozo.meipaimv.web.jsbridge.uricommand.JsScriptHelper;
import com.renvozo.meipaimv.web.util.WebLog;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTCommandOpenAppScript;
import com.renvozo.webview.mtscript.MTCommandScriptFactory;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.mtscript.ScriptListener;
import com.renvozo.webview.mtscript.ShareParams;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JsBridgeManager {
    private final static String TAG = JsBridgeManager.class.getSimpleName();

    /**
     * The fragment's activity is read again on each use and checked before use, because it may be
     * gone or finishing by the time a callback or event arrives.
     */
    @NonNull
    private final BaseFragment host;
    @NonNull
    private final CommonWebView webView;
    private JsBridgeListener listener;
    /**
     * Holds at most one command per URI host. A second command with the same host replaces the
     * first, so only the latest one receives later events and activity results.
     */
    private final HashMap<String, BaseJsBridgeCommand> commandMap = new HashMap<>();

    /**
     * Set from a NameHolder event just before login is launched. onEventAccountJsCallback uses it
     * as the event name and does nothing while it is empty.
     */
    private String webLoginUrl;

    /**
     * Bound to the thread that constructs the manager. It is handed to the camera permission
     * dialog, and destroy clears its pending messages.
     */
    private Handler handler = new Handler();

    public JsBridgeManager(@NonNull BaseFragment host, @NonNull CommonWebView webView) {
        this.host = host;
        this.webView = webView;
        initWebView();
        // After registering, EventBus keeps a reference to this manager and, through it, to the
        // fragment and web view until destroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Sends an event to every stored command while holding the map lock. A null event or a null
     * map value is skipped. Commands are not removed after delivery, so the same command can
     * receive many events over its lifetime.
     */
    private void dispatchToCommands(Object event) {
        if (event != null) {
            synchronized (commandMap) {
                for (Map.Entry<String, BaseJsBridgeCommand> entry : commandMap.entrySet()) {
                    final BaseJsBridgeCommand command = entry.getValue();
                    if (command != null) {
                        command.onCallback(event);
                    }
                }
            }
        }
    }

    private void initWebView() {
        //配置 webview
        WebSettings webSettings = webView.getSettings();
        // The open-app login flag is appended to the web view's existing user agent rather than
        // replacing it, so the default agent text is kept.
        String userAgent = webSettings.getUserAgentString();
        userAgent = LoginUrlHelper.appendOpenAppLoginFlag(userAgent);
        webSettings.setUserAgent(userAgent);
        // Callbacks driven by page scripts. Each one that forwards to the host goes through
        // listener and does nothing while listener is null.
        webView.setMTCommandScriptListener(new WebViewHandler() {

            @Override
            public void loadUrl(Context context, String url, HashMap<String, String> extParams) {
                if (listener != null) {
                    listener.onLoadWebPage(url);
                }
            }

            @Override
            public void onBouncesEnabledChanged(Context context, boolean enabled) {
                if (listener != null) {
                    listener.onWebViewBouncesEnableChanged(enabled);
                }
            }

            @Override
            public void showProgress(Context context, boolean b) {
                if (listener != null) {
                    listener.onSetLoadingProgress(b, "");
                }
            }

            @Override
            public void showShareMenu(Context context, boolean shouldShow, String url, String inputTitle, ShareParams shareParams) {
                if (context != null && !TextUtils.isEmpty(url)) {
                    // The new page keeps its top bar unless shareParams sets hideNavBar; a null
                    // shareParams counts as showing it. With a null context or an empty url,
                    // nothing is opened.
                    final boolean showNavBar = (shareParams == null || !shareParams.hideNavBar);
                    final LaunchWebParams launchWebParams = new LaunchWebParams.Builder(url, "").setEnableTopBar(showNavBar).build();
                    WebLauncher.launch(context, launchWebParams);
                }
            }

            @Override
            public void startDownload(Context context, String downloadUrl, String fileName, final ConfirmCallback callback) {
                // A successful download reports onConfirm to the script callback. Any failure
                // reports onCancel, whatever the status code.
                ApiNetClient.getInstance().enqueueDownload(downloadUrl, fileName, true, new DownloadCallback() {

                    @Override
                    public void onSuccess(String path) {
                        callback.onConfirm();
                    }

                    @Override
                    public void onFailure(int statusCode, String content, String responseStatus) {
                        callback.onCancel();
                    }
                });
            }

            @Override
            public void saveImageToAlbum(final Context context, String url, String retryUrl, final String favoriteHintOnSuccess, final String retryHintOnFailed, final DialogCallback callback) {
            }

            @Override
            public String executeScript(Context context, String s, HashMap<String, String> hashMap, ScriptListener scriptListener) {
                return null;
            }

            @Override
            public String executeScriptWithExtras(Context context, String s, HashMap<String, String> hashMap, HashMap<String, String> hashMap1, ScriptListener scriptListener) {
                return null;
            }

            @Override
            public boolean isSchemeSupported(Context context, String s) {
                // Always returns false. Its only side effect is that, when the host activity is
                // still valid and camera permission is missing, the camera-permission dialog is
                // shown first.
                final boolean isSupport = false;
                final FragmentActivity activity = host.getActivity();
                if (ActivityUtils.isActivityValid(activity)) {
                    if (!MTPermission.hasPermission(context, new String[]{"android.permission.CAMERA"})) {
                        PermissionLostDialogs.showCameraLostDialog(handler, activity, activity.getSupportFragmentManager());
                        return isSupport;
                    }
                }
                return isSupport;
            }

            @Override
            public void trackEvent(Context context, String s, HashMap<String, String> hashMap) {
                // Passes the page's event name and parameters to the statistics tracker unchanged.
                StatisticsTracker.trackEvent(s, hashMap);
            }

            @Override
            public boolean handleUrl(Context context, String s) {
                return false;
            }

            @Override
            public void injectJavaScript(Context context, WebView webview, String s) {
            }

            @Override
            public void openImageChooser(Context context, String title, String productId, int maxChoose, DialogCallback callback) {
            }
        });
    }

    public void destroy() {
        // Unregistering first stops new events from reaching the map while it is cleared. Passing
        // a null token removes every pending callback and message on handler.
        EventBus.getDefault().unregister(this);
        commandMap.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every stored command receives the result, whatever the requestCode, so each command has to
     * ignore codes that are not its own.
     */
    public void onCommandActivityResult(int requestCode, int resultCode, Intent intent) {
        synchronized (commandMap) {
            for (Map.Entry<String, BaseJsBridgeCommand> entry : commandMap.entrySet()) {
                entry.getValue().onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public void setListener(JsBridgeListener listener) {
        this.listener = listener;
    }

    /**
     * The bridge script is loaded before the init script, which calls MPJs.dispatchEvent. When
     * isSupportGetInitData is false, only the bridge script is loaded and data is ignored.
     */
    public void initJsBridge(@Nullable String data, boolean isSupportGetInitData) {
        WebLog.logTagged(JsBridgeManager.class, "initJsBridge");
        webView.loadUrl(MTJavaScriptFactory.getBridgeScript());
        //如果支持 web view 传递数据过来
        if (isSupportGetInitData) {
            webView.loadUrl(JsScriptHelper.getInitScript(data));
        }
    }


    /**
     * Returns whether the URL belongs to the bridge, so the caller can stop normal navigation. Any
     * URL accepted by isMtCommandUrl starts as handled. With no listener it stays handled, but
     * nothing runs. A built command that rejects pageUrl is neither stored nor run, yet the URL
     * still counts as handled. A non-openapp host with no command gives false. Example: host
     * getproxy from an allowed page gives a stored, executed RequestProxyCommand and true; an
     * unknown host gives null and false.
     */
    public boolean handleUrlCommand(@NonNull String pageUrl, @NonNull Uri actionUri) {
        boolean handled = false;
        String oldUrl = actionUri.toString();
        boolean isMtCommandUrl = MTCommandScriptFactory.isMtCommandUrl(oldUrl);
        if (isMtCommandUrl) {
            handled = true;
            if (listener != null) {
                // This local variable shadows the fragment field, which is why the fragment is
                // reached as this.host below.
                String host = actionUri.getHost();
                //处理JSBridge命令 ，得到相应的处理command
                BaseJsBridgeCommand command = CommandFactory.create(this.host, webView, actionUri, listener);
                WebLog.logTagged(JsBridgeManager.class, "execute page:" + pageUrl + "; command:" + host);
                if (command != null) {
                    boolean allowed = command.isUrlAllowed(pageUrl);
                    if (allowed) {
                        WebLog.logTagged(JsBridgeManager.class, "handle work:" + host);
                        // The command is stored before execute, so events or activity results
                        // raised while it runs can already reach it.
                        synchronized (commandMap) {
                            commandMap.put(host, command);
                        }
                        //执行command
                        command.execute();
                    }
                }

                // openapp has no case in JsScriptHelper.createCommand, so it is handled here, and
                // the host match here ignores case. The script's loadUrl is redirected to the
                // listener instead of the web view.
                if ("openapp".equalsIgnoreCase(actionUri.getHost())) {//如果是打开第三方App
                    FragmentActivity activity = this.host.getActivity();
                    new MTCommandOpenAppScript(activity, webView, actionUri) {
                        @Override
                        protected void loadUrl(CommonWebView webView, String openAppUrl) {
                            if (listener != null) {
                                listener.onLoadWebPage(openAppUrl);
                            }
                        }
                    }.runCommand();
                } else {//其他command命令
                    if (command == null) {
                        handled = false;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * True when any stored command reports isLoadingRequired. Commands stay stored until destroy
     * or until a command with the same host replaces them, so the answer rests on each command's
     * own state.
     */
    public boolean hasPendingCommand() {
        boolean hasReplyer = false;
        synchronized (commandMap) {
            for (Map.Entry<String, BaseJsBridgeCommand> entry : commandMap.entrySet()) {
                BaseJsBridgeCommand command = entry.getValue();
                if (command.isLoadingRequired()) {
                    hasReplyer = true;
                }
            }
        }
        return hasReplyer;
    }


    /**
     * 绑定手机
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountBindPhone(Marker event) {
        // The event is only forwarded; nothing in it is read here.
        dispatchToCommands(event);
    }

    /**
     * 处理与webview登录相关的JS回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountJsCallback(IndexedText event) {
        // This only acts after onEventAccountWebLogin has recorded a name. The event's index
        // becomes the numeric type, and its text is inserted as the data expression without
        // quoting.
        if (!TextUtils.isEmpty(webLoginUrl) && webView != null) {
            final String script = JsScriptHelper.getDispatchScript(webLoginUrl, event.index, event.text);
            WebLog.logTagged(JsBridgeManager.class, "handleWebLoginJsCallback=" + script);
            webView.loadUrl(script);
        }
    }

    /**
     * 登录成功回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogin(UserState event) {
        // The update script resends the current token and language to the page. A null event skips
        // the script, and dispatchToCommands then skips it as well.
        if (event != null) {
            webView.loadUrl(JsScriptHelper.getUpdateScript());
        }
        dispatchToCommands(event);
    }

    /**
     * 登出成功回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogout(LogoutEvent event) {
        // Same path as login: the page gets the current token through getUpdateScript, then stored
        // commands see the event.
        if (event != null) {
            webView.loadUrl(JsScriptHelper.getUpdateScript());
        }
        dispatchToCommands(event);
    }

    /**
     * 处理与webview授权登录相关的JS回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountWebLogin(NameHolder event) {
        final FragmentActivity activity = host.getActivity();
        // The name is recorded only when the activity is valid. An event that arrives after the
        // activity ends neither launches login nor changes webLoginUrl.
        if (ActivityUtils.isActivityValid(activity)) {
            //记录
            webLoginUrl = event.getName();
            //去授权登录
            LoginLauncher.launch(activity);
        }
    }

    /**
     * webview分享回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShareWebViewResult(ShareWebViewResultEvent event) {
        // Share results go only to stored commands; nothing is sent to the page directly here.
        dispatchToCommands(event);
    }
}
