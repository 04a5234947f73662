/*
 * Sends comment actions and comment queries under the /comment path. Each method builds a
 * RequestParams set and passes it to send, using POST for likes, dislikes, creation and deletion
 * and GET for reads. Optional ids, the from marker and paging values are added only when positive,
 * and timing only when non-negative, so zero or negative values leave the key out of the request.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.params2.ApiParams;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommentInfo;
import com.renvozo.meipaimv.bean.CommonBean;

public class CommentApi
  extends BaseApiClient
{
  /**
   * Built once from baseUrl when the class loads.
   */
  private static final String commentPath = baseUrl + "/comment";
  
  public CommentApi(OauthBean oauthBean)
  {
    super(oauthBean);
  }
  
  public void createDislike(long commentId, ApiRequest<CommonBean> callback)
  {
    String url = commentPath + "/create_dislike.json";
    RequestParams params = new RequestParams();
    params.put("comment_id", commentId);
    send(url, params, "POST", callback);
  }
  
  public void createLike(long commentId, ApiRequest<CommonBean> callback)
  {
    String url = commentPath + "/create_like.json";
    RequestParams params = new RequestParams();
    params.put("comment_id", commentId);
    send(url, params, "POST", callback);
  }
  
  public void createReply(String comment, long id, long replyCommentId, long rootCommentId, int from, ApiRequest<CommentBean> callback)
  {
    String url = commentPath + "/create.json";
    RequestParams params = new RequestParams();
    params.put("comment", comment);
    params.put("id", id);
    // Both the root and the reply id are optional, and 0 omits either one, so a top-level comment
    // carries only comment and id.
    if (rootCommentId > 0L) {
      params.put("root_comment_id", rootCommentId);
    }
    if (replyCommentId > 0L) {
      params.put("reply_comment_id", replyCommentId);
    }
    if (from > 0) {
      params.put("from", from);
    }
    send(url, params, "POST", callback);
  }
  
  public void createTimedComment(String comment, long mediaTime, float timing, long id, long replyCommentId, int from, ApiRequest<CommentBean> callback)
  {
    String url = commentPath + "/create.json";
    RequestParams params = new RequestParams();
    params.put("comment", comment);
    params.put("id", id);
    // A mediaTime of 0 is still sent; only -1 and below leave media_time out.
    if (mediaTime > -1L) {
      params.put("media_time", mediaTime);
    }
    if (replyCommentId > 0L) {
      params.put("reply_comment_id", replyCommentId);
    }
    // A timing of 0.0 is sent, while negative values leave the key out.
    if (timing >= 0.0F) {
      params.put("timing", 1.0F * timing);
    }
    if (from > 0) {
      params.put("from", from);
    }
    send(url, params, "POST", callback);
  }
  
  public void destroyComment(long id, ApiRequest<CommonBean> callback)
  {
    String url = commentPath + "/destroy.json";
    RequestParams params = new RequestParams();
    params.put("id", id);
    send(url, params, "POST", callback);
  }
  
  public void destroyDislike(long commentId, ApiRequest<CommonBean> callback)
  {
    String url = commentPath + "/destroy_dislike.json";
    RequestParams params = new RequestParams();
    params.put("comment_id", commentId);
    send(url, params, "POST", callback);
  }
  
  public void destroyLike(long commentId, ApiRequest<CommonBean> callback)
  {
    String url = commentPath + "/destroy_like.json";
    RequestParams params = new RequestParams();
    params.put("comment_id", commentId);
    send(url, params, "POST", callback);
  }
  
  public void getSubComments(long id, long maxId, ApiRequest<CommentInfo> callback)
  {
    // concat yields the same string as the + joins used by the other methods.
    String url = commentPath.concat("/sub.json");
    RequestParams params = new RequestParams();
    params.put("id", id);
    // A maxId of 0 or below leaves max_id out.
    if (maxId > 0L) {
      params.put("max_id", maxId);
    }
    send(url, params, "GET", callback);
  }
  
  public void showComment(ApiParams query, ApiRequest<CommentInfo> callback)
  {
    String url = commentPath + "/show.json";
    RequestParams params = new RequestParams();
    // ApiParams getters map onto request keys here: getSourceId goes to id, getDuration to
    // since_id and getSize to max_id. The last two are sent only when positive.
    params.put("id", query.getSourceId());
    if (query.getPage() > 0) {
      params.put("count", query.getPage());
    }
    if (query.getPageSize() > 0) {
      params.put("page", query.getPageSize());
    }
    if (query.getDuration() > 0L) {
      params.put("since_id", query.getDuration());
    }
    if (query.getSize() > 0L) {
      params.put("max_id", query.getSize());
    }
    send(url, params, "GET", callback);
  }
}
