/*
 * Callback telling the adapter which follow state a user's row should show.
 */
package com.renvozo.meipaimv.community.search.follow;

interface FollowStateListener {
	void onFollowStateChanged(Long userId, boolean isFollowing);
}
