/*
 * Starts the app as Robolectric's host runs it and follows each entry point. These are the
 * launcher through StartupActivity to MainActivity, links in the app's scheme through
 * MeipaiSchemeActivity, and a pushed payload through the notifier to a notification whose tap
 * feeds the same link path. Robolectric only records started activities and services, so the tests
 * pull those intents off the application shadow and build the next screen or service from them.
 * openLink drains every recorded start, and targetOf unwraps starts routed through the launch
 * screen.
 */
package com.renvozo.meipaimv;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.PayloadBean;
import com.renvozo.meipaimv.community.friends.UserFollowOrFanActivity;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailFragment;
import com.renvozo.meipaimv.config.LocationConfig;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.push.PushNotifier;
import com.renvozo.meipaimv.push.YouYanPushReceiver;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.meipaimv.web.WebOnlineActivity;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as the host runs it: the manifest's application, the launcher to the main
 * screen, the deep links of the app's scheme, a pushed payload and its notification's tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class StartupFlowTest {

    /** Closed after the test: a live main screen would turn a later launcher start away. */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Closes whatever main screen the test opened.
        AppTestServer.closeStart(main);
    }

    private static Application app() {
        return BaseApplication.getApplication();
    }

    /** The screen an intent opens: the one named in the "class" extra when it goes through the launch screen. */
    private static String targetOf(Intent intent) {
        // An intent with no component gives null rather than throwing.
        String className = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        // A start routed through the launch screen carries its real target in "class"; any other
        // intent is reported by its own component.
        if (StartupActivity.class.getName().equals(className) && intent.hasExtra("class")) {
            return intent.getStringExtra("class");
        }
        return className;
    }

    /** Opens a link in the deep-link screen and gives the screens it started, in order. */
    private static List<String> openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(app(), MeipaiSchemeActivity.class);
        // setup runs the link screen through create, start and resume, where it starts its
        // targets.
        Robolectric.buildActivity(MeipaiSchemeActivity.class, view).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app());
        List<String> started = new ArrayList<>();
        Intent next;
        // Drains every recorded start, including any left by earlier code in the same test, so the
        // next call begins from an empty queue.
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            started.add(targetOf(next));
        }
        return started;
    }

    @Test
    public void theLauncherEndsOnTheMainScreenWithBothPages() {
        assertTrue(app() instanceof MeiPaiApplication);
        // Granted first so the launch screen does not stop to ask for them.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class);
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.get().findViewById(R.id.vp_main_content);
        // Two pages: recommend and trends.
        assertEquals(2, pager.getAdapter().getCount());
        List<Fragment> pages = main.get().getSupportFragmentManager().getFragments();
        boolean recommend = false;
        boolean trends = false;
        for (Fragment page : pages) {
            // Accumulated with |= so a page seen in either pass counts.
            recommend |= page instanceof MediaDetailFragment;
            trends |= page instanceof FriendsTrendsFragment;
        }
        assertTrue(recommend);
        // The trends page is looked for again after the pager moves to it.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            trends |= page instanceof FriendsTrendsFragment;
        }
        assertTrue(trends);
    }

    @Test
    public void theLocationGrantedAtTheStartIsStoredAndSentWithALaterRequest() throws Exception {
        AppTestServer server = new AppTestServer();
        ServiceController<GeoLocationService> service = null;
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class);
            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The user allows what the launch screen asks.
            ShadowActivity.PermissionsRequest asked = shadowOf(startup).getLastRequestedPermission();
            // Grants exactly the permissions the launch screen asked for, then hands it a result
            // array of zeros, each zero being PERMISSION_GRANTED.
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            startup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            shadowOf(Looper.getMainLooper()).idle();

            // The device's network location is on; the host runs the service the launch screen
            // started, and the device gets a fix.
            LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // The launch screen's recorded service start is taken as the location service and run
            // by hand.
            service = Robolectric.buildService(GeoLocationService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(31.25);
            fix.setLongitude(121.5);
            // The fix is sent again on each poll, since the service may register its listener
            // after the first one.
            waitFor(() -> {
                shadowOf(locationManager).simulateLocation(fix);
                return LocationConfig.getBaiduLocation(app()) != null;
            });
            // The stored pair is latitude then longitude, equal to the fix.
            assertArrayEquals(new double[]{31.25, 121.5}, LocationConfig.getBaiduLocation(app()), 0);

            // A later request: a pushed link's tap ("st") reports to the statistics host.
            int before = server.statistics("/push/callback.json").length();
            openLink("mtyy://media?id=42&st=1");
            waitFor(() -> server.statistics("/push/callback.json").length() > before);
            // Index before is the first report added after the count.
            JSONObject posted = server.statistics("/push/callback.json").getJSONObject(before);
            assertEquals(31.25, posted.getDouble("lat"), 0);
            assertEquals(121.5, posted.getDouble("lon"), 0);
        } finally {
            if (service != null) {
                service.destroy();
            }
            server.stop();
        }
    }

    @Test
    public void eachDeepLinkReachesItsScreenAndAnUnsupportedOneIsToasted() {
        // Each call opens a new link screen and checks that the screens it started include the
        // expected one.
        assertTrue(openLink("mtyy://media?id=42").contains(MediaDetailActivity.class.getName()));
        assertTrue(openLink("mtyy://user?id=7").contains(HomepageActivity.class.getName()));
        assertTrue(openLink("mtyy://follower?uid=7").contains(UserFollowOrFanActivity.class.getName()));
        // The page URL is encoded so its own characters do not break the outer link's query.
        assertTrue(openLink("mtyy://webview?url=" + Uri.encode("http://127.0.0.1/page")).contains(WebOnlineActivity.class.getName()));

        openLink("mtyy://nowhere?id=1");
        // An unknown host shows the unsupported toast.
        assertEquals(app().getString(R.string.unsupported_campaign), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFollowerLinkWithAUserIdPastTheIntRangeOpensTheList() {
        // 3000000000 is above Integer.MAX_VALUE, 2147483647, yet the link still opens the follower
        // list.
        assertTrue(openLink("mtyy://follower?uid=3000000000").contains(UserFollowOrFanActivity.class.getName()));
    }

    @Test
    public void aPushedPayloadIsNotifiedAndItsTapOpensTheLink() throws Exception {
        // The notifier keeps the application it was first made with; each test has its own.
        java.lang.reflect.Field notifier = PushNotifier.class.getDeclaredField("instance");
        notifier.setAccessible(true);
        notifier.set(null, null);
        // The push as the push kit hands it to the app's receiver.
        PushInfo push = new PushInfo();
        push.url = "mtyy://media?id=42";
        push.title = "New video";
        push.desc = "Someone you follow posted";
        // The time is the current second; the like count of 1 and comment count of 2 are what the
        // badge check below adds up.
        push.extra = "{\"uid\":7,\"message\":{\"time\":" + System.currentTimeMillis() / 1000 + ",\"like\":1,\"comment\":2}}";
        PayloadBean payload = YouYanPushReceiver.toPayload(push, false);

        PushNotifier.getInstance().notifyPayload(payload);

        // 1 like plus 2 comments gives the badge count of 3.
        assertEquals(3, PushInfoStore.getUserCenterBadgeCount(app()));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is shown, on "default_channel".
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("default_channel", shown.get(0).getChannelId());
        // The tap's saved intent carries the pushed link, whose host "media" leads to the media
        // detail screen.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertNotNull(tap.getData());
        assertEquals("media", tap.getData().getHost());

        // The tap's link goes back through openLink, the same path a deep link takes.
        List<String> opened = openLink(tap.getData().toString());
        assertTrue(opened.contains(MediaDetailActivity.class.getName()));
    }

    @Test
    public void aLoginButtonOnTheTrendsPageIsRefusedByTheSecurityCheck() throws Exception {
        // Clears AppTestServer's tap state before any click in this test.
        AppTestServer.resetLastTap();
        main = AppTestServer.startFromLauncher();
        ViewPager pager = main.get().findViewById(R.id.vp_main_content);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The trends page's login button; the click brings up a dialog instead of a login.
        main.get().findViewById(R.id.btn_login_by_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialogFragment dialog = (AlertDialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        assertNotNull(dialog);
        TextView message = (TextView) dialog.getDialog().findViewById(AppResources.ViewIds.message);
        // The dialog's message is the secure-hint string.
        assertEquals(app().getString(AppResources.StringResIds.secure_hint), message.getText().toString());
    }
}
