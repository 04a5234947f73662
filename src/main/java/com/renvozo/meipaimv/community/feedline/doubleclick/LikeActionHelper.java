/*
 * Toggles a media item's like state optimistically. handleLike checks login and network.
 * performLike then flips the MediaBean's liked flag and count, updates the icon and count views at
 * once, sets the params' busy holder and sends a create or destroy request through LikeApi.
 * LikeRequestCallback handles the reply: it saves the media and fills in the follow state, posts a
 * LikeChangeEvent and may show a tip, or corrects the local state for known server error codes.
 * Each of its onSuccess, onError and onServerError paths clears the busy flag.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.LikeApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.IdHolder;
import com.renvozo.meipaimv.event.LikeChangeEvent;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NotificationTipsUtil;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.meipaimv.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 负责处理点赞与取消点赞的请求，并更新点赞图标和点赞数
 */
public class LikeActionHelper {

    /**
     * Set by withLoginParams; when true, showLogin opens a right-aligned login in the current
     * window instead of the default launch.
     */
    private boolean useLoginParams = false;
    /**
     * Shared configuration for the "request busy" toast that performLike shows.
     */
    private final ToastUtils.ToastConfig toastParams;
    private FragmentActivity activity;
    public LikeActionHelper(
            FragmentActivity activity){
        this.activity = activity;

        toastParams = new ToastUtils.ToastConfig();
        toastParams.layoutRes = R.layout.toast_text_small;
        toastParams.gravity = Gravity.CENTER;
        toastParams.duration = Toast.LENGTH_SHORT;
    }

    private void showLogin() {
        // Shows no login when there is no activity or ActivityUtils reports it as not valid.
        if(activity == null || !ActivityUtils.isActivityValid(activity)){
            return;
        }
        if(useLoginParams){
            LoginParams loginParams = new LoginParams.Builder().rightAligned().build();
            LoginLauncher.launchOnCurrentWindow(activity, loginParams);
        }else{
            LoginLauncher.launch(activity);
        }
    }

    /**
     * 请求返回后的回调，更新视图上的点赞状态
     */
    private static class LikeRequestCallback extends ListCallback<CommonBean> {
        private final MediaBean media;
        private final LikeActionParams request;
        private final LikeActionHelper owner;

        /**
         * Keeps the helper, params and media referenced until the request answers, so the busy
         * flag can be released and the views updated.
         */
        LikeRequestCallback(LikeActionHelper owner,LikeActionParams request, MediaBean media) {
            this.media = media;
            this.request = request;
            this.owner = owner;
        }

