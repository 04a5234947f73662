/*
 * Hosts the user center as two fragment panes: a left pane with UserCenterFragment and a right
 * pane that loadFragment fills with either UserCenterFragment2 or UserCenterLoginFragment,
 * depending on login state. The activity registers with the default EventBus in onCreate and
 * unregisters in onDestroy. Each login (UserState) or logout (LogoutEvent) event rebuilds the
 * right pane. Activity results are forwarded to PlatformManager, and platform resources are
 * released on destroy. On creation it may also show a dialog asking whether the device has a notch
 * screen.
 */
package com.renvozo.meipaimv.community.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.NotchScreenUtil;
import com.renvozo.meipaimv.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseActivity {
    /**
     * Chooses the right-pane fragment from the current login state. When the user is logged in,
     * the UserCenterLaunchParams under the intent extra "param" (message type, direct-message uid,
     * count) are handed to the new fragment as a pending push. The intent is read on every call,
     * so the same params are applied again after a later login event.
     */
    private void loadFragment() {
        if (AccessTokenKeeper.isLoggedIn()) {
            UserCenterFragment2 mUserCenterFragment = UserCenterFragment2.newInstance();
            UserCenterLaunchParams params = (UserCenterLaunchParams) getIntent().getSerializableExtra("param");
            if (params != null) {
                mUserCenterFragment.setPendingPush(
                        params.getOpenMessageType(),
                        params.getOpenMessageDirectMsgUid(),
                        params.getOpenMessageCount());
            }
            addFragment(this, mUserCenterFragment, UserCenterFragment2.TAG, R.id.fl_right);
        } else {
            addFragment(this, UserCenterLoginFragment.newInstance(), "UserCenterLoginFragment", R.id.fl_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to PlatformManager after the base class has handled it.
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without this registration the two @Subscribe
        // handlers below would never be called.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_user_center);

        if (StatusBarUtils.isStatusBarSupported()) {
            StatusBarUtils.setStatusBarTransparent(this);
        }

        // tag comes from BaseActivity. The left pane is added once per creation, while
        // loadFragment may add the right pane again on each login or logout event.
        addFragment(this, UserCenterFragment.newInstance(), tag, R.id.fl_left);

        loadFragment();

        // 展示刘海屏询问弹窗
        if (NotchScreenUtil.shouldAskNotchMode()) {
            // The negative button only records a "no" statistic. The positive button turns notch
            // mode on and posts the change before recording "yes".
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            builder.setMessage(R.string.asked_whether_notchscreen);

            builder.setNegativeButton(R.string.not_notchscreen, new AlertDialogFragment.ItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    // 用户点击不是刘海儿屏幕
                    StatisticsTracker.trackEvent("FringeModeStatistics", "is_fringe_mode", "no");
                }
            }).setPositiveButton(R.string.change, new AlertDialogFragment.ItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    NotchScreenUtil.setNotchScreenByUser(true);
                    NotchScreenUtil.postNotchModeChanged(true);
                    // 用户点击是刘海儿屏幕
                    StatisticsTracker.trackEvent("FringeModeStatistics", "is_fringe_mode", "yes");
                }
            });

            builder.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The asked flag is set when the dialog is shown, not when a button is
                    // pressed, so dismissing it without choosing still counts as asked.
                    NotchScreenUtil.setNotchAsked(true);
                }
            });

            final AlertDialogFragment fragment = builder.create();
            fragment.show(getSupportFragmentManager(), "asked_whether_liuhaibing");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Platforms are released before the EventBus unregistration.
        PlatformManager.releasePlatforms(true, true);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both handlers run on the main thread (ThreadMode.MAIN), as the fragment work in loadFragment
     * needs. They ignore the event payload and only check the login state again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogin(UserState eventData) {
        loadFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogout(LogoutEvent eventData) {
        loadFragment();
    }
}
