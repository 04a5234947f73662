/*
 * Drives a FriendsTrendsFragment hosted in a bare activity through three account states and checks
 * which child fragment fills its container each time. Logged out, the child is the cover, which
 * itself holds a LoginFragment. After the server seeds a login, two more users, one follow and two
 * media, a UserState event must swap in FriendsTrendsFragment2, whose adapter holds only the
 * followed user's media. A logout and LogoutEvent must then bring the cover back. Every check
 * polls with waitFor, because the swaps and the feed load finish asynchronously.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.view.LoginFragment;
import com.renvozo.meipaimv.bean.ItemHolder;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.support.widget.RecyclerListView;

import org.greenrobot.eventbus.EventBus;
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
import static org.junit.Assert.assertTrue;

/** The trends tab: the login cover when logged out, the friends feed from /feed/friend.json after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FriendsTrendsTabSwapTest {

    /**
     * A fresh server is created before each test and stopped after it, so seeded users and media
     * never carry over between tests.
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

    /**
     * Answers whatever fragment currently sits in the trends fragment's own container, or null
     * before one is committed; the waitFor checks treat null as not yet, since instanceof is false
     * for it.
     */
    private static Fragment child(FriendsTrendsFragment trends) {
        return trends.getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container);
    }

    @Test
    public void coverWhenLoggedOutAndFriendsFeedAfterLogin() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The plain FragmentActivity has no layout, so a root with a generated id is set as
        // content to give the fragment a container.
        FrameLayout root = new FrameLayout(activity);
        root.setId(android.view.View.generateViewId());
        activity.setContentView(root);
        final FriendsTrendsFragment trends = FriendsTrendsFragment.newInstance(null);
        // commitNow adds the fragment synchronously, so child() can be queried as soon as this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), trends).commitNow();

        waitFor(() -> child(trends) instanceof FriendsTrendsCoverFragment);
        // The cover nests the login form one level deeper, in its own child manager's container.
        waitFor(() -> child(trends).getChildFragmentManager().findFragmentById(R.id.fl_login_container) instanceof LoginFragment);

        long me = server.login("13800000301", "ann");
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=bob")).getLong("id");
        long carl = new JSONObject(server.post("/stand-in/app/user", "screen_name=carl")).getLong("id");
        // Only the logged-in user's follow of bob makes bob's media belong in the feed; carl's
        // media is from an unfollowed user and must stay out.
        server.post("/stand-in/app/follow", "uid=" + me + "&id=" + bob);
        final long bobsMedia = new JSONObject(server.post("/stand-in/app/media",
                "uid=" + bob + "&caption=bob's&cover_pic=https://pic.example/b.jpg&pic_size=480*640")).getLong("id");
        server.post("/stand-in/app/media", "uid=" + carl + "&caption=carl's");
        assertTrue(AccessTokenKeeper.isLoggedIn());
        // As the account worker announces a login.
        EventBus.getDefault().post(new UserState(null, null));

        waitFor(() -> child(trends) instanceof FriendsTrendsFragment2);
        final RecyclerListView list = child(trends).getView().findViewById(R.id.recycler_listview);
        final FriendsFeedAdapter adapter = (FriendsFeedAdapter) list.getAdapter();
        // Waiting for exactly one item proves the filtering: a count of 2 would mean the
        // unfollowed user's media leaked in.
        waitFor(() -> adapter.getBasicItemCount() == 1);
        ItemHolder item = adapter.getItemList().get(0);
        assertEquals(bobsMedia, item.getMedia().getId().longValue());
        assertEquals("bob's", item.getCaption());

        // The stored token is cleared before the event is posted, mirroring the login order above,
        // where the token is stored before UserState.
        AccessTokenKeeper.logout();
        EventBus.getDefault().post(new LogoutEvent());
        waitFor(() -> child(trends) instanceof FriendsTrendsCoverFragment);
    }
}
