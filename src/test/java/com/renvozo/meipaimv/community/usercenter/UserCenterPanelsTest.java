/*
 * Checks which panel UserCenterActivity puts in its right-hand container. When logged in, the
 * panel is UserCenterFragment2; the test waits for the user's name and then compares the video,
 * following and fan counts it seeded. When logged out, the panel is UserCenterLoginFragment,
 * holding a LoginFragment in its own child container. rightPanel and text read whatever fragment
 * currently sits in fl_right, so the tests call them only after waiting for the right fragment
 * type.
 */
package com.renvozo.meipaimv.community.usercenter;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.view.LoginFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;

/** The user centre: logged in, the user's name and counts from /user/show_current.json; logged out, the login panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UserCenterPanelsTest {

    private AppTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static Fragment rightPanel(UserCenterActivity activity) {
        // Looks up by container id, so it answers the current fragment, or null before one has
        // been added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_right);
    }

    private static String text(UserCenterActivity activity, int id) {
        // Needs the panel's view to exist and to hold the id; callers wait for the panel type
        // first.
        return ((TextView) rightPanel(activity).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInShowsTheUserAndCounts() throws Exception {
        long me = server.login("13800000411", "dora");
        long eve = new JSONObject(server.post("/stand-in/app/user", "screen_name=eve")).getLong("id");
        long fred = new JSONObject(server.post("/stand-in/app/user", "screen_name=fred")).getLong("id");
        // Two follows toward the user and one from the user give the 2 fans and 1 following
        // checked below.
        server.post("/stand-in/app/follow", "uid=" + eve + "&id=" + me);
        server.post("/stand-in/app/follow", "uid=" + fred + "&id=" + me);
        server.post("/stand-in/app/follow", "uid=" + me + "&id=" + eve);
        // Three media give the videos count of 3.
        server.post("/stand-in/app/media", "uid=" + me + "&caption=one");
        server.post("/stand-in/app/media", "uid=" + me + "&caption=two");
        server.post("/stand-in/app/media", "uid=" + me + "&caption=three");

        final UserCenterActivity activity = Robolectric.setupActivity(UserCenterActivity.class);
        waitFor(() -> rightPanel(activity) instanceof UserCenterFragment2);
        // Once the name shows, the counts are read without any further waiting.
        waitFor(() -> "dora".equals(text(activity, R.id.menu_user_name_view)));
        assertEquals("3", text(activity, R.id.countOfVideos));
        assertEquals("1", text(activity, R.id.countOfAttentions));
        assertEquals("2", text(activity, R.id.countOfFans));
        // Compared with the resource string formatted with the user's id as text.
        assertEquals(activity.getString(R.string.meipai_id_2, String.valueOf(me)), text(activity, R.id.tv_meipai_id));
    }

    @Test
    public void loggedOutShowsTheLoginPanel() throws Exception {
        // Logs out first, so the activity starts with no user.
        AccessTokenKeeper.logout();
        final UserCenterActivity activity = Robolectric.setupActivity(UserCenterActivity.class);
        waitFor(() -> rightPanel(activity) instanceof UserCenterLoginFragment);
        // The login form sits in the panel's child fragment manager, not the activity's own.
        waitFor(() -> rightPanel(activity).getChildFragmentManager().findFragmentById(R.id.ll_login_container) instanceof LoginFragment);
    }
}
