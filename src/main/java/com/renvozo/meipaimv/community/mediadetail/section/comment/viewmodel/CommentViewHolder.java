/*
 * Binds one row of the media detail comment list: avatar, name and verified badge, relative time,
 * comment text with mention links, like and dislike counts and icons, the delete button and the
 * resend state. bind stores the CommentData, and every later click or long click reports it to the
 * CommentActionListener with an action code. bind also forwards to each sub-holder, and
 * releaseSubHolders resets them. A resend tap changes the bean's submit state and refreshes the
 * row before the listener is notified.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.AvatarLoader;
import com.renvozo.meipaimv.community.mediadetail.helper.CommentTextHelper;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item.CommentItemListener;
import com.renvozo.meipaimv.community.span.SpanTextUtils;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.meipaimv.util.TimeFormatUtils;

import java.util.List;

public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final Activity activity;
    private final ImageView avatarView;
    private final ImageView verifiedView;
    private final TextView usernameView;
    private final TextView timeView;
    private final TextView contentView;
    private final TextView likeCountView;
    private final TextView unlikeCountView;
    private final View deleteView;
    private final View rightButtonsView;
    private final TextView resendView;
    /**
     * 点赞/点踩图标：未点赞状态+点赞状态+未点踩状态+点踩状态
     */
    private final Drawable[] drawables = new Drawable[4];

    private final CommentActionListener actionListener;
    /**
     * Bound after this holder's own views on each bind, and reset by releaseSubHolders.
     */
    private final List<CommentItemListener> subHolders;

    /**
     * Set by bind and passed with every action. It is null before the first bind.
     */
    private CommentData commentData;

    public CommentViewHolder(@NonNull Activity activity, View itemView, @NonNull CommentActionListener actionListener, @NonNull List<CommentItemListener> subHolders) {
        super(itemView);
        this.activity = activity;
        avatarView = (ImageView) itemView.findViewById(R.id.iv_comment_avatar);
        verifiedView = (ImageView) itemView.findViewById(R.id.iv_comment_avatar_verify);
        usernameView = (TextView) itemView.findViewById(R.id.tv_comment_username);
        timeView = (TextView) itemView.findViewById(R.id.tv_comment_time);
        contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
        likeCountView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_like_count);
        unlikeCountView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_unlike_count);
        deleteView = itemView.findViewById(R.id.fl_media_detail_comment_delete);
        rightButtonsView = itemView.findViewById(R.id.right_buttons);

        resendView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_resend);

        this.actionListener = actionListener;
        this.subHolders = subHolders;
        //set listener
        avatarView.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        unlikeCountView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The content text gets its own long-click listener, so long presses on it report the same
        // action as a long press on the row.
        contentView.setOnLongClickListener(this);

        final Drawable likeNormal = this.activity.getResources().getDrawable(R.drawable.media_detail_comment_like_normal);
        final Drawable unLikeNormal = this.activity.getResources().getDrawable(R.drawable.media_detail_comment_unlike_normal);
        final Drawable likePress = this.activity.getResources().getDrawable(R.drawable.media_detail_comment_like_pressed);
        final Drawable unLikePress = this.activity.getResources().getDrawable(R.drawable.media_detail_comment_unlike_pressed);
        // Order used by bindLikeState: 0 like normal, 1 like pressed, 2 dislike normal, 3 dislike
        // pressed.
        drawables[0] = likeNormal;
        drawables[1] = likePress;
        drawables[2] = unLikeNormal;
        drawables[3] = unLikePress;
    }

    private void setDrawablePadding(int drawablePadding) {
        // A negative value is ignored. Each view is updated only when its padding differs.
        if (drawablePadding >= 0) {
            if (likeCountView.getCompoundDrawablePadding() != drawablePadding) {
                likeCountView.setCompoundDrawablePadding(drawablePadding);
            }

            if (unlikeCountView.getCompoundDrawablePadding() != drawablePadding) {
                unlikeCountView.setCompoundDrawablePadding(drawablePadding);
            }
        }
    }

    private void bindLikeState(@NonNull CommentData commentData) {
        final CommentBean commentBean = commentData.getCommentBean();
        if (commentBean != null) {
            likeCountView.setVisibility(View.VISIBLE);
            unlikeCountView.setVisibility(View.VISIBLE);
            // A null count counts as 0. The single like_count is a net value: 12 shows the
            // formatted 12 beside the like icon and blanks the dislike text, while -3 shows its
            // formatted value beside the dislike icon and blanks the like text.
            final long likeCount = commentBean.getLike_count() == null ? 0 : commentBean.getLike_count();
            final int padding = DensityUtils.dpToPx(3.0f);
            final Long likeCountL = likeCount;
            if (likeCountL == 0) {
                likeCountView.setText("");
                unlikeCountView.setText("");
                // With no number shown, the padding drops to 0 so the icons are not followed by an
                // empty gap.
                setDrawablePadding(0);
            } else if (likeCountL > 0) {
                likeCountView.setText(TextFormatUtil.formatLongCount(likeCountL));
                unlikeCountView.setText("");
                setDrawablePadding(padding);
            } else {
                likeCountView.setText("");
                unlikeCountView.setText(TextFormatUtil.formatLongCount(likeCountL));
                setDrawablePadding(padding);
            }

            // Null flags count as false. Each icon is chosen on its own, so both can show their
            // pressed state at once.
            final boolean isLiked = commentBean.getLiked() == null ? false : commentBean.getLiked();
            final boolean isDisLiked = commentBean.getDisliked() == null ? false : commentBean.getDisliked();

            if (isLiked) {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(drawables[1], null, null, null);
            } else {
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, null, null);
            }
            if (isDisLiked) {
                unlikeCountView.setCompoundDrawablesWithIntrinsicBounds(drawables[3], null, null, null);
            } else {
                unlikeCountView.setCompoundDrawablesWithIntrinsicBounds(drawables[2], null, null, null);
            }
        }
    }

    private void updateDeleteVisibility(@NonNull MediaData mediaData, @NonNull CommentData commentData) {
        // The delete button is shown only for comments that MediaPermissionChecks.isOwnComment
        // accepts for this media.
        if (MediaPermissionChecks.isOwnComment(mediaData.getMediaBean(), commentData.getCommentBean())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    public void releaseSubHolders() {
        for (CommentItemListener holder : subHolders) {
            holder.reset();
        }
    }

    @CallSuper
    public void bind(int position, MediaData mediaData, CommentData commentData) {
        this.commentData = commentData;
        final CommentBean commentBean = commentData.getCommentBean();
        // With a null bean the row keeps whatever a previous bind put in its views, and the
        // sub-holders are not bound.
        if (commentBean != null) {
            final UserBean user = commentBean.getUser();
            // A null user leaves the avatar, name and badge as they were.
            if (user != null) {
                AvatarLoader.loadAvatar(activity, user.getAvatar(), avatarView);
                usernameView.setText(user.getScreen_name());

                boolean isVerified = user.getVerified() == null ? false : user.getVerified();
                if (isVerified) {
                    verifiedView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the badge's space, so the layout does not shift between
                    // verified and unverified users.
                    verifiedView.setVisibility(View.INVISIBLE);
                }
            }

            timeView.setText(TimeFormatUtils.formatRelativeTime(commentBean.getCreated_at()));

            String showContentText = CommentTextHelper.buildCommentText(activity, commentBean);

            contentView.setText(showContentText);
            SpanTextUtils.applyMentionLinks(contentView,
                    itemView,
                    "#26c5ff",
                    8,
                    null);

            bindLikeState(commentData);
            updateDeleteVisibility(mediaData, commentData);
            updateResendState(commentData.getCommentBean());

            for (CommentItemListener holder : subHolders) {
                holder.bind(position, commentData);
            }
        }
    }

    public void updateResendState(@NonNull CommentBean commentBean) {
        if (resendView != null && commentBean != null) {
            // Only a sham bean with submit state 2 shows resend, which replaces the like and
            // delete buttons. Any other state hides resend and detaches its listener, so a hidden
            // resend button cannot fire.
            if (commentBean.isSham() && commentBean.getSubmitState() == 2) {
                resendView.setVisibility(View.VISIBLE);
                resendView.setOnClickListener(this);
                rightButtonsView.setVisibility(View.GONE);
            } else {
                resendView.setVisibility(View.GONE);
                resendView.setOnClickListener(null);
                rightButtonsView.setVisibility(View.VISIBLE);
            }

        }
    }

    public List<CommentItemListener> getSubHolders() {
        return subHolders;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // A tap on the row itself is checked first and reported as a content click. Child ids go
        // through the switch, and unlisted ids do nothing.
        if (id == itemView.getId()) {
            actionListener.onCommentAction(CommentActionListener.COMMENT_CONTENT_CLICK, commentData);
        } else {
            switch (id) {
                case R.id.iv_comment_avatar:
                case R.id.tv_comment_time:
                    actionListener.onCommentAction(CommentActionListener.COMMENT_AVATAR, commentData);
                    break;
                case R.id.tv_comment_username:
                    actionListener.onCommentAction(CommentActionListener.COMMENT_USERNAME, commentData);
                    break;
                case R.id.fl_media_detail_comment_delete:
                    actionListener.onCommentAction(CommentActionListener.COMMENT_DELETE, commentData);
                    break;
                case R.id.tv_media_detail_comment_like_count:
                    actionListener.onCommentAction(CommentActionListener.LIKE_COMMENT, commentData);
                    break;
                case R.id.tv_media_detail_comment_unlike_count:
                    actionListener.onCommentAction(CommentActionListener.UNLIKE_COMMENT, commentData);
                    break;
                case R.id.tv_media_detail_comment_resend:
                    // The state is set to 1 before the refresh, so updateResendState hides the
                    // resend button and restores the right-hand buttons before the listener runs.
                    commentData.getCommentBean().setSubmitState(1);
                    updateResendState(commentData.getCommentBean());
                    actionListener.onCommentAction(CommentActionListener.COMMENT_RESEND, commentData);
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        final int id = v.getId();
        // Returning true consumes the long press, so no click follows it. Other views return
        // false.
        if (id == itemView.getId() || id == R.id.tv_comment_content) {
            actionListener.onCommentAction(CommentActionListener.COMMENT_LONG_CLICK, commentData);
            handled = true;
        }

        return handled;
    }
}
