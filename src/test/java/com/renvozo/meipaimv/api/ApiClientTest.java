/*
 * Exercises the API layer end to end against an in-process test server. FriendshipApi, MediaApi
 * and StatisticsRequest are built with the logged-in token, and their ApiRequest callbacks fill
 * thread-safe lists that waitFor polls. The single test must run in order, because each step uses
 * the users, media and login set up before it. It checks that a bean, a list and a server error
 * body each reach the matching callback, and that the statistics request carries the common
 * parameters and a signature but no access token.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renvozo.meipaimv.AppTestServer.waitFor;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ApiClientTest {

    /**
     * A fresh server per test: setUp creates it and tearDown stops it, so no test sees another's
     * data.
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

    @Test
    public void groupsReachTheServerSignedAndParseBeansListsAndErrors() throws Exception {
        // Login returns the caller's id and leaves its token where AccessTokenKeeper.getOauthBean
        // reads it for every API object built below.
        long me = server.login("13800000011", "ann");
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=bob")).getLong("id");
        long media = new JSONObject(server.post("/stand-in/app/media", "uid=" + bob
                + "&caption=sea&video=https://video.example/sea.mp4")).getLong("id");

        // POST: follow bob; the answer is bob, now followed by the caller.
        final List<UserBean> followed = new CopyOnWriteArrayList<>();
        // Callbacks run off the test thread, so results go into a CopyOnWriteArrayList and the
        // test polls with waitFor instead of asserting straight after the call.
        new FriendshipApi(AccessTokenKeeper.getOauthBean()).createFriendship(bob, 7, new ApiRequest<UserBean>() {
            @Override
            public void onSuccess(int statusCode, UserBean response) {
                followed.add(response);
            }
        });
        // Blocks until the callback has added exactly one user; the following assertions read that
        // entry.
        waitFor(() -> followed.size() == 1);
        assertEquals(bob, followed.get(0).getId().longValue());
        assertEquals("bob", followed.get(0).getScreen_name());
        assertTrue(followed.get(0).getFollowing());

        // GET of a list: the caller's friends.
        final List<UserBean> friends = new CopyOnWriteArrayList<>();
        // Only onListParsed is overridden, because the friends list arrives through that callback
        // rather than onSuccess.
        new FriendshipApi(AccessTokenKeeper.getOauthBean()).getFriends(me, 20, 1, new ApiRequest<UserBean>() {
            @Override
            public void onListParsed(int statusCode, ArrayList<UserBean> list) {
                friends.addAll(list);
            }
        });
        waitFor(() -> friends.size() == 1);
        assertEquals(bob, friends.get(0).getId().longValue());

        // GET of a bean, then of a media that is gone: the error body reaches onServerError.
        final List<Object> answers = new CopyOnWriteArrayList<>();
        // One listener serves both calls so answers keeps their order: index 0 is the found media
        // and index 1 the error bean.
        ApiRequest<MediaBean> show = new ApiRequest<MediaBean>() {
            @Override
            public void onSuccess(int statusCode, MediaBean response) {
                answers.add(response);
            }

            @Override
            public void onServerError(ErrorBean bean) {
                answers.add(bean);
            }
        };
        new MediaApi(AccessTokenKeeper.getOauthBean()).getMediaShow(media, null, false, show);
        waitFor(() -> answers.size() == 1);
        assertEquals("sea", ((MediaBean) answers.get(0)).getCaption());
        // Adding 1000 gives an id that no media on this fresh server has, so the server answers
        // with an error body, which is parsed into an ErrorBean.
        new MediaApi(AccessTokenKeeper.getOauthBean()).getMediaShow(media + 1000, null, false, show);
        waitFor(() -> answers.size() == 2);
        assertEquals(20401, ((ErrorBean) answers.get(1)).getError_code());

        // The statistics host got the common parameters and the signature.
        RequestParams params = new RequestParams();
        params.put("id", media);
        // The statistics log may already hold entries, so the count is taken before the call and
        // the new entry is read at that index.
        int before = server.statistics("/share/video.json").length();
        new StatisticsRequest(AccessTokenKeeper.getOauthBean()).shareVideo(params);
        waitFor(() -> server.statistics("/share/video.json").length() == before + 1);
        JSONObject posted = server.statistics("/share/video.json").getJSONObject(before);
        assertEquals(String.valueOf(media), posted.getString("id"));
        // The uid was never put into params, so it must have been added by StatisticsRequest from
        // the login.
        assertEquals(String.valueOf(me), posted.getString("uid"));
        for (String key : new String[]{"client_id", "channel", "os", "model", "locale", "sig", "sigTime", "sigVersion"}) {
            assertTrue(key, posted.has(key));
        }
        // The request is signed with sig, sigTime and sigVersion instead of carrying the token.
        assertFalse(posted.has("access_token"));
    }
}
