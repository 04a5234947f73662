/*
 * Opens HomepageActivity the way its launcher does, from an intent built with only a user id. It
 * then polls until the header shows the user's name and the grid's first row shows the seeded
 * caption, both of which come from the server. It taps the follow button and polls the server's
 * follower list until the logged-in user appears. Each poll idles the main looper, so delayed
 * posts and network callbacks can run between checks.
 */
package com.renvozo.meipaimv.community.homepage;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's homepage opened from its launcher's intent with only the user's id: the name comes from
 * /user/show.json, the grid from /feed/user_media.json, and a follow from the header reaches the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HomepageFromLauncherTest {

    /**
     * A new server per test, stopped in tearDown, so each test's seeded accounts stand alone.
     */
    private AppTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Runs the main looper with its clock moved on, so delayed posts (the first refresh) run. */
    private static void idle() {
        // Moving the clock 100 ms runs delayed posts as they fall due; it is called inside every
        // poll, so each retry also advances time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String firstCaption(RecyclerView list) {
        // A null list, a list with no rows, or rows without a tv_description view all lead to
        // null, so the poll simply tries again; header rows without a caption are skipped.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView caption = list.getChildAt(i).findViewById(R.id.tv_description);
            if (caption != null) {
                return caption.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void launcherIntentShowsTheUsersNameAndMediaAndAFollowReachesTheServer() throws Exception {
        long ann = server.login("13800000181", "ann");
        final long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=bob")).getLong("id");
        server.post("/stand-in/app/media", "uid=" + bob + "&caption=harbour&video=https://video.example/harbour.mp4");
        // The bean carries only the id, so the nickname the test waits for can come only from the
        // server.
        UserBean user = new UserBean();
        user.setId(bob);

        // The host activity serves only as the Context for createIntent.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent intent = HomepageLauncher.createIntent(host, new HomepageLaunchParams.Builder(user).build());
        // visible() attaches the window, so the list lays out and creates rows; without it
        // getChildCount would stay zero and firstCaption would stay null.
        final HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class, intent).setup().visible().get();

        waitFor(() -> {
            idle();
            TextView name = activity.findViewById(R.id.tv_user_nickname);
            return name != null && "bob".contentEquals(name.getText())
                    && "harbour".equals(firstCaption(activity.findViewById(R.id.recycler_listview)));
        });

        View follow = activity.findViewById(R.id.tv_friendship);
        // The viewer is another user, so the header must offer the follow button.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        waitFor(() -> {
            idle();
            // Each poll reads bob's follower list from the server; it passes only with exactly one
            // follower whose id is the logged-in user's.
            JSONArray fans = new JSONArray(server.post("/friendship/follower.json", "uid=" + bob));
            return fans.length() == 1 && fans.getJSONObject(0).getLong("id") == ann;
        });
    }
}
