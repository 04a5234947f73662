/*
 * Holds the icon, count text and player views that a like toggle updates; any of them may be null,
 * and LikeActionHelper skips the null ones.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.player.VideoPlaybackView;

/**
 * 用于传递点赞时需要更新的视图引用
 */
public class LikeViewRefs {
    private ImageView likeIcon;
    private TextView likeCount;
    private VideoPlaybackView player;

    public ImageView getLikeIcon() {
        return likeIcon;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public VideoPlaybackView getPlayer() {
        return player;
    }
}
