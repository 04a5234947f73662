package com.renvozo.meipaimv.community.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.ListRefreshHandler;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.FriendsNavigator;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.main.section.unread.RemindHelper;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.community.messages.MessageDetailsActivity;
import com.renvozo.meipaimv.community.settings.SettingActivity;
import com.renvozo.meipaimv.community.widget.BadgeView;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.event.MediaDeleteEvent;
import com.renvozo.meipaimv.event.MessageUpdateEvent;
import com.renvozo.meipaimv.event.PayloadHolder;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.push.MessageTypes;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.DeviceUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.meipaimv.util.TextViewUtils;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.mtpermission.MTPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment2 extends BaseFragment implements View.OnClickListener, UserCenterContract.UserInfoCallback {

    public static final String TAG=UserCenterFragment2.class.getName();
    private View rootView;
    private TextView meipaiIdView;
    private TextView userNameView;
    private ImageView avatarView;
    private View settingsTipView;
    private View videoTabView;
    private View followsTabView;
    private View fansTabView;
    private TextView videoCountView;
    private TextView followCountView;
    private TextView fansCountView;

    private BadgeView mentionBadge;
    private BadgeView commentBadge;
    private BadgeView likeBadge;
    private BadgeView fansBadge;
    private int pendingType=0;
    private long pendingId=-1;
    private int pendingCount=0;
    private boolean pendingFlag=false;

    private UserCenterContract.SimpleCallback presenter;

    ListRefreshHandler handler = new ListRefreshHandler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // a newer version is available
                case 2:
                    if (settingsTipView != null) {
                        settingsTipView.setVisibility(View.VISIBLE);
                    }
                    break;
                // no newer version
                case 3:
                    if (settingsTipView != null) {
                        settingsTipView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private Runnable refreshRunnable=new Runnable() {
        @Override
        public void run() {
            onUserLoaded(AccessTokenKeeper.getCurrentUser());
        }
    };

    private void bindViews(View root) {

       ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams)root.getLayoutParams();
        if(layoutParams!=null){
            layoutParams.topMargin+=StatusBarUtils.getStatusBarHeight();
            root.setLayoutParams(layoutParams);
        }

        meipaiIdView= (TextView) root.findViewById(R.id.tv_meipai_id);
        userNameView=(TextView) root.findViewById(R.id.menu_user_name_view);
        TextViewUtils.setBold(meipaiIdView,true);
        root.findViewById(R.id.cl_user_center_profile).setOnClickListener(this);
        avatarView = (ImageView) root.findViewById(R.id.ivw_avatar);
        avatarView.setImageDrawable(RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(),
                R.drawable.icon_avatar_large));

        settingsTipView=root.findViewById(R.id.ivw_settings_tip);

        root.findViewById(R.id.viewgroup_settings).setOnClickListener(this);

        likeBadge=(BadgeView) root.findViewById(R.id.bv_like_tip_num);
        mentionBadge=(BadgeView) root.findViewById(R.id.bv_mention_tip_num);
        commentBadge=(BadgeView) root.findViewById(R.id.bv_comment_tip_num);
        fansBadge=(BadgeView) root.findViewById(R.id.bv_fans_count_tip);

        root.findViewById(R.id.tv_like).setOnClickListener(this);
        root.findViewById(R.id.tv_mention).setOnClickListener(this);
        root.findViewById(R.id.tv_comment).setOnClickListener(this);

        videoTabView=root.findViewById(R.id.homepage_tab_video);
        videoTabView.setOnClickListener(this);
        followsTabView=root.findViewById(R.id.homepage_tab_follows);
        followsTabView.setOnClickListener(this);

        fansTabView=root.findViewById(R.id.homepage_tab_fans);
        fansTabView.setOnClickListener(this);

        videoCountView=(TextView) root.findViewById(R.id.countOfVideos);
        followCountView=(TextView) root.findViewById(R.id.countOfAttentions);
        fansCountView=(TextView) root.findViewById(R.id.countOfFans);
    }


    private void setCountText(TextView view,String text) {
        view.setText( text);
        //自适应字体大小
        if (!DeviceUtils.isTablet() && videoCountView!=null && followCountView!=null && fansCountView!=null) {
            int videoLength=videoCountView.getText().toString().length();
            int followLength=followCountView.getText().toString().length();
            int fansLength=fansCountView.getText().toString().length();

            int max=Math.max(followLength, videoLength);
            max=Math.max(fansLength, max);
            int size = 17;
            if (max>6) {
                size = 10;
            } else if (max>5) {
                size = 12;
            } else if (max>4) {
                size = 13;
            }
            Resources resources = view.getResources();
            float xdpi = resources.getDisplayMetrics().xdpi;
            if (xdpi<400) {
                size -= 2;
            }
            videoCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            followCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            fansCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }


    private void handleRemind(RemindBean remindBean, boolean updateBadge,boolean updateApplicationBadge) {
        if (updateBadge) {
            updateRemindBadges(remindBean);
        }
        if (updateApplicationBadge) {
            RemindHelper.refreshUnread(getActivity());
        }
    }

    public static UserCenterFragment2 newInstance() {
        return new UserCenterFragment2();
    }


    private void showVersionTipIfNeeded() {
        if (!ApplicationConfigure.isUpdateClose()) {
            checkAppVersion();
        }
    }

    private void openProfile(){
        FragmentActivity activity=getActivity();
        UserBean userBean=AccessTokenKeeper.getCurrentUser();
        if(AccessTokenKeeper.isUserValid(userBean)) {
            HomepageLauncher.launch(activity, new HomepageLaunchParams.Builder(userBean).setStatisticsFrom(11).build());
        }
    }

    private void openFans(){
        FragmentActivity activity=getActivity();
        UserBean userBean=AccessTokenKeeper.getCurrentUser();
        if(ActivityUtils.isAlive(activity) && AccessTokenKeeper.isUserValid(userBean)) {
            FriendsNavigator.start(activity, new FriendsLaunchParams(userBean.getId(),userBean,0));
        }
    }

    private void openFollows(){
        FragmentActivity activity=getActivity();
        UserBean userBean=AccessTokenKeeper.getCurrentUser();
        if(ActivityUtils.isAlive(activity) && AccessTokenKeeper.isUserValid(userBean)) {
            FriendsNavigator.start(activity, new FriendsLaunchParams(userBean.getId(),userBean,1));
        }
    }

    private void dispatchPendingPush(){
        if(pendingFlag&&AccessTokenKeeper.isLoggedIn()){
            pendingFlag=false;
            handlePushType(pendingType,pendingId,pendingCount);
            pendingType=0;
            pendingId=-1;
            pendingCount=0;
        }
    }

    public void openMessageList(int type) {
        Intent intentMessage = new Intent(getActivity(), MessageDetailsActivity.class);
        switch (type) {
            // 点击 @我的
            case R.id.tv_mention:
                intentMessage.putExtra("EXTRA_MESSAGE_CATEGORY", MessageCategory.AT);
                break;
            // 点击 收到的评论
            case R.id.tv_comment:
                intentMessage.putExtra("EXTRA_MESSAGE_CATEGORY", MessageCategory.COMMENT);
                break;
            // 点击 收到的赞
            case R.id.tv_like:
                intentMessage.putExtra("EXTRA_MESSAGE_CATEGORY", MessageCategory.LIKE);
                break;
            default:
                break;
        }
        startActivity(intentMessage);
    }

    public void setPendingPush(int type,long id,int remindMessageCount){
            pendingFlag=true;
            this.pendingType=type;
            this.pendingId=id;
            this.pendingCount=remindMessageCount;
    }

    public void updateRemindBadges(final RemindBean remindBean) {
        if (remindBean != null&&getActivity()!=null&&!getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            setBadgeCount(mentionBadge, remindBean.getAt());
                            setBadgeCount(commentBadge, remindBean.getComment());
                            setBadgeCount(likeBadge, remindBean.getLike());
                            setFansBadgeCount(fansBadge, remindBean.getFollow());
                        }
                    }
                }
            );
        }
    }

    @Override
    public void onUserLoaded(@Nullable UserBean user) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (user != null && userNameView !=null && videoCountView!=null && followCountView!=null
                && fansCountView!=null && videoTabView!=null && followsTabView!=null && fansTabView!=null) {

            if (user.getId() != null) {
                meipaiIdView.setText(MeiPaiApplication.getApplication().getResources().getString(R.string.meipai_id_2, String.valueOf(user.getId())));
                meipaiIdView.setVisibility(View.VISIBLE);
                meipaiIdView.setTag(String.valueOf(user.getId()));
            } else {
                meipaiIdView.setVisibility(View.GONE);
                meipaiIdView.setTag(null);
            }

        String avatar=ThumbnailUrlUtils.getThumbUrl(user.getAvatar());
            Context context=avatarView.getContext();
            GlideHelper.loadIntoWithOptions(context,avatar,avatarView, RequestOptions.circleCropTransform()
                    .error(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_large))
                    .placeholder(RoundedBitmapCache.loadCircularDrawable(context,R.drawable.icon_avatar_large)));


            userNameView.setText(user.getScreen_name());
            setCountText(videoCountView,TextFormatUtil.formatIntCount(user.getVideo_count()));
            setCountText(followCountView,TextFormatUtil.formatIntCount(user.getFriend_count()));
            setCountText(fansCountView,TextFormatUtil.formatIntCount(user.getFollower_count()));
        }
    }

    public void setBadgeCount(BadgeView badgeView, int num) {
        if (badgeView != null) {
            if (num > 0) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeText(TextFormatUtil.formatCount(num));
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean canLoad() {
        return !isDetached()&&getActivity()!=null&& !getActivity().isFinishing();
    }

    public void handlePushType(int type,long contentId,int messageCount){
        FragmentActivity activity=getActivity();
            if(ActivityUtils.isAlive(activity)) {
                if (MessageTypes.isFollowType(type)) {//关注
                    FriendsNavigator.start(activity, new FriendsLaunchParams(AccessTokenKeeper.getLoginUserId(), null, 0));
                } else if (MessageTypes.isMentionType(type)) {//@我的
                    openMessageList(R.id.tv_mention);
                } else if (MessageTypes.isCommentType(type)) {//评论
                    openMessageList(R.id.tv_comment);
                } else if (MessageTypes.isLikeType(type)) {//赞
                    openMessageList(R.id.tv_like);
                }
            }
        }



    public void setFansBadgeCount(BadgeView badgeView, int num) {
        if (badgeView != null) {
            if (num > 0) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeText(TextFormatUtil.formatCount(num));
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    public UserCenterContract.SimpleCallback getPresenter() {
        if(presenter==null){
            presenter=new UserCenterPresenter(this);

        }
        return presenter;
    }


    public void checkAppVersion() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        TaskExecutor.execute(new NamedTask(TAG) {
            @Override
            public void execute() {
                int versionCode = 0;
                PackageManager packageManager = MeiPaiApplication.getApplication().getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(MeiPaiApplication.getApplication().getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                boolean hasUpdate = versionCode < SettingConfig.getAppVersion();

                if (hasUpdate) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        });
    }

    public void refreshUserInfo(){
        if(getActivity()!=null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(refreshRunnable);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventFollowChange(UserFlags followEvent) {
        if (followEvent != null) {
            refreshUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventMVDelete(MediaDeleteEvent event) {
        refreshUserInfo();
    }
    
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void on3EventMsgFolATComLikeUpdate(MessageUpdateEvent event) {
        if (event != null) {
            RemindBean remindBean = PushInfoStore.getRemindBean(MeiPaiApplication.getContext());
            updateRemindBadges(remindBean);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (isProcessing()||!AccessTokenKeeper.isLoggedIn()) {
            return;
        }
        Intent intent=null;
        int viewId = v.getId();
        switch (viewId){
            case R.id.cl_user_center_profile:
                StatisticsTracker.trackEvent("MeActPageClick", "点击", "个人主页");
                openProfile();
                break;
            case R.id.homepage_tab_video:
                StatisticsTracker.trackEvent("MeActPageClick", "点击", "作品");
                openProfile();
                break;
            case R.id.homepage_tab_fans:
                StatisticsTracker.trackEvent("MeActPageClick", "点击", "粉丝");
                openFans();
                break;
            case R.id.homepage_tab_follows:
                StatisticsTracker.trackEvent("MeActPageClick", "点击", "关注");
                openFollows();
                break;
            case R.id.tv_comment:
                StatisticsTracker.trackEvent("MeActPageClick", "点击", "评论");
                openMessageList(viewId);
                break;
            case R.id.tv_like:
                StatisticsTracker.trackEvent("MeActPageClick", "点击", "收到赞");
                openMessageList(viewId);
                break;
            case R.id.tv_mention:
                StatisticsTracker.trackEvent("MeActPageClick", "点击", "@我的");
                openMessageList(viewId);
                break;
            case R.id.viewgroup_settings:
                intent = new Intent(MeiPaiApplication.getApplication(), SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.user_center_fragment, container, false);
            bindViews(this.rootView);
            showVersionTipIfNeeded();
            RemindBean remindBean = PushInfoStore.getRemindBean(MeiPaiApplication.getApplication());
            handleRemind(remindBean,true,false);
            dispatchPendingPush();
        } else {
            ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(rootView);
            }

            dispatchPendingPush();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPushInfo(PayloadHolder mrg) {
        RemindBean data = mrg.payload.getMessage();
        handleRemind(data,true,true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserHolder mrg) {
        onUserLoaded(mrg.getUser());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, this);
    }


    @Override
    public void onResume() {
        super.onResume();
        RemindBean mRemindBean = PushInfoStore.getRemindBean(MeiPaiApplication.getApplication());
        if (mRemindBean != null) {
            handleRemind(mRemindBean,false,true);
        }
        getPresenter().onComplete();
    }
}
