/*
 * Checks that the comment category of MessageDetailsActivity lists the comments others left on the
 * logged-in user's media. The test seeds a media owned by the user, a comment on it by a second
 * user, and a follow of the user by that same user, which must not add a row. It then starts the
 * screen with the COMMENT category extra and polls the decor view until the titles list only the
 * commenter.
 */
package com.renvozo.meipaimv.community.messages;

import static com.renvozo.meipaimv.AppTestServer.texts;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment messages screen lists the comments others left on the user's videos, as
 * /message/android.json answers them, and not the user's other messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageDetailsCommentListTest {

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
    public void commentMessagesListed() throws Exception {
        // login answers the new user's id, which is used as the owner of the seeded media.
        long me = server.login("13800000401", "ann");
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=bob")).getLong("id");
        long media = new JSONObject(server.post("/stand-in/app/media", "uid=" + me + "&caption=lake")).getLong("id");
        server.post("/stand-in/app/comment", "uid=" + bob + "&id=" + media + "&comment=calm water");
        server.post("/stand-in/app/follow", "uid=" + bob + "&id=" + me);

        // The category reaches the activity as an intent extra under this key.
        Intent intent = new Intent(BaseApplication.getApplication(), MessageDetailsActivity.class)
                .putExtra("EXTRA_MESSAGE_CATEGORY", MessageCategory.COMMENT);
        final MessageDetailsActivity activity = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Comparing with a one-item list checks both content and count, so a duplicate row or an
        // extra message keeps the poll waiting.
        waitFor(() -> texts(root, R.id.item_msg_title).equals(Arrays.asList("bob")));
        // Read once the titles match: the subtitle carries the comment text.
        assertEquals(Arrays.asList("calm water"), texts(root, R.id.item_msg_subtitle));
    }
}
