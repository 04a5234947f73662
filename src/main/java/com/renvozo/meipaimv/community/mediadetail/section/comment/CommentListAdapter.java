/*
 * Adapts the comments held by a CommentContract2.CommentController into RecyclerView rows below
 * any header views that HeaderFooterAdapter manages. The item count, row data and media data are
 * read from the controller on each call, so the adapter keeps no comment list of its own. Each
 * row's view type is worked out from the comment's flags, createHolder inflates the matching
 * layout and assembles the item parts, and binding hands the controller's CommentData to the
 * CommentViewHolder. Create and bind go through optional TraceLogger timing wrappers.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentViewHolder;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item.CommentItemListener;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item.DividerCommentItem;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item.HotTitleCommentItem;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.item.SubCommentItem;
import com.renvozo.meipaimv.util.watchdog.trace.TraceLogger;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends HeaderFooterAdapter {
    private final Activity activity;
    private final LayoutInflater inflater;
    private final CommentContract2.CommentController controller;
    private final CommentActionListener viewModel;
    /**
     * Assigned null in the constructor, so the timing calls in bindTracked and createTracked run
     * only if this is set.
     */
    private final TraceLogger tracer;


    public CommentListAdapter(@NonNull Activity activity, @NonNull RecyclerListView listView,
                              @NonNull CommentContract2.CommentController controller,
                              @NonNull CommentActionListener viewModel) {
        super(listView);
        this.activity = activity;
        this.controller = controller;
        this.viewModel = viewModel;
        this.inflater = LayoutInflater.from(this.activity);
        this.tracer = null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createTracked(parent, viewType);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on item holders coming from createItemViewHolder, which returns a
        // CommentViewHolder for every view type.
        bindTracked((CommentViewHolder) holder, position);
    }

    @Override
    public int getBasicItemCount() {
        return controller.getCommentCount();
    }

    @Override
    protected int getBasicItemViewType(int position) {
        // The position is used directly as an index into the controller's comments. A comment
        // flagged isFirst gets a title layout, except when it sits at position 0 and is a top new
        // comment. For example, an isFirst comment at position 3 with sub comments gives 17, while
        // the same comment at position 0 flagged isTopNewComment gives 1.
        CommentData commentData = controller.getCommentData(position);
        boolean showDivider = commentData.isFirst();
        if (position == 0 && commentData.isTopNewComment()) {
            showDivider = false;
        }
        boolean hasSub = MediaPermissionChecks.hasSubComments(commentData.getCommentBean());

        // 17: title with sub comments, 16: title, 1: normal with sub comments, 0: normal
        return showDivider ? hasSub ? 17 :
                16 :
                hasSub ? 1 : 0;
    }

    public void bindCommentItem(CommentViewHolder viewHolder, int position) {
        CommentData commentData = controller.getCommentData(position);
        viewHolder.bind(position, controller.getMediaData(), commentData);
    }

    /**
     * Turns a view type from getBasicItemViewType into a holder, and type 0 or any unknown value
     * falls to the plain layout. Title types get a HotTitleCommentItem instead of a
     * DividerCommentItem. Types with sub comments add a SubCommentItem that receives the action
     * listener.
     */
    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView;

        boolean hasTitle;
        boolean hasSub;

        List<CommentItemListener> holders = new ArrayList<>();
        switch (viewType) {
            case 1:
                hasTitle = false;
                hasSub = true;
                itemView = inflater.inflate(R.layout.media_detail_comment_item_type_normal_with_sub, parent, false);
                holders.add(new DividerCommentItem(itemView));
                holders.add(new SubCommentItem(activity, inflater, itemView, viewModel));
                break;
            case 16:
                hasTitle = true;
                hasSub = false;
                itemView = inflater.inflate(R.layout.media_detail_comment_item_type_title, parent, false);
                holders.add(new HotTitleCommentItem(itemView));
                break;
            case 17:
                hasTitle = true;
                hasSub = true;
                itemView = inflater.inflate(R.layout.media_detail_comment_item_type_title_with_sub, parent, false);
                holders.add(new HotTitleCommentItem(itemView));
                holders.add(new SubCommentItem(activity, inflater, itemView, viewModel));
                break;
            default:
                hasTitle = false;
                hasSub = false;
                itemView = inflater.inflate(R.layout.media_detail_comment_item_type_normal, parent, false);
                holders.add(new DividerCommentItem(itemView));
                break;
        }

        //设置评论内容底部约束
        View contentView = itemView.findViewById(R.id.tv_comment_content);
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        if (hasSub) {
            contentParams.bottomToTop = R.id.media_detail_comment_sub_container;
        } else {
            contentParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        contentView.setLayoutParams(contentParams);

        //设置对齐顶部的引导线为顶部边距
        Guideline guideline = itemView.findViewById(R.id.gl_comment_top);
        ConstraintLayout.LayoutParams guidelineParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        if (hasTitle) {
            guidelineParams.guideBegin = DensityUtils.dpToPx(34f);
        } else {
            guidelineParams.guideBegin = DensityUtils.dpToPx(20f);
        }
        guideline.setLayoutParams(guidelineParams);

        return new CommentViewHolder(activity, itemView, viewModel, holders);
    }

    /**
     * Wraps bindCommentItem in start and end timing marks labelled with the RecyclerView callback
     * it serves.
     */
    protected void bindTracked(CommentViewHolder viewHolder, int position) {
        if (tracer != null) {
            tracer.start();
        }
        bindCommentItem(viewHolder, position);
        if (tracer != null) {
            tracer.end("onBindViewHolder");
        }
    }

    protected CommentViewHolder createTracked(ViewGroup parent, int viewType) {
        if (tracer != null) {
            tracer.start();
        }
        CommentViewHolder viewHolder = createHolder(parent, viewType);
        if (tracer != null) {
            tracer.end("onCreateViewHolder");
        }
        return viewHolder;
    }

}
