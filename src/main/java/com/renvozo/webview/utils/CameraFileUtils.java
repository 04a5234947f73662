/*
 * Builds JPEG file paths for saved images without creating the files themselves. Both camera
 * methods share one rule: use the path from CommonWebView's H5Config when it is non-empty, else
 * the public DCIM/Camera folder, and create that folder if it is missing. They differ only in
 * naming the file by the current time or by an MD5 hash of a given name. getWebViewImagePath
 * instead uses a WebView folder under the app's storage path.
 */
package com.renvozo.webview.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.library.util.storage.StorageUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.H5Config;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraFileUtils {
	public static String getCameraSavePath() {
		String path = null;
		H5Config h5Config = CommonWebView.getWebH5Config();
		if (h5Config != null && !TextUtils.isEmpty(h5Config.getPath())) {
			path = h5Config.getPath();
		} else {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
		}
		if (!FileUtils.isFileExist(path)) {
			FileUtils.createDir(path);
		}
		// Second precision, so two calls within the same second return the same path, e.g.
		// MT_yyyyMMdd_HHmmss.jpg twice.
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		path = path + File.separator + "MT_" + date + ".jpg";
		return path;
	}
	
	public static String getCameraSavePathWithName(String name) {
		String path = null;
		H5Config h5Config = CommonWebView.getWebH5Config();
		if (h5Config != null && !TextUtils.isEmpty(h5Config.getPath())) {
			path = h5Config.getPath();
		} else {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
		}
		if (!FileUtils.isFileExist(path)) {
			FileUtils.createDir(path);
		}
		// The same name always maps to the same file path for a given directory.
		path = path + File.separator + "MT_" + hashToBase36(name) + ".jpg";
		return path;
	}
	
	/**
	 * Reads the 16-byte digest as a signed integer, takes its absolute value and writes it in base
	 * 36 without padding, so the length can vary; s must not be null and its bytes use the
	 * platform default charset.
	 */
	static String hashToBase36(String s) {
		byte[] md5 = md5(s.getBytes());
		BigInteger bi = new BigInteger(md5);
		String base36String = bi.abs().toString(36);
		return base36String;
	}
	
	private static byte[] md5(byte[] input) {
		byte[] response = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input);
			response = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static String getWebViewImagePath() {
		String webViewPath = StorageUtils.getStoragePath(BaseApplication.getApplication()) + File.separator + "WebView";
		if (!FileUtils.isFileExist(webViewPath)) {
			FileUtils.createDir(webViewPath);
		}
		// Named by the current millisecond time, under a WebView subfolder that is created on
		// demand.
		String imagePath = webViewPath + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
		return imagePath;
	}
}
