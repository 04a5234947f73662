/*
 * Follows and unfollows users and lists followers or followed users under the /friendship path.
 * Changes are sent with POST and lists with GET. uid is always sent for lists, while count, page
 * and the from marker are included only when positive, so passing 0 leaves them out.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.UserBean;

public class FriendshipApi
  extends BaseApiClient
{
  private static final String friendshipPath = baseUrl + "/friendship";
  
  public FriendshipApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void createFriendship(long id, int from, ApiRequest<UserBean> callback)
  {
    String url = friendshipPath + "/create.json";
    RequestParams params = new RequestParams();
    params.put("id", id);
    if (from > 0) {
      params.put("from", from);
    }
    send(url, params, "POST", callback);
  }
  
  public void destroyFriendship(long id, ApiRequest<UserBean> callback)
  {
    String url = friendshipPath + "/destroy.json";
    RequestParams params = new RequestParams();
    params.put("id", id);
    send(url, params, "POST", callback);
  }
  
  public void getFollowers(long uid, int count, int page, boolean withCaption, ApiRequest<UserBean> callback)
  {
    String url = friendshipPath + "/follower.json";
    RequestParams params = new RequestParams();
    params.put("uid", uid);
    if (count > 0) {
      params.put("count", count);
    }
    if (page > 0) {
      params.put("page", page);
    }
    // true is sent as the number 1, and false leaves the key out instead of sending 0.
    if (withCaption) {
      params.put("with_caption", 1);
    }
    send(url, params, "GET", callback);
  }
  
  public void getFriends(long uid, int count, int page, ApiRequest<UserBean> callback)
  {
    String url = friendshipPath + "/friend.json";
    RequestParams params = new RequestParams();
    params.put("uid", uid);
    if (count > 0) {
      params.put("count", count);
    }
    if (page > 0) {
      params.put("page", page);
    }
    send(url, params, "GET", callback);
  }
}
