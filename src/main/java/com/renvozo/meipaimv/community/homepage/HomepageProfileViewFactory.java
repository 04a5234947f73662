/*
 * Builds the view holder for the homepage profile row, type 3 in HomepageAdapter. The holder only
 * wraps the inflated layout; the adapter's bindHeader fills what appears in it.
 */
package com.renvozo.meipaimv.community.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;

public class HomepageProfileViewFactory implements ViewHolderFactory {

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent, so the view is not attached to the
        // list here.
        View itemView = View.inflate(BaseApplication.getApplication(), R.layout.home_page_profile_view, null);
        return new ProfileViewHolder(itemView);
    }

    private class ProfileViewHolder extends RecyclerView.ViewHolder {

        public ProfileViewHolder(View itemView) {
            super(itemView);
        }
    }
}
