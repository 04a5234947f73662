/*
 * Checks an SDK token by posting it, with an optional platform name, to
 * /oauth/verify_credentials.json; the result reaches the callback as an OauthBean.
 */
package com.renvozo.meipaimv.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;

public class OauthApi
  extends BaseApiClient
{
  private static final String oauthPath = baseUrl + "/oauth";
  
  public OauthApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void verifyCredentials(String sdkToken, @Nullable String platform, ApiRequest<OauthBean> callback)
  {
    String url = oauthPath + "/verify_credentials.json";
    RequestParams params = new RequestParams();
    params.put("sdk_token", sdkToken);
    // A null or empty platform leaves the key out.
    if (!TextUtils.isEmpty(platform)) {
      params.put("platform", platform);
    }
    send(url, params, "POST", callback);
  }
}
