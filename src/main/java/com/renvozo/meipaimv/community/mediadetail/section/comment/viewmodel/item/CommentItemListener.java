package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;

/**
 * One extra part of a comment row (divider, title, replies, highlight), bound with the row and
 * reset when the row leaves the window.
 */
public interface CommentItemListener {
    void bind(int position, CommentData commentData);

    void reset();
}
