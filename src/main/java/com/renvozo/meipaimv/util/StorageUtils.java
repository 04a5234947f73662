/*
 * Reports whether external storage is mounted and how many kilobytes are free on it, and checks a
 * requested size in megabytes against that free space.
 */
package com.renvozo.meipaimv.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 储存工具类
 */
public class StorageUtils {


	/**
	 * 是否已挂载SD卡
	 */
	public static boolean isExternalStorageMounted() {
		final String externalStorageState = Environment.getExternalStorageState();
		// A read-only mount also counts as mounted here.
		return externalStorageState.equals(Environment.MEDIA_MOUNTED) || externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}
	
	/**
	 * 判断指定范围大小的剩余空间是否小于当前剩余空间
	 * @param sizeInMB 范围大小
	 * @return 是否小于当前可用空间
	 */
	public static boolean hasEnoughSpace(final float sizeInMB) {
		// A size of zero or less falls back to 50 MB, which is 51200 KB; 1.5 MB becomes 1536 KB.
		final long minLimitSpace = (sizeInMB <= 0) ? 50 * 1024 : (long)(sizeInMB * 1024);
		// When storage is unavailable the free space is -1, so this returns false for any positive
		// limit.
		return minLimitSpace <= getAvailableExternalSpaceKb();
	}
	
	/**
	 * 查询SD卡剩余空间大小
	 * @return 大小，单位KB；若SD卡不存在或不可用，则返回-1
	 */
	public static long getAvailableExternalSpaceKb() {
		long space = -1;
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_CHECKING.equals(state))
			return space;

		// Only a read-write mount is measured; a read-only mount returns -1 here, unlike
		// isExternalStorageMounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File baseDirectory = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(baseDirectory.getPath());
			// Both factors are cast to long before multiplying so that large volumes do not
			// overflow int.
			space = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
			// Shifting right by 10 divides by 1024, turning bytes into kilobytes.
			space >>= 10;
		}
		return space;
	}

}
