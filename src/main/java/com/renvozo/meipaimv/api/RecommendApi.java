/*
 * Tells the server which recommendations the user does not want by posting the given string as
 * unlike_params.
 */
package com.renvozo.meipaimv.api;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.bean.OauthBean;

public class RecommendApi
  extends BaseApiClient
{
  private static final String recommendPath = baseUrl + "/recommend";
  
  public RecommendApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void setUnlike(@NonNull String unlikeParams)
  {
    String url = recommendPath + "/set_unlike.json";
    RequestParams params = new RequestParams();
    params.put("unlike_params", unlikeParams);
    // With a null callback, doRequest passes no response callback, so the outcome is not reported
    // to anyone.
    send(url, params, "POST", null);
  }
}
