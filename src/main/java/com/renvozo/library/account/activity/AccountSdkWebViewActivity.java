/*
 * Opens an account web page in its own screen and acts on what the page asks of its host. The
 * launch methods fill an AccountSdkExtra, which travels in the Intent, is handed to
 * AccountSdkWebViewFragment as an argument and is loaded once the fragment's view exists. The
 * fragment routes mtcommand URLs to a JsProtocolHandler whose listener is this activity. Picker
 * results come back through onActivityResult, and answerPage writes them into the page as script.
 * Results not claimed here go on to the web view and to the app's callback.
 */
package com.renvozo.library.account.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity;
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.event.SdkActivityFinishEvent;
import com.renvozo.library.account.event.WebViewStartEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.protocol.AccountSdkCommandProtocol;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectCountryCodes;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectDate;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectRegion;
import com.renvozo.library.account.protocol.JsProtocolHandler;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.web.BaseWebViewFragment;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.utils.WebH5ModuleUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Shows an account web page (mostly of the bundled H5 module) in a {@link BaseWebViewFragment} and
 * runs the page's account commands ({@code mtcommand://account...}) through
 * {@link AccountSdkCommandProtocol}. What the commands ask of the page's host is done here: a
 * third-party login goes to the app's {@link MTAccount.ActivityCallback}; a calling code, a place
 * or a date is chosen in a picker and handed back to the page.
 */
public class AccountSdkWebViewActivity extends BaseAccountSdkActivity implements JsProtocolHandler.JsProtocolListener {

    public static final String SCHEME = "mtcommand";
    /**
     * onActivityResult tells the two pickers' answers apart by these codes, so a result the app's
     * callback expects under either code would be taken here instead.
     */
    public static final int REQUEST_COUNTRY_CODE = 1001;
    public static final int REQUEST_REGION = 1002;

    /**
     * Set in onCreate, and every use goes through a null check, either directly or through
     * getWebView.
     */
    private AccountSdkWebViewFragment fragment;
    private String title;

    /**
     * Same as launchTransparent, with the visible activity.
     */
    public static void launch(Activity activity, String clientId, String url, String extraData) {
        launchTransparent(activity, clientId, url, extraData, false);
    }

    public static void launchTransparent(Activity activity, String clientId, String url, String extraData,
                                         boolean useTransActivity) {
        // The constructor sets only clientId, so everything else is filled here, including the
        // module name and zip path of the bundled page.
        AccountSdkExtra extra = new AccountSdkExtra(clientId);
        extra.pageUrl = buildUrl(url);
        extra.extraData = extraData;
        extra.showTitle = true;
        extra.moduleName = AccountSdkExtra.MODULE_NAME;
        extra.cancelable = true;
        extra.zipPath = AccountSdkExtra.ZIP_PATH;
        extra.useTransActivity = useTransActivity;
        // With a request code of -1 no result comes back to the caller, because
        // startActivityForResult treats a negative code like startActivity.
        startWithExtra(activity, extra, -1);
    }

