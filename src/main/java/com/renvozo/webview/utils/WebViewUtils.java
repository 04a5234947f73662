/*
 * Static helpers for the WebView layer: logging gated by CommonWebView.isWriteLog, string and file
 * utilities, package and build queries, and locale handling. Language codes flow from getLocale
 * through getIso639Language, which maps the locale's three-letter code to a two-letter one through
 * a bundled properties resource, into getLanguageCode, which swaps in the codes its callers
 * expect. Several helpers reach the app through BaseApplication.getApplication, and several catch
 * failures and fall back to 0, false or "zh".
 */
package com.renvozo.webview.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.MediaUtils;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.webview.ResourceIds;
import com.renvozo.webview.core.CommonWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class WebViewUtils {
	
	/**
	 * Each of the four log methods writes only when CommonWebView.isWriteLog is true, else it
	 * drops the message.
	 */
	public static void logDebug(String tag, String content) {
		if (CommonWebView.isWriteLog()) {
			Debug.d(tag, content);
		}
	}
	
	public static void logInfo(String tag, String content) {
		if (CommonWebView.isWriteLog()) {
			Debug.i(tag, content);
		}
	}
	
	public static void logWarn(String tag, String content) {
		if (CommonWebView.isWriteLog()) {
			Debug.w(tag, content);
		}
	}
	
	public static void logError(String tag, String content) {
		if (CommonWebView.isWriteLog()) {
			Debug.e(tag, content);
		}
	}
	
	/**
	 * Decodes Java-style unicode escape sequences (a backslash, 'u' or 'U' and four hex digits)
	 * in the given string; other characters are copied unchanged.
	 */
	public static String decodeUnicodeEscapes(String raw) {
		String decodeString = null;
		if (raw == null) {
			decodeString = null;
		} else {
			try {
				StringBuilder buffer = new StringBuilder();
				int limit = raw.length();
				for (int offset = 0; offset < limit; offset++) {
					if (raw.charAt(offset) == '\\') {
						if (offset < limit - 5) {
							if (raw.charAt(offset + 1) == 'u' || raw.charAt(offset + 1) == 'U') {
								try {
									buffer.append((char) Integer.parseInt(raw.substring(offset + 2, offset + 6), 16));
									offset += 5;
									continue;
								} catch (NumberFormatException e) {
								}
							}
						}
					}
					buffer.append(raw.charAt(offset));
				}
				decodeString = buffer.toString();
			} catch (Exception e) {
			}
		}
		return decodeString;
	}
	
	/**
	 * Returns 0 when the package is not installed or any lookup fails.
	 */
	public static int getVersionCode(String pkgName) {
		int versionCode = 0;
		
		try {
			PackageInfo pi = BaseApplication.getApplication().getPackageManager().getPackageInfo(pkgName, 0);
			
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}

    /**
     * Builds the user agent suffix.
     *
     * @param language  msg_language
     */
    public static String buildUserAgent(Context context, String language) {
        // Four known package names are swapped for other identifiers before building; any other
        // package is used as it is.
        String packageName = context.getPackageName();
        if ("com.mt.mtxx.mtxx".equals(packageName)) {
            packageName = "com.renvozo.mtxx.mtxx";
        } else if ("com.renvozo.meiyancamera".equals(packageName)) {
            packageName = "com.renvozo.myxj";
        } else if ("com.renvozo.meipaimv".equals(packageName)) {
            packageName = "com.renvozo.mtmv";
        } else if ("com.renvozo.meipailite".equals(packageName)) {
            packageName = "(lite) com.renvozo.mtmv";
        }

        StringBuffer uaBuffer = new StringBuffer();
        uaBuffer.append(packageName).append("/");// package_name

        String customVersionName = MediaUtils.getVersionName();
        uaBuffer.append(customVersionName);

        // No space is added before the release, e.g. package "p", version "1.2", release "10",
        // language "en" gives "p/1.2(android10)/lang:en".
        uaBuffer.append("(android").append(Build.VERSION.RELEASE).append(")");
        uaBuffer.append("/lang:").append(language);

        String userAgent = uaBuffer.toString();
        return userAgent;
    }
	
	public static void showToast(String msg) {
		Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sums regular file lengths recursively; a missing path gives 0 and a directory whose listing
	 * returns null adds nothing.
	 */
	public static long getFileSize(File f) {
		long size = 0;
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null) {
					for (File file : files) {
						size += getFileSize(file);
					}
				}
			} else {
				size += f.length();
			}
		}
		return size;
	}
	
	public static boolean isApkUrl(final String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			// Guesses the name from the URL alone, with no content disposition or MIME type, and
			// checks the suffix ignoring case.
			String filename = URLUtil.guessFileName(url, null, null);
			if (!TextUtils.isEmpty(filename)) {
				if (filename.toLowerCase().endsWith(".apk")) {
					result = true;
				}
			}
		}
		return result;
	}
	
	public static boolean isDebugBuild() {
		boolean isDebug = false;
		try {
			// Reads FLAG_DEBUGGABLE from the running app's info; any failure leaves false, and
			// each call logs the result.
			int flags = BaseApplication.getApplication().getApplicationInfo().flags;
			isDebug = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (final Exception e) {
			// Ignored
		}
		logInfo("CommonWebView", "isDebug:" + isDebug);
		return isDebug;
	}
	
	public static void openInMarket(Context context, String packageName) {
		if (context != null) {
			// Tries the market scheme first; if that start throws, e.g. no app handles it, it
			// retries with the Play Store web URL, and a null context does nothing.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				context.startActivity(intent);
			} catch (final Exception e) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	public static String getIso639Language() {
		String iso639Language = null;
		try {
			// The three-letter code is the lookup key; if it cannot be read, the empty string is
			// used instead.
			iso639Language = getLocale().getISO3Language();
		} catch (Exception e) {
			e.printStackTrace();
			iso639Language = "";
		}
		Properties properties = null;
		InputStream is = null;
		try {
			properties = new Properties();
			is = BaseApplication.getApplication().getResources().openRawResource(ResourceIds.LanguageCodes.lang_639_1);
			properties.load(is);
			// A key absent from the properties leaves null here.
			iso639Language = (String) properties.get(iso639Language);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Anything that is not exactly two characters, including a failed lookup, becomes "zh".
		if (TextUtils.isEmpty(iso639Language) || iso639Language.length() != 2) {
			iso639Language = "zh";// Default language is Chinese.
		}
		return iso639Language;
	}
	
	public static String getLanguageCode() {
		String lang = getIso639Language();
		// Japanese and Korean map to "jp" and "kor". Otherwise the current locale decides: Chinese
		// in China gives "zh", any other Chinese gives "tw", and all else keeps the looked-up
		// code, e.g. a zh_TW locale ends as "tw".
		if (lang.equals("ja")) {//日本 params 只支持jp
			lang = "jp";
		} else if (lang.equals("ko")) {//韩国 params 只支持kor
			lang = "kor";
		} else if (isChineseChina()) {//简体中文
			lang = "zh";
		} else if (isChineseLanguage()) {//繁体中文
			lang = "tw";
		}
		return lang;
	}
	
	/**
	 * Is Chinese language in China.
	 */
	private static boolean isChineseChina() {
		Locale locale = getLocale();
		String language = locale.getLanguage();
		// The country is lowercased so both "CN" and "cn" match.
		String country = locale.getCountry().toLowerCase();
		return "zh".equals(language) && "cn".equals(country);
	}
	
	private static boolean isChineseLanguage() {
		return "zh".equals(getLocale().getLanguage());
	}
	
	private static Locale getLocale() {
		Locale locale = null;
		try {
			locale = BaseApplication.getApplication().getResources().getConfiguration().locale;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Used when the configuration lookup throws or gives no locale.
		if (locale == null) {// Use the default locale
			locale = Locale.getDefault();
		}
		return locale;
	}
	
	public static void scanMediaFile(String path) {
		// Only existing paths are scanned, with no MIME type and no completion callback.
		if (FileUtils.isFileExist(path)) {
			MediaScannerConnection.scanFile(BaseApplication.getApplication(),
							new String[] { path },
							null,
							null);
		}
	}
}
