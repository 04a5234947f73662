/*
 * Turns a user's MediaBean list into feed rows behind a profile header, and opens the media detail
 * screen when a row is clicked. The constructor registers the header factory for type 3, and
 * initViewModels registers the media row factory for type 0. getBasicItemViewType maps adapter
 * positions onto those types, using the one-row offset from getHeaderCount2. Subclasses bind the
 * header through bindHeader. getLastMediaId gives callers the tail id to use as a paging cursor,
 * and the click listener asks the injected MediaListController for the media handed to the detail
 * screen.
 */
package com.renvozo.meipaimv.community.homepage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.ItemHolder;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
import com.renvozo.meipaimv.community.feedline.adapter2.FeedListAdapter;
import com.renvozo.meipaimv.community.feedline.tag.FeedSpacing;
import com.renvozo.meipaimv.community.feedline.tag.MediaTagUtils;
import com.renvozo.meipaimv.community.feedline.viewmodel.HomepageStaggerViewModel;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListController;
import com.renvozo.meipaimv.util.ListUtil;
import com.renvozo.support.widget.RecyclerListView;

import java.util.List;

/**
 * Feed adapter whose position 0 is always the profile header (type 3). Media rows follow it,
 * shifted by getHeaderCount2().
 */
public abstract class HomepageAdapter extends FeedListAdapter<MediaBean> {

    /**
     * Supplies the media around a clicked item, and the ownerId passed as signal tower id, when
     * the detail screen is launched.
     */
    private final MediaListController dataSource;

    private final BaseFragment baseFragment;

    /**
     * The homepage owner. Its id is read at click time, and a null id makes every row click do
     * nothing.
     */
    private final UserBean currentUser;

    HomepageAdapter(@NonNull BaseFragment baseFragment,
                    @NonNull RecyclerListView recyclerListView,
                    @NonNull MediaListController dataSource,
                    @NonNull UserBean currentUser,
                    Object... objArgs) {
        super(baseFragment, recyclerListView, objArgs);
        this.dataSource = dataSource;
        this.baseFragment = baseFragment;
        this.currentUser = currentUser;

        // view type 3 is the profile header
        registerViewModel(3, new HomepageProfileViewFactory());
    }

    @Override
    public ItemHolder toItem(MediaBean bean) {
        // Delegates to toMediaFeedItem, so a null bean becomes a null item.
        return toMediaFeedItem(bean);
    }

    protected abstract void bindHeader(RecyclerView.ViewHolder viewHolder);

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the header type goes to bindHeader. Media rows pass their unshifted adapter
        // position to the superclass.
        if (getBasicItemViewType(position) == 3) {
            bindHeader(holder);
        } else {
            super.bindItemViewHolder(holder, position);
        }
    }

    @Override
    protected void initViewModels(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerListView,
                                  @NonNull SparseArray<ViewHolderFactory> factories, Object... args) {

        FeedSpacing.getInstance().applyDecoration(recyclerListView);
        // The provider calls getItemClickListener each time it is asked instead of keeping a
        // listener. Media rows built by this factory therefore get whatever that method returns,
        // which here is clickListener.
        ClickListenerProvider provider = new ClickListenerProvider() {

            @Override
            public View.OnClickListener getOnClickListener() {
                return HomepageAdapter.this.getItemClickListener();
            }
        };
        // Media rows use type 0. Their clicks go through getItemClickListener, so all rows share one
        // listener.
        factories.put(0, new HomepageStaggerViewModel(fragment, provider));
    }

    /**
     * For example, adapter position 3 is passed to the superclass as position 2, because
     * getHeaderCount2 is 1.
     */
    @Override
    protected int getBasicItemViewType(int position) {
        // the first position always holds the profile header
        return position == 0 ? 3 : super.getBasicItemViewType(position - getHeaderCount2());
    }

    @Override
    public int getHeaderCount2() {
        return 1;
    }

    /**
     * Returns the id of the last bean, or 0 when the list is empty or the last bean or its id is
     * null. Callers store the result as the cursor for the next page, so 0 means the next request
     * starts from the beginning.
     */
    public long getLastMediaId() {
        List<MediaBean> mediaBeanList = getAllBeans();
        MediaBean mediaBean;
        if (!ListUtil.isEmpty(mediaBeanList)) {
            mediaBean = mediaBeanList.get(mediaBeanList.size() - 1);
            if (mediaBean != null && mediaBean.getId() != null) {
                return mediaBean.getId();
            }
        }
        return 0;
    }

    @Override
    public View.OnClickListener getItemClickListener() {
        return clickListener;
    }

    /**
     * Opens the detail screen for the media tagged on the clicked view. Rapid repeat clicks caught
     * by isFastClick(600) are dropped, and nothing happens when the owner id or the tagged media
     * is null.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ToastUtils.isFastClick(600)) {
                return;
            }
            Long uid = currentUser.getId();
            if (uid != null) {
                MediaBean mediaBean = MediaTagUtils.getMediaFromView(v);
                // Play-from value 3 is used on someone else's homepage, and 4 when the owner is
                // the logged-in user.
                int fromTab = 3;
                if (AccessTokenKeeper.getLoginUserId() == uid.longValue()) {
                    fromTab = 4;
                }
                if (mediaBean != null) {
                    MediaData mediaData = new MediaData(mediaBean.getId(), mediaBean);
                    // The detail screen gets the media id, the surrounding media that dataSource
                    // finds around this item, the play-from tab, the owner id and dataSource's
                    // ownerId.
                    LaunchParams.LaunchParamsBuilder paramsBuilder = new LaunchParams.LaunchParamsBuilder(mediaBean.getId(),
                                                                                                          dataSource.getSurroundingMedia(mediaData))
                            .setPlayFrom(fromTab).setFromUserId(uid.longValue()).setSignalTowerId(dataSource.ownerId);
                    MediaDetailLauncher.launch(v, baseFragment, paramsBuilder.build());
                }
            }
        }
    };

    /**
     * Wraps a bean with its caption, picture size and cover, and sets the subtitle to "media". A
     * null bean gives a null item.
     */
    public ItemHolder toMediaFeedItem(MediaBean bean) {
        ItemHolder item = null;
        if (bean != null) {
            item = new ItemHolder<>(bean);
            item.setMediaBean(bean);
            item.setTitle(bean.getCaption());
            item.setSize(bean.getPic_size());
            item.setCover(bean.getCover_pic());
            item.setSubtitle("media");
        }
        return item;
    }

}
