/*
 * Feed adapter that turns beans of type T into ItemHolder rows through the subclass's toItem and
 * sends RecyclerView precise range updates. setItems replaces or appends rows; unless duplicates
 * are allowed, it drops media rows whose id is already in mediaIds. removeItem, updateMedia and
 * the refresh methods find rows by media id and convert list indices to adapter positions by
 * adding getHeaderCount() and getHeaderCount2(). Binding first tries a FeedAdapterCallback factory
 * registered for the row's view type and otherwise uses the StaggeredViewModelDispatcher built in
 * initViewModels. The onDataSet and onItemsChanged hooks fire only while this adapter is set on
 * listView.
 */
package com.renvozo.meipaimv.community.feedline.adapter2;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.ItemHolder;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.adapter.FeedAdapterCallback;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.tag.FeedSpacing;
import com.renvozo.meipaimv.community.feedline.viewmodel.StaggeredViewModelDispatcher;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class FeedListAdapter<T extends BaseBean> extends BaseFeedAdapter {
    /**
     * Rows in display order after the headers; the row at index i is at adapter position i +
     * getHeaderCount() + getHeaderCount2().
     */
    private final List<ItemHolder> items = new ArrayList<>();
    /**
     * Ids of the media rows setItems has admitted. A non-append setItems clears it unless
     * duplicates are allowed, and removeItem removes ids from it.
     */
    protected final HashSet<Long> mediaIds = new HashSet<>();
    /**
     * When true, setItems keeps every media row and a non-append call leaves mediaIds as it is.
     */
    private boolean allowDuplicates = false;
    /**
     * Built in initViewModels; bindItemViewHolder falls back to it when no type-specific
     * FeedAdapterCallback factory is registered.
     */
    private StaggeredViewModelDispatcher staggeredDispatcher;
    /**
     * Second map of the factories passed to this class's registerViewModel; bindItemViewHolder
     * checks it before the dispatcher.
     */
    private final SparseArray<ViewHolderFactory> viewModelsByType = new SparseArray<>();

    public FeedListAdapter(@NonNull BaseFragment fragment,
                           @NonNull RecyclerListView listView,
                           Object... initParams) {
        super(fragment, listView, initParams);
    }

    /**
     * The checks run in order, so a row with subtitle "local_hot_interest" and a non-null user
     * bean gets 4, not 2. A position past the end of items gets 0.
     */
    @Override
    protected int getBasicItemViewType(int position) {
        if (position < items.size()) {
            final ItemHolder itemHolder = items.get(position);

            // 视频条目为 0，带用户的条目为 4，本地热门为 2，其余为 1
            if ("media".equals(itemHolder.getSubtitle())) {
                return 0;
            } else if (itemHolder.getUserBean() != null) {
                return 4;
            } else if ("local_hot_interest".equals(itemHolder.getSubtitle())) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Read lazily through the ClickListenerProvider each time the dispatcher asks, so the listener
     * a subclass returns can be created after construction.
     */
    public abstract View.OnClickListener getItemClickListener();

    @Override
    protected void registerViewModel(final int viewType,
                                     final ViewHolderFactory viewFactory) {
        // Registering with the base class too lets createItemViewHolder find this factory when it
        // builds holders.
        super.registerViewModel(viewType, viewFactory);
        if (viewFactory == null)
            return;
        viewModelsByType.put(viewType, viewFactory);
    }

    @Override
    protected void initViewModels(
            @NonNull BaseFragment fragment,
            @NonNull RecyclerListView listView,
            @NonNull SparseArray<ViewHolderFactory> viewModels,
            Object... initParams) {
        // Installs the feed spacing decoration on the list view while the adapter is being
        // constructed.
        FeedSpacing.getInstance().applyDecoration(listView);

        // The anonymous provider calls getItemClickListener at use time rather than capturing a
        // listener now.
        final ClickListenerProvider clickListenerProvider = new ClickListenerProvider() {
            @Override
            public View.OnClickListener getOnClickListener() {
                return getItemClickListener();
            }
        };

        // The dispatcher receives the same viewModels map the base class uses in
        // createItemViewHolder.
        staggeredDispatcher = new StaggeredViewModelDispatcher(
                fragment,
                viewModels,
                clickListenerProvider);
    }

    public final void updateMedia(MediaBean mediaBean) {
        if (mediaBean == null
                || items == null
                || items.isEmpty()) {
            return;
        }

        // A null id becomes 0, which the mid > 0 check then skips.
        final long mid = mediaBean.getId() == null ? 0 : mediaBean.getId();
        if (mid > 0) {
            // position advances once per element, nulls included, so it always matches the adapter
            // position of the current row.
            int position = getHeaderCount() + getHeaderCount2();
            for (final ItemHolder holder : items) {
                if (holder != null) {
                    final MediaBean oldMedia = holder.getMediaBean();

                    // Every row with a matching id is updated, not only the first; with 1 header
                    // and id 7 at indices 0 and 2, positions 1 and 3 are notified.
                    if (oldMedia != null
                            && oldMedia.getId() != null
                            && oldMedia.getId() == mid) {
                        oldMedia.setLocked(mediaBean.getLocked());
                        oldMedia.setLiked(mediaBean.getLiked());
                        oldMedia.setLike_count(mediaBean.getLike_count());
                        oldMedia.setComment_count(mediaBean.getComment_count());

                        if (isAttached())
                            notifyItemChanged(position);
                    }
                }
                position++;
            }
        }
    }

    public abstract ItemHolder toItem(T src);

    /**
     * The optional flag defaults to removing only the first match; passing false removes every row
     * with that media id.
     */
    public final void removeItem(final long mid,
                                 final Boolean... onlyRemoveFirstItem) {
        if (items != null && !items.isEmpty()) {
            final Iterator<ItemHolder> iterator = items.iterator();
            boolean removeOnlyOne;
            if (onlyRemoveFirstItem != null
                    && onlyRemoveFirstItem.length > 0) {
                final Boolean removeOnly = onlyRemoveFirstItem[0];
                // A null flag element counts as true, which keeps the single-removal default.
                removeOnlyOne = removeOnly == null || removeOnly;
            } else {
                /* 默认只删除第一个 */
                removeOnlyOne = true;
            }
            int position = getHeaderCount() + getHeaderCount2();
            while (iterator.hasNext()) {
                final ItemHolder itemHolder = iterator.next();
                if (itemHolder != null) {
                    final MediaBean mediaBean = itemHolder.getMediaBean();
                    if (mediaBean != null
                            && mediaBean.getId() != null
                            && mediaBean.getId() == mid) {
                        if (!mediaIds.isEmpty()) {
                            // Freeing the id lets setItems accept the same media again later.
                            mediaIds.remove(mid);
                        }
                        // Iterator.remove avoids a ConcurrentModificationException. position is
                        // not advanced after a removal, because the next row moves into that slot;
                        // with 1 header and rows [5, 5, x], removing all 5s notifies position 1
                        // twice.
                        iterator.remove();
                        notifyItemRemoved(position);
                        if (removeOnlyOne) {
                            return;
                        }
                        continue;
                    }
                }
                position++;
            }
        }
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row index into items is position minus getHeaderCount2(), while the view type is
        // computed from the unadjusted position; with the default getHeaderCount2() of 0 the two
        // are equal.
        int offsetPosition = position - getHeaderCount2();
        // A factory registered for the type takes priority. If it is not a FeedAdapterCallback,
        // nothing is bound and the dispatcher is not consulted.
        if (viewModelsByType.size() > 0) {
            final int viewType = getBasicItemViewType(position);
            final ViewHolderFactory viewModel = viewModelsByType.get(viewType, null);
            if (viewModel != null) {
                if (viewModel instanceof FeedAdapterCallback)
                    ((FeedAdapterCallback) viewModel).bindViewHolder(holder, position, items.get(offsetPosition));
                return;
            }
        }

        if (staggeredDispatcher != null) {
            staggeredDispatcher.bindViewHolder(holder, position, items.get(offsetPosition));
        } else {
            // Used only when no dispatcher exists; it looks the factory up in the base class map
            // instead.
            if (FeedAdapterCallback.class.isInstance(super.getViewModel(getBasicItemViewType(position)))) {
                ((FeedAdapterCallback) super.getViewModel(getBasicItemViewType(position))).bindViewHolder(holder, position, items.get(offsetPosition));
            }
        }
    }

    /**
     * Hook called after setItems while attached; it receives the caller's list as given, which may
     * be null.
     */
    public void onDataSet(List<T> datas) {

    }

    @CallSuper
    public void setItems(final List<T> datas,
                         final boolean append) {
        // Replacing clears the seen ids so the new page can reuse them. Appending keeps them, so
        // media repeated across pages is dropped.
        if (!append && !isAllowDuplicates()) {
            mediaIds.clear();
        }
        final int dataCount;
        if (datas != null) {
            dataCount = datas.size();
        } else {
            dataCount = 0;
        }
        if (dataCount > 0) {
            final List<ItemHolder> temps = new ArrayList<>(dataCount);
            int itemCount = 0;

            ItemHolder itemHolder;
            for (final T item : datas) {
                itemHolder = toItem(item);
                if (itemHolder != null) {
                    // Deduplication applies only to "media" rows. When duplicates are not allowed,
                    // a media row with no bean or a null id is also dropped. Example: with
                    // mediaIds {3}, appending ids [3, 4, 4] keeps one row, for 4, and itemCount is
                    // 1.
                    if ("media".equals(itemHolder.getSubtitle())) {
                        if (!isAllowDuplicates()) {
                            final MediaBean itemMedia = itemHolder.getMediaBean();
                            if (itemMedia != null
                                    && itemMedia.getId() != null
                                    && mediaIds.add(itemMedia.getId())) {
                                itemCount++;
                                temps.add(itemHolder);
                            }
                        } else {
                            itemCount++;
                            temps.add(itemHolder);
                        }
                    } else {
                        itemCount++;
                        temps.add(itemHolder);
                    }
                }
            }
            // Replace mode notifies removal of the old range, then insertion of the new range,
            // both starting right after the headers.
            if (!append) {
                final int lastSize = items.size();
                items.clear();
                notifyItemRangeRemoved(getHeaderCount() + getHeaderCount2(), lastSize);
                if (!temps.isEmpty()) {
                    items.addAll(temps);
                    notifyItemRangeInserted(getHeaderCount() + getHeaderCount2(), temps.size());
                }
            } else {
                if (itemCount > 0) {
                    // This is the adapter position just past the current last row, where the
                    // appended rows begin.
                    final int oldItemCount = items.size() + getHeaderCount() + getHeaderCount2();
                    items.addAll(temps);
                    notifyItemRangeInserted(oldItemCount, itemCount);
                }
            }
        } else {
            // An empty or null list in replace mode clears the existing rows; in append mode it
            // changes nothing.
            if (!append) {
                final int lastSize = items.size();
                if (lastSize > 0) {
                    items.clear();
                    notifyItemRangeRemoved(getHeaderCount() + getHeaderCount2(), lastSize);
                }
            }
        }
        // The hooks receive the raw list and its size dataCount, which can exceed the rows
        // actually added after deduplication.
        if (isAttached()) {
            onDataSet(datas);
            onItemsChanged(append, dataCount);
        }
    }

    /**
     * Passes the flag as setLoadingMore to the dispatcher and to every registered factory that
     * implements FeedAdapterCallback.
     */
    public final void setPaused(boolean paused) {
        if (staggeredDispatcher != null) {
            staggeredDispatcher.setLoadingMore(paused);
        }
        if (viewModelsByType.size() > 0) {
            for (int i = 0, size = viewModelsByType.size(); i < size; i++) {
                final ViewHolderFactory viewModel = viewModelsByType.valueAt(i);
                if (viewModel instanceof FeedAdapterCallback)
                    ((FeedAdapterCallback) viewModel).setLoadingMore(paused);
            }
        }
    }

    /**
     * Hook that setItems calls while attached, with the append flag and the incoming list size.
     */
    public void onItemsChanged(boolean append,
                               int dataItemCount) {

    }

    /**
     * Takes an index into items, not an adapter position; it returns null past the end and casts
     * the stored bean to T without checking.
     */
    protected final T getItem(int position) {
        return items != null && position < items.size() ? (T) items.get(position).getHolder() : null;
    }

    /**
     * Like refreshMediaState but stops after the first matching row. Each bean is cast to
     * MediaBean, so this suits adapters whose T is MediaBean.
     */
    public final void refreshFirstMediaState(MediaBean media) {
        if (media == null) {
            return;
        }
        final Long id = media.getId();
        if (id == null) {
            return;
        }
        // 加上头部个数偏移量，才是adapter的真实Position
        int position = getHeaderCount() + getHeaderCount2();
        // getBasicItemCount includes getHeaderCount2(), and indices past the end of items make
        // getItem return null, which just advances position.
        final int itemCount = getBasicItemCount();
        for (int i = 0; i < itemCount; i++) {
            final MediaBean mediaBean = (MediaBean) getItem(i);
            if (mediaBean == null) {
                position++;
                continue;
            }

            final Long mediaBeanId = mediaBean.getId();
            if (mediaBeanId == null) {
                position++;
                continue;
            }

            // Comparing longValue avoids the identity comparison that == on two Long objects would
            // perform.
            if (mediaBeanId.longValue() == id.longValue()) {
                mediaBean.setLike_count(media.getLike_count());
                mediaBean.setLiked(media.getLiked());
                mediaBean.setComment_count(media.getComment_count());
                mediaBean.setLocked(media.getLocked());
                if (isAttached()) {
                    notifyItemChanged(position);
                }
                return;
            }
            position++;
        }
    }

    /**
     * 将点赞、评论等状态同步到 adapter 中 id 相同的 MediaBean
     */
    public final void refreshMediaState(MediaBean media) {
        if (media == null) {
            return;
        }
        final Long id = media.getId();
        if (id == null) {
            return;
        }
        // 加上头部个数偏移量，才是adapter的真实Position
        int position = getHeaderCount() + getHeaderCount2();
        final int itemCount = getBasicItemCount();
        // Unlike refreshFirstMediaState, the loop continues after a match, so every row with this
        // id is updated and notified.
        for (int i = 0; i < itemCount; i++) {
            final MediaBean mediaBean = (MediaBean) getItem(i);
            if (mediaBean == null) {
                position++;
                continue;
            }

            final Long mediaBeanId = mediaBean.getId();
            if (mediaBeanId == null) {
                position++;
                continue;
            }

            // 查找id相等的位置
            if (Long.compare(mediaBeanId, id) == 0) {
                mediaBean.setLike_count(media.getLike_count());
                mediaBean.setLiked(media.getLiked());
                mediaBean.setComment_count(media.getComment_count());
                mediaBean.setLocked(media.getLocked());
                if (isAttached()) {
                    notifyItemChanged(position);
                }
            }
            position++;
        }
    }

    /**
     * Takes effect on the next setItems call; rows already in the list are not filtered again.
     */
    public void setAllowDuplicates(final boolean allow) {
        allowDuplicates = allow;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    /**
     * Builds a new list of the beans in display order, skipping null holders and null beans; when
     * there are no rows it returns the immutable Collections.emptyList().
     */
    public final List<T> getAllBeans() {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        final List<T> tempHotBeans = new ArrayList<>();
        for (int i = 0, size = items.size(); i < size; i++) {
            final ItemHolder holder = items.get(i);
            if (holder != null && holder.getHolder() != null) {
                tempHotBeans.add((T) holder.getHolder());
            }
        }
        return tempHotBeans;
    }

    /**
     * True only while listView currently has this adapter instance set.
     */
    private boolean isAttached() {
        return listView != null && listView.getAdapter() == this;
    }

    @Override
    public final int getBasicItemCount() {
        // Row count plus getHeaderCount2(); 10 rows with the default 0 gives 10.
        return items != null ? items.size() + getHeaderCount2() : getHeaderCount2();
    }

    /**
     * Subclasses override this to reserve extra leading positions before the rows; all position
     * arithmetic above adds it.
     */
    public int getHeaderCount2() {
        return 0;
    }

    /**
     * Uses a full notifyDataSetChanged and leaves mediaIds untouched, so ids seen earlier are
     * still dropped by an appending setItems.
     */
    public void clearItems() {
        if (items == null || items.isEmpty()) {
            return;
        }
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy; changes made through it send no notifications.
     */
    public final List<ItemHolder> getItemList() {
        return items;
    }

}
