/*
 * Checks that an access token the server does not recognise logs the app out. The test logs in,
 * overwrites the stored token with one the server never issued, makes an ordinary current-user
 * request, and waits for a LogoutEvent on the default EventBus. The test instance subscribes
 * itself in setUp and unsubscribes in tearDown, so no later test keeps it as a subscriber.
 */
package com.renvozo.meipaimv.community.settings;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.UserRequest;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SessionExpiredGlobalLogoutTest {

    private AppTestServer server;
    /**
     * Collects every LogoutEvent delivered to onLogout; exactly one is expected.
     */
    private final List<LogoutEvent> logouts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logouts.add(event);
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsTheAppOut() throws Exception {
        server.login("13800000051", "eve");
        // The stored token is read under the test server's client id, changed, and kept again
        // under the same id, so the app's next request carries the unknown token.
        AccountSdkLoginConnectBean forgotten = AccountTokenStore.readAccessToken(AppTestServer.CLIENT_ID);
        forgotten.setAccess_token("a-token-the-server-forgot");
        AccountTokenStore.keepAccessToken(forgotten, AppTestServer.CLIENT_ID);
        // Swapping the token does not log out by itself: the app still reports a login until the
        // server rejects the token.
        assertTrue(AccessTokenKeeper.isLoggedIn());

        // The ApiRequest overrides nothing, so the logout has to come from the shared request
        // handling, not from this callback.
        new UserRequest(AccessTokenKeeper.getOauthBean()).showCurrentUser(new ApiRequest<UserBean>() {
        });
        AppTestServer.waitFor(() -> logouts.size() == 1);

        assertFalse(AccessTokenKeeper.isLoggedIn());
        // Once logged out, the login user id reads 0.
        assertEquals(0, AccessTokenKeeper.getLoginUserId());
    }
}
