/*
 * Keeps one static long-to-long map for the whole process. clearCache empties it in place and
 * keeps the same map object.
 */
package com.renvozo.meipaimv.community;

import java.util.HashMap;

public class CommunityCache {
	public static final String TAG = CommunityCache.class.getSimpleName();

	private static HashMap<Long, Long> cache = new HashMap<Long, Long>();


	public static void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}
}
