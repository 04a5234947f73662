/*
 * Treats a double tap on a media view as a like gesture, and never unlikes. After the gate,
 * network and busy checks pass, it asks the DoubleClickActionCallback whether the tagged item is
 * liked and marks it liked if not. It then plays the heart animation in the tapped view when that
 * view is a ViewGroup. The animation goes to the PraiseContainerListener when one is set,
 * otherwise to a new DoubleClickPraiseView.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.config.DoubleClickLikeConfig;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.util.ToastUtils;

/**
 * 媒体的双击点赞操作，双击时通过回调标记点赞状态并显示点赞动画
 */
public class MediaDoubleClickObserver extends BaseDoubleClickHandler {


    /**
     * 传给双击点赞配置的位置值
     */
    private int position = 0;
    /**
     * Required: the constructor throws IllegalArgumentException on null, so onDoubleClick uses it
     * without a check.
     */
    private final DoubleClickActionCallback actionListener;
    private PraiseContainerListener callback2;

    private TransientViewHolder transientView;
    private DoubleClickGate blocker;
    private boolean enabled = true;

    public MediaDoubleClickObserver(DoubleClickActionCallback actionCallback) {
        if(actionCallback == null){
            throw new IllegalArgumentException("MediaDoubleClickObserver is null");
        }
        this.actionListener = actionCallback;
    }

    /**
     * 设置临时视图的可见性
     */
    public final void setViewVisibility(int vis){
        if(transientView != null) {
            transientView.setViewVisibility(vis);
        }
    }

    public void showDoubleClickIn(ViewGroup group){
        if(callback2 != null && group != null){
            //将Anim切入到目标View中
            callback2.onContainerReady(group);
        }else if(group != null){
            // A new view is made for each call, so its doingAnimation guard covers only that one
            // instance.
            new DoubleClickPraiseView(group.getContext()).showIn(group);
        }
    }

    public void setCallback(PraiseContainerListener callback){
        callback2 = callback;
    }

    public final void resetTransientView(){
        if(transientView != null) {
            transientView.reset();
        }
    }

    @Override
    public final void onDoubleClick(@NonNull View view,@Nullable View tag) {
        //处理被过滤的情况
        if(blocker != null && !blocker.isReady()){
            return;
        }
        // Runs before the network check, so the tip is reset even when the tap then stops at the
        // network error.
        DoubleClickLikeConfig.resetSkillTip(position);

        //检查系统网络环境
        if(!NetworkUtils.isNetworkConnected(MeiPaiApplication.getContext())){
            ToastUtils.showNetworkErrorToast(MeiPaiApplication.getContext());
            return;
        }
        //隐藏临时视图
        if(transientView != null){
            // Dismissed before the busy check, so the transient view hides even when a running
            // request blocks the like.
            transientView.dismiss();
        }
        //请求执行中
        if(isBusy()){
            BaseFragment.showToast(R.string.request_busy);
            return;
        }

        //如果处于已点赞状态则显示动画
        if (actionListener.isLiked(tag)) {
            if (view instanceof ViewGroup) {
                showDoubleClickIn((ViewGroup) view);
            }
        } else {
            //标记为已点赞
            boolean loggedIn = AccessTokenKeeper.isLoggedIn();
            actionListener.markLiked(tag);
            //已登录时，显示点赞动画
            if (loggedIn && view instanceof ViewGroup) {
                showDoubleClickIn((ViewGroup) view);
            }
        }

    }
}
