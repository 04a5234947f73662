/*
 * Checks that an SMS code login on the account SDK's login page becomes the app's user. The test
 * creates an account on an AppTestServer instance, goes from the launcher to the main screen's
 * trends page, requests a code and reads it back from the server. It enters the code and then
 * asserts on the logged-in state, the trends page's fragment and the user centre's name. Logging
 * out in both setUp and tearDown makes each run start and end logged out.
 */
package com.renvozo.meipaimv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.account.login.activity.AccountSdkLoginActivity;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment2;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 6: the security check refuses the app's own login buttons, so the login runs on the
 * account SDK's login page; its SMS login becomes the app's user on the screens already open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class SmsLoginFromTheStartShowsTheUserTest {

    private AppTestServer server;
    /** Destroyed after the test: a live main screen would turn a later launcher start away. */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // A session left by an earlier test would skip the login this test drives.
        AccessTokenKeeper.logout();
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test failed before the main screen was built.
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        // The launch screen's home key receiver is kept in a static: let it go with this application.
        ActivityStackManager.release(BaseApplication.getApplication(), true);
        AccessTokenKeeper.logout();
        server.stop();
    }

    @Test
    public void anSmsLoginShowsTheUserOnTheMainScreenTrendsAndUserCentre() throws Exception {
        server.post("/stand-in/account/create", "phone_cc=86&phone=13800000061&email=fern@example.org"
                + "&password=secret1&screen_name=fern");
        // Granted before the start so the launch screen goes on to the main screen instead of
        // asking.
        shadowOf(BaseApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(BaseApplication.getApplication(), StartupActivity.class);
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        mainScreen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(BaseApplication.getApplication()).getNextStartedActivity()).setup();
        MainActivity main = mainScreen.get();
        ((ViewPager) main.findViewById(R.id.vp_main_content)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Built with no intent; the login page is opened on its own, not from one of the app's
        // buttons.
        AccountSdkLoginActivity sheet = Robolectric.buildActivity(AccountSdkLoginActivity.class).setup().get();
        ((EditText) sheet.findViewById(R.id.et_login_phone)).setText("13800000061");
        sheet.findViewById(R.id.tv_login_verify).performClick();
        // A one-element array lets the lambda hand the code out, since captured locals must be
        // effectively final.
        final String[] code = new String[1];
        AppTestServer.waitFor(() -> {
            // Each poll asks the server for the code sent to this phone; the code counts only when
            // the answer holds a "response" object.
            JSONObject sms = new JSONObject(server.post("/stand-in/account/sms", "phone_cc=86&phone=13800000061"));
            code[0] = sms.has("response") ? sms.getJSONObject("response").getString("verify_code") : null;
            return code[0] != null;
        });
        ((EditText) sheet.findViewById(R.id.et_login_verify)).setText(code[0]);

        // Only the code is typed and no button is clicked, so entering it is what the login is
        // waited on from.
        AppTestServer.waitFor(() -> AccessTokenKeeper.isLoggedIn() && AccessTokenKeeper.getCurrentUser() != null);
        assertEquals("fern", AccessTokenKeeper.getCurrentUser().getScreen_name());
        // The login page closes itself once the login is done.
        AppTestServer.waitFor(sheet::isFinishing);

        FriendsTrendsFragment trends = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof FriendsTrendsFragment) {
                trends = (FriendsTrendsFragment) page;
            }
        }
        // Logged in, the trends container holds FriendsTrendsFragment2 rather than the cover shown
        // when logged out.
        assertTrue(trends.getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container)
                instanceof FriendsTrendsFragment2);

        main.findViewById(R.id.iv_main_user_avatar).performClick();
        Intent userCenter = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), userCenter.getComponent().getClassName());
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, userCenter).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fern", ((TextView) centre.findViewById(R.id.menu_user_name_view)).getText().toString());
        // The main screen stays open under the user centre.
        assertFalse(main.isFinishing());
    }
}
