/*
 * Fetches the home screen data with one GET; doRequest turns the null params into an empty set
 * before signing.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.HomeBean;

public class HomeApi
  extends BaseApiClient
{
  public HomeApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void getHome(ApiRequest<HomeBean> callback)
  {
    send(baseUrl + "/home/show.json", null, "GET", callback);
  }
}
