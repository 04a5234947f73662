/*
 * Runs the media detail feed and comment actions end to end against an AppTestServer and collects
 * what they post on the default EventBus into one shared list. Each test builds users, media and
 * comments through the server's form endpoints, then triggers a controller or presenter. It blocks
 * in waitFor until the expected events or callbacks arrive, and then checks both the events and
 * the rows the server now holds. The @Subscribe methods fill events and eventsOf filters it by
 * type, so registration in setUp must come before any post.
 */
package com.renvozo.meipaimv.community.mediadetail;

import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaListResponseEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaResult;
import com.renvozo.meipaimv.community.mediadetail.event.StateEvent;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentContract;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentDeleter;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentLikeController;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentSubmitter;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.section.comment.presenter.CommentListPresenter;
import com.renvozo.meipaimv.community.mediadetail.section.media.action.MediaPlayerController;
import com.renvozo.meipaimv.util.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MediaDetailListAndCommentsTest {

    /**
     * Created fresh for each test and stopped in tearDown; the helpers post form bodies to it and
     * parse its JSON replies.
     */
    private AppTestServer server;
    /**
     * Subscribers append to this on whichever thread posted the event, while the test thread polls
     * it through eventsOf, so a copy-on-write list lets iteration run while events are still
     * arriving.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Registering before any action is posted ensures the first page or comment result is not
        // missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // The default bus outlives the test instance, so without unregistering, later tests'
        // events would also land in this stale list.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onListResponse(MediaListResponseEvent event) {
        events.add(event);
    }

    /**
     * Only the wrapped event is stored, so the tests look up MediaResult.CommentResult and
     * CommentErrorResult directly rather than the MediaResult wrapper.
     */
    @Subscribe
    public void onCommentResult(MediaResult event) {
        events.add(event.event);
    }

    @Subscribe
    public void onCommentDeleted(MediaCommentEvent event) {
        events.add(event);
    }

    /**
     * Creates a user on the server and returns the numeric id from the reply's "id" field.
     */
    private long user(String name) throws Exception {
        return new JSONObject(server.post("/stand-in/app/user", "screen_name=" + name)).getLong("id");
    }

    /**
     * The caption is concatenated into the form body without encoding and also names the video
     * file, so tests pass only plain words; the Gson-parsed bean is wrapped with its own id.
     */
    private MediaData media(long uid, String caption) throws Exception {
        String json = server.post("/stand-in/app/media", "uid=" + uid + "&caption=" + caption
                + "&video=https://video.example/" + caption + ".mp4");
        MediaBean bean = GsonUtil.getGson().fromJson(json, MediaBean.class);
        return new MediaData(bean.getId(), bean);
    }

    /**
     * The value of more is appended as it is, so a caller can add extra fields such as
     * reply_comment_id; the server's reply becomes a top-level CommentData.
     */
    private CommentData comment(long uid, MediaData media, String text, String more) throws Exception {
        String json = server.post("/stand-in/app/comment", "uid=" + uid + "&id=" + media.getDataId()
                + "&comment=" + text + more);
        CommentBean bean = GsonUtil.getGson().fromJson(json, CommentBean.class);
        return CommentData.newTopCommentData(bean.getId(), bean, false);
    }

    /**
     * Asks the server for the media's comment rows directly, so the assertions see what was
     * stored, whatever state the client holds.
     */
    private JSONArray topComments(MediaData media) throws Exception {
        return new JSONObject(server.post("/comment/show.json", "id=" + media.getDataId())).getJSONArray("comment");
    }

    /**
     * Returns a fresh filtered copy in arrival order each time it is called, so a waitFor lambda
     * sees new events on every poll; isInstance also matches subclasses.
     */
    private <T> List<T> eventsOf(Class<T> type) {
        List<T> list = new CopyOnWriteArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                list.add(type.cast(event));
            }
        }
        return list;
    }

    @Test
    public void recommendStreamAnswersItsTowerWithTheFirstAndThenTheNextPage() throws Exception {
        long bob = user("bob");
        // 25 media make a full first page of 20 and leave at least 5 for the next one.
        for (int i = 0; i < 25; i++) {
            media(bob, "clip" + i);
        }
        // The tower id passed here has to come back in signalTowerId on each response event.
        MediaPlayerController player = new MediaPlayerController(32, "tower-recommend");
        player.start();
        try {
            // A StateEvent with true as its first argument asks for the refreshing first page; the
            // later one with false asks for the following page.
            EventBus.getDefault().post(new StateEvent(true, false, player.getTitle()));
            waitFor(() -> eventsOf(MediaListResponseEvent.class).size() == 1);
            // The page counter moves on the main thread just after the page is handed out.
            Thread.sleep(300);
            // Running the queued main-thread work applies that page move; without it the second
            // request could return the first page again and the duplicate-id check below would
            // fail.
            shadowOf(Looper.getMainLooper()).idle();
            EventBus.getDefault().post(new StateEvent(false, false, player.getTitle()));
            waitFor(() -> eventsOf(MediaListResponseEvent.class).size() == 2);
        } finally {
            // Stopped in finally, so a waitFor that times out still releases the controller.
            player.stop();
        }
        MediaListResponseEvent first = eventsOf(MediaListResponseEvent.class).get(0);
        MediaListResponseEvent next = eventsOf(MediaListResponseEvent.class).get(1);
        assertEquals("tower-recommend", first.signalTowerId);
        assertTrue(first.refresh);
        assertFalse(next.refresh);
        // The stand-in keeps what earlier tests made, so the next page holds at least the 5 left.
        assertEquals(20, first.mediaList.size());
        assertTrue(next.mediaList.size() >= 5);
        Set<Long> ids = new HashSet<>();
        for (MediaData data : first.mediaList) {
            ids.add(data.getDataId());
        }
        for (MediaData data : next.mediaList) {
            // HashSet.add returns false for an id already seen, so any media repeated across the
            // two pages fails here.
            assertTrue(ids.add(data.getDataId()));
        }
        // The unlike parameter of each item is built from its own media id.
        assertEquals("media_id=" + first.mediaList.get(0).getDataId(), first.mediaList.get(0).getUnlikeParams().getUnlikeParam());
    }

    @Test
    public void commentShowsAtOnceFailsOfflineAndIsResentAsTheServersRow() throws Exception {
        server.login("13800000051", "ann");
        MediaData media = media(user("bob"), "sea");
        CommentSubmitter submitter = new CommentSubmitter(media, new LaunchParams.LaunchParamsBuilder(media.getDataId(), null).build());

        // The original proxy port is saved so it can be put back once the offline attempt has
        // failed.
        String proxyPort = System.getProperty("https.proxyPort");
        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so the submit below cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // The comment is shown straight away as a CommentResult holding a placeholder, and then an
        // error arrives once the request fails.
        submitter.submitDanmu("first!", 30000, 2500);
        waitFor(() -> eventsOf(MediaResult.CommentErrorResult.class).size() == 1);
        System.setProperty("https.proxyPort", proxyPort);

        CommentData sham = eventsOf(MediaResult.CommentResult.class).get(0).comment;
        assertTrue(sham.getCommentBean().isSham());
        assertEquals("first!", sham.getCommentBean().getContent());
        // The error carries the same placeholder, so the row on screen that fails can be matched
        // to it.
        assertEquals(sham, eventsOf(MediaResult.CommentErrorResult.class).get(0).comment);
        // No row exists because the offline request never reached the server.
        assertEquals(0, topComments(media).length());

        // Resending the placeholder after the proxy port is restored produces a second
        // CommentResult holding the server's row.
        submitter.submitComment(sham);
        waitFor(() -> eventsOf(MediaResult.CommentResult.class).size() == 2);
        CommentData real = eventsOf(MediaResult.CommentResult.class).get(1).comment;
        JSONArray rows = topComments(media);
        assertEquals(1, rows.length());
        assertEquals(rows.getJSONObject(0).getLong("id"), real.getDataId());
        assertEquals("first!", real.getCommentBean().getContent());
        // The real comment keeps the placeholder's sham UUID, and that UUID is what ties the two
        // together.
        assertEquals(sham.getCommentBean().getShamUUID(), real.getCommentBean().getShamUUID());
        assertEquals(0, real.getCommentBean().getSubmitState());

        // Refused by the server on a media whose bean isn't loaded: its row is marked failed too.
        MediaData gone = new MediaData(media.getDataId() + 1000000, null);
        new CommentSubmitter(gone, new LaunchParams.LaunchParamsBuilder(gone.getDataId(), null).build())
                .submitDanmu("lost", 30000, 2500);
        // The second error belongs to this refused submit, and it arrives even though no bean is
        // loaded.
        waitFor(() -> eventsOf(MediaResult.CommentErrorResult.class).size() == 2);
        assertEquals("lost", eventsOf(MediaResult.CommentErrorResult.class).get(1).comment.getCommentBean().getContent());
    }

    @Test
    public void replyThreadLoadsTheRootAndItsReplies() throws Exception {
        server.login("13800000052", "ann");
        long bob = user("bob");
        MediaData media = media(bob, "hill");
        CommentData root = comment(bob, media, "nice", "");
        // Both replies point at the root through reply_comment_id.
        comment(bob, media, "reply1", "&reply_comment_id=" + root.getDataId());
        comment(bob, media, "reply2", "&reply_comment_id=" + root.getDataId());

        final List<Integer> loaded = new CopyOnWriteArrayList<>();
        // Only onDataLoaded is overridden; the selected position it receives is recorded, and its
        // arrival means the thread has loaded.
        CommentContract.CommentDataSource thread = CommentListPresenter.create(media, new RecordingView() {
            @Override
            public void onDataLoaded(int selectedPosition) {
                loaded.add(selectedPosition);
            }
        });
        // Loading with the root comment asks for that comment's thread rather than the media's
        // top-level list.
        thread.load(root, null);
        waitFor(() -> loaded.size() == 1);
        // 3 is the root at index 0 plus its two replies; the replies' order is not fixed, so their
        // contents are compared as a set.
        assertEquals(3, thread.getCommentCount());
        assertEquals(root.getDataId(), thread.getCommentAt(0).getDataId());
        Set<String> replies = new HashSet<>();
        for (int i = 1; i < 3; i++) {
            assertTrue(thread.getCommentAt(i).isSubComment());
            replies.add(thread.getCommentAt(i).getCommentBean().getContent());
        }
        assertTrue(replies.contains("reply1") && replies.contains("reply2"));
    }

    @Test
    public void commentIsLikedOnTheServerThenDeleted() throws Exception {
        // The id of the logged-in user is used as the comment's author, so the comment below
        // belongs to the user who likes and deletes it.
        long me = server.login("13800000053", "ann");
        MediaData media = media(user("bob"), "lake");
        CommentData mine = comment(me, media, "mine", "");

        final List<CommentData> liked = new CopyOnWriteArrayList<>();
        // onLikeError does nothing, so a failed like shows up as a waitFor timeout rather than an
        // assertion.
        new CommentLikeController(media).dispatchLike(mine, true, new CommentLikeController.LikeCallback() {
            @Override
            public void onLikeSuccess(CommentData commentData) {
                liked.add(commentData);
            }

            @Override
            public void onLikeError(CommentData commentData, ErrorData errorData) {
            }
        });
        waitFor(() -> liked.size() == 1);
        // The like is written back into the same CommentData instance that was passed in.
        assertTrue(mine.getCommentBean().getLiked());
        assertEquals(1, topComments(media).getJSONObject(0).getInt("like_count"));

        final List<Boolean> deleted = new CopyOnWriteArrayList<>();
        // Both outcomes are recorded, so a failed delete fails the assertTrue below rather than
        // hanging in waitFor.
        new CommentDeleter(media).deleteComment(mine, new CommentDeleter.DeleteListener() {
            @Override
            public void onDeleteSuccess() {
                deleted.add(true);
            }

            @Override
            public void onDeleteError(ErrorData errorData) {
                deleted.add(false);
            }
        });
        waitFor(() -> deleted.size() == 1);
        assertTrue(deleted.get(0));
        assertEquals(0, topComments(media).length());
        // A successful delete also posts a MediaCommentEvent on the bus, carrying the deleted
        // comment and the media.
        MediaCommentEvent event = eventsOf(MediaCommentEvent.class).get(0);
        assertEquals(mine.getDataId(), event.comment.getDataId());
        assertNotNull(event.media);
    }

    /** A comment thread's view that ignores every callback the test does not look at. */
    private static class RecordingView implements CommentContract.CommentViewCallback {
        public void onLoadingStarted() {
        }

        public void onLoadingChanged(boolean loadingMore) {
        }

        public void onRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemInserted(int index) {
        }

        public void onDataLoaded(int selectedPosition) {
        }

        public void onItemRemoved(int index) {
        }

        public void onDataRefreshed() {
        }

        public void onLoadFailed() {
        }

        public void onNoMore() {
        }

        public void onFooterError() {
        }

        public void onError(String message) {
        }

        public void onItemChanged(int index) {
        }

        public void onDataSetChanged() {
        }
    }
}
