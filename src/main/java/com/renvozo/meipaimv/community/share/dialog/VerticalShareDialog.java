/*
 * Builds a share dialog laid out as two vertical lists, one of share entries and one of function
 * entries, both filled once by ShareItemFactory in the constructor. createView inflates the
 * layout, makes the background tap dismiss the dialog, and attaches a ShareItemAdapter to each
 * list; each row's click goes to its item's performClick. Results reach the host through
 * ShareDismissListener, either from an item's ShareCallback or from the background tap. The host
 * calls release when done, which releases every item and then the PlatformManager state for the
 * activity.
 */
package com.renvozo.meipaimv.community.share.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.item.ShareItem;
import com.renvozo.meipaimv.community.share.item.ShareItemFactory;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.icon.ShareItemRes;
import com.renvozo.meipaimv.util.MediaCompat;
import com.renvozo.meipaimv.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直的分享弹窗
 */
public class VerticalShareDialog implements ShareDialogView {

    /**
     * Receives the dismissal; success is false for a background tap and otherwise whatever an
     * item's ShareCallback reports.
     */
    private final ShareDismissListener callback;

    /**
     * 分享列表数据集
     */
    private final List<ShareItem> shareItems;

    /**
     * 功能列表数据集
     */
    private final List<ShareItem> functionItems;

    /**
     * Held for the adapters and for PlatformManager.releaseActivity in release.
     */
    private final FragmentActivity activity;
    private final int preferredWidth;
    private final int preferredHeight;

    /**
     * Both lists are created empty here and handed to ShareItemFactory.createItems to fill; the
     * adapters later show whatever they contain.
     */
    public VerticalShareDialog(@NonNull FragmentActivity activity, @NonNull ShareLaunchParams launchParams, @NonNull final ShareDismissListener callback) {
        this.callback = callback;
        this.activity = activity;
        // Wraps the listener so items report their outcome as a ShareCallback result, which is
        // passed unchanged to onDismiss.
        ShareCallback dismissCallback = new ShareCallback() {
            @Override
            public void onResult(boolean success) {
                callback.onDismiss(success);
            }
        };
        functionItems = new ArrayList<>();
        shareItems = new ArrayList<>();
        ShareItemFactory.createItems(activity, launchParams, shareItems, functionItems,
                dismissCallback);

        // Width comes from a fixed dimension resource; height is the full screen height minus the
        // status bar, e.g. 1920 minus 72 gives 1848 pixels.
        this.preferredWidth = activity.getResources()
                .getDimensionPixelSize(R.dimen.share_dialog_vertical_type_width);
        this.preferredHeight = MediaCompat.getScreenHeight() - StatusBarUtils.getStatusBarHeight();
    }

    private void setupShareList(@NonNull View root) {
        final RecyclerView rvShareItems = root.findViewById(R.id.rv_recycler_view_share);
        // The list uses a non-reversed vertical LinearLayoutManager built on the application
        // context.
        rvShareItems.setLayoutManager(new LinearLayoutManager(BaseApplication.getApplication(),
                LinearLayoutManager.VERTICAL, false));
        // Fixed size lets RecyclerView skip remeasuring the list itself when item contents change.
        rvShareItems.setHasFixedSize(true);
        rvShareItems.setAdapter(new ShareItemAdapter(activity, shareItems));
        // With no item animator, rebinding rows runs no change animations.
        rvShareItems.setItemAnimator(null);
        rvShareItems.setVisibility(View.VISIBLE);
    }

