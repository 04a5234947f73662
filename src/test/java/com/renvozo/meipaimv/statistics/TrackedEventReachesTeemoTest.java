/*
 * Checks that an event passed to StatisticsTracker ends up among the rows stored by the analytics
 * client. The test starts the client with an app key and lets StatisticsTracker initialise
 * analytics. It then drains pending work, tracks one event and drains again before reading the
 * rows. TeemoTestSupport.reset in tearDown keeps the client's state out of later tests.
 */
package com.renvozo.meipaimv.statistics;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.library.analytics.TeemoTestSupport;
import com.renvozo.library.application.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TrackedEventReachesTeemoTest {

    @After
    public void tearDown() throws Exception {
        TeemoTestSupport.reset();
    }

    @Test
    public void aTrackedEventIsStoredByTheAnalyticsClientWithItsParameter() throws Exception {
        Application app = BaseApplication.getApplication();
        TeemoTestSupport.start(app, Collections.singletonMap("teemo_app_key", "0123456789abcdef"));
        StatisticsTracker.initAnalytics(app);
        TeemoTestSupport.drain();

        StatisticsTracker.trackEvent("web_share", "from", "webview");
        // The rows are read only after this second drain, once the client has finished the work
        // queued by trackEvent.
        TeemoTestSupport.drain();

        List<String> rows = TeemoTestSupport.rows();
        boolean found = false;
        for (String row : rows) {
            // A row matches when it begins with the event name and a pipe and contains the
            // parameter as the JSON object {"from":"webview"}. The |= keeps found true once any
            // row has matched.
            found |= row.startsWith("web_share|") && row.contains("{\"from\":\"webview\"}");
        }
        // Passing rows.toString() as the message makes a failure print every stored row.
        assertTrue(rows.toString(), found);
    }
}
