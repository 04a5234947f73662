/*
 * Likes and unlikes an item by id with POST under /like.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.CommonBean;

public final class LikeApi
  extends BaseApiClient
{
  public LikeApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void createLike(long id, int from, ApiRequest<CommonBean> callback)
  {
    String url = baseUrl + "/like/create.json";
    RequestParams params = new RequestParams();
    params.put("id", id);
    // from is optional, and values of 0 or below leave it out.
    if (from > 0) {
      params.put("from", from);
    }
    send(url, params, "POST", callback);
  }
  
  public void destroyLike(long id, ApiRequest<CommonBean> callback)
  {
    String url = baseUrl + "/like/destroy.json";
    RequestParams params = new RequestParams();
    params.put("id", id);
    send(url, params, "POST", callback);
  }
}
