package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentActionListener;

import java.util.List;

/**
 * The replies shown under a comment ("name: text" per line) and, when it has more replies than
 * shown, a line that opens the whole thread. A tap on a reply opens the thread on it, a long press
 * its menu.
 */
public class SubCommentItem implements CommentItemListener {
    /**
     * Action codes the comment list handles: open the thread of the comment, open it on a reply,
     * the menu of a reply.
     */
    private static final int ACTION_SHOW_THREAD = 0x12;
    private static final int ACTION_REPLY_CLICK = 0x100;
    private static final int ACTION_REPLY_LONG_CLICK = 0x102;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ViewGroup container;
    private final CommentActionListener actionListener;

    public SubCommentItem(Activity activity, LayoutInflater inflater, View itemView,
                          CommentActionListener actionListener) {
        this.activity = activity;
        this.inflater = inflater;
        this.container = (ViewGroup) itemView.findViewById(R.id.media_detail_comment_sub_container);
        this.actionListener = actionListener;
    }

    @Override
    public void bind(int position, final CommentData commentData) {
        container.removeAllViews();
        CommentBean commentBean = commentData.getCommentBean();
        List<CommentBean> replies = commentBean == null ? null : commentBean.getSub_comment();
        int shown = 0;
        if (replies != null) {
            for (CommentBean reply : replies) {
                if (reply == null || reply.getId() == null) {
                    continue;
                }
                final CommentData replyData = CommentData.newSubCommentData(reply.getId(), reply, commentData);
                TextView line = (TextView) inflater.inflate(R.layout.media_detail_comment_sub_item, container, false);
                String name = reply.getUser() != null ? reply.getUser().getScreen_name() : "";
                line.setText(activity.getString(R.string.media_detail_sub_comment_line, name, reply.getContent()));
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onCommentAction(ACTION_REPLY_CLICK, replyData);
                    }
                });
                line.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        actionListener.onCommentAction(ACTION_REPLY_LONG_CLICK, replyData);
                        return true;
                    }
                });
                container.addView(line);
                shown++;
            }
        }
        long total = commentBean == null || commentBean.getSub_count() == null ? shown : commentBean.getSub_count();
        if (total > shown) {
            TextView more = (TextView) inflater.inflate(R.layout.media_detail_comment_sub_item, container, false);
            more.setText(activity.getString(R.string.media_detail_sub_comment_more, total));
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onCommentAction(ACTION_SHOW_THREAD, commentData);
                }
            });
            container.addView(more);
        }
        container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reset() {
    }
}
