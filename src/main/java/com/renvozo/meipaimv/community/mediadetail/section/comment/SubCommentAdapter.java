/*
 * Lists the replies under one root comment in a header/footer-aware RecyclerView adapter, reading
 * rows straight from the shared CommentDataSource. The first row uses the top-comment layout and
 * all later rows use the normal reply layout. When the source has a target comment, normal rows
 * also get a HighlightCommentItem. A selected position, set after a load, makes that row start its
 * highlight once when it is bound. Creation and binding go through tracing wrappers that time the
 * work when a TraceLogger is present.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentViewHolder;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item.CommentItemListener;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item.HighlightCommentItem;
import com.renvozo.meipaimv.util.watchdog.trace.TraceLogger;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class SubCommentAdapter extends HeaderFooterAdapter {

    private final Activity activity;
    private final TraceLogger tracer;
    private final CommentContract.CommentDataSource dataSource;
    private final CommentActionListener actionListener;
    private final LayoutInflater inflater;

    /**
     * A value of -1 means no row to highlight. SubCommentSection sets it from onDataLoaded just
     * before notifyDataSetChanged.
     */
    private int selectedPosition = -1;

    public SubCommentAdapter(@NonNull Activity activity,
                             @NonNull RecyclerListView listView,
                             @NonNull CommentContract.CommentDataSource dataSource,
                             @NonNull CommentActionListener actionListener) {
        super(listView);
        this.activity = activity;
        this.dataSource = dataSource;
        this.tracer = null;
        this.actionListener = actionListener;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createWithTracing(parent, viewType);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWithTracing((CommentViewHolder) holder, position);
    }

    public void bindSubComment(CommentViewHolder holder, int position) {
        CommentData comment = dataSource.getCommentAt(position);
        holder.bind(position, dataSource.getMediaData(), comment);
        // A one-shot highlight. The position resets to -1 on the first match, so later rebinds of
        // that row do not highlight it again. For example, after onDataLoaded(3), the first bind
        // of row 3 starts the highlight and sets the position back to -1.
        if (selectedPosition == position) {
            selectedPosition = -1;
            // Only the first HighlightCommentItem among the holder's sub-items is started.
            for (CommentItemListener itemListener : holder.getSubHolders()) {
                if (itemListener instanceof HighlightCommentItem) {
                    ((HighlightCommentItem) itemListener).startHighlight();
                    break;
                }
            }
        }
    }

    @Override
    protected int getBasicItemViewType(int position) {
        // Position 0 gets view type 1, the top layout in createHolder. Every other position gets
        // type 2, which falls to the normal layout through the default branch.
        return position == 0 ? 1 : 2;
    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        List<CommentItemListener> subHolders = new ArrayList<>();
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.media_detail2_sub_comment_top_item, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.media_detail2_sub_comment_normal_item, parent, false);
                // Whether the highlight item is added is decided when the holder is created, and
                // only for normal rows. A type-1 row never has one, so selecting position 0 starts
                // no highlight.
                if (dataSource.getTargetComment() != null) {
                    HighlightCommentItem subHolder = new HighlightCommentItem(view);
                    subHolders.add(subHolder);
                }
                break;
        }

        CommentViewHolder holder = new CommentViewHolder(activity, view, actionListener, subHolders);
        return holder;
    }

    protected void bindWithTracing(CommentViewHolder holder, int position) {
        // Wraps the bind in start and end marks when a tracer is set. Otherwise it binds directly.
        if (tracer != null) {
            tracer.start();
            bindSubComment(holder, position);
            tracer.end("onBindViewHolder");
        } else {
            bindSubComment(holder, position);
        }
    }

    protected CommentViewHolder createWithTracing(ViewGroup parent, int viewType) {
        CommentViewHolder holder;
        if (tracer != null) {
            tracer.start();
            holder = createHolder(parent, viewType);
            tracer.end("onCreateViewHolder");
        } else {
            holder = createHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public int getBasicItemCount() {
        // The count comes straight from the data source, so each insert or remove in it must be
        // matched by a notify call from the callback.
        return dataSource.getCommentCount();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Lets a row's sub-items release what they hold once the row leaves the window.
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder)holder).releaseSubHolders();
        }
    }
}