        /**
         * 判断媒体的发布者是否为当前登录用户
         *
         * @return true 表示点赞的视频发布者是自己
         */
        private boolean init() {
            if (media != null) {
                UserBean userBean = media.getUser();
                if (userBean != null) {
                    long currentUserId = AccessTokenKeeper.getLoginUserId();
                    if (AccessTokenKeeper.isValidUid(currentUserId)
                            && userBean.getId() != null && userBean.getId() == currentUserId) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Clears the busy holder through the owner; a null owner or request is skipped.
         */
        private void finishRequest() {
            if (owner != null && request != null) {
                owner.releaseBusy(request);
            }
        }

        @Override
        public void onSuccess(int channelId, CommonBean result) {
            if (media != null) {
                //发送点赞状态变化通知
                EventBus.getDefault().post(new LikeChangeEvent(media));
                boolean isMediaLiked = media.getLiked() != null && media.getLiked();
                boolean isFolowing = false;
                UserBean mediaUser = media.getUser();
                if (mediaUser != null && mediaUser.getFollowing() != null && mediaUser.getFollowing()) {
                    isFolowing = true;
                }
                if (isMediaLiked && isFolowing) {
                    //不是自己的视频，显示关注提示
                    if (!init()) {
                        if(owner != null){
                            FragmentActivity activity = owner.activity;
                            if (activity != null) {
                                NotificationTipsUtil.showLikedTips(activity, activity.getSupportFragmentManager());
                            }
                        }
                    }
                }
            }
            // Runs whether or not media is null, so the busy flag is always cleared on success.
            finishRequest();
        }

        @Override
        public void onError(APIException exception) {
            finishRequest();
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            // Clears the busy flag before the error handling below, so the flag is cleared even
            // when media is null.
            finishRequest();
            ImageView imageViewToHandle = null;

            int errorCode = errorBean.getError_code();
            LikeActionHelper plickListener = owner;
            LikeActionParams data = request;

            //默认的toast提示
            if (!TextUtils.isEmpty(errorBean.getError())) {
                com.renvozo.library.util.ui.toast.ToastUtils.showText(errorBean.getError());
            }

            // 根据服务器返回同步本地点赞状态
            if (media != null) {

                if(data != null){
                    LikeViewRefs viewRefs = data.getViewRefs();
                    if(viewRefs != null){
                        imageViewToHandle = viewRefs.getLikeIcon();
                    }
                }

                // Only the three listed codes change anything here; any other code only shows the
                // message above.
                switch (errorCode) {

                    // 服务器返回点赞已存在
                    case 20402:
                        media.setLiked(true);
                        // 更新点赞图标
                        if (plickListener != null && imageViewToHandle != null) {
                            // Goes through the overridable updateLikeIcon hook, so a subclass's
                            // icon style applies here as well.
                            plickListener.updateLikeIcon(imageViewToHandle, true);
                        }
                        LocalDataManager.getInstance().updateMedia(media);
                        break;
                    // 服务器返回点赞已取消
                    case 20403:
                        media.setLiked(false);
                        // 更新点赞图标
                        if (plickListener != null && imageViewToHandle != null) {
                            plickListener.updateLikeIcon(imageViewToHandle, false);
                        }
                        LocalDataManager.getInstance().updateMedia(media);
                        break;

                    //通知该错误信息
                    case 20401:
                        // Posts the media id together with the server's message on the EventBus;
                        // local like state is left as it is for this code.
                        EventBus.getDefault().post(new PairHolder(media.getId(), errorBean.getError()));
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onDataParsed(int channelId, CommonBean result) {
            // After saving the media, a liked item that is not the user's own and has an unknown
            // follow state gets its user replaced by the stored copy. The follow check in
            // onSuccess reads that copy through media.getUser(). If no stored user is found, the
            // original one is kept.
            if (media != null) {
                //更新本地数据
                LocalDataManager.getInstance().updateMedia(media);

                boolean isMediaLiked = media.getLiked() != null && media.getLiked();

                if (isMediaLiked && !init()) {
                    UserBean currentUser = media.getUser();
                    //关注状态未知时，从本地查询该用户
                    if (currentUser != null && currentUser.getFollowing() == null) {
                        currentUser = LocalDataManager.getInstance().getUserById(currentUser.getId());
                        if (currentUser != null) {
                            media.setUser(currentUser);
                        }
                    }
                }
            }
        }
    }

    /**
     * 登录时使用自定义的登录参数
     * @return this
     */
    public LikeActionHelper withLoginParams(){
        // Returns this so the call can be chained after the constructor.
        useLoginParams = true;
        return this;
    }


    /**
     *子类可重写该方法，以更改图片风格
     */
    protected void updateLikeIcon(ImageView tableActive, boolean checked) {
        // A null view is ignored, so callers can pass a missing icon straight through.
        if (tableActive != null) {
            if (checked) {
                GlideHelper.setPlaceholderResource(tableActive, R.drawable.feedline_ic_like);
            } else {
                GlideHelper.setPlaceholderResource(tableActive, R.drawable.feedline_ic_dislike);
            }
        }
    }

    /**
     * 子类可重写该方法，以更改视频点赞数字样式
     * */
    protected void updateLikeCount(TextView tableActive, int like_count) {
        if (tableActive != null) {
            // A count of 0 or less shows the label_like text instead of a number; for example, 3
            // is shown through TextFormatUtil.formatIntCount.
            if (like_count > 0) {
                tableActive.setText(TextFormatUtil.formatIntCount(like_count));
            } else {
                tableActive.setText(R.string.label_like);
            }
        }
    }

    /**
     * Empty hook that performLike calls with the new liked state, the opposite of the current one,
     * before the request is sent; subclasses override it to update the player.
     */
    public void onPlayerLikeChanged(VideoPlaybackView playerView, boolean isLike){

    }

    /**
     * 处理点赞与取消点赞。
     *
     * @param params item对应参数集合
     */
    public final boolean handleLike(@NonNull LikeActionParams params) {
        boolean hasDoneLike = false;
        // Login is checked first, so a logged-out user gets the login screen even when params is
        // null. Null params, null media or no network give the network error toast. The method
        // returns true only when performLike sent a request.
        if (!AccessTokenKeeper.isLoggedIn()) {
            showLogin();
        } else if(params == null || params.getMedia() == null || !NetworkUtils.isNetworkAvailable(MeiPaiApplication.getContext())){
            ToastUtils.showNetworkErrorToast(null);
        } else { //用户已经登录
            hasDoneLike = performLike(params);
        }
        return hasDoneLike;
    }

    private boolean performLike(@NonNull LikeActionParams params) {
        boolean hasDoneLike = false;
        MediaBean media = params.getMedia();
        BusyStateHolder busyState = params.getBusyState();
        // While the holder is busy, nothing is flipped and no request is sent. This stops a second
        // toggle until the earlier request's callback releases the flag.
        if(busyState != null && busyState.isBusy()){
            ToastUtils.showConfiguredToast(MeiPaiApplication.getContext(), R.string.request_busy, toastParams);
            //请求执行中
            return false;
        }

        LikeViewRefs viewRefs = params.getViewRefs();
        // The feed position becomes the channel id; only createLike sends it.
        int channelId = params.getFeedContext().getPosition();
        // A null count is read as 0, a null liked flag as not liked, and a null id as 0.
        int likeCount = media.getLike_count() == null ? 0 : media.getLike_count();
        int isLiked = (media.getLiked() != null && media.getLiked()) ? 1 : 0;
        long mediaId = media.getId() == null ? 0 : media.getId();
        ImageView likeIcon = null;
        TextView likeCountView = null;
        if(viewRefs != null){
            likeIcon = viewRefs.getLikeIcon();
            likeCountView = viewRefs.getLikeCount();
            VideoPlaybackView player = viewRefs.getPlayer();
            if(player != null){
                onPlayerLikeChanged(player, isLiked == 0);
            }
        }


        //更新点赞入口控件图片和状态
        updateLikeIcon(likeIcon, isLiked == 0);

        // Trace: liked with a count of 5 becomes unliked with 4 and calls destroyLike; unliked
        // with 5 becomes liked with 6 and calls createLike. Unliking at a count of 0 gives -1,
        // which is stored and shown as 0.
        if (isLiked != 0) {
            //当前已赞，需触发取消点赞操作
            EventBus.getDefault().post(new IdHolder(mediaId));
            media.setLiked(false);
            likeCount = likeCount - 1;
            media.setLike_count(Math.max(0, likeCount));
            if(busyState != null){
                busyState.setBusy(true);
            }
            updateLikeCount(likeCountView, Math.max(0, likeCount));
            // The busy flag is set before the request goes out; LikeRequestCallback clears it when
            // the reply arrives.
            new LikeApi(AccessTokenKeeper.getOauthBean()).destroyLike(mediaId, new LikeRequestCallback(this,params,media));
        } else {

            //当前未赞，需触发点赞操作
            media.setLiked(true);
            likeCount = likeCount + 1;
            media.setLike_count(likeCount);

            if(busyState != null){
                busyState.setBusy(true);
            }

            //更新点赞数
            updateLikeCount(likeCountView,likeCount);
            new LikeApi(AccessTokenKeeper.getOauthBean()).createLike(mediaId, channelId, new LikeRequestCallback(this,params,media));

        }

        // A true result means a request was sent, not that the server accepted it.
        hasDoneLike = true;

        return hasDoneLike;
    }

    /**
     * A null params or a params without a busy holder is ignored.
     */
    private void releaseBusy(LikeActionParams data) {
        if(data != null && data.getBusyState() != null){
            data.getBusyState().setBusy(false);
        }
    }
}
