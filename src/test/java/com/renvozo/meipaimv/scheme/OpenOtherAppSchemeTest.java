/*
 * Checks the scheme activity's open-other-app handling. A scheme built by SchemeHelper for a
 * package launches that package's launcher activity when it is installed. Otherwise it falls back
 * to viewing the given web page. run starts the scheme activity with the scheme, requires it to
 * finish immediately, and returns the next intent the application started.
 */
package com.renvozo.meipaimv.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.renvozo.library.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OpenOtherAppSchemeTest {

    private static final String PAGE = "https://www.webapp.example/campaign/7";

    private static String openApp(String packageName) {
        // The two trailing arguments are left null; only the package and the fallback page are
        // given.
        return SchemeHelper.buildOpenAppUrl(packageName, PAGE, null, null);
    }

    private static Intent run(String scheme) {
        Application app = BaseApplication.getApplication();
        ActivityController<MTSchemeActivity> controller = Robolectric.buildActivity(MTSchemeActivity.class,
                MTSchemeActivity.createIntent(app, scheme)).setup();
        assertTrue(controller.get().isFinishing());
        // getNextStartedActivity takes the intent off the queue, so each call to run reads only
        // its own launch.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anInstalledAppIsLaunchedAndAMissingOneFallsBackToTheWebPage() {
        Application app = BaseApplication.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // An installed package with a MAIN/LAUNCHER activity, so looking up its launch intent
        // resolves to that component.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.camera";
        packages.installPackage(other);
        ComponentName launcher = new ComponentName("com.example.camera", "com.example.camera.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        Intent launched = run(openApp("com.example.camera"));
        assertEquals(launcher, launched.getComponent());

        Intent fallback = run(openApp("com.example.notinstalled"));
        // The fallback is an ACTION_VIEW whose data has host "webview" and carries the page in its
        // url query parameter.
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        Uri page = fallback.getData();
        assertEquals("webview", page.getHost());
        assertEquals(PAGE, page.getQueryParameter("url"));
    }
}
