/*
 * Keeps one view and a hide timer. dismiss cancels the timer and, when the view still has a
 * parent, hides it, detaches it and drops both references. reset also clears pending handler
 * messages before dismissing.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * 管理临时视图的显示与移除
 */
public class TransientViewHolder {

        private CountDownTimer hideTimer;
        private Handler handler;
        private View view;
        private ViewGroup.LayoutParams layoutParams;

        public void dismiss(){
            if(hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            // When the view has no parent, the view and layoutParams references are kept and only
            // the timer is cancelled.
            if(isAttached()){
                view.setVisibility(View.GONE);
                ViewGroup p = (ViewGroup)view.getParent();
                p.removeViewInLayout(view);
                view = null;
                layoutParams = null;
            }
        }

        public void setViewVisibility(int vis){
            if(view != null) {
                view.setVisibility(vis);
            }
        }

        /**
         * Attached means the view is non-null and currently has a parent.
         */
        public boolean isAttached(){
            if(view != null && view.getParent() != null){
                return true;
            }
            return false;
        }

        public void reset(){
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            dismiss();
        }
    }