    public static void startWithExtra(Activity activity, AccountSdkExtra extra, int requestCode) {
        // useTransActivity picks the subclass that starts hidden, and both classes read the extra
        // under the same key, the class's simple name.
        Class<?> cls = extra.useTransActivity ? AccountSdkWebViewTransActivity.class : AccountSdkWebViewActivity.class;
        Intent intent = new Intent(activity, cls);
        intent.putExtra(AccountSdkExtra.class.getSimpleName(), extra);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of a page of the account H5 module, e.g. {@code index.html#!/login}.
     */
    public static String buildUrl(String url) {
        // A null url stays null, and the fragment then loads nothing, since it skips an empty
        // pageUrl.
        if (url == null) {
            return null;
        }
        // Leading slashes are dropped, so "/index.html", "//index.html" and "index.html" all give
        // the same module path.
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
        // A fragment transaction needs a container with an id, so a bare FrameLayout with a
        // generated id is the whole layout.
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        fragment = new AccountSdkWebViewFragment();
        Bundle args = new Bundle();
        // The extra is passed on under the same key it came in with.
        args.putParcelable(AccountSdkExtra.class.getSimpleName(),
                getIntent().getParcelableExtra(AccountSdkExtra.class.getSimpleName()));
        fragment.setArguments(args);
        // commitNow runs the transaction at once instead of queuing it, so the fragment is
        // attached before the page-start callback and WebViewStartEvent go out.
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commitNow();
        MTAccount.ActivityCallback callback = AccountSdk.getAccountListener();
        if (callback != null) {
            callback.onPageStart(this);
        }
        EventBus.getDefault().post(new WebViewStartEvent(this));
    }

    public CommonWebView getWebView() {
        return fragment == null ? null : fragment.getWebView();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first, and the activity's default handling runs only
        // when the fragment does not take it.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whether onComplete, onCancel, onDismiss or a back press ended
        // the page.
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
        // No result is set here, so a caller waiting for one gets RESULT_CANCELED, the Activity
        // default.
        finish();
    }

    @Override
    public void setTitle(String title) {
        // Stored so that getPageTitle can return the last title as a String.
        this.title = title;
        super.setTitle(title);
    }

    public String getPageTitle() {
        return title;
    }

    /** The page asks for a Facebook login. */
    @Override
    public void setMode(int mode) {
        thirdPartyLogin(AccountSdkPlatform.FACEBOOK, mode);
    }

    /** The page asks for a WeChat login. */
    @Override
    public void setSelectedIndex(int selectedIndex) {
        thirdPartyLogin(AccountSdkPlatform.WECHAT, selectedIndex);
    }

    /** The page asks for a Google login. */
    @Override
    public void setSourceType(int sourceType) {
        thirdPartyLogin(AccountSdkPlatform.GOOGLE, sourceType);
    }

    /** The page asks for a Weibo login. */
    @Override
    public void setTabIndex(int tabIndex) {
        thirdPartyLogin(AccountSdkPlatform.SINA, tabIndex);
    }

    /** The page asks for a QQ login. */
    @Override
    public void setRequestCode(int requestCode) {
        thirdPartyLogin(AccountSdkPlatform.QQ, requestCode);
    }

    /**
     * The page's int goes on unchanged as the action, and with no app callback registered the
     * request is dropped silently.
     */
    private void thirdPartyLogin(AccountSdkPlatform platform, int action) {
        MTAccount.ActivityCallback callback = AccountSdk.getAccountListener();
        if (callback != null) {
            callback.onWebLoaded(this, getWebView(), platform, action);
        }
    }

    /** The page asks for a calling code: the picker opens, its choice goes back to the page. */
    @Override
    public void setCountryCode(String countryCode) {
        // The answer comes back in onActivityResult under REQUEST_COUNTRY_CODE.
        startActivityForResult(new Intent(this, AccountSdkMobilePhoneCodeActivity.class), REQUEST_COUNTRY_CODE);
    }

    /** The page asks for a date, starting at {@code yyyy-MM-dd} when given. */
    @Override
    public void setDate(String date) {
        Calendar calendar = Calendar.getInstance();
        // Only a four-digit year with a one- or two-digit month and day is taken; anything else,
        // or null, opens at today. Calendar months start at 0, so month 3 is set as 2. An
        // out-of-range day or month rolls over, because the default Calendar is lenient.
        if (date != null && date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] parts = date.split("-");
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker reports a 0-based month, hence month + 1, so month 2 goes back as
                // "03". The year is padded to four digits and the day to two, and Locale.US keeps
                // the digits ASCII.
                answerPage(AccountSdkJsFunSelectDate.handlerValue, "date",
                        String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The page asks for a place: the city picker opens, its choice goes back to the page. */
    @Override
    public void setRegion(String country, String province, String city) {
        // The answer comes back in onActivityResult under REQUEST_REGION.
        startActivityForResult(new Intent(this, AccountSdkChooseCityActivity.class), REQUEST_REGION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is answered, so a cancelled picker leaves the page with no
        // answer at all.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK && data != null) {
            AccountSdkMobileCodeBean bean = (AccountSdkMobileCodeBean) data.getSerializableExtra("MOBILE_CODE_BEAN");
            if (bean != null) {
                answerPage(AccountSdkJsFunSelectCountryCodes.handlerValue, "name", bean.getName(), "code", bean.getCode());
            }
        } else if (requestCode == REQUEST_REGION && resultCode == RESULT_OK && data != null) {
            AccountSdkPlace place = (AccountSdkPlace) data.getSerializableExtra(AccountSdkChooseCityActivity.PLACE_KEY);
            if (place != null) {
                // A missing level is sent as null, which JSONObject.put treats as removing the
                // key, so the page receives only the levels the place has.
                answerPage(AccountSdkJsFunSelectRegion.handlerValue,
                        "country", place.country == null ? null : place.country.name,
                        "province", place.province == null ? null : place.province.name,
                        "city", place.city == null ? null : place.city.name);
            }
        } else if (requestCode == 368 || requestCode == 680) {
            // A photo for the page's camera command: a document photo, or one of the camera app.
            if (resultCode == RESULT_OK && getWebView() != null) {
                // For code 368 with data, the path the camera screen returned is used. For 680, or
                // for 368 without data, the path the fragment kept is used instead.
                String path = requestCode == 368 && data != null
                        ? data.getStringExtra(AccountSdkCameraActivity.EXTRA_PATH) : fragment.getCameraImagePath();
                MTCommandOpenCameraScript.processCameraResult(getWebView(), path);
            }
        } else if (requestCode == 369 || requestCode == 370 || requestCode == 681) {
            // A picture chosen for the page's album command.
            if (resultCode == RESULT_OK && data != null && getWebView() != null) {
                MTCommandOpenAlbumScript.runWithUri(getWebView(), data.getData());
            }
        } else {
            // Every other code goes to both the web view and the app's callback, in that order, so
            // a result the app started while the page was open still reaches the app.
            if (getWebView() != null) {
                getWebView().onActivityResult(requestCode, resultCode, data);
            }
            MTAccount.ActivityCallback callback = AccountSdk.getAccountListener();
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** Answers the page's command {@code handler} with a JSON object of the given names and values. */
    private void answerPage(String handler, String... namesAndValues) {
        CommonWebView webView = getWebView();
        if (webView == null) {
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            // Names and values alternate, and a trailing name with no value is ignored: three
            // strings give one pair, and the third string is dropped.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                answer.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            return;
        }
        // MTJavaScriptFactory wraps the JSON text into a script for the handler, and loading it as
        // a URL runs it in the page.
        webView.loadUrl(MTJavaScriptFactory.getDataScript(handler, answer.toString()));
    }

    /** The page let a back press through ({@code accountBacking}): the web view goes back, or the page closes. */
    @Override
    public void reset() {
        // The fragment tries to go back in the web view first, and the page closes only when the
        // fragment reports that it cannot.
        if (fragment == null || !fragment.tryGoBack()) {
            finish();
        }
    }

    /**
     * The page's fragment: a {@link CommonWebView} whose account commands run here.
     */
    public static class AccountSdkWebViewFragment extends BaseWebViewFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The web view is built in code, with no layout file.
            setWebView(new CommonWebView(getActivity()));
            return webView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Nothing loads without an extra or a page URL. extraData is appended with no
            // separator, so any '?' or '#' it needs must be part of extraData itself.
            if (accountExtra != null && !TextUtils.isEmpty(accountExtra.pageUrl)) {
                loadUrl(accountExtra.pageUrl + (accountExtra.extraData == null ? "" : accountExtra.extraData));
            }
        }

        public CommonWebView getWebView() {
            return webView;
        }

        /**
         * The path the fragment keeps for a camera photo, which onActivityResult uses when the
         * result carries no path of its own.
         */
        String getCameraImagePath() {
            return cameraImagePath;
        }

        @Override
        public String getScheme() {
            return SCHEME;
        }

        @Override
        public boolean handleUrl(String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Returning false marks the URL as not handled here: it has no host, an unknown
            // command or a command without a processor.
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
            // The listener is set only when the host activity implements JsProtocolListener, and
            // this activity does, so its methods receive the command's values.
            if (activity instanceof JsProtocolHandler.JsProtocolListener) {
                handler.setListener((JsProtocolHandler.JsProtocolListener) activity);
            }
            // For one URL, onPrepare, handle and onRelease run in this order, and onRelease runs
            // whether or not handle returned true.
            handler.onPrepare(uri);
            boolean handled = handler.handle(uri, activity, webView);
            handler.onRelease(uri);
            return handled;
        }
    }
}
