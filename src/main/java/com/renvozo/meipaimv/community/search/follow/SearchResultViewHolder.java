/*
 * Holds the views of one user row in the search list (avatar, name, level, gender and verified
 * icons, description, works and fans counts, follow button); the constructor assigns none of them,
 * so each stays null until set elsewhere.
 */
package com.renvozo.meipaimv.community.search.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.community.widget.FollowAnimButton;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {

    ImageView genderIconView;
    FollowAnimButton followButton;
    TextView worksCountView;
    TextView fansCountView;
    TextView descriptionView;
    ImageView avatarView;
    ImageView verifiedIconView;
    TextView nameView;
    TextView levelView;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
    }
}
