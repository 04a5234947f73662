package com.renvozo.library.account;

import static com.renvozo.library.account.AccountTestServer.CLIENT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.event.LoginSuccessEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.AccountSSOQuery;
import com.renvozo.library.account.sso.SsoStorage;
import com.renvozo.library.account.sso.query.SsoQueryHelper;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.SecretEncoder;
import com.renvozo.library.application.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountWebPageTest {

    private AccountTestServer server;
    private final List<LoginSuccessEvent> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric reports external storage as mounted for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new AccountTestServer();
        // Clears tokens and login state left by earlier tests, since the store outlives a single
        // test.
        AccountTokenStore.clearAll();
        // Registered before any login so the event is caught; tearDown unregisters because the
        // default bus is shared across the run.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        logins.add(event);
    }

    private AccountSdkWebViewActivity openLoginPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MTAccount.startSmsLogin(host);
        // startSmsLogin only starts an intent; the page is then built from that intent so it gets
        // the same extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountSdkWebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AccountSdkWebViewActivity.class, started).setup().get();
    }

    private static boolean command(AccountSdkWebViewActivity page, String url) {
        WebView systemView = (WebView) page.getWebView().getView();
        // Returns true when the client took the URL as a command instead of loading it; each test
        // asserts this.
        return shadowOf(systemView).getWebViewClient().shouldOverrideUrlLoading(systemView, url);
    }

    @Test
    public void loginPageOpensTheH5ModuleAndItsLoginCommandStoresTheLoginAndPostsItsEvent() throws Exception {
        AccountSdkWebViewActivity page = openLoginPage();
        WebView systemView = (WebView) page.getWebView().getView();
        String loaded = null;
        // Up to 100 rounds of 50 ms, about 5 s, for the page to load its first URL.
        for (int i = 0; i < 100 && loaded == null; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            loaded = shadowOf(systemView).getLastLoadedUrl();
        }
        assertNotNull(loaded);
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/MTAccountWebUI/index.html#!/login/sms"));
        // getPath drops the #! route, leaving the HTML file on disk, which must exist.
        assertTrue(new java.io.File(Uri.parse(loaded).getPath()).isFile());

        // Uri.encode turns the space into %20; the page title must come back decoded.
        assertTrue(command(page, "mtcommand://accountSetWebViewTitle?text=" + Uri.encode("Log in")));
        assertEquals("Log in", page.getPageTitle());

        // The account is created on the server and the token is taken through the email grant; the
        // whole JSON answer then goes to the login command as its data.
        server.createAccount("13800000002", "bob@example.org", "pw2");
        JSONObject login = server.post("/oauth/access_token.json",
                "grant_type=email&email=bob@example.org&password=pw2&client_id=" + CLIENT_ID);
        assertTrue(command(page, "mtcommand://accountLoginConnect?type=1&data=" + Uri.encode(login.toString())));

        // Exactly one event, carrying this page, and the token and user id from the server's
        // answer are now what the SDK reports.
        assertEquals(1, logins.size());
        assertEquals(page, logins.get(0).activity);
        assertEquals(login.getString("access_token"), AccountTokenStore.readAccessToken(CLIENT_ID).getAccess_token());
        assertEquals(login.getJSONObject("user").getString("id"), MTAccount.getUserId());
    }

    @Test
    public void platformBindPageIsLoadedWithItsPlatform() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MTAccount.startPlatformBind(host, com.renvozo.library.account.bean.AccountSdkPlatform.WECHAT);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountSdkWebViewTransActivity.class.getName(), started.getComponent().getClassName());
        // The bind flow starts the Trans subclass, which is built and used as a plain web page
        // activity.
        AccountSdkWebViewActivity page = Robolectric.buildActivity(AccountSdkWebViewTransActivity.class, started).setup().get();
        WebView systemView = (WebView) page.getWebView().getView();
        String loaded = null;
        for (int i = 0; i < 100 && loaded == null; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            loaded = shadowOf(systemView).getLastLoadedUrl();
        }
        assertNotNull(loaded);
        assertTrue(loaded, loaded.endsWith("/MTAccountWebUI/index.html#!/client/dispatch?action=third_party_bind&platform=wechat"));
    }

    @Test
    public void callingCodeCommandOpensThePickerAndAnswersThePageWithTheChoice() {
        AccountSdkWebViewActivity page = openLoginPage();
        WebView systemView = (WebView) page.getWebView().getView();
        // The command only asks for its parameters: the page evaluates JavaScript holding a quoted
        // message, which the test answers through onJsPrompt with "{}".
        assertTrue(command(page, "mtcommand://accountSelectCountryCallingCodes?handler=5"));
        // The page hands over the command's parameters through a prompt.
        String ask = shadowOf(systemView).getLastEvaluatedJavascript();
        // Takes the text from after the first single quote up to the first "',"; a different
        // script shape would throw here.
        String message = ask.substring(ask.indexOf("'") + 1, ask.indexOf("',"));
        shadowOf(systemView).getWebChromeClient().onJsPrompt(systemView, systemView.getUrl(), message, "{}",
                new android.webkit.JsPromptResult(result -> { }));

        // The picker is started for a result, so its answer comes back through the page's
        // onActivityResult.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity",
                picker.getComponent().getClassName());
        com.renvozo.library.account.city.util.AccountSdkMobileCodeBean chosen =
                new com.renvozo.library.account.city.util.AccountSdkMobileCodeBean();
        chosen.setName("China");
        chosen.setCode("86");
        // receiveResult matches the picker intent to its request code and delivers the chosen code
        // as a picker would.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("MOBILE_CODE_BEAN", chosen));

        // The choice goes back to the page under the same handler, 5, with name and code as JSON.
        assertEquals("MTJs.postMessage({handler:5,data:{\"name\":\"China\",\"code\":\"86\"}});",
                shadowOf(systemView).getLastEvaluatedJavascript());
    }

    @Test
    public void documentPhotoForThePageCameraCommandIsTakenAndHandedToThePage() throws Exception {
        // Granted before the flow, since taking the photo writes to storage.
        shadowOf(BaseApplication.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountSdkWebViewActivity page = openLoginPage();
        WebView systemView = (WebView) page.getWebView().getView();
        assertTrue(command(page, "mtcommand://opencamera?handler=9"));
        String ask = shadowOf(systemView).getLastEvaluatedJavascript();
        String message = ask.substring(ask.indexOf("'") + 1, ask.indexOf("',"));
        shadowOf(systemView).getWebChromeClient().onJsPrompt(systemView, systemView.getUrl(), message,
                "{\"data\":{\"type\":\"idcard-front\"}}", new android.webkit.JsPromptResult(result -> { }));

        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.renvozo.library.account.camera.activity.AccountSdkCameraActivity",
                camera.intent.getComponent().getClassName());
        assertEquals(1, camera.intent.getIntExtra("type", 0));
        // A real 40×25 JPEG is written so the page's answer can hold its base64 encoding.
        java.io.File photo = new java.io.File(BaseApplication.getApplication().getCacheDir(), "card.jpg");
        android.graphics.Bitmap card = android.graphics.Bitmap.createBitmap(40, 25, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            card.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path goes back under "path", the key AccountSdkCameraActivity uses for EXTRA_PATH.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));

        String answer = null;
        // Up to 200 rounds of 25 ms, until the last evaluated script answers handler 9; the image
        // is read and encoded off the main thread.
        for (int i = 0; i < 200 && (answer == null || !answer.contains("handler:9")); i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            answer = shadowOf(systemView).getLastEvaluatedJavascript();
        }
        // Code 0, the file's path and the image as a JPEG data URL.
        assertTrue(answer, answer.startsWith("MTJs.postMessage({handler:9,data:{code:0,path:\"")
                && answer.contains("card.jpg\",image:'data:image/jpeg;base64,"));
    }

    @Test
    public void documentCameraRecreatedWhileTheCameraAppIsOpenKeepsThePhotoPath() {
        // The public folders are inside the external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent start = new Intent(BaseApplication.getApplication(), AccountSdkCameraActivity.class).putExtra("type", 1);
        // setup runs onCreate with no saved state, so a new photo path is chosen and the camera
        // intent is started with its content URI.
        ActivityController<AccountSdkCameraActivity> camera = Robolectric.buildActivity(AccountSdkCameraActivity.class, start).setup();
        Uri output = shadowOf(camera.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // recreate saves the path in onSaveInstanceState; the new instance restores it and returns
        // early, so no second camera intent is started.
        camera.recreate();
        assertNull(shadowOf(camera.get()).getNextStartedActivityForResult());
        // Request code 1 is REQUEST_CAPTURE, and the camera app's result carries no data: the path
        // comes from the restored state alone.
        shadowOf(camera.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        String path = shadowOf(camera.get()).getResultIntent().getStringExtra("path");
        // The camera app gets the file through the FileProvider: a file:// address throws on Android 7 and later.
        assertEquals(FileProvider.getUriForFile(camera.get(), "com.renvozo.meipaimv.accountsdk", new java.io.File(path)), output);
    }

    @Test
    public void closeCommandFinishesThePage() {
        AccountSdkWebViewActivity page = openLoginPage();
        assertTrue(command(page, "mtcommand://accountCloseWebView"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backIsOfferedToThePageAndItsBackingCommandClosesIt() {
        AccountSdkWebViewActivity page = openLoginPage();
        WebView systemView = (WebView) page.getWebView().getView();
        // Back is first offered to the page through a dispatched event; the page stays open until
        // it sends accountBacking.
        page.onBackPressed();
        assertEquals("WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');",
                shadowOf(systemView).getLastEvaluatedJavascript());
        assertTrue(!page.isFinishing());

        assertTrue(command(page, "mtcommand://accountBacking"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void ssoLoginWrittenByOneCallerIsReadBySecondOne() throws Exception {
        com.renvozo.library.account.bean.AccountSdkLoginConnectBean bean = new com.renvozo.library.account.bean.AccountSdkLoginConnectBean();
        bean.setAccess_token("shared-token");
        // The SSO file is written and cleared in the background: let setUp's clearing finish first.
        java.util.concurrent.ThreadPoolExecutor background =
                (java.util.concurrent.ThreadPoolExecutor) com.renvozo.library.account.util.AsyncRunner.getExecutor();
        // Waits up to 100 × 20 ms for the executor to have no active task and an empty queue; the
        // cast assumes the executor is a ThreadPoolExecutor.
        for (int i = 0; i < 100 && (background.getActiveCount() > 0 || !background.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        // Keeping a token under CLIENT_ID also writes the shared SSO record in the background, so
        // the read below is polled.
        AccountTokenStore.keepAccessToken(bean, CLIENT_ID);

        AccountSSOQuery query = new AccountSSOQuery();
        query.setPackageName(BaseApplication.getApplication().getPackageName());
        AccountSSOBean read = null;
        for (int i = 0; i < 100 && read == null; i++) {
            Thread.sleep(50);
            // readBeanFor answers null until the record is there.
            read = new SsoQueryHelper().readBeanFor(query);
        }
        assertNotNull(read);
        // The record holds encoded values; crypt with false reverses the encoding done with true.
        assertEquals("shared-token", SecretEncoder.crypt(read.getAccess_token(), false));
        assertEquals(CLIENT_ID, SecretEncoder.crypt(read.getClient_id(), false));

        // A module client's token is kept under its own id only: the shared record keeps the app's.
        com.renvozo.library.account.bean.AccountSdkLoginConnectBean module = new com.renvozo.library.account.bean.AccountSdkLoginConnectBean();
        module.setAccess_token("module-token");
        // Kept under another client id, so the shared record still answers the app's token.
        AccountTokenStore.keepAccessToken(module, "module-client");
        for (int i = 0; i < 100 && (background.getActiveCount() > 0 || !background.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        assertEquals("shared-token", SecretEncoder.crypt(new SsoQueryHelper().readBeanFor(query).getAccess_token(), false));

        // Rewriting the record with a different encoded client id makes readBeanFor answer null:
        // the record is read only for its own client.
        read.setClient_id(SecretEncoder.crypt("another", true));
        com.renvozo.library.util.io.FileUtils.writeObject(read, SsoStorage.getUuidPath(query.getPackageName()));
        assertEquals(null, new SsoQueryHelper().readBeanFor(query));
    }
}
