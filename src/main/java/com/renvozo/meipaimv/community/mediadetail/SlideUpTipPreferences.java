/*
 * Stores one boolean in the private "MediaDetailConfig" preferences file recording whether the
 * slide-up tip has been shown; isSlideUpTipShown reads false until markSlideUpTipShown has been
 * called.
 */
package com.renvozo.meipaimv.community.mediadetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * 存储上滑引导提示状态的SP
 *
 * */
public class SlideUpTipPreferences {

	public static boolean isSlideUpTipShown(@NonNull Context context) {

		final String TAG = "MediaDetailConfig";
		SharedPreferences localPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		final String KEY_SHOWED = "key_slide_up_tip_has_showed";
		return localPrefs.getBoolean(KEY_SHOWED, false);
	}

	public static void markSlideUpTipShown(@NonNull Context context) {

		// File name and key are repeated literally in both methods and must stay equal; apply()
		// saves asynchronously but the new value is visible to reads at once.
		final String TAG = "MediaDetailConfig";
		SharedPreferences localPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

		final String KEY_HAS_SHOWED = "key_slide_up_tip_has_showed";
		localPrefs
				.edit()
				.putBoolean(KEY_HAS_SHOWED, true)
				.apply();
	}
}
