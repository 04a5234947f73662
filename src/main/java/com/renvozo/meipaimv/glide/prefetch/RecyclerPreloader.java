/*
 * Attaches a ListPreloader to a RecyclerView by wrapping it in an AbsScrollAdapter, because
 * ListPreloader expects list-view scroll callbacks. Build it from an activity or a request
 * manager, then add it to the RecyclerView as a scroll listener.
 */
package com.renvozo.meipaimv.glide.prefetch;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class RecyclerPreloader<T> extends RecyclerView.OnScrollListener {
    private final AbsScrollAdapter adapter;

    public RecyclerPreloader(@NonNull final Activity activity,
            @NonNull final ListPreloader.PreloadProvider<T> modelProvider,
            @NonNull final ListPreloader.SizeProvider<T> sizeProvider, final int maxPreload) {
        // The request manager comes from Glide.with applied to the activity.
        this(Glide.with(activity), modelProvider, sizeProvider, maxPreload);
    }

    public RecyclerPreloader(@NonNull final RequestManager requestManager,
            @NonNull final ListPreloader.PreloadProvider<T> provider,
            @NonNull final ListPreloader.SizeProvider<T> sizeProvider, final int maxPreload) {
        final AbsListView.OnScrollListener preloader =
                new ListPreloader<>(requestManager, provider, sizeProvider, maxPreload);
        // The adapter is the only holder of the preloader, so both live as long as this listener.
        adapter = new AbsScrollAdapter(preloader);
    }

    /**
     * Only scroll offsets are forwarded; ListPreloader does nothing with scroll state changes.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        adapter.onScrolled(recyclerView, dx, dy);
    }
}
