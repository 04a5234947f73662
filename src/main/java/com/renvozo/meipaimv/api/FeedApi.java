/*
 * Fetches the friend feed and a user's media list under the /feed path with GET. Only the positive
 * or non-empty fields of an ApiParams are copied into the request.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.params2.ApiParams;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;

public class FeedApi
  extends BaseApiClient
{
  private static final String feedPath = baseUrl + "/feed";
  
  public FeedApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void getFriendFeed(ApiParams query, ApiRequest<FeedMVBean> callback)
  {
    String url = feedPath + "/friend.json";
    RequestParams params = new RequestParams();
    if (query.getSortOrder() >= 0) {
      params.put("type", query.getSortOrder());
    }
    // The getters map onto request keys here: getSize goes to max_id, getPage to count,
    // getPageSize to page and getTimestamp to uniq_time.
    if (query.getSize() > 0L) {
      params.put("max_id", query.getSize());
    }
    if (query.getPage() > 0) {
      params.put("count", query.getPage());
    }
    if (query.getPageSize() > 0) {
      params.put("page", query.getPageSize());
    }
    if (query.getTimestamp() > 0L) {
      params.put("uniq_time", query.getTimestamp());
    }
    // with_frosted_cover is sent on every friend-feed request, whatever the query holds.
    params.put("with_frosted_cover", 1);
    params.put("type", 1);
    send(url, params, "GET", callback);
  }
  
  public void getUserMedia(ApiParams query, ApiRequest<MediaBean> callback)
  {
    String url = feedPath + "/user_media.json";
    RequestParams params = new RequestParams();
    // uid and screen_name each identify the user; both are sent when both are set, and neither
    // when the id is 0 and the title is empty.
    if (query.getSourceId() > 0L) {
      params.put("uid", query.getSourceId());
    }
    if (!TextUtils.isEmpty(query.getTitle())) {
      params.put("screen_name", query.getTitle());
    }
    if (query.getSize() > 0L) {
      params.put("max_id", query.getSize());
    }
    if (query.getPage() > 0) {
      params.put("count", query.getPage());
    }
    if (query.getPageSize() > 0) {
      params.put("page", query.getPageSize());
    }
    send(url, params, "GET", callback);
  }
}
