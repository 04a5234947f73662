/*
 * Drives the settings screen end to end under Robolectric against an AppTestServer instance. Each
 * test logs a user in on that server and seeds files, preferences or an upgrade answer. It then
 * walks from the launcher through the main screen and user centre to settings via openSettings,
 * clicks rows, and asserts on views, dialogs, stored config and server state. The main looper is
 * idled by hand after clicks, and AppTestServer.waitFor polls for results that land later. Logout
 * events reach the test through EventBus, registered in setUp, and tearDown puts the shared
 * singletons and the server's upgrade answer back for the next test.
 */
package com.renvozo.meipaimv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsCoverFragment;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.settings.SettingActivity;
import com.renvozo.meipaimv.community.settings.SettingsFragment;
import com.renvozo.meipaimv.community.settings.privacy.PrivacySettingsActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.widget.BadgeView;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.polling.PollingManager;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.service.CacheOptService;
import com.renvozo.meipaimv.util.ApkDownloader;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.widget.SwitchButton;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.library.util.prefs.SharedPrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 5: the settings screen reached from the user centre keeps its switches, shows and clears the cache,
 * opens the privacy settings, checks for an update (none for the app's own version) and downloads it, and
 * logs out: the session, the push binding, the logout event and the screens back to logged out. A newer
 * version answered to the launch screen shows on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class SettingsFromTheUserCentreLogoutAndUpdateTest {

    /**
     * Made fresh for each test in setUp and stopped last in tearDown, after the request tearDown
     * still sends to it.
     */
    private AppTestServer server;
    /** Destroyed after the test: a live main screen would turn a later launcher start away. */
    private ActivityController<MainActivity> mainScreen;
    /**
     * Filled by onLogout while this instance is registered on the default EventBus; the logout
     * test expects exactly one entry.
     */
    private final List<LogoutEvent> logouts = new ArrayList<>();
    /**
     * Set by openSettings so the logout test can later look for the login fragment on the same
     * user centre it came from.
     */
    private UserCenterActivity centre;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Registers onLogout; the matching unregister in tearDown keeps a later test's logout out
        // of this instance's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Runs first so the main screen opened by openSettings is closed before the singletons
        // below are reset.
        AppTestServer.closeStart(mainScreen);
        EventBus.getDefault().unregister(this);
        // The downloader is reached through getInstance, so it is released here rather than left
        // holding this test's download for the next one.
        ApkDownloader.getInstance().release();
        // Logs out whatever user the test logged in, even when the test failed before its own
        // logout.
        AccessTokenKeeper.logout();
        // the server's upgrade and the version polled from it outlive this test: no newer version for the next
        server.post("/stand-in/app/upgrade", "version=0");
        // Clears the version the polling manager holds, which the avatar-tip test waits on
        // becoming its own newer number.
        PollingManager.getInstance().setVersion(null);
        server.stop();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        // EventBus's default thread mode calls this on the thread that posts the event.
        logouts.add(event);
    }

    private static Application app() {
        return BaseApplication.getApplication();
    }

    /**
     * Returns the first AlertDialogFragment found one or two levels below the activity's top-level
     * fragments, or null when none is there yet; the top-level fragments themselves are not
     * checked.
     */
    private static AlertDialogFragment dialogOf(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof AlertDialogFragment) {
                    return (AlertDialogFragment) child;
                }
                for (Fragment grandChild : child.getChildFragmentManager().getFragments()) {
                    if (grandChild instanceof AlertDialogFragment) {
                        return (AlertDialogFragment) grandChild;
                    }
                }
            }
        }
        return null;
    }

    /** The launcher → the main screen → the user centre from the avatar → its settings entry. */
    private SettingActivity openSettings() throws Exception {
        // Kept in the field so tearDown can close it even when an assert below fails.
        mainScreen = AppTestServer.startFromLauncher();
        MainActivity main = mainScreen.get();
        ((ViewPager) main.findViewById(R.id.vp_main_content)).setCurrentItem(1);
        // Lets the switch to the trends page settle before the avatar is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.iv_main_user_avatar).performClick();
        // The avatar click only records an intent; Robolectric does not start the activity, so the
        // user centre is built from that intent here.
        centre = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the tap state AppTestServer keeps before the settings row is clicked.
        AppTestServer.resetLastTap();
        centre.findViewById(R.id.viewgroup_settings).performClick();
        Intent settingsIntent = shadowOf(centre).getNextStartedActivity();
        // Fails at once if the settings row started some other screen.
        assertEquals(SettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void settingsDownloadTheUpdateAndLogOutToTheLoggedOutScreens() throws Exception {
        // The returned user id is bound to push so the logout can be seen to unbind it: getUid
        // reads 0 afterwards.
        long uid = server.login("13800000071", "gina");
        MeituPush.bindUid(app(), uid);
        // Seeded with 2 so the later read of -1 shows the logout cleared this key.
        SharedPrefsUtils.putInt("meitu_data", "SP_KEY_WECHAT_CIRCLE", 2);
        // The server now answers the update check with version 99000, well above the app's own,
        // and the APK link the download is later checked against.
        server.post("/stand-in/app/upgrade", "version=99000&url=https://www.webapp.example/app-99000.apk"
                + "&description=new&caption=New");
        // Registers a package under the system downloads provider's name, so a lookup of that
        // package finds it installed.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app().getPackageManager()).installPackage(downloads);

        // A 4096-byte file in the cache directory gives the clear something to delete.
        File cached = new File(StoragePathUtil.getCacheDir(), "settings-test.cache");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);

        SettingActivity settings = openSettings();

        // Clear the cache: its files go and the size shown drops to none.
        TextView cacheSize = settings.findViewById(R.id.setting_show_cache_size);
        // Waits for the settings screen to show a size other than "0.0M" before clearing, so the
        // later "0.0M" comes from the clear.
        AppTestServer.waitFor(() -> !"0.0M".equals(cacheSize.getText().toString()));
        // Advances the main looper clock by a second before the click, as is done before each
        // later click here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.btn_to_clear_caches).performClick();
        // The clear is not done when the click returns, so the test polls until the seeded file is
        // gone.
        AppTestServer.waitFor(() -> !cached.exists());
        assertEquals("0.0M", cacheSize.getText().toString());

        // Check for an update: the server's newer version is offered and its APK downloaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.btn_to_update).performClick();
        // The dialog is added only after the server answers, so the poll waits for both the
        // fragment and its created dialog.
        AppTestServer.waitFor(() -> dialogOf(settings) != null && dialogOf(settings).getDialog() != null);
        dialogOf(settings).getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest(0) is the first request enqueued on the shadow download manager; its URI must
        // be the APK link the server gave.
        assertEquals(Uri.parse("https://www.webapp.example/app-99000.apk"),
                shadowOf(shadowOf(manager).getRequest(0)).getUri());

        // Log out: confirmed in the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.btn_log_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is the fragment tagged "showLogoutDirect" in the child manager of the
        // fragment tagged SettingsFragment.TAG; a missing one at either step fails with an
        // exception.
        AlertDialogFragment confirm = (AlertDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG).getChildFragmentManager().findFragmentByTag("showLogoutDirect");
        confirm.getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one event: a second one would mean the logout ran twice.
        assertEquals(1, logouts.size());
        assertFalse(AccessTokenKeeper.isLoggedIn());
        assertEquals(0, AccessTokenKeeper.getLoginUserId());
        assertEquals(0, MeituPush.getUid(app()));
        assertEquals(-1, SharedPrefsUtils.getInt("meitu_data", "SP_KEY_WECHAT_CIRCLE"));
        // Settings closes itself after logging out.
        assertTrue(settings.isFinishing());
        // Keeps the last FriendsTrendsFragment among the main screen's fragments; if none is found
        // the assert below fails on null.
        FriendsTrendsFragment trends = null;
        for (Fragment page : mainScreen.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof FriendsTrendsFragment) {
                trends = (FriendsTrendsFragment) page;
            }
        }
        // Logged out, the trends page shows the cover fragment in its container.
        assertTrue(trends.getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container)
                instanceof FriendsTrendsCoverFragment);
        // The user centre's switch to its login fragment may come after the idle, so it is polled.
        AppTestServer.waitFor(() -> centre.getSupportFragmentManager().findFragmentByTag("UserCenterLoginFragment") != null);
    }

    @Test
    public void theCommonSwitchesAreKeptAndTheStartsClearPromptRunsTheServiceWhoseBroadcastResetsTheSize() throws Exception {
        server.login("13800000072", "hana");
        File cached = new File(StoragePathUtil.getCacheDir(), "settings-prompt.cache");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        // More than a thousand saved media: the main screen offers to clear them.
        for (int i = 0; i <= 1000; i++) {
            new File(StoragePathUtil.getMediaSaveDir(), "saved" + i).createNewFile();
        }
        // The app is in the foreground: the prompt and the service's broadcast ask for it.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The shadow activity manager reports only this task, with the main screen on top.
        top.topActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        SettingActivity settings = openSettings();
        SwitchButton autoPlay = settings.findViewById(R.id.switch_button_auto_play);
        try {
            // Auto play starts on; each toggle below writes through to SettingConfig, which is
            // read back after the idle.
            assertTrue(autoPlay.isChecked());
            autoPlay.toggle();
            ((SwitchButton) settings.findViewById(R.id.switch_button_notify_new_messages)).toggle();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(SettingConfig.isAutoPlay(app()));
            assertFalse(SettingConfig.isCanPush(app()));
        } finally {
            // Both switches are set back on even when an assert fails, since SettingConfig keeps
            // them past this test.
            SettingConfig.setAutoPlay(app(), true);
            SettingConfig.setCanPush(app(), true);
        }

        TextView cacheSize = settings.findViewById(R.id.setting_show_cache_size);
        // Waits for a first nonzero size, so the "0.0M" checked later comes from the clearing
        // service.
        AppTestServer.waitFor(() -> !"0.0M".equals(cacheSize.getText().toString()));
        // The main screen's clear prompt shows after work queued on the main looper, so each poll
        // idles it first.
        AppTestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return mainScreen.get().getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG) != null;
        });
        ((AlertDialogFragment) mainScreen.get().getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG))
                .getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        // Accepting the prompt only records a service start; Robolectric does not run the service
        // itself.
        Intent clearing = shadowOf(app()).getNextStartedService();
        assertEquals(CacheOptService.class.getName(), clearing.getComponent().getClassName());
        // Creates the service and starts it with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(CacheOptService.class, clearing).create().startCommand(0, 1);
        // The size text is reset by the service's broadcast, delivered on the main looper, hence
        // the idle inside each poll.
        AppTestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "0.0M".equals(cacheSize.getText().toString());
        });
        assertFalse(cached.exists());
    }

    @Test
    public void thePrivacyRowOpensThePrivacyScreenWhoseMessageChoiceIsSavedOnTheServer() throws Exception {
        server.login("13800000073", "iris");
        SettingActivity settings = openSettings();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.btn_to_privacy).performClick();
        // The privacy row only records an intent; the privacy screen is built from it below.
        Intent privacyIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacySettingsActivity.class.getName(), privacyIntent.getComponent().getClassName());
        ActivityController<PrivacySettingsActivity> privacy = Robolectric.buildActivity(PrivacySettingsActivity.class, privacyIntent).setup();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Choosing the followed-people row is expected to save the message limit on the
            // server.
            privacy.get().findViewById(R.id.tv_my_follow_people).performClick();
            // The logged-in token is read once, outside the poll, and sent with each server query.
            String token = AccessTokenKeeper.getOauthBean().getAccess_token();
            AppTestServer.waitFor(() -> {
                JSONObject stored = new JSONObject(server.post("/user/get_privacy.json", "access_token=" + token));
                // The server's answer may be wrapped in a "response" object; either form is read
                // the same way.
                stored = stored.has("response") ? stored.getJSONObject("response") : stored;
                return "follow".equals(stored.optString("direct_messages_limit"));
            });
        } finally {
            // Destroys the privacy screen even when the poll times out.
            privacy.pause().stop().destroy();
        }
    }

    @Test
    public void theCacheSizeIsShownInFileSizeUnits() throws Exception {
        server.login("13800000074", "jade");
        File cached = new File(StoragePathUtil.getCacheDir(), "settings-size.cache");
        cached.getParentFile().mkdirs();
        // 1,200,000 bytes over 1,048,576 is about 1.14, which one decimal shows as "1.1M"; a base
        // of a million would read "1.2M".
        Files.write(cached.toPath(), new byte[1200000]);
        try {
            SettingActivity settings = openSettings();
            TextView cacheSize = settings.findViewById(R.id.setting_show_cache_size);
            // Waits for any text to be shown, then checks it exactly.
            AppTestServer.waitFor(() -> !"".equals(cacheSize.getText().toString()));
            assertEquals("1.1M", cacheSize.getText().toString());
        } finally {
            // Deleted even on failure so later tests do not count it in their cache size.
            cached.delete();
        }
    }

    @Test
    public void theUpdateCheckAnswersNewestVersionWhenTheServerNamesTheAppsOwn() throws Exception {
        server.login("13800000075", "ida");
        // The version code the package manager reports for the app itself; it must be positive for
        // the comparison to mean anything.
        int own = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
        assertTrue(own > 0);
        // The server answers with exactly that code, so no newer version exists.
        server.post("/stand-in/app/upgrade", "version=" + own + "&url=https://www.webapp.example/app.apk&caption=Same");

        SettingActivity settings = openSettings();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.btn_to_update).performClick();
        AppTestServer.waitFor(() -> dialogOf(settings) != null && dialogOf(settings).getDialog() != null);
        // The dialog's message must be the newest-version string, not an update offer.
        assertEquals(app().getString(R.string.meipai_newst_version), ((TextView) dialogOf(settings).getDialog()
                .findViewById(AppResources.ViewIds.message)).getText().toString());
    }

    @Test
    public void aNewerVersionAnsweredToTheLaunchScreenShowsTheAvatarTipOnTheMainScreen() throws Exception {
        server.login("13800000076", "jana");
        int own = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
        // One above the app's own code, the smallest value that still counts as newer.
        String newer = String.valueOf(own + 1);
        server.post("/stand-in/app/upgrade", "version=" + newer + "&url=https://www.webapp.example/app.apk&caption=New");
        // Signed as an installed app is: the launch screen sends its interact request only then.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        // Granted up front so the launch screen goes on instead of stopping at a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class)).setup();
        // The launch screen's interact answer comes before the main screen is made.
        AppTestServer.waitFor(() -> PollingManager.getInstance().getVersion() != null
                && newer.equals(PollingManager.getInstance().getVersion().getVersion()));

        // The launch screen only records the main screen's start; building from that intent keeps
        // whatever it carries.
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar badge is expected to show the new-version text once the polled version is
        // newer than the app's.
        BadgeView tip = mainScreen.get().findViewById(R.id.bv_main_user_avatar_text_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app().getString(R.string.new_version), tip.getBadgeText());
    }
}
