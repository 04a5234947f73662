/*
 * Builds the fixed file paths the crop feature uses under a photoCrop folder in the app's external
 * files directory.
 */
package com.renvozo.library.account.photocrop.files;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

public class CropFilePaths {
	/**
	 * Each method returns the same path on every call, so each new compressed image or crop
	 * replaces the previous file.
	 */
	public static String getCompressedPath() {
		File file = BaseApplication.getApplication().getExternalFilesDir(null);
		File destFile = new File(file, "photoCrop/compressed.jpg");
		return destFile != null ? destFile.getAbsolutePath() : "";
	}

	public static String getCropPath() {
		File file = BaseApplication.getApplication().getExternalFilesDir(null);
		File destFile = new File(file, "photoCrop/crop.jpg");
		return destFile != null ? destFile.getAbsolutePath() : "";
	}

	public static String getCameraCropPath() {
		File file = BaseApplication.getApplication().getExternalFilesDir(null);
		File destFile = new File(file, "photoCrop/camera_crop.jpg");
		return destFile != null ? destFile.getAbsolutePath() : "";
	}
}
