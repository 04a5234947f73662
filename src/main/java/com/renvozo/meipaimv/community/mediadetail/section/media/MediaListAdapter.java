/*
 * Serves the rows of a RecyclerListView from a MediaDataSource: each row's holder is a
 * MediaItemViewModel built around the playback controller's single shared player, each bind
 * fetches that position's MediaData, and a row leaving the window hands its holder and media to
 * the controller's stopIfPlaying. The two listeners are read only when a holder is created, so
 * they must be set before the list first lays out rows; holders made earlier keep whatever
 * listener was set then.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.playback.MediaDetailPlaybackController;
import com.renvozo.meipaimv.community.mediadetail.section.media.contract.MediaDataSource;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaInfoViewListener;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaItemViewModel;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaViewHolder;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

/**
 * The detail pager's pages: one full-screen media row per item of the data source, its player
 * driven by the playback controller's auto-play manager.
 */
public class MediaListAdapter extends HeaderFooterAdapter<MediaViewHolder> {
    private final FragmentActivity activity;
    private final MediaDataSource dataSource;
    private final MediaDetailPlaybackController playbackController;
    private final LaunchParams launchParams;
    /**
     * Given to each new holder through setInfoListener; null until setItemListener runs.
     */
    private MediaInfoViewListener itemListener;
    /**
     * Passed into the MediaItemViewModel constructor, so a later setHolderListener call does not
     * reach holders already created.
     */
    private MediaItemViewModel.MediaItemListener holderListener;

    public MediaListAdapter(@NonNull FragmentActivity activity, @NonNull RecyclerListView listView,
                            @NonNull MediaDataSource dataSource,
                            @NonNull MediaDetailPlaybackController playbackController,
                            @NonNull LaunchParams launchParams) {
        super(listView);
        this.activity = activity;
        this.dataSource = dataSource;
        this.playbackController = playbackController;
        this.launchParams = launchParams;
    }

    public void setItemListener(MediaInfoViewListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setHolderListener(MediaItemViewModel.MediaItemListener holderListener) {
        this.holderListener = holderListener;
    }

    @Override
    public int getBasicItemCount() {
        // The data source reports its list size through getCurrentPosition.
        return dataSource.getCurrentPosition();
    }

    @Override
    protected MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView adds the row to its parent itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.media_detail2_media_item, parent, false);
        // Every holder gets the same player object from the controller, along with the status bar
        // height and the launch params.
        MediaItemViewModel holder = new MediaItemViewModel(activity, itemView, holderListener,
                StatusBarUtils.getStatusBarHeight(), 0, 0, 0, playbackController.getPlayer(), launchParams);
        holder.setInfoListener(itemListener);
        return holder;
    }

    @Override
    protected void bindItemViewHolder(MediaViewHolder holder, int position) {
        MediaData mediaData = dataSource.getMediaData(position);
        // A null MediaData skips bindMedia, so the holder keeps whatever it showed from its
        // previous binding.
        if (mediaData != null) {
            holder.bindMedia(position, mediaData, launchParams, dataSource.getStatisticsListener());
        }
    }

    /** A page swiped off screen stops its video, so the page coming to rest plays its own. */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The cast is needed for getPlayerView, which only MediaItemViewModel offers here; other
        // holder types are left alone.
        if (holder instanceof MediaItemViewModel) {
            playbackController.stopIfPlaying(holder, ((MediaItemViewModel) holder).getPlayerView().getMediaBean());
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Every MediaViewHolder, not only MediaItemViewModel, gets onRecycle once RecyclerView
        // recycles it.
        if (holder instanceof MediaViewHolder) {
            ((MediaViewHolder) holder).onRecycle();
        }
    }
}
