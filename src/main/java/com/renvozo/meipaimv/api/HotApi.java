/*
 * Fetches hot recommendations by page and count with GET.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;

public final class HotApi
  extends BaseApiClient
{
  private final String hotPath;
  
  public HotApi(OauthBean oauthBean)
  {
    super(oauthBean);
    // The path is built per instance rather than in a static field, but it is the same value for
    // every instance.
    this.hotPath = (baseUrl + "/hot");
  }
  
  public void getHotRecommendations(int page, int count, ApiRequest<MediaRecommendBean> callback)
  {
    String url = this.hotPath + "/recommend.json";
    RequestParams params = new RequestParams();
    // A page or count of 0 or below leaves that key out.
    if (page > 0) {
      params.put("page", page);
    }
    if (count > 0) {
      params.put("count", count);
    }
    send(url, params, "GET", callback);
  }
}
