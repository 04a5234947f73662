/*
 * Keeps one process-wide map from stage number to SystemClock.elapsedRealtime at the last
 * recordTime call for that stage. resetTimes empties it, and shouldSkip always answers false.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.os.SystemClock;
import android.util.SparseArray;

public class PlayTimeRecorder {
	private static SparseArray<Long> timestamps = new SparseArray<>(11);
	private static float sampleRatio = 4;

	public static void resetTimes() {
		sampleRatio = 4;
		timestamps.clear();
	}

	public static void recordTime(int stage) {
		try {
			timestamps.put(stage, SystemClock.elapsedRealtime());
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	public static boolean shouldSkip(int stage) {
		return false;
	}
}
