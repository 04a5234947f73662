/*
 * Defines the action codes a comment row reports and the single callback that receives one of
 * those codes together with the comment it concerns.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;

public interface CommentActionListener {
    int COMMENT_AVATAR = 0x1;
    int COMMENT_USERNAME = 0x2;
    int LIKE_COMMENT = 0x1001;
    int UNLIKE_COMMENT = 0x1002;
    int COMMENT_DELETE = 0x1003;
    int COMMENT_RESEND = 0x1004;
    int COMMENT_CONTENT_CLICK = 0x10;
    int COMMENT_LONG_CLICK = 0x11;

    void onCommentAction(int action, CommentData commentData);
}
