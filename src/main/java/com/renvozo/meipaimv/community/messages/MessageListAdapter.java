/*
 * Feeds a RecyclerView of inbox messages. setMessages fills the list and notifies the adapter,
 * createItemViewHolder inflates message_list_item rows, and bindMessage fills each row according
 * to the message's type string. Click targets are wired once per holder and read what the bind
 * step left behind: the avatar's view tag carries a UserBean, the right image's tag carries either
 * a media id or a URL, and a row click looks up its message by position. Those clicks then route
 * to a media detail screen, a comment view, a user homepage, a web page or a scheme intent.
 */
package com.renvozo.meipaimv.community.messages;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.TimeFormatUtils;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.util.ThumbnailUrls;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions passed to getMessage are indices into messages, not adapter positions; row clicks
 * subtract getHeaderCount() to convert one into the other.
 */
public class MessageListAdapter extends HeaderFooterAdapter {

    private BaseFragment fragment;
    /**
     * Starts empty and is changed only through setMessages, so the null checks in getMessage and
     * getBasicItemCount do not trigger for this field as shown.
     */
    private List<MessageBean> messages = new ArrayList<MessageBean>();
    private LayoutInflater inflater;

    /**
     * Reads the tag stored under the view's own id. A Long opens that media's comment view with no
     * reply target, a String is handed to openUrl, and null or any other type is ignored; clicks
     * that isFastClick flags are dropped.
     */
    private View.OnClickListener rightImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ToastUtils.isFastClick()) {
                Object objTag = view.getTag(view.getId());
                if (objTag != null) {
                    if (objTag instanceof Long) {
                        openMediaComment((Long) objTag, null);
                    } else if (objTag instanceof String) {
                        openUrl(((String) objTag));
                    }
                }
            }
        }
    };

    /**
     * Opens the homepage of the UserBean that bindMessage tagged on the avatar; rows without a
     * user carry a null tag, so the click does nothing.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ToastUtils.isFastClick()) {
                Object objTag = view.getTag(view.getId());
                if (objTag != null && objTag instanceof UserBean) {
                    openHomepage(((UserBean) objTag));
                }
            }
        }
    };

    public MessageListAdapter(BaseFragment fragment, RecyclerListView recyclerListView) {
        super(recyclerListView);
        this.fragment = fragment;
        // The inflater is captured once from the fragment's context and reused by every
        // createMessageViewHolder call.
        this.inflater = LayoutInflater.from(fragment.getContext());
    }


    /**
     * Makes the image visible, starts loading url into it, and tags it with mediaId so that
     * rightImageClickListener opens that media's comments.
     */
    private void loadImage(ImageView imageView, String url, Long mediaId) {
        imageView.setVisibility(View.VISIBLE);
        GlideHelper.loadInto(fragment, url, imageView);
        imageView.setTag(imageView.getId(), mediaId);
    }

    /**
     * Builds launch parameters around a one-item list holding only this message's media id, with
     * the same play-from value as openMediaComment.
     */
    private void openMediaDetail(MessageBean messageBean) {
        List<MediaData> ids = new ArrayList<>();
        ids.add(new MediaData(messageBean.getMedia_id(), null));
        final LaunchParams.LaunchParamsBuilder builder =
                new LaunchParams.LaunchParamsBuilder(messageBean.getMedia_id(), ids);
        builder.setPlayFrom(6);
        MediaDetailLauncher.launch(null, fragment, builder.build());
    }

    /**
     * Launches only when a user is given and isActivityAlive accepts the fragment's activity;
     * otherwise the request is silently dropped.
     */
    private void openHomepage(UserBean userBean) {
        if (userBean != null) {
            FragmentActivity fragmentActivity = fragment.getActivity();
            if (ActivityUtils.isActivityAlive(fragmentActivity)) {
                HomepageLauncher.launch(fragmentActivity, new HomepageLaunchParams.Builder(userBean)
                        .setStatisticsFrom(12)
                        .build());
            }
        }
    }

    /**
     * Unlike openMediaDetail, this passes no media list. A reply comment is attached only when a
     * message with a comment id above zero and a user is given. For example, comment id 42 with
     * user U yields a CommentBean with id 42 and user U, while an id of 0 or null adds nothing.
     * The right-image listener passes a null message, so that path never sets a reply.
     */
    private void openMediaComment(Long mediaId, MessageBean messageBean) {
        final LaunchParams.LaunchParamsBuilder builder =
                new LaunchParams.LaunchParamsBuilder(mediaId, null);
        builder.setPlayFrom(6);
        if (messageBean != null) {
            Long comment_id = messageBean.getComment_id();
            if (null != comment_id && comment_id > 0) {
                UserBean userBean = messageBean.getUser();
                if (userBean != null) {
                    CommentBean comment = new CommentBean();
                    comment.setId(comment_id);
                    comment.setUser(userBean);
                    builder.setReplyComment(comment);
                }
            }
        }
        MediaDetailLauncher.launch(null, fragment, builder.build());
    }

    /**
     * Chooses the launch by URL shape. http or https URLs, as URLUtil.isNetworkUrl judges them,
     * open in the web launcher. URLs that SchemeIntents recognises become a view intent started
     * from the fragment. Anything else, including null or empty, is only logged.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isNetworkUrl(url)) {//网络连接
                final LaunchWebParams launchWebParams = new LaunchWebParams.Builder(url, "").build();
                WebLauncher.launchFromFragment(fragment, launchWebParams);
            } else if (SchemeIntents.isMtyyScheme(url)) {//Scheme
                Intent intent = SchemeIntents.createViewIntent(url);
                fragment.startActivity(intent);
            } else {
                Debug.b("MessageLikeAdapter", "processUrl url is illegal");
            }
        } else {
            Debug.b("MessageLikeAdapter", "processUrl url is empty");
        }
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    /**
     * Returns null for any index outside the list, such as the negative index a row click computes
     * when it has no adapter position, so callers check for null.
     */
    public MessageBean getMessage(int position) {
        return (messages != null && position >= 0 && position < messages.size()) ? messages.get(position) : null;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindMessage((MessageViewHolder) holder, position);
    }

    /**
     * Holders are recycled, so the common steps first put the avatar, its tag and the shared
     * visibilities back into a known state. Then one branch per message type fills the title,
     * subtitle and right image, and the relative time is set for every message.
     */
    protected void bindMessage(MessageViewHolder viewHolder, int position) {
        MessageBean messageBean = getMessage(position);
        if (messageBean != null) {
            String type = messageBean.getType();
            String extra_nickname = messageBean.getComment();
            String extra_caption = messageBean.getCaption();// 额外的附加信息
            String extra_url = messageBean.getMedia_cover_pic();// 额外的图片url
            String screenName = null;
            String avatarUrl = null;
            UserBean user = messageBean.getUser();
            if (user != null) {
                screenName = user.getScreen_name();
                // The avatar tag is overwritten on every bind, and set to null when there is no
                // user, so avatarClickListener never acts on a user left over from a recycled row.
                viewHolder.avatar.setTag(viewHolder.avatar.getId(), user);
                viewHolder.verifiedIcon.setVisibility(View.GONE);
                avatarUrl = ThumbnailUrlUtils.getThumbUrl60(user.getAvatar());
            } else {
                viewHolder.verifiedIcon.setVisibility(View.GONE);
                viewHolder.avatar.setTag(viewHolder.avatar.getId(), null);
            }
            // Loaded through the application context with a circle crop; when avatarUrl stays
            // null, the view shows the circular placeholder.
            Glide.with(viewHolder.avatar.getContext().getApplicationContext())
                    .load(avatarUrl)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(RoundedBitmapCache
                                    .loadCircularDrawable(viewHolder.avatar.getContext(), R.drawable.icon_avatar_middle)))
                    .into(viewHolder.avatar);
            // Reset on every bind so that a row reused from a COMMENT or MEDIA_RECOMMENDED message
            // does not keep its visible comment text or hidden subtitle; the branches below turn
            // them back on as needed.
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.rightArrow.setVisibility(View.GONE);
            viewHolder.commentText.setVisibility(View.GONE);
            // Only the ASSISTANT_NOTICE branch uses this converted thumbnail; SYSTEM_NOTICE loads
            // the raw thumbnail_pic.
            String thumbnailPic = messageBean.getThumbnail_pic();
            if (!TextUtils.isEmpty(thumbnailPic)) {
                thumbnailPic = ThumbnailUrls.toThumbnailUrl(thumbnailPic);
            }
            Long mediaId = messageBean.getMedia_id();
            if (MessageType.SYSTEM_NOTICE.getValue().equals(type)) {
                GlideHelper.setPlaceholderResource(viewHolder.avatar, R.drawable.ic_system_notice);
                viewHolder.title.setText(R.string.notice);
                viewHolder.subtitle.setText(messageBean.getCaption());
                // The right image is shown and tagged with the media id only when a thumbnail
                // exists, so tapping it opens that media's comments.
                if (TextUtils.isEmpty(messageBean.getThumbnail_pic())) { // 没有图片可以进行跳转
                    viewHolder.rightImage.setVisibility(View.GONE);
                } else {
                    viewHolder.rightImage.setVisibility(View.VISIBLE);
                    GlideHelper.loadInto(fragment, messageBean.getThumbnail_pic(), viewHolder.rightImage);
                    viewHolder.rightImage.setTag(viewHolder.rightImage.getId(), mediaId);
                }
            } else if (MessageType.FOLLOW.getValue().equals(type)) {
                viewHolder.title.setText(screenName);
                viewHolder.subtitle.setText(messageBean.getCaption());
                viewHolder.rightImage.setVisibility(View.GONE);
                // The arrow is hidden only when the user is present and following is explicitly
                // false; a null user or a null following flag leaves it shown.
                if (user != null && user.getFollowing() != null && !user.getFollowing()) {
                    viewHolder.rightArrow.setVisibility(View.GONE);
                } else {
                    viewHolder.rightArrow.setVisibility(View.VISIBLE);
                }
            } else if (MessageType.LIKE.getValue().equals(type) || MessageType.LIKE_REPOST.getValue().equals(type)) {
                // For example, screen name Ann with comment nice gives the title Ann: nice, while
                // a null or empty comment leaves just the name.
                if (extra_nickname == null || extra_nickname.equals("")) {
                    viewHolder.title.setText(screenName);
                } else {
                    viewHolder.title.setText(screenName + ": " + extra_nickname);
                }
                viewHolder.subtitle.setText(messageBean.getDescription());
                loadImage(viewHolder.rightImage, extra_url, mediaId);
            } else if (MessageType.COMMENT.getValue().equals(type) || MessageType.COMMENT_REPOST.getValue()
                    .equals(type)) {
                viewHolder.title.setText(screenName);
                viewHolder.subtitle.setText(extra_nickname);
                // The comment line prefers the description and falls back to the caption when the
                // description is null or empty.
                String description = messageBean.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    viewHolder.commentText.setText(description);
                } else {
                    viewHolder.commentText.setText(messageBean.getCaption());
                }
                loadImage(viewHolder.rightImage, extra_url, mediaId);
                viewHolder.commentText.setVisibility(View.VISIBLE);
                // 设置时间文字位置
                ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) viewHolder.time.getLayoutParams());
                layoutParams.topMargin = DensityUtils.dpToPx(6.0f);
                viewHolder.time.setLayoutParams(layoutParams);
            } else if (MessageType.MEDIA_RECOMMENDED.getValue().equals(type)) {// 推荐视频
                // Swaps in its own placeholder through GlideHelper, uses the caption as the title
                // and hides the subtitle.
                GlideHelper.setPlaceholderResource(viewHolder.avatar, R.drawable.ic_msg_recomment);
                viewHolder.title.setText(extra_caption);
                viewHolder.subtitle.setVisibility(View.GONE);
                loadImage(viewHolder.rightImage, extra_url, mediaId);
            } else if (MessageType.ASSISTANT_NOTICE.getValue().equals(type)) {// 小助手通知
                viewHolder.title.setText(screenName);
                viewHolder.subtitle.setText(messageBean.getCaption());
                String url = thumbnailPic;
                if (TextUtils.isEmpty(url)) {
                    viewHolder.rightImage.setVisibility(View.GONE);
                } else {
                    // Unlike the other branches, the right image is tagged with the message URL
                    // rather than a media id, so its click goes through openUrl; the image itself
                    // is the converted thumbnail.
                    viewHolder.rightImage.setTag(viewHolder.rightImage.getId(), messageBean.getUrl());
                    viewHolder.rightImage.setVisibility(View.VISIBLE);
                    GlideHelper.loadInto(fragment, url, viewHolder.rightImage);
                }
            } else if (MessageType.REPOST.getValue().equals(type)) {
                if (!TextUtils.isEmpty(extra_nickname)) {
                    // Follows the same title rule as LIKE, joining name and comment with a colon,
                    // and the same description-then-caption fallback as COMMENT for the subtitle.
                    viewHolder.title.setText(String.format("%s: %s", screenName, extra_nickname));
                } else {
                    viewHolder.title.setText(screenName);
                }
                String description = messageBean.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    viewHolder.subtitle.setText(description);
                } else {
                    viewHolder.subtitle.setText(messageBean.getCaption());
                }
                loadImage(viewHolder.rightImage, extra_url, mediaId);
            }
            // Runs for every message, including types that match none of the branches above.
            viewHolder.time.setText(TimeFormatUtils.formatRelativeTime(messageBean.getCreated_at()));
        }
    }

    /**
     * With isClear, existing rows are removed first, so new items are inserted from index 0. For
     * example, 5 old messages, isClear true and 3 new ones notify removal of 5 items at 0, then
     * insertion of 3 at 0; with isClear false the 3 are inserted at 5. A null or empty list only
     * performs the clear.
     */
    public void setMessages(List<MessageBean> list, boolean isClear) {
        if (isClear) {
            int size = this.messages.size();
            if (size > 0) {
                this.messages.clear();
                this.notifyItemRangeRemoved(0, size);
            }
        }
        if (list != null && list.size() > 0) {
            int size = this.messages.size();
            this.messages.addAll(list);
            this.notifyItemRangeInserted(size, list.size());
        }
    }


    protected MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(inflater.inflate(R.layout.message_list_item, parent, false));
    }

    @Override
    public int getBasicItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Finds every child view once and attaches the shared avatar and right-image listeners; the
     * holder itself handles clicks on the rest of the row.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar, verifiedIcon, rightImage, rightArrow;
        TextView title, subtitle;
        TextView time, commentText;
        LinearLayout fixedViewsLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.avatar = (ImageView) itemView.findViewById(R.id.item_msg_fans_head_pic);
            this.verifiedIcon = (ImageView) itemView.findViewById(R.id.ivw_v);
            this.title = (TextView) itemView.findViewById(R.id.item_msg_title);
            this.subtitle = (TextView) itemView.findViewById(R.id.item_msg_subtitle);
            this.time = (TextView) itemView.findViewById(R.id.item_msg_time);
            this.rightImage = (ImageView) itemView.findViewById(R.id.item_msg_right_image);
            this.rightArrow = (ImageView) itemView.findViewById(R.id.item_msg_right_arrow);
            this.commentText = (TextView) itemView.findViewById(R.id.item_comment);
            this.fixedViewsLayout = (LinearLayout) itemView.findViewById(R.id.fixed_views_layout);
            this.avatar.setOnClickListener(avatarClickListener);
            this.rightImage.setOnClickListener(rightImageClickListener);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Adapter positions include headers, so subtracting getHeaderCount() maps to a message
            // index; with one header, adapter position 3 is message 2. RecyclerView's NO_POSITION
            // of -1 gives a negative index, which getMessage turns into null.
            int position = getAdapterPosition() - getHeaderCount();
            if (!ToastUtils.isFastClick()) {
                MessageBean messageBean = getMessage(position);
                if (messageBean != null) {
                    final String type = messageBean.getType();
                    // Comment and comment-repost rows open the comment view with a reply target.
                    // Repost rows do so only when they carry a comment, and otherwise open the
                    // media detail. Assistant notices open their URL.
                    if (MessageType.COMMENT.getValue().equals(type)
                            || MessageType.COMMENT_REPOST.getValue().equals(type)) {//有评论信息时，跳转到评论详情
                        openMediaComment(messageBean.getMedia_id(), messageBean);
                    } else if (MessageType.REPOST.getValue().equals(type)) {//二次转播者
                        if (!TextUtils.isEmpty(messageBean.getComment())) {//带评论的二次转播，打开评论列表
                            openMediaComment(messageBean.getMedia_id(), messageBean);
                        } else {
                            openMediaDetail(messageBean);
                        }
                    } else if (MessageType.ASSISTANT_NOTICE.getValue().equals(type)) {//小助手
                        openUrl(messageBean.getUrl());
                    } else {//关注类型：跳到个人中心，点赞类型：跳转到媒体直播详情
                        // The remaining types need a user: LIKE and LIKE_REPOST open the media
                        // detail, and every other type, such as FOLLOW, SYSTEM_NOTICE or
                        // MEDIA_RECOMMENDED, opens the user's homepage.
                        UserBean user = messageBean.getUser();
                        if (user != null) {
                            if (!MessageType.LIKE.getValue().equals(type) && !MessageType.LIKE_REPOST.getValue()
                                    .equals(type)) {
                                openHomepage(user);
                            } else {
                                openMediaDetail(messageBean);
                            }
                        }
                    }
                }
            }
        }
    }
}
