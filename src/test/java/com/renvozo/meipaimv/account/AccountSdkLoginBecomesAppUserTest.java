/*
 * Checks that a login finished in the account SDK turns into an app user. The SDK's token is kept,
 * a LoginSuccessEvent is posted on the EventBus, and the app answers with a UserState event, which
 * this test collects as a subscriber. The first login of a new account must register the app user;
 * a second login after logout must come back with the same uid. keepSdkLogin gets a token from the
 * server's phone grant and stores it where the SDK keeps its own.
 */
package com.renvozo.meipaimv.account;

import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.event.LoginSuccessEvent;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.account.login2.MTAccountWorker;
import com.renvozo.meipaimv.event.UserState;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountSdkLoginBecomesAppUserTest {

    private AppTestServer server;
    /**
     * Every UserState posted while this test is registered, in order; the test waits on its size.
     */
    private final List<UserState> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // The SDK is set up before any login event is posted.
        MTAccountWorker.setupAccountSdk();
        // Registered after setup and unregistered in tearDown, so UserState events do not reach
        // this list across tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        AccessTokenKeeper.logout();
        server.stop();
    }

    @Subscribe
    public void onLogin(UserState state) {
        logins.add(state);
    }

    @Test
    public void theFirstLoginRegistersTheAppUserAndTheNextFindsIt() throws Exception {
        // An account known to the account side, with no app user yet.
        server.post("/stand-in/account/create", "phone_cc=86&phone=13800000041&email=dora@example.org"
                + "&password=secret1&screen_name=dora");

        // The account SDK's login page keeps its token and tells the app, as after a phone login.
        keepSdkLogin("13800000041");
        // Each event gets a freshly set up activity to stand for the login page's screen.
        EventBus.getDefault().post(new LoginSuccessEvent(Robolectric.setupActivity(FragmentActivity.class), null, "{}"));
        // The app answers asynchronously; one UserState marks the first login done.
        AppTestServer.waitFor(() -> logins.size() == 1);
        long uid = AccessTokenKeeper.getLoginUserId();
        // A positive uid shows that the app user was made.
        assertTrue(uid > 0);
        assertTrue(AccessTokenKeeper.isLoggedIn());
        assertEquals("dora", logins.get(0).getUser().getScreen_name());
        assertEquals("dora", AccessTokenKeeper.getCurrentUser().getScreen_name());

        // Once registered, the account logs in as the same user without a second account_create.
        AccessTokenKeeper.logout();
        keepSdkLogin("13800000041");
        EventBus.getDefault().post(new LoginSuccessEvent(Robolectric.setupActivity(FragmentActivity.class), null, "{}"));
        // A second UserState marks the second login done.
        AppTestServer.waitFor(() -> logins.size() == 2);
        assertEquals(uid, AccessTokenKeeper.getLoginUserId());
        // Both the stored uid and the event's user carry the first login's id.
        assertEquals(uid, (long) logins.get(1).getUser().getId());
    }

    private void keepSdkLogin(String phone) throws Exception {
        JSONObject grant = new JSONObject(server.post("/oauth/access_token.json", "grant_type=phone&phone_cc=86&phone="
                + phone + "&password=secret1&client_id=" + AppTestServer.CLIENT_ID));
        // Accepts the grant either wrapped in a response object or at the top level.
        grant = grant.has("response") ? grant.getJSONObject("response") : grant;
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(grant.getString("access_token"));
        bean.setRefresh_token(grant.getString("refresh_token"));
        bean.setExpires_at(grant.getLong("expires_at"));
        bean.setRefresh_expires_at(grant.getLong("refresh_expires_at"));
        // Stored under the app's client id, which is where the app reads the SDK's login.
        AccountTokenStore.keepAccessToken(bean, AppTestServer.CLIENT_ID);
    }
}
