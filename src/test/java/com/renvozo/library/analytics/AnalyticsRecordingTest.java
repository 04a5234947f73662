/*
 * Checks what the analytics client writes to its local event store when it is started as the app
 * starts it, through TeemoTestSupport with only an app key set. Each test launches a fresh client
 * and tearDown clears the static one. Tests wait on the task thread with drain or awaitSaved
 * before reading the store. The tests cover a reported event with its attributes and uid,
 * switchers staying off across a restart, and the rows an activity's lifecycle produces, including
 * the session pair.
 */
package com.renvozo.library.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.renvozo.library.analytics.annotation.PageName;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.db.EventDbHelper;
import com.renvozo.library.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AnalyticsRecordingTest {

    /**
     * Gives the page id that appears in the page_start and page_end rows, home here.
     */
    @PageName("home")
    public static class HomeActivity extends Activity {
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getApplication();
        TeemoTestSupport.start(app, Collections.singletonMap("teemo_app_key", "0123456789abcdef"));
        TeemoTestSupport.launch(app);
    }

    @After
    public void tearDown() throws Exception {
        TeemoTestSupport.reset();
    }

    @Test
    public void reportedEventIsStoredWithItsAttributesAndTheUid() throws Exception {
        Teemo.setUid("4242");
        EventReporter.report("share_click", EventType.IMAGE, Collections.singletonMap("from", "feed"));

        Cursor cursor = EventDbHelper.queryEvents(app, new String[]{"event_type", "params", "device_info"},
                "event_id = ?", new String[]{"share_click"}, null);
        try {
            assertTrue(cursor.moveToFirst());
            // EventType.IMAGE is stored as 4. The uid set before reporting lands in device_info,
            // not in params.
            assertEquals(4, cursor.getInt(0));
            assertTrue(cursor.getString(1), cursor.getString(1).contains("\"from\":\"feed\""));
            assertTrue(cursor.getString(2), cursor.getString(2).contains("\"uid\":\"4242\""));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void switchersAllTurnedOffStayOffAfterARestart() throws Exception {
        // awaitSaved is needed because switch state is saved only when the task thread goes idle.
        // Resetting earlier would restart with the switchers still on.
        Teemo.disableSwitchers(Switcher.values());
        TeemoTestSupport.awaitSaved();
        // reset clears the static client, so the next launch builds a new one that must read the
        // switchers back from storage.
        TeemoTestSupport.reset();
        TeemoTestSupport.launch(app);
        assertFalse(AnalyticsContext.getInstance().isSwitchEnabled(Switcher.NETWORK));
    }

    @Test
    public void activityLifecycleRecordsPagesLaunchAndSession() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TeemoTestSupport.drain();
        List<String> rows = TeemoTestSupport.rows();
        // The first row has type -101 and empty params, and its event id is read below as the
        // session id.
        assertTrue(rows.toString(), rows.get(0).endsWith("|-101|{}|0"));
        assertTrue(rows.toString(), rows.get(1).startsWith("app_start|1|"));
        assertTrue(rows.toString(), rows.contains("page_start|4|{\"page_id\":\"home\"}|0"));

        controller.pause().stop();
        TeemoTestSupport.drain();
        // The provider waits a second before it takes the last page's stop as the app leaving.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        TeemoTestSupport.drain();
        rows = TeemoTestSupport.rows();
        // The session id is everything before the first bar, and it must be 32 characters long.
        String sessionId = rows.get(0).substring(0, rows.get(0).indexOf('|'));
        assertEquals(32, sessionId.length());
        boolean pageEnd = false;
        boolean appEnd = false;
        boolean sessionEnd = false;
        // These rows have no fixed order, so each is searched for anywhere. The -102 row must
        // carry the same session id as the first row.
        for (String row : rows) {
            pageEnd |= row.startsWith("page_end|4|{\"page_id\":\"home\"}|");
            appEnd |= row.startsWith("app_end|1|");
            sessionEnd |= row.startsWith(sessionId + "|-102|");
        }
        assertTrue(rows.toString(), pageEnd && appEnd && sessionEnd);
        controller.destroy();
        TeemoTestSupport.drain();
        // Destroying the last activity must leave the client holding the same application context.
        assertEquals(AnalyticsContext.getInstance().getAppContext(), app);
    }
}
