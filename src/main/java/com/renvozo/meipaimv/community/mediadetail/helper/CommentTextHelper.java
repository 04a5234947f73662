/*
 * Builds comment display text and writes formatted counts into TextViews. buildCommentText adds a
 * prefix from buildReplyPrefix only for sham comments that carry a reply user name. The prefix is
 * the reply_at string, the name and the comment_colon string joined together. Each count setter
 * passes number formatting to TextFormatUtil.
 */
package com.renvozo.meipaimv.community.mediadetail.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.util.TextFormatUtil;

public class CommentTextHelper {

    public static String buildCommentText(@NonNull Context context, CommentBean bean) {
        String comment;
        // Non-sham comments, and sham ones whose reply name is null or empty, get getContent()
        // unchanged.
        if (bean.isSham() && !TextUtils.isEmpty(bean.getReplyUserName())) {
            comment = buildReplyPrefix(context, bean.getReplyUserName()) + bean.getContent();
        } else {
            comment = bean.getContent();
        }
        return comment;
    }

    /**
     * Returns null only for a null name; an empty name still yields a non-empty prefix made of the
     * two resource strings, which callers testing TextUtils.isEmpty treat as present.
     */
    public static String buildReplyPrefix(@NonNull Context context, String replyUserName) {
        String replyUserText = null;
        if (replyUserName != null) {
            String colon = context.getResources().getString(R.string.comment_colon);
            replyUserText = context.getResources().getString(R.string.reply_at) + replyUserName + colon;
        }
        return replyUserText;
    }

    public static void setCountText(int count, @NonNull TextView textView) {
        textView.setText(TextFormatUtil.formatIntCount(count));
    }

    public static void setFormattedCount(@NonNull String format, long count, @NonNull TextView textView) {
        final String formatNum = TextFormatUtil.formatLongCount(count);
        // The format must hold one %s-style slot for the formatted number; for example "%s views"
        // gives the TextFormatUtil text followed by " views".
        final String text = String.format(format, formatNum);
        textView.setText(text);
    }

    public static void setLikeCountText(int count, @NonNull TextView textView) {
        textView.setText(TextFormatUtil.formatIntCount(count));
    }

    public static void setCommentCountText(int count, @NonNull TextView textView) {
        textView.setText(TextFormatUtil.formatIntCount(count));
    }
}
