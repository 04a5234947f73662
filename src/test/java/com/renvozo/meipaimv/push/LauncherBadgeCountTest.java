/*
 * Checks that setting badge counts adds the counts passed in to those stored in PushInfoStore,
 * then sends the total to the launcher through a content provider call. The test clears
 * ShortcutBadger's cached launcher choice, registers a home-screen activity, and registers a
 * provider at the settings authority that launcher's badge path calls. It then inspects the single
 * recorded call.
 */
package com.renvozo.meipaimv.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.library.application.BaseApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LauncherBadgeCountTest {

    /** The launcher's side: a Huawei home screen takes badge counts through its settings provider. */
    public static class HuaweiLauncherBadges extends ContentProvider {
        /**
         * Static so the test can read the recorded calls without a reference to the provider
         * instance Robolectric creates.
         */
        static final List<Bundle> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only change_badge calls are recorded, with their extras bundle; the null result is
            // what the caller gets back.
            if ("change_badge".equals(method)) {
                calls.add(extras);
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theStoredCountsAreSummedOntoTheLauncherIcon() throws Exception {
        // ShortcutBadger picks its launcher once per process: a fresh pick for this home screen
        for (String name : new String[]{"sShortcutBadger", "sComponentName"}) {
            // Both the chosen badger and the component name are private statics, set back to null
            // so the next use picks again.
            Field field = ShortcutBadger.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = BaseApplication.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The badge bundle must name this class, the app's own launch activity, alongside the
        // package.
        ComponentName appLauncher = new ComponentName(app, "com.renvozo.meipaimv.StartupActivity");
        ComponentName home = new ComponentName("com.huawei.android.launcher", "com.huawei.android.launcher.Launcher");
        // A HOME filter on this component makes it the home screen that resolves, and that decides
        // which badger ShortcutBadger picks.
        packages.addActivityIfNotPresent(home);
        packages.addIntentFilterForActivity(home, launcherFilter(Intent.CATEGORY_HOME));
        Robolectric.setupContentProvider(HuaweiLauncherBadges.class, "com.huawei.android.launcher.settings");
        // The test expects the except-scheme count to be 2 after this increment. With the 6
        // timeline count and the 2 and 3 passed below, the total is 2 + 3 + 2 + 6 = 13.
        PushInfoStore.incrementExceptSchemeBadgeCountValue(app);
        PushInfoStore.setTimelineAddBadgeCount(app, 6);

        BadgeManager.setBadgeCounts(app, 2, 3, true);

        assertEquals(1, HuaweiLauncherBadges.calls.size());
        Bundle badge = HuaweiLauncherBadges.calls.get(0);
        assertEquals(2 + 3 + 2 + 6, badge.getInt("badgenumber"));
        assertEquals(app.getPackageName(), badge.getString("package"));
        assertEquals(appLauncher.getClassName(), badge.getString("class"));
        // Sending the badge must leave the stored except-scheme count as it was.
        assertEquals(2, PushInfoStore.getExceptSchemeBadgeCount(app));
    }

    private static IntentFilter launcherFilter(String category) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }
}
