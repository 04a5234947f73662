/*
 * Drives the comment entry bar under the media. It shows either a tappable input that forwards
 * taps to EntryClickListener, or a notice that commenting is not allowed, depending on the media's
 * permissions. It swaps the input hint between the default text and a reply prefix. While
 * registered on EventBus, it clears the input after a comment result and re-checks permissions
 * when another media item is selected. register and unregister must be called in pairs to match
 * the owner's lifetime.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.event.MediaResult;
import com.renvozo.meipaimv.community.mediadetail.event.MediaSelectEvent;
import com.renvozo.meipaimv.community.mediadetail.helper.CommentTextHelper;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.helper.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentEntryView {

    private final Context context;
    private final TextView commentInput;
    private final TextView forbidView;

    /**
     * Set by resetHint and cleared by setReplyHint. register reapplies the default hint only while
     * this is true, so a reply hint set before register survives it.
     */
    private boolean hintPending;

    public CommentEntryView(@NonNull Context context, @NonNull View rootView,
                            @NonNull MediaData mediaData, @NonNull final EntryClickListener listener) {
        this.context = context;
        commentInput = (TextView) rootView.findViewById(R.id.tv_media_detail_comment_input);
        forbidView = (TextView) rootView.findViewById(R.id.tv_media_detail_comment_forbid);

        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEntryClick();
            }
        });
        // Sets the initial choice between input and notice. Later changes arrive through
        // onEventSectionMediaDataUpdate.
        updateForbidState(mediaData);
    }

    private void showDefaultHint() {
        commentInput.setHint(R.string.media_detail_comment_hint);
    }

    public void register() {
        EventBus.getDefault().register(this);
        if (hintPending) {
            showDefaultHint();
        }
    }

    public void setReplyHint(@NonNull CommentData comment) {
        // Cleared before the null checks. A later register therefore will not overwrite the hint,
        // even when the comment has no bean or user and the hint stays as it was.
        hintPending = false;

        if (comment.getCommentBean() == null || comment.getCommentBean() == null ||
                comment.getCommentBean().getUser() == null) {
            return;
        }

        String nick = comment.getCommentBean().getUser().getScreen_name();
        CharSequence replyHint = CommentTextHelper.buildReplyPrefix(context, nick);
        commentInput.setHint(replyHint);
    }

    /**
     * When commenting is allowed, the input is visible and the notice is gone. Otherwise the input
     * is hidden and the notice shows one of two texts. It shows the forbidden text when
     * isCommentForbidden holds, and the follow-only text in every other case.
     */
    public void updateForbidState(@NonNull MediaData mediaData) {
        if (MediaPermissionChecks.canComment(mediaData.getMediaBean())) {
            ViewUtils.setVisibilityIfChanged(commentInput, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(forbidView, View.GONE);
        } else {
            String forbidText = "";
            if (MediaPermissionChecks.isCommentForbidden(mediaData.getMediaBean())) {
                forbidText = context.getResources().getString(R.string.media_detail_forbid_comment);
            } else {
                forbidText = context.getResources().getString(R.string.comment_only_follow);
            }
            forbidView.setText(forbidText);
            ViewUtils.setVisibilityIfChanged(commentInput, View.GONE);
            ViewUtils.setVisibilityIfChanged(forbidView, View.VISIBLE);
        }
    }

    public void setText(String content) {
        commentInput.setText(content);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * On a successful comment the typed text is cleared. For an error result, only the listed
     * error codes clear it. Any other code, or a missing error bean, leaves the text in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentAdd(MediaResult result) {
        if (result.event instanceof MediaResult.CommentResult) {
            commentInput.setText("");
        } else if (result.event instanceof MediaResult.CommentErrorResult) {
            MediaResult.CommentErrorResult errorResult = (MediaResult.CommentErrorResult) result.event;
            if (errorResult.error.getErrorBean() != null) {
                long errorCode = errorResult.error.getErrorBean().getError_code();
                switch ((int)errorCode) {
                    case 20308:
                    case 20317:
                        commentInput.setText("");
                        break;
                    case 22906:
                        commentInput.setText("");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Re-runs the permission check against the newly selected media, so the input and notice
     * follow the current item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSectionMediaDataUpdate(MediaSelectEvent event) {
        updateForbidState(event.media);
    }

    public String getText() {
        return commentInput.getText().toString();
    }

    /**
     * Marks the default hint as pending so that the next register applies it again.
     */
    public void resetHint() {
        hintPending = true;
        showDefaultHint();
    }

    public interface EntryClickListener {
        void onEntryClick();
    }
}
