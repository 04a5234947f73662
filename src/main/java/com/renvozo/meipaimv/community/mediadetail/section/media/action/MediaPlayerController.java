/*
 * Wraps a media list controller chosen by source: only source 32 creates a
 * RecommendMediaListController, optionally with an id, and any other value leaves player unset.
 * getTitle returns that controller's ownerId, and start and stop call register and unregister.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.action;

import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListController;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.recommend.RecommendMediaListController;

/**
 * 播放控制器
 */
public class MediaPlayerController {
	private MediaListController player;



	public MediaPlayerController( int source) {
		switch (source) {
			case 32: {
				player = new RecommendMediaListController();
			}
		}
	}

	public MediaPlayerController( int source, String id) {
		switch (source) {
			case 32: {
				player = new RecommendMediaListController(id);
			}
		}
	}

	public String getTitle() {
		return player.ownerId;
	}

	public void start() {
		player.register();
	}

	public void stop() {
		player.unregister();
	}


}
