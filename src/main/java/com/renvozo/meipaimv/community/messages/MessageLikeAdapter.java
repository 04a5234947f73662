/*
 * Feeds a RecyclerView with message rows through an adapter that also handles header and footer
 * rows. Messages are kept in one list that updateMessages grows or replaces, sending range
 * notifications offset by the header count. Each bound row shows an avatar, a title built from the
 * screen name and comment, a caption, an optional status line, a cover and a relative time. The
 * avatar and cover store their click target as a view tag keyed by the view's own id. Clicks on
 * the avatar or the whole row open the sender's homepage, and clicks on the cover open media
 * detail, all behind a fast-click guard.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailLauncher;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.util.TimeFormatUtils;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞消息的适配器
 */

public class MessageLikeAdapter extends HeaderFooterAdapter {

    /**
     * Built from the fragment's context and reused to inflate every row.
     */
    private LayoutInflater inflater;
    /**
     * Holds data rows only; adapter positions include headers, so callers subtract
     * getHeaderCount() before indexing into this list.
     */
    private List<MessageBean> messages = new ArrayList<>();
    private BaseFragment fragment;
    private RecyclerListView listView2;

    public MessageLikeAdapter(BaseFragment fragment, RecyclerListView listView) {
        super(listView);
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.listView2 = listView;
    }

    /**
     * Reads the tag stored under the clicked view's id. A Long opens media detail, a String goes
     * through processUrl, and null or any other type does nothing. In this adapter the cover view
     * is the one given a Long.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //防快速重复点击
            if (ToastUtils.isFastClick()) {
                return;
            }
            Object tag = v.getTag(v.getId());
            if (tag != null) {
                if (tag instanceof Long) {
                    openMediaDetail((Long) tag);
                } else if (tag instanceof String) {
                    processUrl((String) tag);
                }
            }
        }
    };

    /**
     * Attached to avatars, whose tag is the row's UserBean, or null when the message had no user;
     * in that case the click is ignored.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ToastUtils.isFastClick()) {
                return;
            }
            Object tag = v.getTag(v.getId());
            if (tag != null && tag instanceof UserBean) {
                UserBean userBean = (UserBean) tag;
                openUserHomepage(userBean);
            }
        }
    };

    /**
     * Returns without launching when ActivityUtils.isAlive reports the host activity as not alive.
     */
    private void openUserHomepage(UserBean userBean) {
        if (null != userBean) {
            FragmentActivity activity = fragment.getActivity();
            if (!ActivityUtils.isAlive(activity)) {
                return;
            }
            HomepageLauncher.launch(activity, new HomepageLaunchParams.Builder(userBean)
                    .setStatisticsFrom(12)
                    .build());
        }
    }

    /**
     * Builds launch parameters from the media id alone with play source 6, then launches through
     * the fragment.
     */
    private void openMediaDetail(Long mediaId) {
        LaunchParams.LaunchParamsBuilder builder = new LaunchParams.LaunchParamsBuilder(mediaId, null).setPlayFrom(6);
        MediaDetailLauncher.launch(null, fragment, builder.build());
    }

