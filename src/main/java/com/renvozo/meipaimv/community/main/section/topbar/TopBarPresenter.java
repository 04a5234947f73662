/*
 * Runs the main screen's top bar. It looks up the views in the activity, creates an
 * AvatarBadgeBinder and a UserTipController, and forwards tab selections to the
 * PageSwitchListener. Selecting or reselecting tab 0, or tapping the menu button, schedules a
 * message five seconds later that switches the bar from user info to the menu, but only if tab 0
 * is still current. ViewPager callbacks scroll the whole bar horizontally along with the pages.
 * The constructor registers on EventBus so login, logout, profile and tip events update the avatar
 * or badge, and release unregisters it.
 */
package com.renvozo.meipaimv.community.main.section.topbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.main.config.ClickTipConfig;
import com.renvozo.meipaimv.community.main.event.UserCenterTipEvent;
import com.renvozo.meipaimv.community.main.section.mainpage.MainPageChangeListener;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.widget.BadgeView;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.MediaCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopBarPresenter implements View.OnClickListener, MainPageChangeListener {
    private final FragmentActivity activity;
    private final PageSwitchListener listener;
    private final ImageView menuButton;
    private final RelativeLayout topBar;
    private final TabLayout tabLayout;
    private final AvatarBadgeBinder avatarBinder;
    private final UserTipController userTip;
    /**
     * The screen width; when the pager rests on item 1, the bar's content is scrolled left by one
     * full screen.
     */
    private final int friendTabScrollX;
    /**
     * Last state reported by onPageScrollStateChanged; while it is SETTLING, onPageScrolled stops
     * moving the bar.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Order matters here: the listener is set before setSelect(0) so the first selection is
     * tracked and forwarded. Although the handler field is written below, Java runs field
     * initializers before this body, so scheduleUserTip can use it.
     */
    public TopBarPresenter(@NonNull FragmentActivity activity, @NonNull PageSwitchListener listener) {
        this.activity = activity;
        this.listener = listener;

        ImageView avatarView = (ImageView) activity.findViewById(R.id.iv_main_user_avatar);
        BadgeView textBadgeView = (BadgeView) activity.findViewById(R.id.bv_main_user_avatar_text_tip);
        View dotBadgeView = activity.findViewById(R.id.bv_main_user_avatar_dot_tip);

        topBar = (RelativeLayout) activity.findViewById(R.id.rl_main_top_bar);
        tabLayout = (TabLayout) activity.findViewById(R.id.tl_main_top_bar);
        menuButton = (ImageView) activity.findViewById(R.id.iv_main_menu);

        View infoContainer = activity.findViewById(R.id.rl_main_user_info_container);
        ViewStub tipStub = (ViewStub) activity.findViewById(R.id.vs_main_click_tip);

        userTip = new UserTipController(activity, infoContainer, tabLayout, menuButton, tipStub);
        avatarBinder = new AvatarBadgeBinder(this.activity, avatarView, textBadgeView, dotBadgeView);

        friendTabScrollX = MediaCompat.getScreenWidth();

        avatarView.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        EventBus.getDefault().register(this);

        avatarBinder.bind(null);

        tabLayout.setOnTabListener(new TabLayout.OnTabListener() {
            @Override
            public void onTabSelected(int position) {
                handleTabSelected(position);
                TopBarPresenter.this.listener.onPageSelected(position);
            }

            @Override
            public void onTabReselected(int position) {
                handleTabSelected(position);
                TopBarPresenter.this.listener.onPageReselected(position);
            }
        });

        // Because currentIndex starts at -1, this counts as a new selection: it tracks tab 0,
        // schedules the menu switch and calls listener.onPageSelected(0).
        tabLayout.setSelect(0);
    }

    /**
     * Runs on the main looper and handles only message 1. It shows the menu only if tab 0 is still
     * current when the delay ends, and showMenu itself does nothing while an earlier switch is
     * still busy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (tabLayout.getCurrentIndex() == 0) {
                        userTip.showMenu();
                    }

                    break;
            }
        }
    };

    /**
     * Reselects also arrive here, so reselecting tab 0 restarts the five-second countdown; tab 1
     * is only tracked, and other positions do nothing.
     */
    private void handleTabSelected(int position) {
        switch (position) {
            case 0:
                StatisticsTracker.trackEvent("HomePageTabClick", "点击", "推荐");
                scheduleUserTip();
                break;
            case 1:
                StatisticsTracker.trackEvent("HomePageTabClick", "点击", "关注");
                break;
        }
    }

    /**
     * Removing pending messages before sending keeps at most one queued, so each call restarts the
     * 5000 ms countdown instead of stacking switches.
     */
    private void scheduleUserTip() {
        Message message = Message.obtain(handler);

        message.what = 1;
        handler.removeMessages(1);
        handler.sendMessageDelayed(message, 5000);
    }

    /**
     * Unregisters from EventBus to undo the constructor's register call; subscriber methods stop
     * receiving events after this.
     */
    public void release() {
        if (avatarBinder != null) {
            avatarBinder.clear();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageSelected(ViewPager pager, int position) {

    }

    @Override
    public void onPageScrolled(ViewPager pager, int position, float positionOffset, int positionOffsetPixels) {
        // The bar follows the drag pixel for pixel only while leaving page 0. For example,
        // positionOffsetPixels 300 gives scrollTo(300, 0), which shifts the content 300 px left;
        // once the pager settles, onPageScrollStateChanged takes over.
        if (position == 0 && scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            topBar.scrollTo(positionOffsetPixels, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(ViewPager pager, int state) {
        // When settling or idle, the bar snaps to its final offset instead of following the
        // gesture: friendTabScrollX for item 1, and 0 for any other item.
        scrollState = state;

        if (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE) {
            if (pager.getCurrentItem() == 1) {
                topBar.scrollTo(friendTabScrollX, 0);
            } else {
                topBar.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps and taps after the activity is no longer valid are dropped.
        if (ToastUtils.isFastClick() || !ActivityUtils.isContextValid(activity)) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_main_menu:
                // Switches back to the user info and restarts the timer, so the menu returns after
                // five seconds if tab 0 is still current.
                userTip.showUserInfo();

                scheduleUserTip();
                break;
            case R.id.iv_main_user_avatar:
                StatisticsTracker.trackEvent("HomePageTabClick", "点击", "home");

                Intent intent = new Intent(activity, UserCenterActivity.class);

                activity.startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(UserState state) {
        if (avatarBinder != null) {
            avatarBinder.bind(state.getUser());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(LogoutEvent e) {
        if (avatarBinder != null) {
            avatarBinder.bind(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserHolder holder) {
        if (avatarBinder != null) {
            avatarBinder.bind(holder.getUser());
        }
    }

    /**
     * Event: 个人中心气泡提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserCenterTip(UserCenterTipEvent tip) {
        // Passes the event's flags straight through; updateBadge decides whether the badge or the
        // dot wins.
        if (avatarBinder != null) {
            avatarBinder.updateBadge(tip.hasNewVersion, tip.badgeCount, tip.showDot);
        }
    }

    /**
     * Receives a position for each tab selection and reselection, after the tap has been tracked
     * by handleTabSelected.
     */
    public interface PageSwitchListener {
        public void onPageSelected(int position);

        public void onPageReselected(int position);
    }

    /**
     * 外部多次调用显示个人信息(showUserInfo)或菜单(showMenu)时，只有之前的动画已经完成，才会执行后续的动画，否则忽略请求。
     */
    private static class UserTipController {
        private final TabLayout tabLayout;
        private final View infoContainer;
        private final View menuView;
        private final ViewStub tipStub;
        private final Context context;
        /**
         * 动画状态标志
         * <p>
         * true 正忙
         * <p>
         * false 可用
         */
        private boolean busy = false;
        /**
         * 点击提示视图
         */
        private View tipView;
        /**
         * Hides the tip if it is showing; showTip posts it five seconds after the fade-in, and
         * showUserInfo cancels it when it hides the tip early.
         */
        private final Runnable hideTipTask = new Runnable() {
            @Override
            public void run() {
                if (tipView != null && tipView.getVisibility() != View.GONE) {
                    tipView.setVisibility(View.GONE);
                }
            }
        };

        public UserTipController(Context context, View infoContainer, TabLayout tabLayout, View menuView, ViewStub tipStub) {
            this.infoContainer = infoContainer;
            this.tabLayout = tabLayout;
            this.menuView = menuView;
            this.tipStub = tipStub;
            this.context = context;
        }

        /**
         * The menu grows from 80% to full size while fading in, and is made VISIBLE right away so
         * the animation can be seen.
         */
        private void expandMenuView() {
            // 【显示菜单】菜单从80%放大到100%，同时透明渐显
            ObjectAnimator menuScaleXEnlarge400 =
                    ObjectAnimator.ofFloat(menuView, "scaleX", 0.8f, 1.f);
            menuScaleXEnlarge400.setDuration(320);

            ObjectAnimator menuScaleYEnlarge400 =
                    ObjectAnimator.ofFloat(menuView, "scaleY", 0.8f, 1.f);
            menuScaleYEnlarge400.setDuration(320);

            ObjectAnimator menuAlphaInAnimator =
                    ObjectAnimator.ofFloat(menuView, "alpha", 0.f, 1.f);
            menuAlphaInAnimator.setDuration(150);

            AnimatorSet menuAlphaInScaleAnimator = new AnimatorSet();
            menuAlphaInScaleAnimator.playTogether(menuScaleXEnlarge400, menuScaleYEnlarge400, menuAlphaInAnimator);
            menuAlphaInScaleAnimator.setTarget(menuView);
            menuAlphaInScaleAnimator.setDuration(320);
            menuAlphaInScaleAnimator.start();

            // 菜单显示完成后：隐藏个人中心和tab，并显示点击提示气泡框
            menuView.setVisibility(View.VISIBLE);
            // The 400 ms delay outlasts the 320 ms animation. Only then are the info area and tabs
            // hidden with INVISIBLE, which keeps their layout space, and busy is released before
            // the tip is offered.
            menuView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 采用INVISIBLE方式隐藏，保留占位
                    infoContainer.setVisibility(View.INVISIBLE);
                    tabLayout.setVisibility(View.INVISIBLE);

                    busy = false;

                    // 显示点击提示气泡框
                    showTip();
                }
            }, 400);
        }

        /**
         * The tabs and info area are made VISIBLE at once so their own enter animations can be
         * seen; the menu is hidden and busy is released only after 400 ms.
         */
        private void collapseMenuView() {
            // 【显示个人中心】菜单缩小为80%，同时透明渐隐
            ObjectAnimator menuScaleXShrink80 =
                    ObjectAnimator.ofFloat(menuView, "scaleX", 1.f, 0.8f);
            menuScaleXShrink80.setDuration(320);

            ObjectAnimator menuScaleYShrink80 =
                    ObjectAnimator.ofFloat(menuView, "scaleY", 1.f, 0.8f);
            menuScaleYShrink80.setDuration(320);

            ObjectAnimator menuAlphaOutAnimator =
                    ObjectAnimator.ofFloat(menuView, "alpha", 1.f, 0.f);
            menuAlphaOutAnimator.setDuration(150);

            AnimatorSet menuAlphaOutScaleAnimator = new AnimatorSet();
            menuAlphaOutScaleAnimator.playTogether(menuScaleXShrink80, menuScaleYShrink80, menuAlphaOutAnimator);
            menuAlphaOutScaleAnimator.setTarget(menuView);
            menuAlphaOutScaleAnimator.setDuration(320);
            menuAlphaOutScaleAnimator.start();

            tabLayout.setVisibility(View.VISIBLE);
            infoContainer.setVisibility(View.VISIBLE);
            // 菜单隐藏完成
            menuView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuView.setVisibility(View.INVISIBLE);

                    busy = false;
                }
            }, 400);
        }

        /**
         * Has no completion callback of its own; the busy flag is released by the menu animation's
         * delayed runnable.
         */
        private void expandInfo() {
            ObjectAnimator infoScaleXEnlarge500 = ObjectAnimator.ofFloat(infoContainer, "scaleX", 0.8f, 1.f);

            ObjectAnimator infoScaleYEnlarge500 = ObjectAnimator.ofFloat(infoContainer, "scaleY", 0.8f, 1.f);

            ObjectAnimator infoAlphaInAnimator = ObjectAnimator.ofFloat(infoContainer, "alpha", 0.f, 1.f);

            AnimatorSet infoAlphaInScaleAnimator = new AnimatorSet();

            infoAlphaInScaleAnimator.playTogether(infoScaleXEnlarge500, infoScaleYEnlarge500, infoAlphaInAnimator);
            infoAlphaInScaleAnimator.setTarget(infoContainer);
            infoAlphaInScaleAnimator.setDuration(320);
            infoAlphaInScaleAnimator.start();
        }

        private void collapseInfo() {
            ObjectAnimator infoScaleXShrink80 = ObjectAnimator.ofFloat(infoContainer, "scaleX", 1.f, 0.8f);

            ObjectAnimator infoScaleYShrink80 = ObjectAnimator.ofFloat(infoContainer, "scaleY", 1.f, 0.8f);

            ObjectAnimator infoAlphaOutAnimator = ObjectAnimator.ofFloat(infoContainer, "alpha", 1.f, 0.f);

            AnimatorSet infoAlphaOutScaleAnimator = new AnimatorSet();

            infoAlphaOutScaleAnimator.playTogether(infoScaleXShrink80, infoScaleYShrink80, infoAlphaOutAnimator);
            infoAlphaOutScaleAnimator.setTarget(infoContainer);
            infoAlphaOutScaleAnimator.setDuration(320);
            infoAlphaOutScaleAnimator.start();
        }

        /**
         * The tip is shown at most once, by a persisted flag that is set before inflation. The
         * ViewStub is inflated only on the first call, and tipView keeps the result for later
         * calls.
         */
        private void showTip() {
            // 【显示提示气泡】
            // 规则：
            // 只显示一次，且5秒后自动隐藏
            if (ClickTipConfig.isShown(context)) {
                return;
            }
            ClickTipConfig.markShown(context);

            if (tipView == null) {
                tipView = tipStub.inflate();
            }

            if (tipView == null) {
                return;
            }

            ObjectAnimator inAnimator = ObjectAnimator.ofFloat(tipView, "alpha", 0.f, 1.f);

            inAnimator.setDuration(300);
            inAnimator.start();

            // The tip fades in over 300 ms and is hidden by hideTipTask five seconds after it
            // appears.
            tipView.postDelayed(hideTipTask, 5000);
        }

        /**
         * 显示个人信息；之前的动画未完成时忽略请求。
         */
        public void showUserInfo() {
            // 防重复
            if (busy) {
                // busy is set here and stays set until collapseMenuView's 400 ms runnable clears
                // it.
                return;
            }

            // 标志动画开始
            busy = true;

            // tab列表滑入
            tabLayout.animateIn();

            // 个人中心透明渐显+放大到100%
            expandInfo();

            // 菜单透明渐隐+缩小为80%
            collapseMenuView();

            // 隐藏点击提示气泡框
            if (tipView != null && tipView.getVisibility() != View.GONE) {
                // Hiding early also removes the pending hide task, so it does not run later
                // against a tip shown again.
                tipView.setVisibility(View.GONE);
                tipView.removeCallbacks(hideTipTask);
            }
        }

        /**
         * 显示菜单；之前的动画未完成时忽略请求。
         */
        public void showMenu() {
            // 防重复
            if (busy) {
                // Ignored while busy; expandMenuView's delayed runnable clears the flag about 400
                // ms after this call.
                return;
            }

            // 标志动画开始
            busy = true;

            // tab列表滑出
            tabLayout.animateOut();

            // 个人中心透明渐隐+缩小为80%
            collapseInfo();

            // 菜单透明渐显+放大到100%
            expandMenuView();
        }
    }
}
