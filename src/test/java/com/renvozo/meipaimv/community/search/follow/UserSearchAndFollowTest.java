/*
 * Tests SearchResultLoader and FollowController without any screen. Two user searches are started
 * back to back on one loader, and the listener records which query each answer belongs to; only
 * the later query's answer, with its two users, is expected. A FollowController then follows and
 * unfollows one of the found users, and the friends list read back through FriendshipApi confirms
 * each change on the server while the controller's callback stays silent. The result lists are
 * CopyOnWriteArrayList, so callbacks can fill them while the polling lambdas read them, with no
 * extra locking.
 */
package com.renvozo.meipaimv.community.search.follow;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.search.SEARCH_FROM;
import com.renvozo.meipaimv.community.search.SEARCH_UNITY_TYPE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UserSearchAndFollowTest {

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
    public void aNewQueryReplacesTheLastAndAFoundUserIsFollowedAndUnfollowed() throws Exception {
        long me = server.login("13800000201", "ann");
        // One name fits the first query and two fit the second, so a leaked first answer would
        // show up in both lists below.
        server.post("/stand-in/app/user", "screen_name=carol");
        server.post("/stand-in/app/user", "screen_name=bobby");
        server.post("/stand-in/app/user", "screen_name=bobcat");

        final List<String> delivered = new CopyOnWriteArrayList<>();
        final List<UserBean> found = new CopyOnWriteArrayList<>();
        SearchResultLoader loader = new SearchResultLoader();
        loader.search("car", SEARCH_UNITY_TYPE.User, SEARCH_FROM.DEFAULT, true, listener("car", delivered, found));
        // Asked before the first answer came: only the newer query's users arrive.
        loader.search("bob", SEARCH_UNITY_TYPE.User, SEARCH_FROM.DEFAULT, true, listener("bob", delivered, found));
        waitFor(() -> found.size() == 2);
        // delivered gets one entry per callback, so a single "bob" means exactly one successful
        // answer, with no failure and no stale answer.
        assertEquals("[bob]", delivered.toString());
        for (UserBean user : found) {
            assertTrue(user.getScreen_name().startsWith("bob"));
        }

        // found keeps the order of the server's answer; either match works here, since the user is
        // only followed and unfollowed.
        long bobby = found.get(0).getId();
        final List<Boolean> corrected = new CopyOnWriteArrayList<>();
        // Every call the controller makes back is recorded; the test expects none while both
        // requests succeed.
        FollowController controller = new FollowController((userId, isFollowing) -> corrected.add(isFollowing));
        controller.follow(bobby);
        waitFor(() -> friends(me).contains(bobby));
        controller.unfollow(bobby);
        // Expecting an empty list relies on the freshly logged-in account following no one else.
        waitFor(() -> friends(me).isEmpty());
        assertTrue(corrected.isEmpty());
    }

    private static SearchResultLoader.SearchResultListener listener(final String query, final List<String> delivered,
                                                                    final List<UserBean> found) {
        return new SearchResultLoader.SearchResultListener() {
            @Override
            public void onSearchResult(ArrayList<UserBean> results, boolean isResultReplaced, SEARCH_UNITY_TYPE showType) {
                delivered.add(query);
                found.addAll(results);
            }

            @Override
            public void onSearchError(boolean hasError) {
                delivered.add(query + " failed");
            }
        };
    }

    /**
     * Reads uid's friends through FriendshipApi and blocks until the list callback has run. Only
     * onListParsed is overridden, so if no list arrives, done stays empty and waitFor decides how
     * the test ends.
     */
    private static List<Long> friends(long uid) throws Exception {
        final List<Long> ids = new CopyOnWriteArrayList<>();
        final List<Boolean> done = new CopyOnWriteArrayList<>();
        new FriendshipApi(AccessTokenKeeper.getOauthBean()).getFriends(uid, 20, 1, new ApiRequest<UserBean>() {
            @Override
            public void onListParsed(int statusCode, ArrayList<UserBean> list) {
                for (UserBean user : list) {
                    ids.add(user.getId());
                }
                // Marked only after ids is filled, so the poll never returns a partial list.
                done.add(true);
            }
        });
        waitFor(() -> !done.isEmpty());
        return ids;
    }
}
