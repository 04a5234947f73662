/*
 * Drives the media detail screen end to end against an in-process test server. The test seeds a
 * media with one comment and builds the launch intent for it, then starts MediaDetailActivity
 * under Robolectric. After that it polls through waitFor, draining the main looper on each poll,
 * until the pager row is bound. It taps the like and confirms it on the server as the logged-in
 * user, then opens the comment panel and waits for the seeded comment to appear in it.
 */
package com.renvozo.meipaimv.community.mediadetail;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.util.GsonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media detail screen started from its launcher's intent: the pager shows the media, its like
 * reaches the server, its comment panel lists the media's comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MediaDetailScreenFromLauncherTest {

    /**
     * Created fresh before each test and stopped after it; the test's seeding and checking
     * requests go through this instance.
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

    private static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock, so posts made
        // with a delay stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the first attached child whose view type is not negative, skipping any rows with
     * negative types. It answers null when the list has no children yet or only such rows, and
     * since it reads attached children only, the list must have been laid out.
     */
    private static RecyclerView.ViewHolder firstRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.getItemViewType() >= 0) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void launcherIntentShowsTheMediaWhichIsLikedAndCommentedOn() throws Exception {
        server.login("13800000071", "ann");
        // The seeding call answers the new user as JSON; that user's id becomes the uploader of
        // the media below.
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=bob")).getLong("id");
        MediaBean bean = GsonUtil.getGson().fromJson(server.post("/stand-in/app/media",
                "uid=" + bob + "&caption=lake&video=https://video.example/lake.mp4"), MediaBean.class);
        server.post("/stand-in/app/comment", "uid=" + bob + "&id=" + bean.getId() + "&comment=calm");
        // The same media id is handed to the launch builder together with a one-item list holding
        // this media.
        MediaData media = new MediaData(bean.getId(), bean);

        // The bare host activity only serves as the context that createIntent needs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent intent = MediaDetailLauncher.createIntent(new LaunchParams.LaunchParamsBuilder(
                media.getDataId(), Collections.singletonList(media)).build(), host);
        final MediaDetailActivity activity = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        idle();

        final RecyclerView list = activity.findViewById(R.id.rl_media_list);
        // The page loads the media afresh; the like is tapped once the fresh copy is in place.
        waitFor(() -> {
            idle();
            // This compares references, not contents: it passes only once the shared MediaData
            // holds a different MediaBean object than the one parsed from the seeding answer.
            return firstRow(list) != null && media.getMediaBean() != bean;
        });
        RecyclerView.ViewHolder row = firstRow(list);
        assertEquals("@bob", ((TextView) row.itemView.findViewById(R.id.tv_media_detail_username)).getText().toString());

        row.itemView.findViewById(R.id.rl_media_detail_like).performClick();
        // "liked" is the caller's own: the check asks as the logged-in user.
        final String token = AccessTokenKeeper.getOauthBean().getAccess_token();
        // Polls the server, not the screen, so the like is known to have been sent. optBoolean
        // reads a missing flag as false, which keeps the poll going.
        waitFor(() -> new JSONObject(server.post("/media/show.json", "id=" + media.getDataId()
                + "&access_token=" + token)).optBoolean("liked"));
        // The shared MediaData also reflects the like locally.
        assertTrue(media.getMediaBean().getLiked());

        // A tap within 300 ms of the last one counts as too fast: the user taps a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.itemView.findViewById(R.id.rl_media_detail_comment).performClick();
        waitFor(() -> {
            // The clock moves on: the panel shows its first page after a short hold (posted delayed).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The comment panel is attached by a fragment transaction: looked up once it is there.
            RecyclerView comments = activity.findViewById(R.id.rv_media_detail_top_comment_list);
            // Until the transaction commits, the lookup gives null and the poll simply tries
            // again.
            RecyclerView.ViewHolder first = comments == null ? null : firstRow(comments);
            return first != null && "calm".contentEquals(
                    ((TextView) first.itemView.findViewById(R.id.tv_comment_content)).getText());
        });
    }
}
