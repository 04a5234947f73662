/*
 * Checks that MediaDeleteCallback, passed to MediaApi.destroyMedia, acts on a successful delete.
 * It posts a MediaDeleteEvent with the id, tells the listener, lowers the stored user's video
 * count and sets the activity result. The user row is saved locally first so there is a count to
 * lower. The listener is kept in a field because the callback holds it only weakly.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.MediaDeleteEvent;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MediaDeleteCallbackServerTest {

    /**
     * Subscriber for MediaDeleteEvent, registered in setUp and removed in tearDown so it does not
     * collect events from other tests.
     */
    public static class DeleteEvents {
        final List<Long> ids = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMediaDeleted(MediaDeleteEvent event) {
            ids.add(event.id);
        }
    }

    private AppTestServer server;
    private final DeleteEvents events = new DeleteEvents();
    /**
     * A field rather than a local, so the listener outlives the wait; if it were collected, the
     * callback would have no one to tell and told would stay empty.
     */
    private MediaCallbacks.OnMediaClickListener deletedListener;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    @Test
    public void deletesTheMediaPostsTheEventAndLowersTheVideoCount() throws Exception {
        long me = server.login("13800000151", "dora");
        // The media is created for the logged-in user, so the delete is made by its owner.
        long mediaId = new JSONObject(server.post("/stand-in/app/media", "uid=" + me + "&caption=lake")).getLong("id");
        UserBean user = new UserBean();
        user.setId(me);
        // Starts at 2 so that the decrement to 1 can be seen.
        user.setVideo_count(2);
        LocalDataManager.getInstance().saveUser(user);
        // Only the id is set on the local bean, which the callback hands to the listener.
        MediaBean media = new MediaBean();
        media.setId(mediaId);
        final List<MediaBean> told = new CopyOnWriteArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The callback holds its listener weakly, as the screens it serves do: the test keeps it.
        deletedListener = new MediaCallbacks.OnMediaClickListener() {
            @Override
            public void onMediaClick(MediaBean deleted) {
                told.add(deleted);
            }
        };
        new MediaApi(AccessTokenKeeper.getOauthBean()).destroyMedia(mediaId, new MediaDeleteCallback(activity,
                activity.getSupportFragmentManager(), media, deletedListener));

        // The event arrives asynchronously, and the later checks run only once it has.
        waitFor(() -> events.ids.size() == 1);
        assertEquals(mediaId, events.ids.get(0).longValue());
        assertEquals(1, told.size());
        // Read back from LocalDataManager: the callback lowered the saved count by one.
        assertEquals(Integer.valueOf(1), LocalDataManager.getInstance().getUserById(me).getVideo_count());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries a DELETE extra set to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("DELETE", false));
        // The server no longer has it.
        assertFalse(server.post("/media/show.json", "id=" + mediaId).contains("lake"));
    }
}
