/*
 * Runs paged user-search requests and reports each outcome to one listener. Each search() marks
 * the previous callback cancelled, builds request parameters from the keyword, the type's ordinal
 * and the current page, and sends them with a new SearchResultCallback that remembers the page it
 * asked for. When a list is parsed and that callback is still live, it moves the loader's page to
 * one past the requested page, so the next appending search asks for the following page. cancel()
 * flags the callback and cancels the network request by its token on a worker task.
 */
package com.renvozo.meipaimv.community.search.follow;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.api.net.ApiNetClient;
import com.renvozo.meipaimv.api.params2.ApiParams;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.search.SEARCH_FROM;
import com.renvozo.meipaimv.community.search.SEARCH_UNITY_TYPE;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class SearchResultLoader {
    private static final String TAG = SearchResultLoader.class.getSimpleName();
    /**
     * Token the API returns for the latest request; cancel() uses it and clears it.
     */
    private String requestToken;
    private SearchResultCallback callback;
    /**
     * Next page to request: reset to 1 by a replacing search and advanced only by a parsed,
     * non-cancelled response.
     */
    private int page = 1;
    /**
     * Replaced on every search(), so any callback still live reports to the latest listener.
     */
    private SearchResultListener listener;
    private ResultIdHolder idCache;

    SearchResultListener getListener() {
        return listener;
    }

    void setPage(int page) {
        this.page = page;
    }

    /**
     * Example: a replacing search sends page 1; once parsed, page becomes 2 and the next appending
     * search sends 2. A failed or cancelled response leaves page unchanged, so the same page is
     * asked for again.
     */
    public void search(String word, SEARCH_UNITY_TYPE searchType, final SEARCH_FROM searchFrom, boolean isResultReplaced, SearchResultListener listener) {
        // Flagging the old callback keeps its response from reaching the listener; its network
        // request is not cancelled here.
        if (callback != null) {
            callback.setCancelled(true);
        }

        this.listener = listener;

        if (idCache == null) {
            idCache = new ResultIdHolder();
        }

        final ApiParams params = new ApiParams();
        if (isResultReplaced) {
            page = 1;
        }

        params.setToken(word);
        // The type is sent as its enum ordinal, so reordering the SEARCH_UNITY_TYPE constants
        // changes what the server receives.
        params.setSortOrder(searchType.ordinal());
        params.setPage(20);
        params.setPageSize(page);

        callback = new SearchResultCallback(this, page, isResultReplaced, searchType);
        requestToken = new CommonApi(AccessTokenKeeper.getOauthBean()).searchUsers(params, searchFrom.toString(), callback);
    }

    /**
     * Does nothing when no request token is held, as before the first search or after an earlier
     * cancel.
     */
    void cancel() {
        if (!TextUtils.isEmpty(requestToken)) {
            if (callback != null) {
                callback.setCancelled(true);
            }

            // The network cancel runs on a worker task; requestToken is read and cleared here,
            // and the worker cancels only the captured token.
            final String token = requestToken;
            requestToken = null;
            TaskExecutor.execute(new NamedTask(TAG) {
                @Override
                public void run() {
                    ApiNetClient.getInstance().cancelRequest(token);
                }
            });
        }
    }

    /**
     * onSearchError receives true for a server error and false for a request failure.
     */
    interface SearchResultListener {

        void onSearchResult(ArrayList<UserBean> results, boolean isResultReplaced, SEARCH_UNITY_TYPE showType);

        void onSearchError(boolean hasError);
    }

    /**
     * Holds the loader weakly so a pending request does not keep it alive; once it is collected,
     * responses are dropped.
     */
    private static class SearchResultCallback extends ApiRequest<UserBean> {
        private final WeakReference<SearchResultLoader> loaderRef;
        private final boolean refresh;
        private final SEARCH_UNITY_TYPE type;
        private final int page;
        /**
         * volatile so a flag set by cancel() or a newer search is seen by whichever thread
         * delivers the response.
         */
        volatile boolean cancelled;

        SearchResultCallback(SearchResultLoader loader, int page, boolean refresh, SEARCH_UNITY_TYPE type) {
            this.loaderRef = new WeakReference<>(loader);
            this.page = page;
            this.refresh = refresh;
            this.type = type;
        }

        @Override
        public void onListSuccess(int statuesCode, ArrayList<UserBean> dataList) {
            super.onListSuccess(statuesCode, dataList);
        }

        @Override
        public void onError(APIException exception) {
            // The listener hears of the failure before the base handling runs, and only while this
            // callback is live.
            if (!cancelled) {
                final SearchResultLoader loader = loaderRef.get();
                if (loader != null) {
                    loader.getListener().onSearchError(false);
                    super.onError(exception);
                }
            }
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            if (!cancelled) {
                final SearchResultLoader loader = loaderRef.get();
                if (loader != null) {
                    loader.getListener().onSearchError(true);
                    super.onServerError(errorBean);
                }
            }
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void onListParsed(int statuesCode, ArrayList<UserBean> userBeans) {
            super.onListParsed(statuesCode, userBeans);
            if (!cancelled) {
                final SearchResultLoader loader = loaderRef.get();
                if (loader != null) {
                    // Page 1 starts a new result set, so the id cache is cleared.
                    if (page == 1) {
                        loader.idCache.clear();
                    }

                    // Advances from the page this callback requested, not from the loader's
                    // current value.
                    loader.setPage(page + 1);

                    loader.getListener().onSearchResult(userBeans, refresh, type);
                }
            }
        }
    }

    /**
     * Collects result ids; clear() is the only operation defined on it.
     */
    static class ResultIdHolder {
        private final List<Long> ids;

        ResultIdHolder() {
            this.ids = new ArrayList<>();
        }

        public void clear() {
            ids.clear();
        }

    }
}
