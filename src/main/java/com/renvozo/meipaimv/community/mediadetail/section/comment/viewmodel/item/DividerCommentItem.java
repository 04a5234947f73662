package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item;

import android.view.View;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;

/**
 * The line above a normal comment row, left out above the first row.
 */
public class DividerCommentItem implements CommentItemListener {
    private final View dividerView;

    public DividerCommentItem(View itemView) {
        dividerView = itemView.findViewById(R.id.v_media_detail_comment_divider);
    }

    @Override
    public void bind(int position, CommentData commentData) {
        dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void reset() {
    }
}
