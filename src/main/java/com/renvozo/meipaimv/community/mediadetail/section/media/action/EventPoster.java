/*
 * Posts media-detail events on the default EventBus for other screens to receive. Every
 * signal-tower method posts only when launchParams.signalTowerId is non-empty and tags its event
 * with that id, so a screen opened without an id posts none of them. State events carry two flags,
 * and data, like and comment events wrap the MediaData in a MediaTextEvent sub-event.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.action;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.event.MediaSelectEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaTextEvent;
import com.renvozo.meipaimv.community.mediadetail.event.StateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Event Poster
 */
class EventPoster {

	static void postSignalTowerReset(@NonNull LaunchParams launchParams) {
		if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
			// Both flags false marks a reset; postSignalTowerFlag sends true together with the
			// caller's hasNext value instead.
			EventBus.getDefault().post(new StateEvent(false, false, launchParams.signalTowerId));
		}
	}

	static void postSignalTowerData(@NonNull LaunchParams launchParams, @NonNull MediaData mediaData) {
		if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
			EventBus.getDefault().post(new MediaTextEvent(launchParams.signalTowerId,
					new MediaTextEvent.MediaUpdateEvent(mediaData)));
		}
	}

	static void postSignalTowerFlag(@NonNull LaunchParams launchParams, boolean hasNext) {
		if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
			EventBus.getDefault().post(new StateEvent(true, hasNext, launchParams.signalTowerId));
		}
	}

	static void postMediaUpdate(@NonNull MediaData mediaData) {
		// Unlike the other methods, this one has no signal-tower id check and posts every time.
		EventBus.getDefault().post(new MediaSelectEvent(mediaData));
	}

	static void postSignalTowerLike(@NonNull LaunchParams launchParams, @NonNull MediaData mediaData) {
		if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
			// A like travels as the show sub-event, and a comment (below) as the hide sub-event,
			// each carrying the same MediaData.
			EventBus.getDefault().post(new MediaTextEvent(launchParams.signalTowerId,
					new MediaTextEvent.MediaShowEvent(mediaData)));
		}
	}

	static void postSignalTowerComment(@NonNull LaunchParams launchParams, @NonNull MediaData mediaData) {
		if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
			EventBus.getDefault().post(new MediaTextEvent(launchParams.signalTowerId,
					new MediaTextEvent.MediaHideEvent(mediaData)));
		}
	}

}
