/*
 * Reads media fields from a feed entry. Each method returns 0 when the entry has no media bean,
 * and getFeedMediaId also returns 0 when the media id is null.
 */
package com.renvozo.meipaimv.bean;

public class FeedUtils {
	public static MediaBean getFeedMediaBean(FeedMVBean bean) {
		return bean.getMediaBean();
	}

	public static long getFeedMediaId(FeedMVBean bean) {
		MediaBean mediaBean = getFeedMediaBean(bean);
		if (mediaBean != null) {
			Long id = mediaBean.getId();
			if (id != null) {
				return id;
			}
		}
		return 0l;
	}

	public static long getFeedCreatedAt(FeedMVBean bean) {
		MediaBean mediaBean = bean.getMediaBean();
		if(mediaBean != null){
			return mediaBean.getCreated_at();		
		}
		return 0l;
	}
}
