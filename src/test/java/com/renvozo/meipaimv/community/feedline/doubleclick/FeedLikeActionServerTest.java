/*
 * Checks LikeActionHelper against the test server. A like updates the media at once and posts a
 * LikeChangeEvent. A like the server already holds is refused with a toast, and the stored state
 * is still set to liked. Each test saves a local MediaBean, calls handleLike, then waits on the
 * event subscriber, the toast and the database file. setUp resets the LocalDataManager singleton
 * by reflection so the store opens in this test's data folder.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.position.PositionHolder;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.LikeChangeEvent;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedLikeActionServerTest {

    /**
     * Registered on the default EventBus in setUp and removed in tearDown; events may arrive from
     * other threads, hence the copy-on-write list.
     */
    public static class LikeEvents {
        final List<MediaBean> media = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onLikeChanged(LikeChangeEvent event) {
            media.add(event.getMedia());
        }
    }

    private AppTestServer server;
    private final LikeEvents events = new LikeEvents();
    private FragmentActivity activity;
    private long mediaId;
    private long me;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        EventBus.getDefault().register(events);
        long owner = new JSONObject(server.post("/stand-in/app/user", "screen_name=owner")).getLong("id");
        mediaId = new JSONObject(server.post("/stand-in/app/media", "uid=" + owner + "&caption=river")).getLong("id");
        // A phone of its own each test: the stand-in keeps its accounts for the whole run.
        me = server.login(String.valueOf(13800000000L + System.nanoTime() % 100000000L), "liker");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // What the application does at its start: bind the toasts; and a store opened in this
        // test's data folder rather than in the folder of the test that first used it.
        com.renvozo.library.util.ui.toast.ToastUtils.bindContext(activity.getApplicationContext());
        // Clearing the private static instance makes the next getInstance build a new store;
        // without this, a store opened by an earlier test in another data folder would be reused.
        java.lang.reflect.Field store = LocalDataManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    /**
     * Saves the media through LocalDataManager so that both the helper and storedLiked find it
     * under mediaId.
     */
    private MediaBean localMedia(boolean liked, int likeCount) {
        MediaBean media = new MediaBean();
        media.setId(mediaId);
        media.setLiked(liked);
        media.setLike_count(likeCount);
        LocalDataManager.getInstance().saveMedia(media);
        return media;
    }

    /** The liked flag as stored in the app's database (read past greenDAO's cached beans). */
    private boolean storedLiked() {
        // Opened read-only straight from the file, so the value read is the one written rather
        // than a cached bean.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("YouyanVideo").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT LIKED FROM MEDIA_BEAN WHERE _id = ?", new String[]{String.valueOf(mediaId)})) {
            // A missing row reads as not liked.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        }
    }

    private int serverLikeCount() throws Exception {
        // Asks the server for the media and reads its like_count.
        return new JSONObject(server.post("/media/show.json", "id=" + mediaId)).getInt("like_count");
    }

    @Test
    public void aLikeIsShownAtOnceAndReachesTheServer() throws Exception {
        MediaBean media = localMedia(false, 0);

        // handleLike returns true and changes the bean before any server answer: liked becomes
        // true and the count goes from 0 to 1.
        assertTrue(new LikeActionHelper(activity).handleLike(new LikeActionParams(media, new PositionHolder())));
        assertTrue(media.getLiked());
        assertEquals(Integer.valueOf(1), media.getLike_count());

        waitFor(() -> events.media.size() == 1);
        // The event carries the same bean instance the helper was given.
        assertSame(media, events.media.get(0));
        assertEquals(1, serverLikeCount());
    }

    @Test
    public void aLikeTheServerAlreadyHoldsIsRefusedAndTheLocalStateFollowsIt() throws Exception {
        // The server records the like first, so the helper's request is refused.
        server.post("/stand-in/app/like", "uid=" + me + "&id=" + mediaId);
        // A cell still showing the media as not liked.
        MediaBean stale = localMedia(false, 1);
        new LikeActionHelper(activity).handleLike(new LikeActionParams(stale, new PositionHolder()));

        waitFor(() -> "already liked".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the helper writes liked into the database and the bean follows; no
        // LikeChangeEvent is posted.
        waitFor(this::storedLiked);
        assertTrue(stale.getLiked());
        assertTrue(events.media.isEmpty());
        // The count stays at 1, because the refused request adds nothing.
        assertEquals(1, serverLikeCount());
    }
}
