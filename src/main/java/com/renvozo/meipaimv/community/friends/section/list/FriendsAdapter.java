/*
 * Feeds the friends list. The item count and the user at each position come straight from the
 * presenter's list, while view holders are built by a HolderFactory chosen by the page.
 */
package com.renvozo.meipaimv.community.friends.section.list;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.friends.section.viewholder.UserViewHolder;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

public class FriendsAdapter extends HeaderFooterAdapter {
    /**
     * Must be set before the list creates its first user row, since createUserViewHolder calls it
     * without a null check; FriendsPage.start sets it.
     */
    private HolderFactory holderFactory;
    private final Fragment fragment;
    private final FriendsContract.Presenter presenter;

    public FriendsAdapter(@NonNull Fragment fragment, @NonNull RecyclerListView recyclerListView, @NonNull FriendsContract.Presenter presenter) {
        super(recyclerListView);
        this.fragment = fragment;
        this.presenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        return createUserViewHolder(parent, itemType);
    }

    @Override
    public int getBasicItemCount() {
        // The count is read on every call, so the presenter's list must already be updated when
        // any notify call reaches the adapter.
        return presenter.getUsers().size();
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item holder is a UserViewHolder because the factory only returns that type.
        bindUserViewHolder((UserViewHolder) holder, position);
    }

    public void setHolderFactory(@NonNull HolderFactory holderFactory) {
        this.holderFactory = holderFactory;
    }

    protected void bindUserViewHolder(UserViewHolder holder, int position) {
        UserBean user = presenter.getUser(position);
        holder.bind(fragment, user);
    }

    protected UserViewHolder createUserViewHolder(ViewGroup parent, int type) {
        return holderFactory.create(parent, type);
    }

    public interface HolderFactory {
        UserViewHolder create(ViewGroup parent, int type);
    }
}
