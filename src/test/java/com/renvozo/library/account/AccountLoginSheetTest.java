/*
 * Drives the account login activity under Robolectric against an AccountTestServer and checks
 * three flows: phone login with the SMS code the server sent, a wrong SMS code, and an email login
 * with a wrong password. A successful login is observed through EventBus: this test instance
 * subscribes and collects each LoginSuccessEvent, and the token store and MTAccount are then
 * checked. setUp clears all stored tokens and creates an account before registering. tearDown
 * unregisters before stopping the server. Work started by clicks finishes later and posts back to
 * the main looper, so every check waits through waitFor, which keeps idling that looper.
 */
package com.renvozo.library.account;

import static com.renvozo.library.account.AccountTestServer.CLIENT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.event.LoginSuccessEvent;
import com.renvozo.library.account.login.activity.AccountSdkLoginActivity;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountTokenStore;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountLoginSheetTest {

    private AccountTestServer server;
    /**
     * Copy-on-write list because the subscriber can run on whichever thread posts the event
     * (EventBus's default posting mode), while the test thread reads it.
     */
    private final List<LoginSuccessEvent> logins = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new AccountTestServer();
        // The token store is cleared so tokens from an earlier test cannot make a login look
        // successful.
        AccountTokenStore.clearAll();
        server.createAccount("13900000003", "cy@example.org", "password3");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this finished test instance from collecting events posted during
        // later tests on the shared default bus.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        logins.add(event);
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s in all, idling the main looper each pass
     * so posted callbacks run. It fails the test if the condition is still false at the end. If
     * the condition holds at once, no sleep happens.
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    /**
     * holds may throw, so a condition can make network calls such as server.post.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    @Test
    public void phoneLoginWithTheSmsCodeStoresTheTokens() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        AccountSdkLoginActivity sheet = Robolectric.buildActivity(AccountSdkLoginActivity.class).setup().get();
        ((EditText) sheet.findViewById(R.id.et_login_phone)).setText("13900000003");
        ((TextView) sheet.findViewById(R.id.tv_login_verify)).performClick();

        // One-element array so the lambda below can hand the code back to the test.
        final String[] code = new String[1];
        // verify_code stays absent (null) until the sheet's request has reached the server, so
        // this loops until a code exists for the number.
        waitFor(() -> {
            JSONObject sms = server.post("/stand-in/account/sms", "phone_cc=86&phone=13900000003");
            code[0] = sms.optString("verify_code", null);
            return code[0] != null;
        });
        ((EditText) sheet.findViewById(R.id.et_login_verify)).setText(code[0]);

        // No button is pressed after typing the code; the test expects entering it to lead to
        // exactly one LoginSuccessEvent.
        waitFor(() -> logins.size() == 1);
        // The event carries the activity that logged in, which must be this sheet.
        assertEquals(sheet, logins.get(0).activity);
        String token = AccountTokenStore.readAccessToken(CLIENT_ID).getAccess_token();
        // The server's access tokens are 32 characters long; this also shows a token was stored
        // for CLIENT_ID.
        assertEquals(32, token.length());
        assertTrue(MTAccount.isLogin());
        assertEquals("13900000003", new JSONObject(MTAccount.getUserInfoJson()).getString("phone"));
    }

    @Test
    public void aWrongSmsCodeUnlocksThePhoneNumberAgain() throws Exception {
        // A number of its own: the code sent to it stays on the server.
        server.createAccount("13900000004", "dy@example.org", "password4");
        AccountSdkLoginActivity sheet = Robolectric.buildActivity(AccountSdkLoginActivity.class).setup().get();
        EditText phone = sheet.findViewById(R.id.et_login_phone);
        phone.setText("13900000004");
        ((TextView) sheet.findViewById(R.id.tv_login_verify)).performClick();
        // Right after the code is requested, the phone field is no longer focusable.
        assertFalse(phone.isFocusable());
        final String[] code = new String[1];
        // Same polling as in the test above, written as one expression.
        waitFor(() -> (code[0] = server.post("/stand-in/account/sms", "phone_cc=86&phone=13900000004").optString("verify_code", null)) != null);

        ((EditText) sheet.findViewById(R.id.et_login_verify)).setText("000000".equals(code[0]) ? "111111" : "000000");
        // The code typed above always differs from the one sent: "000000" unless that was the
        // code, in which case "111111". The refusal must make the phone field focusable again
        // without any login event.
        waitFor(phone::isFocusable);
        assertTrue(logins.isEmpty());
    }

    @Test
    public void emailLoginWithAWrongPasswordIsRefused() throws Exception {
        AccountSdkLoginDataBean data = new AccountSdkLoginDataBean();
        // The sheet is opened with a login data bean of type 1 under the extra key it reads, and
        // the phone field then gets an email address.
        data.setType(1);
        Intent intent = new Intent(BaseApplication.getApplication(), AccountSdkLoginActivity.class)
                .putExtra("accountSdkLoginDataBean", data);
        AccountSdkLoginActivity sheet = Robolectric.buildActivity(AccountSdkLoginActivity.class, intent).setup().get();
        ((EditText) sheet.findViewById(R.id.et_login_phone)).setText("cy@example.org");
        ((EditText) sheet.findViewById(R.id.et_login_pwd)).setText("wrong-password");
        sheet.findViewById(R.id.iv_login_email).performClick();

        // The refusal shows up only as a toast, so the test waits for the latest toast text.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logins.isEmpty());
        // After clearAll and a refused login, the stored access token reads back as an empty
        // string.
        assertEquals("", AccountTokenStore.readAccessToken(CLIENT_ID).getAccess_token());
    }
}
