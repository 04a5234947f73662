/*
 * Exercises the local database store across simulated process restarts. Each step saves beans,
 * then clears the private singleton by reflection, so the next getInstance reopens the database
 * file and reads the data back from disk. The first test round-trips several things: a user with a
 * nested platform account, messages kept per category, and media with caption spans and privacy
 * settings. It then waits for a delete to take effect. The second test hand-writes a database
 * under the same name at schema version 23 and checks that the store upgrades it without losing
 * rows.
 */
package com.renvozo.meipaimv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.ExternalPlatformBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBean;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.URLSpanBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.messages.MessageCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LocalDataManagerTest {

    /** Drops the singleton, as a new process would: the next getInstance opens the file again. */
    @Before
    public void restart() throws Exception {
        // Reflection is needed because the field is private and static. For a static field,
        // Field.set ignores its first argument, so null is passed as the target and null as the
        // new value.
        Field instance = LocalDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Only id and screen name are set; every other field stays null, which is what the upgrade
     * test relies on when it reads a column the old schema lacked.
     */
    private static UserBean user(long id, String name) {
        UserBean user = new UserBean();
        user.setId(id);
        user.setScreen_name(name);
        return user;
    }

    private static MessageBean message(long id, UserBean sender) {
        MessageBean message = new MessageBean();
        message.setId(id);
        message.setUser(sender);
        return message;
    }

    @Test
    public void storesUsersMessagesAndMedia() throws Exception {
        LocalDataManager store = LocalDataManager.getInstance();
        UserBean user = user(7L, "seven");
        user.setFollower_count(3);
        ExternalPlatformBean weibo = new ExternalPlatformBean();
        weibo.setId("w7");
        weibo.setScreen_name("seven on weibo");
        user.setWeibo(weibo);
        store.saveUser(user);
        // Saved in id order 5 then 9, yet the read below expects id 9 at position 0. So
        // getMessages does not return a category in insertion order.
        store.saveMessages(MessageCategory.AT, new ArrayList<>(Arrays.asList(message(5L, user), message(9L, user))));
        // The sender with id 8 is never saved through saveUser, so reading its name back shows
        // that a message's sender is stored along with the message.
        store.saveMessages(MessageCategory.LIKE, new ArrayList<>(Collections.singletonList(message(6L, user(8L, "eight")))));

        // After this, every read comes from the database file and not from objects still held in
        // memory.
        restart();
        store = LocalDataManager.getInstance();
        UserBean read = store.getUserById(7L);
        assertEquals("seven", read.getScreen_name());
        assertEquals(Integer.valueOf(3), read.getFollower_count());
        // The nested account bean must survive a round trip through the database, not only the
        // user's own columns.
        assertEquals("seven on weibo", read.getWeibo().getScreen_name());
        List<MessageBean> at = store.getMessages(MessageCategory.AT);
        assertEquals(2, at.size());
        assertEquals(Long.valueOf(9L), at.get(0).getId());
        assertEquals("seven", at.get(1).getUser().getScreen_name());
        assertEquals("eight", store.getMessages(MessageCategory.LIKE).get(0).getUser().getScreen_name());

        MediaBean media = new MediaBean();
        media.setId(100L);
        media.setUser(user);
        URLSpanBean span = new URLSpanBean();
        span.setTitle("link");
        media.setCaption_url_params(new ArrayList<>(Collections.singletonList(span)));
        // The read after the restart checks one of these integer flags, so privacy settings are
        // shown to be persisted with the media.
        media.setPrivacy_config(new MediaPrivacyConfigBean(null, 1, 0, 1));
        store.saveMedia(media);
        restart();
        store = LocalDataManager.getInstance();
        MediaBean saved = store.getMediaById(100L);
        assertEquals("link", saved.getCaption_url_params().get(0).getTitle());
        assertEquals(Integer.valueOf(1), saved.getPrivacy_config().getForbid_stranger_comment());

        store.deleteMediaById(100L);
        // The test polls rather than asserting right after deleteMediaById, allowing the delete to
        // finish off the calling thread. It checks every 20 ms for up to 5 s, and the assertion
        // after the loop fails if the row still exists.
        long deadline = System.currentTimeMillis() + 5000;
        while (store.getMediaById(100L) != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNull(store.getMediaById(100L));
    }

    /** A store written by an older schema (fewer user columns, no privacy table) is upgraded. */
    @Test
    public void upgradeKeepsRows() {
        // Creates the file before the store has opened it, so the store finds an existing database
        // instead of making a new one. Mode 0 is Context.MODE_PRIVATE.
        SQLiteDatabase old = BaseApplication.getApplication().openOrCreateDatabase("YouyanVideo", 0, null);
        // Only three user columns. Any later column, such as the one read by getHas_meipai, must
        // be added by the upgrade and come back null for this row.
        old.execSQL("CREATE TABLE \"USER_BEAN\" (\"_id\" INTEGER PRIMARY KEY, \"SCREEN_NAME\" TEXT, \"FRIEND_COUNT\" INTEGER)");
        old.execSQL("INSERT INTO \"USER_BEAN\" (\"_id\", \"SCREEN_NAME\", \"FRIEND_COUNT\") VALUES (?, ?, ?)",
                new Object[] {7L, "kept", 4});
        // Records the file as written by schema version 23, so opening it through the store runs
        // the upgrade path rather than creation.
        old.setVersion(23);
        old.close();

        LocalDataManager store = LocalDataManager.getInstance();
        UserBean kept = store.getUserById(7L);
        assertNotNull(kept);
        assertEquals("kept", kept.getScreen_name());
        assertEquals(Integer.valueOf(4), kept.getFriend_count());
        assertNull(kept.getHas_meipai());

        // The old file had no privacy table, so saving and reading a privacy config shows the
        // upgrade created it. The value 1 must come back through getForbid_comment.
        MediaBean media = new MediaBean();
        media.setId(1L);
        media.setPrivacy_config(new MediaPrivacyConfigBean(null, 0, 1, 0));
        store.saveMedia(media);
        assertEquals(Integer.valueOf(1), store.getMediaById(1L).getPrivacy_config().getForbid_comment());
    }
}
