/*
 * Exercises SearchUnifyActivity through its search box. A search fills the user list from the
 * server, emptying the box shows the history, and the history survives new activity instances
 * until its clear entry empties it. The second test recreates the activity after a search and
 * checks that the restored history page shows the word once. Views are read as text lists through
 * texts, so each equality also checks how many rows are shown.
 */
package com.renvozo.meipaimv.community.search;

import static com.renvozo.meipaimv.AppTestServer.texts;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen: a query lists the users /search/user.json finds, the word is kept in the
 * history across screens, and the history's clear button empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SearchUnifyUsersAndHistoryTest {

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
    public void queryListsTheUsersFoundAndTheWordIsKeptThenCleared() throws Exception {
        // The stand-in server keeps the users of earlier tests: these names are this test's own.
        server.login("13800000301", "ann");
        // Only the first name contains the query typed below; the second shows that the result
        // list is filtered.
        server.post("/stand-in/app/user", "screen_name=zebedee");
        server.post("/stand-in/app/user", "screen_name=zola");

        ActivityController<SearchUnifyActivity> first = Robolectric.buildActivity(SearchUnifyActivity.class).setup();
        final SearchUnifyActivity activity = first.get();
        EditText box = activity.findViewById(R.id.edt_search_unity);
        box.setText("zebed");
        // Calls the editor action directly, as the keyboard's search key would; this starts the
        // search and records the word.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(activity.getWindow().getDecorView(), R.id.item_friend_name).equals(Arrays.asList("zebedee")));

        // Emptying the box goes back to the history, which now holds the word.
        box.setText("");
        // Asserted with no wait, so the switch back to the history has to happen within setText
        // itself.
        assertEquals(Arrays.asList("zebed"), texts(activity.getWindow().getDecorView(), R.id.tv_search_history_record));
        // The first instance goes through full teardown before the second starts, so the history
        // the second shows cannot come from the live first screen.
        first.pause().stop().destroy();

        final SearchUnifyActivity second = Robolectric.buildActivity(SearchUnifyActivity.class).setup().get();
        waitFor(() -> texts(second.getWindow().getDecorView(), R.id.tv_search_history_record).equals(Arrays.asList("zebed")));
        // Taps within the click guard of an earlier tap are dropped; the clock is moved past it.
        while (ToastUtils.isFastClick(0)) {
            // Each pass moves the main looper's clock by an hour, and the loop ends once
            // isFastClick(0) no longer reports a fast click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        }
        // The tap goes to the label's parent view, not the label itself.
        View clear = (View) second.findViewById(R.id.tv_search_history_opt).getParent();
        // Confirms that the entry found is the clear action before tapping it.
        assertEquals(Arrays.asList(second.getString(R.string.search_unity_clear_history)),
                texts(second.getWindow().getDecorView(), R.id.tv_search_history_opt));
        clear.performClick();
        waitFor(() -> texts(second.getWindow().getDecorView(), R.id.tv_search_history_record).isEmpty());

        final SearchUnifyActivity third = Robolectric.buildActivity(SearchUnifyActivity.class).setup().get();
        // A second of idle time lets any delayed history load run before the empty check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty ArrayList equals any empty list that texts answers, whatever its type.
        assertEquals(new ArrayList<String>(), texts(third.getWindow().getDecorView(), R.id.tv_search_history_record));
    }

    @Test
    public void aRecreatedSearchScreenShowsItsHistoryOnce() throws Exception {
        server.login("13800000302", "ann");
        final ActivityController<SearchUnifyActivity> screen = Robolectric.buildActivity(SearchUnifyActivity.class).setup();
        EditText box = screen.get().findViewById(R.id.edt_search_unity);
        box.setText("quill");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Emptying the box brings up the history page before the recreate.
        box.setText("");
        // A configuration change: the restored history page is shown, not a second one beside it.
        screen.recreate();
        waitFor(() -> texts(screen.get().getWindow().getDecorView(), R.id.tv_search_history_record).equals(Arrays.asList("quill")));
        screen.pause().stop().destroy();
    }
}
