/*
 * Base RecyclerView holder for one media detail page. It owns the item's MediaInfoLayout, supplies
 * its like icons, wires the back button and background clicks, and offsets the layout by the
 * status bar height. bindMedia runs the subclass's onBindMedia, then binds the info layout, and
 * only afterwards records the item, which isSameMedia later compares by data id.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.ViewUtils;
import com.renvozo.meipaimv.community.mediadetail.state.PlaybackFlags;
import com.renvozo.meipaimv.util.ScreenUtils;

/**
 * ViewHolder基类
 */
public abstract class MediaViewHolder extends RecyclerView.ViewHolder {
    private final MediaInfoLayout infoLayout;
    private MediaData mediaData;
    private MediaInfoViewListener infoListener;
    /**
     * True when the bound item had no MediaBean; such an item never counts as the same media.
     */
    private boolean noMediaBean;

    public MediaViewHolder(View itemView, int statusBarHeight, int bottomDiffHeight, @NonNull LaunchParams launchParams) {
        super(itemView);
        infoLayout = itemView.findViewById(R.id.media_info_layout);
        infoLayout.setResGetter(new MediaInfoLayout.ResGetter() {
            @Override
            public Drawable getUnlikedDrawable() {
                return ContextCompat.getDrawable(infoLayout.getContext(), R.drawable.feedline_ic_dislike);
            }

            @Override
            public Drawable getLikedDrawable() {
                return ContextCompat.getDrawable(infoLayout.getContext(), R.drawable.feedline_ic_like);
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both clicks need a listener: without one, the back button does nothing and
                // onItemBgClick is not called either.
                if (infoListener != null) {
                    switch (v.getId()) {
                        case R.id.iv_media_detail_back: {
                            infoListener.onMediaAction(infoLayout, 3, mediaData);
                            break;
                        }

                        case R.id.media_detail_item_bg: {
                            onItemBgClick();
                            break;
                        }
                    }
                }
            }
        };
        View backView = itemView.findViewById(R.id.iv_media_detail_back);
        // The back button is wired only when the top bar is enabled; otherwise it is hidden and
        // gets no listener.
        if (launchParams.extra.enableTopBar) {
            backView.setOnClickListener(onClickListener);
        } else {
            ViewUtils.setVisibilityIfChanged(backView, View.GONE);
        }
        itemView.findViewById(R.id.media_detail_item_bg).setOnClickListener(onClickListener);

        // The same status bar height sizes the info layout's placeholder and sets where the
        // square-top guideline begins.
        infoLayout.setStatusBarHeight(statusBarHeight);

        View squareGuideLine = itemView.findViewById(R.id.gl_square_top);
        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) squareGuideLine.getLayoutParams();
        constraintParams.guideBegin = statusBarHeight;
        squareGuideLine.setLayoutParams(constraintParams);
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    @MainThread
    public void bindMedia(int position,
                          @NonNull MediaData mediaData,
                          @NonNull LaunchParams launchParams,
                          @NonNull PlaybackFlags playbackFlags) {
        // The subclass hook runs first, while mediaData and getMediaData() still refer to the
        // previously bound item.
        onBindMedia(position, mediaData, launchParams, playbackFlags);
        infoLayout.bindMediaData(mediaData);
        ScreenUtils.applyNotchPadding(infoLayout, true, true);
        // Recorded only after binding, together with whether the item lacks a MediaBean.
        this.mediaData = mediaData;
        this.noMediaBean = this.mediaData.getMediaBean() == null;
    }

    public abstract void onBindMedia(int position,
                                     @NonNull MediaData mediaData,
                                     @NonNull LaunchParams launchParams,
                                     @NonNull PlaybackFlags playbackFlags);

    protected void onItemBgClick() {

    }

    public void onRecycle() {

    }

    public void setInfoListener(MediaInfoViewListener infoListener) {
        // The holder's own back-button click and the info layout's taps report to this same
        // listener.
        this.infoListener = infoListener;
        infoLayout.setMediaInfoViewListener(infoListener);
    }

    public boolean isSameMedia(@NonNull MediaData mediaData) {
        // False before any bind and for items without a MediaBean; otherwise the two data ids are
        // compared with ==.
        return this.mediaData != null
                && !noMediaBean
                && this.mediaData.getDataId() == mediaData.getDataId();
    }

    public void releaseAnimation() {
        // Cancels the info layout's avatar slide and its pending view callbacks.
        infoLayout.release();
    }

    public MediaInfoLayout getInfoLayout() {
        return infoLayout;
    }

}
