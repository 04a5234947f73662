/*
 * Common RecyclerView holder type for the fans and follows rows, so an adapter can bind either one
 * through bind, passing the host fragment for avatar loading and a user that may be null.
 */
package com.renvozo.meipaimv.community.friends.section.viewholder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.meipaimv.bean.UserBean;

public abstract class UserViewHolder extends RecyclerView.ViewHolder {

    public UserViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(@NonNull Fragment hostFragment, @Nullable UserBean user);

}
