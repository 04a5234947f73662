package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item;

import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;

/**
 * The title above the first comment of a group: the hot comments or the latest ones.
 */
public class HotTitleCommentItem implements CommentItemListener {
    private final TextView titleView;

    public HotTitleCommentItem(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_group_title);
    }

    @Override
    public void bind(int position, CommentData commentData) {
        titleView.setText((int) (commentData.isTopHotComment()
                ? R.string.media_detail_hot_comments : R.string.media_detail_new_comments));
    }

    @Override
    public void reset() {
    }
}
