/*
 * A menu entry that copies a comment's text to the system clipboard. Its label is a string
 * resource read through the given context, and that same context supplies the clipboard service.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.CommentBean;

class CopyCommentItem implements CommentMenuItem {

    private final CommentBean comment;
    private final Context context;

    public CopyCommentItem(@NonNull Context context, @NonNull CommentBean comment) {
        this.comment = comment;
        this.context = context;
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.dialog_comments_click_copy);
    }

    @Override
    public void execute() {
        // 复制评论到剪切板
        final String commentText = comment.getContent();
        // Null or empty content copies nothing.
        if (!TextUtils.isEmpty(commentText)) {
            final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable, nothing is copied and no error is raised.
            if (clipboardManager != null) {
                // The clip is created with a null label.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, commentText));
            }
        }
    }
}