    /**
     * Same setup as setupShareList, applied to the function list and its own RecyclerView.
     */
    private void setupFunctionList(@NonNull View root) {
        final RecyclerView rvFunctionItems = root.findViewById(R.id.rv_recycler_view_function);
        rvFunctionItems.setLayoutManager(new LinearLayoutManager(BaseApplication.getApplication(),
                LinearLayoutManager.VERTICAL, false));
        rvFunctionItems.setHasFixedSize(true);
        rvFunctionItems.setAdapter(new ShareItemAdapter(activity, functionItems));
        rvFunctionItems.setItemAnimator(null);
        rvFunctionItems.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        final View root = inflater.inflate(R.layout.share_dialog_fragment_vertical, container,
                false);
        // The content container's top and bottom margins are overridden to 8 dp in pixels,
        // replacing the layout's values; the cast requires its parent to give it margin layout
        // params.
        final View container2 = root.findViewById(R.id.ll_share_content_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container2
                .getLayoutParams();
        params.topMargin = DensityUtils.dip2px(8.0F);
        params.bottomMargin = DensityUtils.dip2px(8.0F);
        container2.setLayoutParams(params);

        // Tapping alpha_click_view dismisses with success false.
        root.findViewById(R.id.alpha_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(false);
            }
        });
        // The lists are set up after the margins, each on its own RecyclerView found in root.
        setupShareList(root);
        setupFunctionList(root);
        return root;
    }

    @Override
    public void release() {
        // Items are released first, share list then function list, and only afterwards the
        // activity and platforms in PlatformManager.
        for (ShareItem shareItem : shareItems) {
            shareItem.onRelease();
        }
        for (ShareItem shareItem : functionItems) {
            shareItem.onRelease();
        }
        PlatformManager.releaseActivity(activity);
        PlatformManager.releasePlatforms(true, true);
    }

    @Override
    public int getPreferredWidth() {
        return preferredWidth;
    }

    @Override
    public int getPreferredHeight() {
        return preferredHeight;
    }


    /**
     * Adapter over a list held by reference, not copied; every row uses the same view type and
     * layout.
     */
    private static class ShareItemAdapter extends RecyclerView.Adapter {
        private final List<ShareItem> items;
        /**
         * Padding for the outer edges of the list (top of the first row, bottom of the last)
         * versus every other row edge.
         */
        private final int paddingFirst;
        private final int paddingOther;

        public ShareItemAdapter(@NonNull Context context, @NonNull List<ShareItem> shareItems) {
            this.items = shareItems;
            this.paddingFirst = context.getResources()
                    .getDimensionPixelSize(R.dimen.share_dialog_item_padding_0);
            this.paddingOther = context.getResources()
                    .getDimensionPixelSize(R.dimen.share_dialog_item_padding_1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Inflates share_list_item_vertical without attaching it, leaving RecyclerView to add it;
         * viewType is ignored.
         */
        public ShareItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ShareItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_list_item_vertical, parent, false));
        }

        /**
         * Positions outside 0..size-1 are ignored. Example with three items: row 0 gets top
         * paddingFirst and bottom paddingOther, row 1 paddingOther on both, row 2 top paddingOther
         * and bottom paddingFirst; a single item gets paddingFirst on both sides.
         */
        public void bindItem(ShareItemViewHolder holder, int adapterPosition) {
            if (adapterPosition >= 0 && adapterPosition < items.size()) {
                int topPadding = adapterPosition == 0 ? paddingFirst : paddingOther;
                int bottomPadding =
                        (adapterPosition == items.size() - 1) ? paddingFirst : paddingOther;
                // Horizontal padding is forced to zero because setPadding sets all four sides.
                holder.itemView.setPadding(0, topPadding, 0, bottomPadding);
                holder.bind(items.get(adapterPosition));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder is the only source of holders.
            bindItem((ShareItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the icon and label views, looked up once when the row is inflated.
     */
    private static class ShareItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView label;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_item_icon);
            label = itemView.findViewById(R.id.share_item_label);
        }

        public void bind(@NonNull final ShareItem item) {
            // Items whose callback is not ShareItemRes show no icon or title, but still get
            // their own click listener.
            if (item.callback instanceof ShareItemRes) {
                final ShareItemRes callback = (ShareItemRes) item.callback;
                icon.setImageResource(callback.iconRes);
                // The background is set from selectedIconRes while the image comes from iconRes.
                icon.setBackgroundResource(callback.selectedIconRes);
                label.setText(callback.titleRes);
            } else {
                // Cleared explicitly because holders are recycled and would otherwise keep a
                // previous item's icon and title.
                icon.setImageDrawable(null);
                icon.setBackgroundResource(0);
                label.setText(null);
            }
            // A new listener on each bind replaces the one left from the row's previous item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.performClick();
                }
            });
        }
    }


    /**
     * Called with the dialog's outcome: false for a background tap, else the value an item
     * reports.
     */
    public interface ShareDismissListener {
        void onDismiss(boolean success);
    }
}
