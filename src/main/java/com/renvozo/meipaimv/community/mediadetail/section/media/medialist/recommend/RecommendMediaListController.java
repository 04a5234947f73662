/*
 * Loads recommended media from HotApi in pages of 20, turns them into MediaData and passes them to
 * the callback. A nextPage value of true means refresh from page 1, and pageNumber records the
 * last page parsed. On a refresh with hasMore true, a background task first delivers the cached
 * recommendations, with the local-data flag set, and then requests page 1. Every successful page
 * is written to RecommendCache. There is no local window, and hide and remove notices do nothing.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.medialist.recommend;

import android.support.annotation.NonNull;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.HotApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaDataFactory;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListController;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐视频列表控制器
 *
 */
public class RecommendMediaListController extends MediaListController {
    /**
     * Starts at 0, so the first non-refresh load asks for page 1. A parsed refresh sets it to 1
     * and each parsed next page adds 1; after a refresh, the next load asks for page 2 and then
     * sets it to 2 once parsed.
     */
    private int pageNumber;

    public RecommendMediaListController() {
    }

    public RecommendMediaListController(String args) {
        super(args);
    }

    private void requestPage(int page,
                             final boolean nextPage,
                             @NonNull final ListCallback callback) {
        OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
        HotApi hotApi = new HotApi(oauthBean);
        // onError and onServerError only show a toast, while onErrorReceived and
        // onServerErrorReceived report the failure to the callback.
        hotApi.getHotRecommendations(page, 20, new ApiRequest<MediaRecommendBean>() {
            @Override
            public void onListSuccess(int i, ArrayList<MediaRecommendBean> arrayList) {
                List<MediaData> list = MediaDataFactory.toMediaDataFromRecommends(arrayList);
                callback.onLoaded(nextPage, list, false);
                // Written after the callback, for later pages as well, so the cache holds the most
                // recently loaded page.
                RecommendCache.writeCache(arrayList);
            }

            @Override
            public void onError(APIException apiException) {
                if (apiException != null) {
                    ToastUtils.showText(apiException.getErrorType());
                }
            }

            @Override
            public void onServerError(ErrorBean errorBean) {
                if (errorBean != null) {
                    ToastUtils.showText(errorBean.getError());
                }
            }

            @Override
            public void onListParsed(int statusCode, ArrayList<MediaRecommendBean> recommendBean) {
                // The page counter changes only in onListParsed, so a failed request leaves it as
                // it was.
                if (nextPage) {
                    pageNumber = 1;
                } else {
                    pageNumber++;
                }
            }

            @Override
            public void onErrorReceived(APIException e) {
                callback.onFailure(nextPage, new ErrorData(null, e));
            }

            @Override
            public void onServerErrorReceived(ErrorBean errors) {
                callback.onFailure(nextPage, new ErrorData(errors, null));
            }
        });
    }

    @NonNull
    @Override
    public List<MediaData> getSurroundingMedia(@NonNull MediaData sourceMedia) {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void loadMediaList(boolean nextPage, boolean hasMore,
                              @NonNull final ListCallback l) {
        int page;
        if (nextPage) {
            page = 1;
        } else {
            page = pageNumber + 1;
        }
        // Copied to a final local so the background task below can use it.
        final int pageToLoad = page;
        if (nextPage) {
            if (hasMore) {
                // 后台先回调本地缓存，再请求网络
                TaskExecutor.execute(new NamedTask("RecommendMediaListPrivateTower-load") {
                    @Override
                    public void execute() {
                        List<MediaRecommendBean> localList = RecommendCache.readCache();
                        if (localList != null && localList.size() != 0) {
                            // The cached list is delivered as a refresh with the third flag true,
                            // marking it as local data.
                            l.onLoaded(true, MediaDataFactory.toMediaDataFromRecommends(localList), true);
                        }
                        // Runs on the task thread after the cache step, whether or not the cache
                        // held anything.
                        requestPage(pageToLoad, true, l);
                    }
                });
            } else {
                // With hasMore false the cache is skipped and page 1 is requested directly.
                requestPage(pageToLoad, true, l);
            }
        } else {
            requestPage(pageToLoad, false, l);
        }
    }

    @Override
    public void onMediaHidden(@NonNull MediaData removedMedia) {
        // nothing to do
    }

    @Override
    public void onMediaRemoved(@NonNull MediaData removedMedia) {
        // nothing to do
    }
}
