package com.renvozo.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchemeHandlerTest {

    /**
     * The texts are percent-encoded, so parse should return them decoded: Open it and Get it.
     */
    private static final String PUSH = "mtcommand://openapp?package=com.example.other"
            + "&push_title=Title&push_installed=Open%20it&push_not_installed=Get%20it";

    private Application app;
    private String fallbackUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the package with a MAIN/LAUNCHER activity, so a launch intent for it resolves.
     */
    private void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.versionCode = versionCode;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Keeps whatever url reaches the fallback callback in fallbackUrl and returns execute's own
     * result.
     */
    private boolean execute(String scheme, boolean silent) {
        SchemeHandler.Builder builder = new SchemeHandler.Builder(app, scheme);
        builder.setSilent(silent);
        builder.setFallbackCallback(new SchemeHandler.FallbackCallback() {
            @Override
            public void onFallback(Context context, String unescapeUrl) {
                fallbackUrl = unescapeUrl;
            }
        });
        return builder.build().execute();
    }

    @Test
    public void parseGivesThePushTextForTheInstallState() {
        SchemeHandler.ParseResult result = new SchemeHandler.Builder(app, PUSH).build().parse();
        assertEquals("Title", result.getTitle());
        // Nothing is installed yet, so the not-installed text is chosen.
        assertEquals("Get it", result.getText());
        assertEquals(PUSH, result.getLink());

        install(1);
        // Version 1 installed gives Open it, but asking for version=2, above the installed 1,
        // counts as not installed.
        assertEquals("Open it", new SchemeHandler.Builder(app, PUSH).build().parse().getText());
        assertEquals("Get it", new SchemeHandler.Builder(app, PUSH + "&version=2").build().parse().getText());
        // A link that is not mtcommand does not parse at all.
        assertNull(new SchemeHandler.Builder(app, "http://example.com/?package=x").build().parse());
    }

    @Test
    public void executeOpensAnInstalledApp() {
        install(3);
        assertTrue(execute(PUSH, false));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.other.Main", launch.getComponent().getClassName());

        // The scheme parameter is decoded before use, so its # fragment survives into the
        // ACTION_VIEW data.
        assertTrue(execute(PUSH + "&scheme=" + Uri.encode("other://page#top"), false));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("other://page#top", view.getDataString());
    }

    @Test
    public void executeDownloadsOrFallsBackWhenNotInstalled() {
        String apk = "https://example.com/files/other.apk";
        // Not installed with an apk url: one download is queued, and the toast is the
        // start-download string followed by the file name, other.apk.
        assertTrue(execute(PUSH + "&url=" + Uri.encode(apk), false));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse(apk), shadowOf(downloads.getRequest(0)).getUri());
        assertEquals(app.getString(SchemeResources.StringIds.meitu_scheme_start_download) + "other.apk", ShadowToast.getTextOfLatestToast());

        // Silent mode queues no download and opens the market page for the package instead, so the
        // count stays at 1.
        assertTrue(execute(PUSH + "&url=" + Uri.encode(apk), true));
        assertEquals("market://details?id=com.example.other", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, downloads.getRequestCount());

        // A url that is not an apk goes to the fallback callback unchanged.
        assertTrue(execute(PUSH + "&url=" + Uri.encode("https://example.com/landing"), false));
        assertEquals("https://example.com/landing", fallbackUrl);

        // No package parameter, or a command other than openapp, makes execute return false.
        assertFalse(execute("mtcommand://openapp?url=x", false));
        assertFalse(execute("mtcommand://other?package=com.example.other", false));
    }
}
