/*
 * Drives ApkDownloader.updateApk through Robolectric's DownloadManager shadow. The first call
 * enqueues one request and toasts that the download started. A second call during the download
 * only toasts a wait message. A completion broadcast for the request's id then leads to an
 * ACTION_VIEW install intent that points at a content URI. tearDown releases the singleton so its
 * download state does not carry into other tests.
 */
package com.renvozo.meipaimv.util;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ApkDownloaderUpdateTest {

    @After
    public void tearDown() {
        ApkDownloader.getInstance().release();
    }

    @Test
    public void downloadsTheApkOnceAndHandsItToTheInstallerThroughTheFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Registers the downloads provider package with the shadow package manager, so it is
        // reported as installed.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);

        // Binds ToastUtils to the application so the toasts updateApk shows can be read back
        // through ShadowToast.
        ToastUtils.bindContext(app);

        ApkDownloader.getInstance().updateApk("https://dl.example/update/renvozo-2.apk");
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        // A second tap while it downloads starts nothing new.
        ApkDownloader.getInstance().updateApk("https://dl.example/update/renvozo-2.apk");
        assertEquals("The install package is downloading, please wait", ShadowToast.getTextOfLatestToast());
        // Only one request reached the manager, so the second call started no second download.
        assertEquals(1, shadowManager.getRequestCount());
        // The single request is looked up under id 0, and the same id is then reported as
        // completed.
        long id = 0;
        DownloadManager.Request request = shadowManager.getRequest(id);
        assertEquals(Uri.parse("https://dl.example/update/renvozo-2.apk"), shadowOf(request).getUri());
        // The APK is saved under the fixed name youyanvideo.apk, whatever the file name in the
        // URL.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/youyanvideo.apk"));
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());

        // Sends the completion broadcast for that id. Idling the main looper then runs the
        // receiver, which starts the install activity.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the fileprovider authority and its download path,
        // not a file path.
        assertEquals("content://com.renvozo.meipaimv.fileprovider/download/youyanvideo.apk", install.getData().toString());
    }
}
