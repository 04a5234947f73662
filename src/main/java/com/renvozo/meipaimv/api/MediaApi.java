/*
 * Deletes a media item and fetches the anonymous feed timeline or a single media item under
 * /media. Deletion uses POST and the reads use GET. Optional page, fresh count and st values are
 * added only when positive or non-empty.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;

public class MediaApi
  extends BaseApiClient
{
  private static final String mediaPath = baseUrl + "/media";
  
  public MediaApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void destroyMedia(long id, ApiRequest<CommonBean> callback)
  {
    String url = mediaPath + "/destroy.json";
    RequestParams params = new RequestParams();
    params.put("id", id);
    send(url, params, "POST", callback);
  }
  
  public void getAnonymousFeeds(int page, int freshCount, ApiRequest<FeedMVBean> callback)
  {
    String url = mediaPath + "/anonymous_feeds_timeline.json";
    RequestParams params = new RequestParams();
    if (page > 0) {
      params.put("page", page);
    }
    if (freshCount > 0) {
      params.put("fresh_count", freshCount);
    }
    send(url, params, "GET", callback);
  }
  
  public void getMediaShow(long id, String st, boolean fromScroll, ApiRequest<MediaBean> callback)
  {
    String url = mediaPath + "/show.json";
    RequestParams params = new RequestParams();
    params.put("id", id);
    if (!TextUtils.isEmpty(st)) {
      params.put("st", st);
    }
    // The scroll flag is always sent, as 1 or 0, unlike the boolean flags in other clients that
    // are left out when false.
    params.put("is_from_scroll", fromScroll ? 1 : 0);
    send(url, params, "GET", callback);
  }
}
