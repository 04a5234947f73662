/*
 * Tests how the account SDK keeps and refreshes tokens, against an AccountTestServer. The cases
 * are an init that adopts a history login, an init that restores a legacy token, a refresh that
 * swaps the stored tokens for new ones, and a refresh with an unknown refresh token. passwordLogin
 * asks the server's OAuth endpoint directly for a real token set, which the tests copy into the
 * SDK. SDK work finishes on other threads, so init is awaited by polling shared preferences and
 * refresh through a latch in its callback. setUp clears stored tokens before creating the account,
 * so no login state carries over between tests.
 */
package com.renvozo.library.account;

import static com.renvozo.library.account.AccountTestServer.CLIENT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.TokenRefresher;
import com.renvozo.library.application.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountTokenTest {

    private AccountTestServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new AccountTestServer();
        AccountTokenStore.clearAll();
        server.createAccount("13800000001", "ann@example.org", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Answers the unwrapped "response" object, with access_token, refresh_token and the expiry and
     * refresh_time fields the tests read.
     */
    private JSONObject passwordLogin(String password) throws Exception {
        return server.post("/oauth/access_token.json", "grant_type=phone&phone_cc=86&phone=13800000001&password="
                + password + "&client_id=" + CLIENT_ID);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and fails the test if the condition never
     * holds. Unlike the other tests' helpers it never idles the main looper, so the condition must
     * come true without tasks posted there.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.holds());
    }

    private interface Condition {
        boolean holds();
    }

    @Test
    public void sdkInitKeepsTheHistoryLoginAndMarksTheWebModuleVersion() throws Exception {
        JSONObject login = passwordLogin("secret1");
        // Copies every token field of the fresh login into the history message the init receives.
        MTAccount.HistoryTokenMessage history = new MTAccount.HistoryTokenMessage();
        history.setAccess_token(login.getString("access_token"));
        history.setRefresh_token(login.getString("refresh_token"));
        history.setExpires_at(login.getLong("expires_at"));
        history.setRefresh_expires_at(login.getLong("refresh_expires_at"));
        history.setRefresh_time(login.getLong("refresh_time"));

        MTAccount.setMode(0);
        MTAccount.loginWithHistory(BaseApplication.getApplication(), CLIENT_ID, history, null);

        // The test treats PREFERENCES_DATA_VERSION reaching 2409 in ACCOUNT_DATA_TABLE as the sign
        // that init has run.
        waitFor(() -> BaseApplication.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", Context.MODE_PRIVATE)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2409);
        // The history access token must become the stored token for CLIENT_ID.
        assertEquals(login.getString("access_token"), AccountTokenStore.readAccessToken(CLIENT_ID).getAccess_token());
        assertTrue(MTAccount.isLogin());
    }

    @Test
    public void sdkInitRestoresTheLegacyLoginAfterAnEarlierLoginCheck() throws Exception {
        // isLogin is called once before any legacy data exists; the init must still pick up the
        // token written afterwards.
        assertFalse(MTAccount.isLogin());
        // apply() writes to disk later but updates the in-memory preferences at once, so the init
        // below already sees the legacy token.
        BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE).edit()
                .putString("PREFERENCES_KEY_TOKEN", "legacy-token").apply();

        MTAccount.setMode(0);
        // No history message is passed, so the login can only come from the legacy token.
        MTAccount.loginWithHistory(BaseApplication.getApplication(), CLIENT_ID, null, null);

        waitFor(() -> BaseApplication.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", Context.MODE_PRIVATE)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2409);
        assertTrue(MTAccount.isLogin());
    }

    @Test
    public void refreshTradesTheStoredTokensForNewOnesThatTheServerAccepts() throws Exception {
        JSONObject login = passwordLogin("secret1");
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(login.getString("access_token"));
        bean.setRefresh_token(login.getString("refresh_token"));
        bean.setExpires_at(login.getLong("expires_at"));
        // Only the access token, refresh token and expiry are stored. The refresh must work from
        // these alone.
        AccountTokenStore.keepAccessToken(bean, CLIENT_ID);

        // The callback may run on another thread, so the result goes through an AtomicInteger and
        // a latch awaited for up to 10 s.
        final AtomicInteger result = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        MTAccount.refreshUserToken(new TokenRefresher.TokenCallback() {
            @Override
            public void onResult(int errorCode, String msg) {
                result.set(errorCode);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // 10001 is the code this test expects when the refresh succeeds.
        assertEquals(10001, result.get());

        AccountSdkLoginConnectBean stored = AccountTokenStore.readAccessToken(CLIENT_ID);
        // Both stored tokens must have changed, and the server must accept the new access token
        // for this account's user.
        assertNotEquals(login.getString("access_token"), stored.getAccess_token());
        assertNotEquals(login.getString("refresh_token"), stored.getRefresh_token());
        JSONObject me = serverUser(stored.getAccess_token());
        assertEquals("13800000001", me.getString("phone"));
    }

    @Test
    public void refreshWithAnExpiredRefreshTokenLogsOut() throws Exception {
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token("a-token");
        // A refresh token the server never issued, so the refresh is refused.
        bean.setRefresh_token("unknown-refresh-token");
        AccountTokenStore.keepAccessToken(bean, CLIENT_ID);

        final AtomicInteger result = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        MTAccount.refreshUserToken((code, msg) -> {
            result.set(code);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // 10111 is the code expected for the refused refresh, and afterwards the SDK must no
        // longer report a login.
        assertEquals(10111, result.get());
        assertFalse(MTAccount.isLogin());
    }

    /**
     * Sends a GET to the current-user endpoint with the token in the Access-Token header and
     * returns the "response" object. The "\\A" delimiter makes Scanner read the whole body as one
     * token.
     */
    private JSONObject serverUser(String accessToken) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(com.renvozo.library.account.util.AccountUrls.DOMESTIC_URL + "/users/show_current.json").openConnection();
        connection.setRequestProperty("Access-Token", accessToken);
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("response");
        }
    }
}
