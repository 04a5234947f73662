/*
 * Base for media list sources driven through EventBus rather than direct calls. Each instance
 * carries an ownerId, either a random UUID or one passed in, and reacts only to events tagged with
 * that id. A StateEvent triggers loadMediaList with the shared resultCallback, which posts every
 * result back as a MediaListResponseEvent carrying the same ownerId. A MediaTextEvent carrying a
 * show result calls onMediaHidden, and one carrying a hide result calls onMediaRemoved. No events
 * are delivered until register has been called and after unregister.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.medialist;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail.event.MediaListResponseEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaTextEvent;
import com.renvozo.meipaimv.community.mediadetail.event.StateEvent;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description： 视频列表数据源
 */
public abstract class MediaListController {
    /**
     * Routing key that incoming events must match and that outgoing responses carry.
     */
    public final String ownerId;
    /**
     * One callback shared by every request made through the event bus; it turns results into
     * posted events instead of returning them.
     */
    private final ListCallback resultCallback = new ListCallback() {
        @Override
        public void onFailure(boolean nextPage, @Nullable ErrorData errorData) {
            // A failure is always posted with hasMore false and no media list.
            MediaListResponseEvent event = new MediaListResponseEvent(ownerId,null, errorData, nextPage, false);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onLoaded(boolean nextPage, @Nullable List<MediaData> mediaList, boolean hasMore) {
            // The third callback flag is posted as the hasMore field of the response.
            MediaListResponseEvent event = new MediaListResponseEvent(ownerId,mediaList, null, nextPage, hasMore);
            EventBus.getDefault().post(event);
        }
    };

    public MediaListController() {
        this.ownerId = UUID.randomUUID().toString();
    }

    public MediaListController(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * 注册事件监听
     */
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * 取消事件监听
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 分页加载数据
     *
     * @param nextPage 为 true 时从第一页重新加载
     */
    @MainThread
    abstract public void loadMediaList(boolean nextPage, boolean hasMore, @NonNull ListCallback l);

    /**
     * 返回围绕指定视频的局部数据
     */
    @NonNull
    abstract public List<MediaData> getSurroundingMedia(@NonNull MediaData mediaData);

    /**
     * 视频被隐藏回调
     */
    @MainThread
    abstract public void onMediaHidden(@NonNull MediaData removedMedia);

    /**
     * 视频被删除回调
     */
    @MainThread
    abstract public void onMediaRemoved(@NonNull MediaData removedMedia);


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMediaDetailState(MediaTextEvent event) {
        // event.text must be non-null, since equals is called on it.
        if (event.text.equals(this.ownerId)) {
            MediaTextEvent.Result result = event.event;
            if (result instanceof MediaTextEvent.MediaUpdateEvent) {
                // nothing to do
            } else if (result instanceof MediaTextEvent.MediaShowEvent) {
                MediaData mediaData = ((MediaTextEvent.MediaShowEvent) result).media;
                // A show result is forwarded to onMediaHidden.
                onMediaHidden(mediaData);
            } else if (result instanceof MediaTextEvent.MediaHideEvent) {
                MediaData mediaData = ((MediaTextEvent.MediaHideEvent) result).media;
                // A hide result is forwarded to onMediaRemoved.
                onMediaRemoved(mediaData);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMediaListRequest(StateEvent event) {
        if (event.message.equals(this.ownerId)) {
            // event.refresh is passed as nextPage, and true means reload from the first page.
            loadMediaList(event.refresh, event.hasMore, resultCallback);
        }
    }


    /**
     * 数据加载回调
     */
    public interface ListCallback {

        void onFailure(boolean nextPage, @Nullable ErrorData errorData);

        /**
         * RecommendMediaListController passes true as the third flag when the list comes from its
         * local cache.
         */
        void onLoaded(boolean nextPage, @Nullable List<MediaData> mediaDataList, boolean syncDataFromLocal);
    }
}
