package com.renvozo.library.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.library.account.event.SdkActivityFinishEvent;
import com.renvozo.library.account.event.WebViewStartEvent;
import com.renvozo.library.account.protocol.AccountSdkCommandProtocol;
import com.renvozo.library.account.protocol.JsProtocolHandler;
import com.renvozo.library.account.web.BaseWebViewFragment;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.WebH5ModuleUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows an account web page (mostly of the bundled H5 module) in a {@link BaseWebViewFragment} and
 * runs the page's account commands ({@code mtcommand://account...}) through
 * {@link AccountSdkCommandProtocol}.
 */
public class AccountSdkWebViewActivity extends BaseAccountSdkActivity implements JsProtocolHandler.JsProtocolListener {

    public static final String SCHEME = "mtcommand";

    private AccountSdkWebViewFragment fragment;
    private String title;

    public static void launch(Activity activity, String clientId, String url, String extraData) {
        launchTransparent(activity, clientId, url, extraData, false);
    }

    public static void launchTransparent(Activity activity, String clientId, String url, String extraData,
                                         boolean useTransActivity) {
        AccountSdkExtra extra = new AccountSdkExtra(clientId);
        extra.pageUrl = buildUrl(url);
        extra.extraData = extraData;
        extra.showTitle = true;
        extra.moduleName = AccountSdkExtra.MODULE_NAME;
        extra.cancelable = true;
        extra.zipPath = AccountSdkExtra.ZIP_PATH;
        extra.useTransActivity = useTransActivity;
        startWithExtra(activity, extra, -1);
    }

    public static void startWithExtra(Activity activity, AccountSdkExtra extra, int requestCode) {
        Class<?> cls = extra.useTransActivity ? AccountSdkWebViewTransActivity.class : AccountSdkWebViewActivity.class;
        Intent intent = new Intent(activity, cls);
        intent.putExtra(AccountSdkExtra.class.getSimpleName(), extra);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of a page of the account H5 module, e.g. {@code index.html#!/login}.
     */
    public static String buildUrl(String url) {
        if (url == null) {
            return null;
        }
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        return WebH5ModuleUtils.getModuleFilePath(AccountSdkExtra.MODULE_NAME, url);
    }

    public static String getBaseUrl() {
        return AccountSdkExtra.defaultPageUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        fragment = new AccountSdkWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(AccountSdkExtra.class.getSimpleName(),
                getIntent().getParcelableExtra(AccountSdkExtra.class.getSimpleName()));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commitNow();
        EventBus.getDefault().post(new WebViewStartEvent(this));
    }

    public CommonWebView getWebView() {
        return fragment == null ? null : fragment.getWebView();
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new SdkActivityFinishEvent(this));
    }

    @Override
    public void onComplete() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        super.setTitle(title);
    }

    public String getPageTitle() {
        return title;
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
    }

    @Override
    public void setSourceType(int sourceType) {
    }

    @Override
    public void setCountryCode(String countryCode) {
    }

    @Override
    public void setDate(String date) {
    }

    @Override
    public void setRegion(String country, String province, String city) {
    }

    @Override
    public void setTabIndex(int tabIndex) {
    }

    @Override
    public void setRequestCode(int requestCode) {
    }

    @Override
    public void reset() {
    }

    /**
     * The page's fragment: a {@link CommonWebView} whose account commands run here.
     */
    public static class AccountSdkWebViewFragment extends BaseWebViewFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setWebView(new CommonWebView(getActivity()));
            return webView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (accountExtra != null && !TextUtils.isEmpty(accountExtra.pageUrl)) {
                loadUrl(accountExtra.pageUrl);
            }
        }

        public CommonWebView getWebView() {
            return webView;
        }

        @Override
        public String getScheme() {
            return SCHEME;
        }

        @Override
        public boolean handleUrl(String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            AccountSdkCommandProtocol command = AccountSdkCommandProtocol.setHost(host);
            if (command == null) {
                return false;
            }
            JsProtocolHandler handler = command.getSchemeProcessor();
            if (handler == null) {
                return false;
            }
            Activity activity = getActivity();
            if (activity instanceof JsProtocolHandler.JsProtocolListener) {
                handler.setListener((JsProtocolHandler.JsProtocolListener) activity);
            }
            handler.onPrepare(uri);
            boolean handled = handler.handle(uri, activity, webView);
            handler.onRelease(uri);
            return handled;
        }
    }
}
