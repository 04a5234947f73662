/*
 * Gives other friends-trends code the host's media list controller and its feed list.
 */
package com.renvozo.meipaimv.community.friendstrends;

import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListController;

public interface FriendsTrendsHost {

    MediaListController getMediaSection();

    FeedList getFeedData();

}
