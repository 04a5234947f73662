/*
 * Fetches messages and unread counts, polls interactions and searches users, each with a GET
 * through send. Each method turns its query object into RequestParams and adds optional values
 * only when they are set: strings when non-empty, counts and ids when positive, and the
 * InteractParams ints when not negative.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.params2.ApiParams;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UnreadCount;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.polling.PollingBean;

public class CommonApi
  extends BaseApiClient
{
  private static final String commonPath = baseUrl + "/common";
  
  public CommonApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void getMessages(MessageQuery query, ApiRequest<MessageBean> callback)
  {
    // The message endpoint sits directly under baseUrl rather than under commonPath.
    String url = baseUrl + "/message/android.json";
    RequestParams params = new RequestParams();
    if (!TextUtils.isEmpty(query.getType())) {
      params.put("type", query.getType());
    }
    if (query.getCount() > 0) {
      params.put("count", query.getCount());
    }
    if (query.getPage() > 0) {
      params.put("page", query.getPage());
    }
    if (query.getMaxId() > 0L) {
      params.put("max_id", query.getMaxId());
    }
    send(url, params, "GET", callback);
  }
  
  public void getUnreadCount(ApiRequest<UnreadCount> callback)
  {
    // Passes a fresh, empty RequestParams set.
    send(baseUrl + "/remind/unread_count.json", new RequestParams(), "GET", callback);
  }
  
  public void pollInteract(InteractParams interactParams, ApiRequest<PollingBean> callback)
  {
    String url = baseUrl + "/common/interact.json";
    RequestParams params = new RequestParams();
    // status and openType default to -1 in InteractParams, so 0 counts as a real value and is
    // sent.
    if (interactParams.status >= 0) {
      params.put("status", interactParams.status);
    }
    if (interactParams.openType >= 0) {
      params.put("open_type", interactParams.openType);
    }
    if (!TextUtils.isEmpty(interactParams.fields)) {
      params.put("fields", interactParams.fields);
    }
    send(url, params, "GET", callback);
  }
  
  public String searchUsers(ApiParams query, String source, ApiRequest<UserBean> callback)
  {
    String url = baseUrl + "/search/user.json";
    RequestParams params = new RequestParams();
    if (query.getPage() > 0) {
      params.put("count", query.getPage());
    }
    if (query.getPageSize() > 0) {
      params.put("page", query.getPageSize());
    }
    // type, q and source are put on every search, whatever their values.
    params.put("type", query.getSortOrder());
    params.put("q", query.getToken());
    params.put("source", source);
    // Unlike the other methods, this one returns send's result; since the send is asynchronous,
    // that is the search URL without query parameters.
    return send(url, params, "GET", callback);
  }
  
  public static class InteractParams
  {
    public String fields;
    /**
     * -1 marks the value as unset; pollInteract leaves out any negative value.
     */
    public int openType = -1;
    public int status = -1;
  }
}
