/*
 * Media detail overlay showing the author's avatar, username, caption and follow button, plus
 * like, comment and share counts for one MediaData. bindMediaData records the item as
 * showMediaData and refreshes each part, and each binder falls back to hidden views or default
 * labels for a null MediaBean. Child views are looked up in onFinishInflate. Taps and the caption
 * long-press become numeric action codes passed to the MediaInfoViewListener. setFollowState
 * drives the follow button together with an animator that slides the avatar between
 * avatarMaxBottomMargin and zero.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.touch.LinkTouchHandler;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.AvatarLoader;
import com.renvozo.meipaimv.community.mediadetail.helper.CommentTextHelper;
import com.renvozo.meipaimv.community.span.SpanTextUtils;
import com.renvozo.meipaimv.community.widget.FollowAnimButton;
import com.renvozo.meipaimv.community.widget.ScrollableTextView;
import com.renvozo.meipaimv.util.MediaCompat;

/**
 * 媒体信息区域
 */
public class MediaInfoLayout extends ConstraintLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * 媒体描述Touch监听器
     */
    private View.OnTouchListener touchListener;
    private Context context;
    private View statusPlaceholder;
    private TextView usernameView;
    private ScrollableTextView descView;
    private ImageView avatarView;
    private FollowAnimButton followButton;
    private TextView likeCountView;
    private ImageView likeIcon;
    private TextView commentView;
    private TextView shareView;
    private RelativeLayout likeLayout;

    /**
     * 绑定界面和数据后的媒体信息
     */
    private MediaData showMediaData;
    /**
     * 头像距离底部最大的Margin,控制头像位置
     */
    private int avatarMaxBottomMargin;
    /**
     * 头像动画
     */
    private ValueAnimator avatarAnimator;
    /**
     * Receives the action codes from onClick and onLongClick; with none set, taps do nothing.
     */
    private MediaInfoViewListener infoViewListener;
    /**
     * Supplies the like icon drawables; it must be set before setLikeIcon or bindLikeCount runs,
     * since setLikeIcon calls it without a null check.
     */
    private ResGetter resGetter;

    public MediaInfoLayout(Context context) {
        super(context);
        initView(context);
    }

    public MediaInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MediaInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 优化{@link View#setVisibility(int)}, 当visibility发生改变时才调用，减少不必要调用
     *
     * @param target     设置的目标
     * @param visibility 可见行
     */
    public static void applyVisibility(@NonNull View target, int visibility) {
        // Calls setVisibility only when the state actually differs; values other than VISIBLE,
        // GONE or INVISIBLE are ignored.
        switch (visibility) {
            case VISIBLE:
                if (target.getVisibility() != VISIBLE) {
                    target.setVisibility(VISIBLE);
                }
                break;
            case GONE:
                if (target.getVisibility() != GONE) {
                    target.setVisibility(GONE);
                }
                break;
            case INVISIBLE:
                if (target.getVisibility() != INVISIBLE) {
                    target.setVisibility(INVISIBLE);
                }
                break;
        }
    }

    private void bindUsername(@Nullable MediaBean mediaBean) {
        if (usernameView != null) {
            if (mediaBean != null) {
                UserBean userBean = mediaBean.getUser();
                if (userBean != null) {
                    // Shown as "@" followed by the screen name; with no media or no user the view
                    // is hidden instead.
                    usernameView.setText(String.format("@%s", userBean.getScreen_name()));
                    applyVisibility(usernameView, VISIBLE);
                    return;
                }
            }
            applyVisibility(usernameView, GONE);
        }
    }

    private void bindCaption(@Nullable MediaBean mediaBean) {
        if (descView != null) {
            if (mediaBean == null) {
                applyVisibility(descView, GONE);
            } else {
                String caption = mediaBean.getCaption();
                if (TextUtils.isEmpty(caption)) {
                    applyVisibility(descView, GONE);
                } else {
                    descView.setText(caption);
                    applyVisibility(descView, VISIBLE);
                }
                // Checked after the branch so that spans are applied only to a shown, non-empty
                // caption. The view is first tagged with the MediaBean, then URL spans and mention
                // links are added using the touchListener built in onFinishInflate.
                if (descView.getVisibility() == VISIBLE) {
                    descView.setTag(mediaBean);
                    SpanTextUtils.applyUrlSpans(descView, mediaBean.getCaption_url_params(), false);
                    SpanTextUtils.applyMentionLinks(descView,
                            null,
                            "#ffffff",
                            9,
                            touchListener);
                }
            }
        }
    }

    public void performLikeClick() {
        if (likeLayout != null) {
            // Goes through the like container's click, so it reaches onClick and the listener as
            // action 8, just like a real tap.
            likeLayout.performClick();
        }
    }

    /**
     * Inflates the layout into this view itself and reads the avatar's largest bottom margin;
     * child views are looked up later in onFinishInflate.
     */
    public void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.media_detail2_info_layout, this, true);
        avatarMaxBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.media_detail_avatar_max_bottom_margin);
    }

    public void bindAvatar(@Nullable MediaBean mediaBean) {
        if (avatarView != null) {
            String avatar = "";
            if (mediaBean != null) {
                UserBean user = mediaBean.getUser();
                if (user != null) {
                    avatar = user.getAvatar();
                    AvatarLoader.loadAvatarWithFallback(context, avatar, avatarView);

                    // A null following flag counts as not following.
                    boolean isFollowing = user.getFollowing() == null ? false : user.getFollowing();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
                    //已关注则不显示
                    if (isFollowing) {
                        // While the follow slide is running, the margin is left to the animator so
                        // the slide is not cut short; otherwise a followed author's avatar sits at
                        // margin 0.
                        if (avatarAnimator != null && avatarAnimator.isStarted()) {
                            //动画中不处理
                        } else {
                            layoutParams.bottomMargin = 0;
                        }
                    } else {
                        //未关注则位于最大位置
                        if (avatarAnimator != null) {
                            // An unfollowed author's avatar is snapped to the maximum margin,
                            // after stopping any pending slide.
                            avatarAnimator.cancel();
                        }
                        layoutParams.bottomMargin = avatarMaxBottomMargin;
                    }
                    return;
                }
            }
            // With no media or no user, the loader still runs, with no avatar URL.
            AvatarLoader.loadAvatarWithFallback(context, avatar, avatarView);
        }
    }

    /**
     * 绑定数据
     *
     * @param mediaData 媒体信息
     */
    public void bindMediaData(@NonNull MediaData mediaData) {
        // Stored before the parts are bound, so getShowMediaData already reflects the new item;
        // FollowController uses it to match a finished request to the shown item.
        this.showMediaData = mediaData;
        MediaBean mediaBean = mediaData.getMediaBean();
        // The avatar is bound before the follow button; both read the same following flag, so they
        // agree on whether the author is followed.
        bindAvatar(mediaBean);
        bindFollowButton(mediaBean);
        bindLikeCount(mediaBean);
        bindCommentCount(mediaBean);
        bindShareCount(mediaBean);
        bindUsername(mediaBean);
        bindCaption(mediaBean);
    }

    /**
     * FollowController calls this with true when a request starts and with false to roll back
     * after a failure.
     */
    public void setFollowState(boolean follow) {
        if (followButton != null) {
            followButton.setState(follow ? 1 : 0, true);
            if (follow) {
                // Only one slide runs at a time: a pending one, possibly still in its start delay,
                // is cancelled before the new one is built.
                if (avatarAnimator != null) {
                    avatarAnimator.cancel();
                }
                // Slides the avatar's bottom margin from avatarMaxBottomMargin down to 0 over 300
                // ms, after a 3000 ms delay. Each frame writes the value into the layout params,
                // so with a 90 px maximum the midpoint frame sets 45 px.
                avatarAnimator = ValueAnimator.ofInt(avatarMaxBottomMargin, 0);
                avatarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Object object = animation.getAnimatedValue();
                        if (object instanceof Integer) {
                            if (avatarView != null) {
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
                                layoutParams.bottomMargin = (int) object;
                                avatarView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
                avatarAnimator.setDuration(300);
                avatarAnimator.setStartDelay(3000);
                avatarAnimator.start();
            } else {
                // Unfollow or rollback: stops any slide, puts the avatar back at the maximum
                // margin at once, and resets the button without animation.
                if (avatarAnimator != null) {
                    avatarAnimator.cancel();
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
                layoutParams.bottomMargin = avatarMaxBottomMargin;
                avatarView.setLayoutParams(layoutParams);
                followButton.setState(0, false);
            }
        }
    }

    public void release() {
        // Drops queued view callbacks and stops the avatar animator; getHandler is null while the
        // view is detached, hence the check.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        if (avatarAnimator != null) {
            avatarAnimator.cancel();
        }
    }

    public void bindFollowButton(@Nullable MediaBean mediaBean) {
        if (followButton != null) {
            if (mediaBean != null) {
                UserBean user = mediaBean.getUser();
                if (user != null) {
                    // A null following flag or id is read as false or 0; the button is hidden for
                    // followed authors and for the logged-in user's own media.
                    boolean follow = user.getFollowing() == null ? false : user.getFollowing();
                    long userId = user.getId() == null ? 0 : user.getId();
                    //是否是自己
                    if (follow || userId == AccessTokenKeeper.getLoginUserId()) {
                        applyVisibility(followButton, GONE);
                        return;
                    }
                    // Resets the state to not followed; setState(0, …) also makes the button
                    // visible again after an earlier bind hid it.
                    followButton.setState(0, false);
                    return;
                }
            }
            // With no media or no user, the button is hidden.
            applyVisibility(followButton, GONE);
        }
    }

    public void setLikeIcon(boolean liked) {
        if (likeIcon != null) {
            if (liked) {
                likeIcon.setImageDrawable(resGetter.getLikedDrawable());
            } else {
                likeIcon.setImageDrawable(resGetter.getUnlikedDrawable());
            }
        }
    }

    public void bindLikeCount(@Nullable MediaBean mediaBean) {
        if (likeCountView != null && likeIcon != null) {
            int likeCount = 0;
            boolean isLiked = false;
            if (mediaBean != null) {
                // Null counts and flags read as 0 and false; a zero count shows the plain like
                // label instead of a number.
                likeCount = mediaBean.getLike_count() == null ? 0 : mediaBean.getLike_count();
                isLiked = mediaBean.getLiked() == null ? false : mediaBean.getLiked();
            }
            if (likeCount == 0) {
                likeCountView.setText(context.getText(R.string.label_like));
            } else {
                CommentTextHelper.setCountText(likeCount, likeCountView);
            }
            setLikeIcon(isLiked);
        }
    }

    public void bindCommentCount(@Nullable MediaBean mediaBean) {
        if (commentView != null) {
            if (mediaBean == null) {
                commentView.setText(context.getText(R.string.comment));
            } else {
                // A zero or null comment count shows the comment label; any other count is
                // formatted by CommentTextHelper.
                int commentCount = mediaBean.getComment_count() == null ? 0 : mediaBean.getComment_count();
                if (commentCount == 0) {
                    commentView.setText(context.getText(R.string.comment));
                } else {
                    CommentTextHelper.setLikeCountText(commentCount, commentView);
                }
            }
        }
    }

    public void bindShareCount(@Nullable MediaBean mediaBean) {
        if (shareView != null) {
            if (mediaBean == null) {
                shareView.setText(R.string.share);
            } else {
                // Shares follow the same rule: a zero or null count shows the share label, and any
                // other count is formatted.
                int shareCount = mediaBean.getShare_count() == null ? 0 : mediaBean.getShare_count();
                if (shareCount == 0) {
                    shareView.setText(R.string.share);
                } else {
                    CommentTextHelper.setCommentCountText(shareCount, shareView);
                }
            }
        }
    }

    public FollowAnimButton getFollowAnimButton() {
        return this.followButton;
    }

    public MediaData getShowMediaData() {
        return showMediaData;
    }

    @Override
    public void onClick(View v) {
        if (infoViewListener != null) {
            // Maps the clicked view to an action code: username 1, avatar 2, follow 4, like 8,
            // comment 5, share 6. The back button's 3 comes from MediaViewHolder and the caption
            // long-press's 7 from onLongClick. The current showMediaData goes along and is null
            // before the first bind.
            switch (v.getId()) {
                case R.id.tv_media_detail_username:
                    infoViewListener.onMediaAction(this, 1, showMediaData);
                    break;
                case R.id.iv_media_detail_avatar:
                    infoViewListener.onMediaAction(this, 2, showMediaData);
                    break;
                case R.id.iv_media_detail_follow:
                    infoViewListener.onMediaAction(this, 4, showMediaData);
                    break;
                case R.id.rl_media_detail_like:
                    infoViewListener.onMediaAction(this, 8, showMediaData);
                    break;
                case R.id.rl_media_detail_comment:
                    infoViewListener.onMediaAction(this, 5, showMediaData);
                    break;
                case R.id.rl_media_detail_share:
                    infoViewListener.onMediaAction(this, 6, showMediaData);
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here, once inflation has finished; the comment and share
        // containers are only used to attach click listeners.
        statusPlaceholder = findViewById(R.id.status_placeholder);
        usernameView = findViewById(R.id.tv_media_detail_username);
        descView = findViewById(R.id.tv_media_detail_desc);
        avatarView = findViewById(R.id.iv_media_detail_avatar);
        followButton = findViewById(R.id.iv_media_detail_follow);
        likeCountView = findViewById(R.id.tv_media_detail_like);
        likeIcon = findViewById(R.id.iv_media_detail_like);
        commentView = findViewById(R.id.tv_media_detail_comment);
        shareView = findViewById(R.id.tv_media_detail_share);
        likeLayout = findViewById(R.id.rl_media_detail_like);

        followButton.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        findViewById(R.id.rl_media_detail_comment).setOnClickListener(this);
        findViewById(R.id.rl_media_detail_share).setOnClickListener(this);

        // The caption is 54% of the screen width, capped at 364 dp. For example, a 1080 px screen
        // gives 583 px; at density 3 the cap is 1092 px, so 583 stays.
        int recommendWidth = (int) (MediaCompat.getScreenWidth() * 0.54f);
        int temp = DensityUtils.dpToPx(364);
        if (recommendWidth > temp) {
            recommendWidth = temp;
        }
        ViewGroup.LayoutParams layoutParams = descView.getLayoutParams();
        layoutParams.width = recommendWidth;
        descView.setLayoutParams(layoutParams);
        descView.setOnLongClickListener(this);

        // Created after inflation; bindCaption hands it to the mention links of every caption it
        // shows.
        touchListener = new LinkTouchHandler();
        ((LinkTouchHandler) touchListener).setConsumeTouch(false);
    }

    @Override
    public boolean onLongClick(View v) {
        if (infoViewListener != null) {
            infoViewListener.onMediaAction(this, 7, showMediaData);
        }
        // Returns true, consuming the long-press even when no listener is set.
        return true;
    }

    /**
     * Must be called after onFinishInflate, since descView is used here without a null check.
     */
    public void setMediaDescClickListener(OnClickListener listener) {
        descView.setOnClickListener(listener);
    }

    public void setMediaInfoViewListener(MediaInfoViewListener infoViewListener) {
        this.infoViewListener = infoViewListener;
    }

    public void setResGetter(ResGetter resGetter) {
        this.resGetter = resGetter;
    }

    /**
     * Sets the placeholder's height to the given status bar height; MediaViewHolder passes the
     * same value to its guideline.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        if (statusPlaceholder != null) {
            ViewGroup.LayoutParams layoutParams = statusPlaceholder.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusPlaceholder.setLayoutParams(layoutParams);
        }
    }

    /**
     * Lets the owner supply the liked and unliked icons; MediaViewHolder loads them from drawable
     * resources each time they are requested.
     */
    public interface ResGetter {
        Drawable getUnlikedDrawable();

        Drawable getLikedDrawable();
    }
}