    /**
     * Network URLs (as URLUtil.isNetworkUrl decides) open through WebLauncher, and URLs accepted
     * by SchemeIntents.isMtyyScheme are started as view intents. Anything else, including empty
     * input, is only logged.
     */
    private void processUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isNetworkUrl(url)) {
                LaunchWebParams params = new LaunchWebParams.Builder(url, "")
                        .build();
                WebLauncher.launchFromFragment(fragment, params);
            } else if (SchemeIntents.isMtyyScheme(url)) {
                Intent intent = SchemeIntents.createViewIntent(url);
                fragment.startActivity(intent);
            } else {
                Debug.warn("MessageLikeAdapter", "processUrl url is illegal");
            }
        } else {
            Debug.warn("MessageLikeAdapter", "processUrl url is empty");
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    /**
     * Returns null instead of throwing for any index outside the list; bindItem and the row click
     * rely on this for stale or non-data positions.
     */
    public MessageBean getItem(int position) {
        MessageBean bean = null;
        if (messages != null && position >= 0 && position < messages.size()) {
            bean = messages.get(position);
        }
        return bean;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        bindItem(viewHolder, position);
    }

    /**
     * When getItem returns null, binding is skipped entirely and the recycled views keep what they
     * showed before.
     */
    protected void bindItem(MessageViewHolder holder, int position) {
        MessageBean item = getItem(position);
        if (item != null) {

            String description = item.getComment();
            String caption = item.getCaption();
            String statusDes = item.getDescription();
            String weiboPic = item.getMedia_cover_pic();
            UserBean userBean = item.getUser();
            String userScreenName = null;                //用户名称
            String userHeadUrl = null;
            if (userBean != null) {
                userScreenName = userBean.getScreen_name();
                // Keyed by the view's own id so userClickListener can read it back; the else
                // branch sets null so a rebound avatar drops the previous row's user.
                holder.avatarView.setTag(holder.avatarView.getId(), userBean);
                // With no user, userHeadUrl stays null and Glide shows the circular placeholder.
                userHeadUrl = ThumbnailUrlUtils.getThumbUrl60(userBean.getAvatar());
            } else {
                holder.avatarView.setTag(holder.avatarView.getId(), null);
            }
            Glide.with(fragment).load(userHeadUrl)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(RoundedBitmapCache.loadCircularDrawable(holder.avatarView.getContext(),
                                    R.drawable.icon_avatar_middle)))
                    .into(holder.avatarView);

            Long mediaId = item.getMedia_id();
            /*
            若存在评论，那么展示评论内容；反之则直接显示用户名称。
             */
            String title = userScreenName;
            // Example: screen name "a" and comment "b" give "a: b"; a null or empty comment leaves
            // just "a".
            if (!(description == null || description.equals(""))) {
                title = title + ": " + description;
            }

            holder.titleView.setText(title);

            holder.captionView.setText(caption);

            if (TextUtils.isEmpty(statusDes)) {
                // GONE rather than INVISIBLE, so the row collapses when there is no status text.
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(statusDes);
            }

            holder.coverView.setVisibility(View.VISIBLE);
            GlideHelper.loadInto(fragment, weiboPic, holder.coverView);
            // The cover's tag is the media id, which tagClickListener handles as a Long; a null id
            // leaves the tag null, so tapping the cover does nothing.
            holder.coverView.setTag(holder.coverView.getId(), mediaId);
            String time = TimeFormatUtils.formatRelativeTime(item.getCreated_at());
            holder.timeView.setText(time);
        }
    }

    /**
     * 绑定、更新消息列表数据
     *
     * @param messages 新加载的消息
     * @param refresh  是否为刷新，刷新时先清空已有消息
     */
    public void updateMessages(List<MessageBean> messages, boolean refresh) {
        // A refresh first clears the existing rows and reports the removal starting after the
        // headers, so header views keep their positions.
        if (refresh && !this.messages.isEmpty()) {
            int originalCount = this.messages.size();
            this.messages.clear();
            this.notifyItemRangeRemoved(getHeaderCount(), originalCount);
        }
        if (messages != null && messages.size() > 0) {
            // The inserted range begins after the headers and existing rows. Example: 1 header, 5
            // rows and 3 new messages give notifyItemRangeInserted(6, 3). A null or empty list
            // adds nothing, so a refresh with no results leaves the list empty.
            int startIndex = this.messages.size() + getHeaderCount();
            this.messages.addAll(messages);
            this.notifyItemRangeInserted(startIndex, messages.size());
        }
    }

    protected MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout params are not applied.
        MessageViewHolder holder = new MessageViewHolder(inflater.inflate(R.layout.message_like_fragment_item, null));
        return holder;
    }

    @Override
    public int getBasicItemCount() {
        return messages == null ? 0 : messages.size();
    }


    /**
     * 消息列表项的ViewHolder
     */
    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatarView;
        TextView titleView;
        TextView captionView;
        TextView subtitleView;
        TextView timeView;
        ImageView coverView;
        View dividerView;

        public MessageViewHolder(View holderView) {
            super(holderView);
            avatarView = (ImageView) holderView.findViewById(R.id.item_msg_fans_head_pic);
            titleView = (TextView) holderView.findViewById(R.id.item_msg_title);
            captionView = (TextView) holderView.findViewById(R.id.item_msg_caption);
            subtitleView = (TextView) holderView.findViewById(R.id.item_msg_subtitle);
            timeView = (TextView) holderView.findViewById(R.id.item_msg_time);
            coverView = (ImageView) holderView.findViewById(R.id.item_msg_right_image);
            dividerView = holderView.findViewById(R.id.divider_line);

            avatarView.setOnClickListener(userClickListener);
            coverView.setOnClickListener(tagClickListener);
            // Tapping anywhere on the row opens the same homepage as tapping the avatar.
            holderView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Subtracting the headers maps the adapter position to a list index. Header, footer
            // and NO_POSITION clicks produce an index that getItem rejects, so they do nothing.
            final int position = getAdapterPosition() - getHeaderCount();
            if (ToastUtils.isFastClick()) {
                return;
            }
            MessageBean bean = getItem(position);
            if (null != bean) {
                UserBean userBean = bean.getUser();
                if (null != userBean) {
                    openUserHomepage(userBean);
                }
            }
        }
    }
}
