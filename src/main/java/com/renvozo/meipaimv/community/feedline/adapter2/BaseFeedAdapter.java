/*
 * Base RecyclerView adapter that maps each item view type to a ViewHolderFactory and builds view
 * holders through it. The constructor calls onPreInit, then empties the map and hands it to the
 * subclass's initViewModels, which fills it directly or through registerViewModel.
 * createItemViewHolder looks up the factory for the requested type, creates the holder, and tags
 * the item view with that holder.
 */
package com.renvozo.meipaimv.community.feedline.adapter2;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 基类 adapter
 * <p>
 * 初始化时，调用  initViewModels 方法，通过 registerViewModel 注册 viewModel
 */
public abstract class BaseFeedAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> {
    /* 每个 viewType 对应一个 viewModel */
    private final SparseArray<ViewHolderFactory> viewModels = new SparseArray<>(2);

    public BaseFeedAdapter(@NonNull BaseFragment fragment,
                           @NonNull RecyclerListView listView,
                           Object... initParams) {
        super(listView);
        // Both hooks run inside the constructor chain, before any subclass field initializer or
        // constructor body, so subclass fields they touch still hold their default values.
        onPreInit();
        viewModels.clear();
        initViewModels(fragment, listView, viewModels,
                initParams);
    }

    protected void onPreInit() {
    }

    /**
     * 注册 viewModel
     *
     * @param viewType    对应 getBasicItemViewType() 方法返回值
     * @param viewFactory viewModel, 实现 FeedAdapterCallback 接口才能绑定数据
     */
    @CallSuper
    protected void registerViewModel(
            final int viewType,
            final ViewHolderFactory viewFactory) {
        // A null factory is ignored; registering a type twice keeps the later factory, because
        // SparseArray.put replaces the entry.
        if (viewFactory == null)
            return;
        viewModels.put(viewType, viewFactory);
    }

    /**
     * 获取已注册的 viewModel
     *
     * @return viewType 对应的 viewModel
     */
    protected final ViewHolderFactory getViewModel(int viewType) {
        // Returns null when no factory is registered for the type.
        return viewModels.get(viewType, null);
    }

    /**
     * 初始化 viewModels
     */
    protected abstract void initViewModels(
            @NonNull BaseFragment fragment,
            @NonNull RecyclerListView listView,
            @NonNull SparseArray<ViewHolderFactory> viewModels,
            Object... initParams);

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
                                                                 int viewType) {
        // An unregistered view type fails here with the type number in the message rather than
        // passing a null holder to RecyclerView.
        final ViewHolderFactory viewModel = getViewModel(viewType);
        if (viewModel == null)
            throw new NullPointerException("ViewModel[viewType:" + viewType + "] is NOT found !");
        final RecyclerView.ViewHolder viewHolder = viewModel.createViewHolder(parent,
                viewType);
        // Tagging the item view with its holder lets code that has only the view get the holder
        // back through getTag; a null holder is returned unchanged.
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.setTag(viewHolder);
        }
        return viewHolder;
    }
}
