/*
 * Groups two lists of CommentBean, a regular list and a hot list, behind plain accessors.
 */
package com.renvozo.meipaimv.bean;

import java.util.ArrayList;

public class CommentInfo extends BaseBean {
  
  /**
   * The accessors are named getComments and getHot_comments, while the fields are comment and
   * hot_comment. The lists are stored and handed out as is, without copying.
   */
  private ArrayList<CommentBean> comment;
  private ArrayList<CommentBean> hot_comment;
  
  public ArrayList<CommentBean> getComments() {
    return comment;
  }
  
  public ArrayList<CommentBean> getHot_comments()
  {
        return hot_comment;
  }
    
  public void setComments(ArrayList<CommentBean> comment) {
    this.comment = comment;
  }
  
  public void setHot_comments(ArrayList<CommentBean> hot_comment)
  {
        this.hot_comment = hot_comment;
  }
}
