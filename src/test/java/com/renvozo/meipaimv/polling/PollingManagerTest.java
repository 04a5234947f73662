/*
 * Checks that starting the polling manager fetches the upgrade info held by the test server and
 * posts exactly one CheckVersionEvent on the default EventBus. This test receives that event
 * through its @Subscribe method. The events list is copy-on-write because it may be written on the
 * thread that posts the event while waitFor reads it. tearDown stops polling before unregistering,
 * so no late poll delivers into a finished test.
 */
package com.renvozo.meipaimv.polling;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.event.CheckVersionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PollingManagerTest {

    private AppTestServer server;
    private final List<CheckVersionEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        PollingManager.getInstance().stop();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(CheckVersionEvent event) {
        events.add(event);
    }

    @Test
    public void anUpgradeFromInteractPostsCheckVersionEvent() throws Exception {
        // The upgrade info is stored before start, so the first poll already finds it. The manager
        // must then keep it and return the same version string.
        server.post("/stand-in/app/upgrade", "version=99000&url=https://www.webapp.example/app.apk&description=new");
        PollingManager.getInstance().start();
        waitFor(() -> events.size() == 1);
        assertEquals("99000", PollingManager.getInstance().getVersion().getVersion());
    }
}
