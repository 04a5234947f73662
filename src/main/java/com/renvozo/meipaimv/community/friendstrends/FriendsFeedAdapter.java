/*
 * Adapts friend feeds to a single staggered media item type and opens the media detail page when
 * an item is tapped. Each FeedMVBean becomes an ItemHolder built from its media bean, and
 * initViewModels registers the one view model under view type 0, which binds every position.
 * setItems passes the same list on to the host's FeedList, so the adapter items and the host's
 * feed data change together. The click listener asks the host's media section for the media around
 * the tapped item and passes it to the detail page.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.FeedUtils;
import com.renvozo.meipaimv.bean.ItemHolder;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
import com.renvozo.meipaimv.community.feedline.adapter2.FeedListAdapter;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.holder.MediaTypeStaggerViewHolder;
import com.renvozo.meipaimv.community.feedline.tag.FeedSpacing;
import com.renvozo.meipaimv.community.feedline.tag.MediaTagUtils;
import com.renvozo.meipaimv.community.feedline.viewmodel.MediaTypeStaggeredViewModel;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListController;
import com.renvozo.support.widget.RecyclerListView;

import java.util.List;

class FriendsFeedAdapter extends FeedListAdapter<FeedMVBean> {
    private MediaTypeStaggeredViewModel mediaBinder;
    private final BaseFragment fragment;
    private final FriendsTrendsHost dataProvider;
    /**
     * Returns at once when isFastClick(600L) reports a fast click, and does nothing when the
     * tapped view carries no media tag.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ToastUtils.isFastClick(600L)) {
                return;
            }

            MediaBean media = MediaTagUtils.getMediaFromView(view);
            MediaListController sectionController = dataProvider.getMediaSection();
            if (media != null) {
                MediaData data = new MediaData(media.getId(), media);
                // The detail page gets the tapped media id, the surrounding media from the host's
                // section controller, play-from value 2 and that controller's owner id.
                LaunchParams.LaunchParamsBuilder builder = new LaunchParams.LaunchParamsBuilder(media.getId().longValue(), sectionController.getSurroundingMedia(data))
                        .setPlayFrom(2)
                        .setSignalTowerId(sectionController.ownerId);
                MediaDetailLauncher.launch(view, fragment, builder.build());
            }
        }
    };

    FriendsFeedAdapter(@NonNull BaseFragment fragment, @NonNull RecyclerListView listView,
                       boolean enableBottomLoad, FriendsTrendsHost dataProvider) {
        super(fragment, listView, dataProvider);
        this.fragment = fragment;
        this.dataProvider = dataProvider;
    }

    /**
     * A feed without media still yields an item with the "media" subtitle and null media; title,
     * cover and size are filled only when media exists.
     */
    @Override
    public ItemHolder toItem(FeedMVBean mv) {
        MediaBean media = FeedUtils.getFeedMediaBean(mv);

        ItemHolder item = new ItemHolder<>(media);
        item.setSubtitle("media");
        item.setMediaBean(media);
        if (media != null) {
            item.setTitle(media.getCaption());
            item.setCover(media.getCover_pic());
            item.setSize(media.getPic_size());
        }
        return item;
    }

    @Override
    protected int getBasicItemViewType(int position) {
        return 0;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mediaBinder is set in initViewModels, which must run before binding.
        ItemHolder item = getItemList().get(position);
        getBasicItemViewType(position);
        // The cast holds because the only registered view type creates MediaTypeStaggerViewHolder
        // instances through mediaBinder.
        mediaBinder.bindItem((MediaTypeStaggerViewHolder) holder, position, item);
    }

    @Override
    public View.OnClickListener getItemClickListener() {
        return clickListener;
    }

    @Override
    protected void initViewModels(@NonNull BaseFragment fragment, @NonNull RecyclerListView listView,
                                  @NonNull SparseArray<ViewHolderFactory> holders, Object... others) {
        FeedSpacing.getInstance().applyDecoration(listView);
        // The provider calls getItemClickListener on each request, so the view model always
        // receives this adapter's listener.
        ClickListenerProvider clickListenerProvider = new ClickListenerProvider() {
            @Override
            public View.OnClickListener getOnClickListener() {
                return FriendsFeedAdapter.this.getItemClickListener();
            }
        };
        mediaBinder = new MediaTypeStaggeredViewModel(fragment, clickListenerProvider);
        // Key 0 matches getBasicItemViewType.
        holders.put(0, mediaBinder);
    }

    @Override
    public void setItems(List<FeedMVBean> mvList, boolean keepOld) {
        // The base adapter updates its items first; the host's FeedList then gets the same list,
        // with keepOld serving as its append flag.
        super.setItems(mvList, keepOld);
        dataProvider.getFeedData().updateFeeds(mvList, keepOld);
    }
}
