/*
 * Switches the comment panel between the top-level list and the sub-comment view. It keeps the top
 * bar, the sub section's visibility, the entry hint and an open flag in step. open hides the top
 * bar, loads the sub section for the root and target comments, and puts a reply hint naming the
 * root's author. close undoes each of these steps and restores the default hint.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;

public class CommentController {
    private final TopCommentSection topSection;
    private final SubCommentSection subSection;
    private final CommentEntryView entryView;

    /**
     * Only open and close write this flag, so isOpen reports whichever of the two ran last.
     */
    private boolean subCommentOpen;

    public CommentController(@NonNull TopCommentSection topSection,
                             @NonNull SubCommentSection subSection,
                             @NonNull CommentEntryView entryView) {
        this.topSection = topSection;
        this.subSection = subSection;
        this.entryView = entryView;
    }

    public void close() {
        topSection.showTopBar();
        subSection.hide();
        entryView.resetHint();
        subCommentOpen = false;
    }

    public void open(@NonNull CommentData rootComment, CommentData targetComment) {
        topSection.hideTopBar();
        subSection.open(rootComment, targetComment);
        subCommentOpen = true;
        entryView.setReplyHint(rootComment);
    }

    public boolean isOpen() {
        return subCommentOpen;
    }


}
