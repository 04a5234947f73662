/*
 * Checks that the app counts a user as logged in only while it has a stored uid and the account
 * SDK's token store also holds a login, and that logout clears the uid. The test server's login
 * fills both stores; emptying the SDK's store alone, or calling logout, must each end the login.
 */
package com.renvozo.meipaimv.account;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccessTokenKeeperTest {

    private AppTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void loggedInOnlyWithAStoredUidAndTheAccountSdksLogin() throws Exception {
        assertFalse(AccessTokenKeeper.isLoggedIn());
        // With no login the bean gives an empty token text, not null.
        assertEquals("", AccessTokenKeeper.getOauthBean().getAccess_token());

        long uid = server.login("13800000021", "ann");
        assertTrue(AccessTokenKeeper.isLoggedIn());
        // The app's token is the one the SDK keeps under the client id.
        assertEquals(AccountTokenStore.readAccessToken(AppTestServer.CLIENT_ID).getAccess_token(),
                AccessTokenKeeper.getOauthBean().getAccess_token());
        assertEquals(uid, AccessTokenKeeper.getOauthBean().getUid());

        // The account SDK's store is emptied: the stored uid alone is no login.
        AccountTokenStore.clearAll();
        assertFalse(MTAccount.isLogin());
        assertFalse(AccessTokenKeeper.isLoggedIn());
        // With the SDK's login gone, no current user is given either.
        assertNull(AccessTokenKeeper.getCurrentUser());

        server.login("13800000022", "bob");
        AccessTokenKeeper.logout();
        // logout resets the stored uid to 0.
        assertEquals(0, AccessTokenKeeper.getLoginUserId());
        assertFalse(AccessTokenKeeper.isLoggedIn());
    }
}
