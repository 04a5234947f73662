/*
 * Downloads an APK through the system DownloadManager, then opens the package installer on the
 * saved file when the matching completion broadcast arrives. updateApk is the entry point. It
 * checks the URL and that the downloads provider is enabled, deletes any earlier copy of the file,
 * and calls startDownload. startDownload creates the manager and the completion receiver on first
 * use and stores the enqueued id. The receiver matches that id, resets it to -1, finds the local
 * file with queryDownloadedFile and passes it to installApk. A disabled provider or any exception
 * sends the user to a browser instead, and release unregisters the receiver and clears all three
 * fields.
 */
package com.renvozo.meipaimv.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.res.AppResources;

import java.io.File;

public class ApkDownloader {

	/**
	 * The JVM creates the single instance only when getInstance first touches this holder class,
	 * under its class-initialisation lock.
	 */
	private static final class SingletonHolder {
		private static final ApkDownloader instance = new ApkDownloader();
	}

	public static ApkDownloader getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Id that enqueue returned for the download in flight. -1 means none, which lets updateApk
	 * start a new download and makes the receiver ignore completions.
	 */
	private long downloadId = -1;
	private BroadcastReceiver downloadReceiver;
	private DownloadManager downloadManager;

	/**
	 * 查找下载下来的APK
	 */
	private File queryDownloadedFile(DownloadManager downloadManager, long downloadId) {
		File file = null;
		// Returns null without querying when no manager exists yet or no download is pending.
		if (downloadManager == null || downloadId == -1) {
			return file;
		}
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		// The status filter makes a failed or unfinished download produce an empty cursor, so the
		// method returns null for it.
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// 文件保存路径
				String fileUri = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (!TextUtils.isEmpty(fileUri)) {
					// COLUMN_LOCAL_URI holds a URI string, so only its path part is used to build
					// the File.
					file = new File(Uri.parse(fileUri).getPath());
				}
			}
			cursor.close();
		}
		return file;
	}

	private void installApk(File apk) {
		if (apk == null) {
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Grants the activity that handles the intent read access to the URI passed with it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileUriUtil.getFileUri(BaseApplication.getApplication(), apk),
				"application/vnd.android.package-archive");
		// NEW_TASK is required because startActivity is called on the application context, not on
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseApplication.getApplication().startActivity(intent);
	}

	private void startDownload(final String url, final String fileName) throws Exception {
		if (downloadManager == null) {
			downloadManager = (DownloadManager) BaseApplication.getApplication()
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		if (downloadReceiver == null) {
			downloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
						long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
						// Completions of other downloads carry a different id and are ignored.
						if (downloadId != -1 && downloadId == completeDownLoadId) {
							// The id is cleared before the lookup, so a later updateApk call can
							// start again even when the file lookup returns null.
							downloadId = -1;
							File apk = queryDownloadedFile(downloadManager, completeDownLoadId);
							installApk(apk);
						}
					}
				}
			};
			BaseApplication.getApplication().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager
					.ACTION_DOWNLOAD_COMPLETE));
		}
		// DownloadManager.Request rejects URIs that are not http or https, and updateApk catches
		// that and opens the browser.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request
				.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(true);
		// Saves into the app's external Downloads directory, the same directory that updateApk
		// clears before each download.
		request.setDestinationInExternalFilesDir(BaseApplication.getApplication(), Environment
				.DIRECTORY_DOWNLOADS, fileName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setTitle(BaseApplication.getApplication().getResources().getString(AppResources.StringResIds
				.download_apk_meipai_new_version_updating));

		// Assigned last, so if any earlier step throws, downloadId stays -1 and a retry stays
		// possible.
		downloadId = downloadManager.enqueue(request);
	}

	/**
	 * 查看是否开启了下载
	 */
	private boolean isDownloadManagerEnabled(Context context) {
		// Starts as enabled. Any failure during the lookup, such as the package not being found,
		// counts as disabled and sends updateApk to the browser.
		boolean isEnabled = true;
		try {
			final String providerName = "com.android.providers.downloads";
			PackageManager pm = context.getPackageManager();
			int state = pm.getApplicationEnabledSetting(providerName);
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == pm
					.COMPONENT_ENABLED_STATE_DISABLED_USER || state == pm
					.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
				isEnabled = false;
			}
		} catch (Exception e) {
			isEnabled = false;
		}
		return isEnabled;
	}

	private void openInBrowser(String apkUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseApplication.getApplication().startActivity(intent);
		} catch (Exception e) {
			// When no activity can open the URL, the invalid-URL toast is shown instead.
			ToastUtils.showTextRes(AppResources.StringResIds.disenable_download_url);
		}
	}

	/**
	 * 更新APK包
	 */
	public void updateApk(String inputApkUrl) {
		if (TextUtils.isEmpty(inputApkUrl)) {
			ToastUtils.showTextRes(AppResources.StringResIds.disenable_download_url);
			return;
		}
		String url = inputApkUrl;
		if (!url.contains(".apk")) {
			ToastUtils.showTextRes(AppResources.StringResIds.disenable_download_url);
			return;
		}
		if (isDownloadManagerEnabled(BaseApplication.getApplication())) {
			try {
				// A download is pending while downloadId is not -1, so the user only gets a
				// "please wait" toast.
				if (downloadId == -1) {// 当前未下载安装包
					File fileExternal = BaseApplication.getApplication()
							.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
					//删除可能存在的同名apk
					if (fileExternal != null) {
						File file = new File(fileExternal.getAbsolutePath() + File.separator + "youyanvideo.apk");
						if (file.exists()) {
							file.delete();
						}
					}
					startDownload(url, "youyanvideo.apk");
					ToastUtils.showTextRes(AppResources.StringResIds.download_apk_begin_to_download);
				} else {
					ToastUtils.showTextRes(AppResources.StringResIds
							.download_apk_downloading_install_package_and_wait);
				}
			} catch (Exception e) {
				// Any exception from startDownload, including from Request or enqueue, falls back
				// to the browser.
				openInBrowser(url);
			}
		} else {
			openInBrowser(url);
		}
	}

	/**
	 * Must be called to unregister the receiver. After this call, a completion of the earlier
	 * download no longer triggers installation.
	 */
	public void release() {
		if (downloadReceiver != null) {
			BaseApplication.getApplication().unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (downloadId != -1) {
			downloadId = -1;
		}
		downloadManager = null;
	}

	private ApkDownloader() {
	}
}
