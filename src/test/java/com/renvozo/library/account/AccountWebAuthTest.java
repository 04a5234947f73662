/*
 * Tests two ways a login reaches this app's token store through the web-auth code, under
 * Robolectric and against an AccountTestServer that holds one account created in setUp. The first
 * test stores a login for CLIENT_ID. It then polls the WebView cookie store until cookies have
 * been written for a host registered with the server. The second test pushes another client's
 * login into the broadcast receiver and waits on MTAccount's callback for this app's traded token.
 * setUp clears the token store and tearDown drops the callback and stops the server, so no test
 * sees another test's login.
 */
package com.renvozo.library.account;

import static com.renvozo.library.account.AccountTestServer.CLIENT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.webauth.AccountSdkTokenBroadcastReceiver;
import com.renvozo.library.account.webauth.WebAuthManager;
import com.renvozo.library.application.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ConcurrentModificationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountWebAuthTest {

    private AccountTestServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new AccountTestServer();
        // This is a static field, so it keeps this value for every later test in the process until
        // it is set again.
        WebAuthManager.onlineUrl = com.renvozo.library.account.util.AccountUrls.DOMESTIC_URL;
        AccountTokenStore.clearAll();
        server.createAccount("13700000004", "dee@example.org", "password4");
    }

    @After
    public void tearDown() {
        MTAccount.setCallback(null);
        server.stop();
    }

    /**
     * Posts an email grant for the account made in setUp and returns the server's JSON reply with
     * access_token and expires_at. The client id is passed through, so the same account can log in
     * as this app or as another one.
     */
    private JSONObject login(String clientId) throws Exception {
        return server.post("/oauth/access_token.json",
                "grant_type=email&email=dee@example.org&password=password4&client_id=" + clientId);
    }

    @Test
    public void storedLoginGivesTheRegisteredWebHostsTheirTokenCookies() throws Exception {
        // Registers the host with the server for client id web-client, so that keeping a login
        // gives the app cookies to write for that host.
        server.post("/stand-in/account/web_auth", "host=https://m.pages.example.org&client_id=web-client");
        JSONObject login = login(CLIENT_ID);
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(login.getString("access_token"));
        bean.setExpires_at(login.getLong("expires_at"));
        // Keeping the token is what starts the cookie writing, and this call does not wait for it,
        // hence the polling below.
        AccountTokenStore.keepAccessToken(bean, CLIENT_ID);

        String cookies = null;
        // The app writes a host's token cookie first and its account client id last.
        for (int i = 0; i < 200 && (cookies == null || !cookies.contains("__mt_account_client_id__")); i++) {
            Thread.sleep(25);
            try {
                cookies = android.webkit.CookieManager.getInstance().getCookie("https://m.pages.example.org");
            } catch (ConcurrentModificationException e) {
                // Robolectric's cookie store is not thread-safe, and the app's thread is still writing.
            }
        }
        assertTrue(String.valueOf(cookies), cookies.contains("__mt_client_id__=web-client"));
        assertTrue(cookies.contains("__mt_account_client_id__=" + CLIENT_ID));
        // The regex keeps only the hex run after the access-token cookie name. If that cookie is
        // missing, replaceAll returns the whole cookie string and the length check fails.
        String webToken = cookies.replaceAll(".*__mt_access_token__=([0-9a-f]+).*", "$1");
        // The host must get its own 32-character token, not a copy of the app's token.
        assertNotEquals(login.getString("access_token"), webToken);
        assertEquals(32, webToken.length());
    }

    @Test
    public void pushedLoginOfAnotherAppIsTradedForThisAppsTokens() throws Exception {
        // Logs the same account in under a different client id, giving a token that belongs to
        // another app.
        JSONObject other = login("another-app");
        // Counted down by onLoginConnected. The await below blocks up to ten seconds because the
        // receiver's exchange completes after onReceive returns.
        final CountDownLatch connected = new CountDownLatch(1);
        MTAccount.setCallback(new MTAccount.AccountCallback() {
            @Override
            public void onLoginConnected() {
                connected.countDown();
            }
        });

        // The data field is itself a JSON string, not a nested object.
        JSONObject pushed = new JSONObject().put("scheme", "accountLoginConnect")
                .put("data", new JSONObject().put("client_id", "another-app")
                        .put("access_token", other.getString("access_token")).toString());
        new AccountSdkTokenBroadcastReceiver().onReceive(BaseApplication.getApplication(),
                new Intent().putExtra("data", pushed.toString()));

        assertTrue(connected.await(10, TimeUnit.SECONDS));
        // Once the callback has fired, this app's slot must hold a new 32-character token that
        // differs from the pushed one.
        String token = AccountTokenStore.readAccessToken(CLIENT_ID).getAccess_token();
        assertEquals(32, token.length());
        assertNotEquals(other.getString("access_token"), token);
        assertTrue(MTAccount.isLogin());
    }
}
