package com.renvozo.meipaimv.community.friendstrends;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.base.FastClickChecker;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.BeanUtils;
import com.renvozo.meipaimv.bean.DataItem;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.base.FeedAdapter;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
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

/**
 * Single-type staggered adapter: every item is a media cell bound by mediaBinder, and each
 * setItems is mirrored into the host's FeedList.
 */
class FriendsFeedAdapter extends FeedAdapter<FeedMVBean> {
    private MediaTypeStaggeredViewModel mediaBinder;
    private final BaseFragment fragment;
    private final FriendsTrendsHost dataProvider;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps within 600 ms of the previous one are ignored, so detail pages don't open
            // twice.
            if (FastClickChecker.isFastClick(600L)) {
                return;
            }

            MediaBean media = MediaTagUtils.getMediaFromView(view);
            MediaListController sectionController = dataProvider.getMediaSection();
            if (media != null) {
                MediaData data = new MediaData(media.getId(), media);
                // The detail page receives the surrounding media from the host's section, so it
                // can page through neighbouring media.
                LaunchParams.Builder builder = new LaunchParams.Builder(media.getId().longValue(), sectionController.getSurroundingMedia(data))
                        .setPlayFrom(2)
                        .setFromUserId(sectionController.ownerId);
                MediaDetailLauncher.launch(view, fragment, builder.build());
            }
        }
    };

    FriendsFeedAdapter(@NonNull BaseFragment fragment, @NonNull RecyclerListView listView,
                       boolean enableBottomLoad, FriendsTrendsHost dataProvider) {
        super(fragment, listView, dataProvider);
        this.fragment = fragment;
        this.dataProvider = dataProvider;
        setBottomLoadEnabled(enableBottomLoad);
    }

    @Override
    public DataItem createItem(FeedMVBean mv) {
        MediaBean media = BeanUtils.extractMedia(mv);

        DataItem item = new DataItem<>(media);
        item.setType("media");
        item.setData(media);
        if (media != null) {
            item.setTitle(media.getCaption());
            item.setCover(media.getCover_pic());
            item.setSize(media.getPic_size());
        }
        return item;
    }

    @Override
    protected int getItemType(int position) {
        // Only view type 0 exists, matching the single factory registered below.
        return 0;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mediaBinder is set in registerViewHolders, which must run before binding.
        DataItem item = (DataItem) getItems().get(position);
        getItemType(position);
        mediaBinder.bindItem((MediaTypeStaggerViewHolder) holder, position, item);
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    protected void registerViewHolders(@NonNull BaseFragment fragment, @NonNull RecyclerListView listView,
                                       @NonNull SparseArray<ViewHolderFactory> holders, Object... others) {
        FeedSpacing.getInstance().applyDecoration(listView);
        ClickListenerProvider clickListenerProvider = new ClickListenerProvider() {
            @Override
            public View.OnClickListener getOnClickListener() {
                return FriendsFeedAdapter.this.getOnClickListener();
            }
        };
        mediaBinder = new MediaTypeStaggeredViewModel(fragment, clickListenerProvider);
        // Key 0 matches getItemType.
        holders.put(0, mediaBinder);
    }

    @Override
    public void setItems(List<FeedMVBean> mvList, boolean keepOld) {
        super.setItems(mvList, keepOld);
        // keepOld follows the same rule as FeedList.updateFeeds: append to a non-empty list,
        // otherwise replace.
        dataProvider.getFeedData().updateFeeds(mvList, keepOld);
    }
}
