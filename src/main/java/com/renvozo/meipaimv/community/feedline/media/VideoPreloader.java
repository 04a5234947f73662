/*
 * For each non-null media, hands its video URL to ChaosManager for preloading through the shared
 * video cache proxy. Each item gets a User-Agent header built from the app version code plus a
 * preload marker, and a Referer header set to the media's page URL. preloadAll does nothing.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.app.Application;

import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.b.ConnectionFactory;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.ListUtil;
import com.renvozo.meipaimv.util.VideoCacheUtil;

import java.util.HashMap;
import java.util.List;

public class VideoPreloader {

	private static final HashMap<String, String> preloadHeaders = new HashMap<>(2);

	public static void preloadAll(List<MediaBean> mediaList) {
	}

	public static void preload(List<MediaBean> mediaList) {
		if (ListUtil.isEmpty(mediaList)) {
			return;
		}
		Application application = MeiPaiApplication.getApplication();
		com.danikula.videocache.HttpProxyCacheServer proxy = VideoCacheUtil.getProxy();
		for (int i = 0; i < mediaList.size(); i++) {
			MediaBean mediaBean = mediaList.get(i);
			if (mediaBean != null) {
				String url = mediaBean.getVideo();
				// Cloning gives each item its own map, so the static base map never collects
				// per-item headers.
				HashMap<String, String> headers = (HashMap<String, String>) preloadHeaders.clone();
				headers.put("User-Agent", "meipai-android-" + AppUtils.getVersionCode() + ";preload");
				headers.put("Referer", mediaBean.getUrl());
				ensureInit();
				ChaosManager.getInstance().preload(application, proxy, false, url, headers);
			}
		}
	}

	/**
	 * Runs before every preload call and initializes ChaosManager with a null connection factory,
	 * but only while it has no config.
	 */
	private static void ensureInit() {
		if (ChaosManager.getInstance().getConfig() == null) {
			ChaosManager.initialize(MeiPaiApplication.getApplication(), (ConnectionFactory) null);
		}
	}

}
