/*
 * Hosts a two-page ViewPager: page 0 is the media detail fragment and page 1 a container holding
 * the current media author's homepage fragment, created on demand. onCreate reads LaunchParams
 * from saved state or the launch Intent, runs tower setup, which may rebuild the params and start
 * a MediaPlayerController, then builds the pages; after recreation the restored fragments are
 * found in the FragmentManager and rewired instead of recreated. The detail fragment reports media
 * through pageCallback, which updates currentMedia, and a media action or a drag towards page 1
 * calls showHomepage for that media's author. pendingHomepageShow stops scroll-triggered loading
 * while a media action handles it, and is cleared when page 1 settles or the media changes.
 */
package com.renvozo.meipaimv.community.mediadetail;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.homepage.HomepageFragment;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageVisitorProvider;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.collection.PageHostFragment;
import com.renvozo.meipaimv.community.mediadetail.helper.ActivityTranslucentHelper;
import com.renvozo.meipaimv.community.mediadetail.section.media.action.MediaPlayerController;
import com.renvozo.meipaimv.community.widget.FragmentListPagerAdapter;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.widget.ViewPagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页
 */
public class MediaDetailActivity extends BaseActivity implements HomepageVisitorProvider {

    private ViewPagerImpl viewPager;
    /**
     * Child of homepageContainer; replaced only when a different user's homepage is requested, and
     * returned by getVisitor, so it can be null.
     */
    private HomepageFragment homepageFragment;
    private PageHostFragment homepageContainer;

    private MediaDetailFragment mediaDetailFragment;

    /**
     * Not final because initPrivateTower may swap in a rebuilt object; it is saved in
     * onSaveInstanceState so recreation restores whatever object is current.
     */
    private LaunchParams launchParams;

    /**
     * Last media reported by the detail fragment; every homepage request takes its user from here
     * through getMediaUser. Saved and restored with the instance state.
     */
    private MediaData currentMedia;

    /**
     * Puts the homepage of user into page 1 unless it is already there. It returns quietly when a
     * media action is pending and forceShow is false, when currentMedia, user, its id or the
     * container is missing, or when the current media has no user. If the attached, non-detached
     * homepage fragment already shows a user with the same id, only its listeners are set again;
     * otherwise a new fragment is built with friendsActionFrom as its statistics source and placed
     * into the container.
     */
    @MainThread
    private void showHomepage(UserBean user, int friendsActionFrom, boolean forceShow) {

        if (!forceShow && pendingHomepageShow) {
            return;
        }

        if (currentMedia == null ||
            user == null || user.getId() == null ||
            homepageContainer == null) {
            return;
        }

        MediaBean mediaBean = currentMedia.getMediaBean();
        if (mediaBean == null || mediaBean.getUser() == null) {
            return;
        }
        UserBean mediaUser = getMediaUser();
        if (mediaUser == null) {
            return;
        }

        if (homepageFragment != null &&
                homepageFragment.getUser() != null &&
                !homepageFragment.isDetached() &&
                homepageFragment.isAdded() &&
                user.getId().equals(homepageFragment.getUser().getId())) {
            homepageFragment.setLeftMenuClickListener(backToMediaPageListener);
            homepageFragment.setMediaDetailGate(pageTwoChecker);
            return;
        }

        HomepageLaunchParams homepageLaunchParams = new HomepageLaunchParams.Builder(user)
                .setStatisticsFrom(friendsActionFrom)
                .build();

        homepageFragment = HomepageFragment.newInstance(homepageLaunchParams);
        homepageFragment.setLeftMenuClickListener(backToMediaPageListener);
        homepageFragment.setMediaDetailGate(pageTwoChecker);
        homepageContainer.setChildFragment(homepageFragment, "HomepageFragment");
    }

    /*--------------------- ViewPager及Pager控件相关 ---------------------*/

    /**
     * 是否处于待显示用户主页的状态
     */
    private boolean pendingHomepageShow;

    /**
     * Receives media events from MediaDetailFragment; initPages registers it on both newly created
     * and restored detail fragments.
     */
    @NonNull
    private final MediaDetailFragment.OnMediaChangeListener pageCallback = new MediaDetailFragment.OnMediaChangeListener() {

        @Override
        public void onMediaChanged(@NonNull MediaData mediaData) {
            // A media change drops any pending homepage request, which belonged to the previous
            // media's author.
            clearPendingHomepageShow();
            currentMedia = mediaData;
        }

        @Override
        public void onMediaAction(@NonNull MediaData mediaData, int action) {

            // Reacts only while page 0 is current; actions arriving while the homepage page is
            // shown are ignored.
            if (viewPager.getCurrentItem() != 0) {
                return;
            }

            currentMedia = mediaData;
            // Set before the checks below, so even when the author is unknown, scroll-triggered
            // homepage loading stays blocked until page 1 settles or the media changes.
            pendingHomepageShow = true;

            UserBean mediaUser = getMediaUser();
            if (mediaUser == null) {
                return;
            }
            Long mediaUserId = mediaUser.getId();
            if (mediaUserId == null) {
                return;
            }

            // An author id equal to extra.fromUserId closes the screen; otherwise forceShow true
            // gets past the pending flag just set, the homepage is prepared and the pager moves to
            // page 1.
            if (launchParams.extra.fromUserId == mediaUserId) {
                finish();
            } else {
                showHomepage(mediaUser, 2, true);
                viewPager.setCurrentItem(1);
            }
        }

        @Override
        public void onMediaFocused(@NonNull MediaData mediaData) {

            // If page 1 is already current but no homepage fragment exists yet, one is built now
            // for the focused media's author; forceShow false lets a pending action suppress it.
            currentMedia = mediaData;
            if (viewPager.getCurrentItem() == 1 && homepageFragment == null) {
                showHomepage(getMediaUser(), 2, false);
            }
        }
    };
    /**
     * 点击回到视频详情页
     */
    private final View.OnClickListener backToMediaPageListener = new View.OnClickListener() {
        // Set as the left menu action of every homepage fragment; smooth-scrolls back to the
        // detail page.
        @Override
        public void onClick(View v) {

            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }
        }
    };

    /**
     * check是否为第2页
     */
    private final MediaDetailGate pageTwoChecker = new MediaDetailGate() {
        // Given to the homepage fragment as its MediaDetailGate; true only while page 1 is
        // current, and false before viewPager exists.
        @Override
        public boolean isAllowed() {

            return viewPager != null &&
                    viewPager.getCurrentItem() == 1;
        }
    };

    /**
     * Needs viewPager found and launchParams settled by initPrivateTower, since a new
     * MediaDetailFragment is built from launchParams. Existing fragments in the FragmentManager
     * mean the activity was recreated: the restored detail fragment, the container and the
     * container's child are picked up and their listeners set again, because listeners assigned in
     * code do not survive recreation. Otherwise both pages are created new. Either way the pager
     * gets a fresh adapter over the same two-item list and starts on page 0.
     */
    @MainThread
    private void initPages() {

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment: fragments) {
                if (fragment instanceof MediaDetailFragment) {
                    mediaDetailFragment = (MediaDetailFragment)fragment;
                    mediaDetailFragment.setMediaListener( pageCallback);
                } else if (fragment instanceof PageHostFragment) {
                    homepageContainer = (PageHostFragment) fragment;
                    Fragment childFragment = homepageContainer.getChildFragment();
                    if (childFragment != null) {
                        homepageFragment = (HomepageFragment) childFragment;
                        homepageFragment.setLeftMenuClickListener(backToMediaPageListener);
                        homepageFragment.setMediaDetailGate(pageTwoChecker);
                    }
                }
            }
        } else {
            mediaDetailFragment = MediaDetailFragment.newInstance(launchParams);
            mediaDetailFragment.setMediaListener(pageCallback);
            homepageContainer = PageHostFragment.newInstance();
        }

        List<Fragment> pages = new ArrayList<>();
        pages.add(mediaDetailFragment);
        pages.add(homepageContainer);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fm, pages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setBlankPageIndex(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // homepageOpenedOffset is -1 while a drag may still trigger the homepage and maxOffset
            // (1.0) once it has; ViewPager offsets stay below 1.0, so the trigger check then
            // fails.
            private int pageScrollState;
            private float homepageOpenedOffset = -1;
            private final float maxOffset = 1.0f;

            @Override
            public void onPageScrollStateChanged(int state) {
                pageScrollState = state;
                // Only settled states matter: settling on page 0 re-arms the drag trigger,
                // settling on page 1 clears the pending flag and disarms it.
                if (state != ViewPagerImpl.SCROLL_STATE_IDLE) {
                    return;
                }
                int currentItem = viewPager.getCurrentItem();
                switch (currentItem) {
                    case 0:
                        homepageOpenedOffset = -1.0f;
                        break;
                    case 1:
                        clearPendingHomepageShow();
                        homepageOpenedOffset = maxOffset;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Position 0 with a positive offset means page 1 is sliding into view.
                switch (position) {
                    case 0:
                        if (pendingHomepageShow) {
                            return;
                        }
                        // onPageScrolled会连续多次回调，但我只处理一次
                        if (positionOffset > 0 && positionOffsetPixels > 0 &&
                                positionOffset > homepageOpenedOffset &&
                                viewPager.getCurrentItem() == 0) {

                            // Example: the first drag frame with offset 0.05 beats -1, so the
                            // homepage is requested once; the offset then becomes 1.0, and later
                            // frames skip this block until the pager settles back on page 0.
                            UserBean mediaUser = getMediaUser();
                            showHomepage(mediaUser, 2, false);
                            // 用户主页显示过后，不再重复显示
                            homepageOpenedOffset = maxOffset;
                        }
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:

                        break;
                    case 1:

                        break;
                }
            }
        });
        // A swipe-back gesture exits through the detail fragment's exitDetail rather than through
        // finish directly.
        viewPager.setSwipeMessageCallBack(new ViewPagerImpl.SwipeMessageCallback() {
            @Override
            public void onSwipeBack() {
                mediaDetailFragment.exitDetail();
            }
        });
    }

    /**
     * Returns the current homepage fragment, or null before one has been created.
     */
    @Override
    public HomepageView getVisitor() {
        return homepageFragment;
    }

    /*--------------------- ViewPager及Pager控件相关 END ---------------------*/

    /*--------------------- Private Tower相关 ---------------------*/
    private MediaPlayerController towerSession;

    /**
     * 初始化专属塔，更新启动参数中的专属塔ID
     *
     * @param isRecreated 当前Activity是否被重建
     */
    private void initPrivateTower(boolean isRecreated) {
        // A tower type of DEFAULT_VALUE means a normal launch, and launchParams is left as it is.
        int towerType = launchParams.privateTowerType;
        if (towerType == LaunchParams.DEFAULT_VALUE) {
            return;
        }

        // towerSession is not part of the saved state, so a recreated tower screen closes instead
        // of continuing.
        if (isRecreated) {
            finish();
        } else { //初始化专属塔数据
            // The session is created and started before its getTitle() value is used as the tower
            // id below.
            towerSession = new MediaPlayerController(towerType);
            towerSession.start();

            //根据原有的启动参数，创建一个新的启动参数，将其中的mediaId和mediaList保留
            if (launchParams.media != null && launchParams.media.initMediaId != LaunchParams.DEFAULT_VALUE) {
                launchParams = new LaunchParams.LaunchParamsBuilder(launchParams.privateTowerType, launchParams.media)
                        .setEnableRefresh(false).build();
            } else {
                launchParams = new LaunchParams.LaunchParamsBuilder(launchParams.privateTowerType).setEnableRefresh(true).build();
            }

            // Writes the session title into the final signalTowerId; on failure the user sees an
            // error toast and the screen closes.
            boolean isSet = LaunchParams.changeTowerId(launchParams, towerSession.getTitle());
            if (!isSet) {
                showShortToastRes(R.string.cannot_show_media);
                finish();
            }
        }
    }
    /*--------------------- Private Tower相关 END ---------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window and status bar setup happen first; viewPager must be found here before initPages
        // uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_detail2_activity);
        viewPager = findViewById(R.id.vp_media_detail_content);
        StatusBarUtils.setStatusBarTransparent(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        ActivityTranslucentHelper.convertFromTranslucent(this);

        // Saved state is preferred over the Intent extra "params", so a replaced launchParams and
        // the last current media survive recreation.
        if (savedInstanceState != null) {
            launchParams = (LaunchParams)savedInstanceState.getSerializable("save_params");
            currentMedia = (MediaData) savedInstanceState.getSerializable("save_current_media");
        } else {
            launchParams = (LaunchParams)getIntent().getSerializableExtra("params");
        }
        // Without params nothing can be shown, so the screen closes before any tower setup or page
        // is built.
        if (launchParams == null) {
            showShortToastRes(R.string.cannot_show_media);
            finish();
            return;
        }
        // Tower setup runs before initPages because it may replace launchParams, from which a new
        // detail fragment is built.
        initPrivateTower(savedInstanceState != null);
        initPages();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards new intents to the Weibo SSO share platform through PlatformManager.
        PlatformManager.dispatchIntent(this, PlatformWeiboSSOShare.class, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("save_params", launchParams);
        outState.putSerializable("save_current_media", currentMedia);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share platforms and stops the tower session if one was started.
        PlatformManager.releasePlatforms(true, true);
        if (towerSession != null) {
            towerSession.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to PlatformManager for the share platforms.
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNotchSupportChanged(boolean supportNotch, int notchHeight) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on page 1 returns to page 0 instead of leaving; other keys, and back on page 0, go
        // to the detail fragment first and then to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewPager != null &&
                viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0, true);
            return true;
        } else if (mediaDetailFragment != null && mediaDetailFragment.handleBackKey(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Every call to finish here ends with this slide-out exit animation.
        overridePendingTransition(0, R.anim.slide_out_left_to_right);
    }

    /**
     * Null when there is no current media, it has no MediaBean, or the bean has no user.
     */
    private UserBean getMediaUser() {

        UserBean result = null;
        if (currentMedia != null) {
            MediaBean mediaBean = currentMedia.getMediaBean();
            if (mediaBean != null && mediaBean.getUser() != null) {
                result = mediaBean.getUser();
            }
        }

        return result;
    }

    /**
     * 置为非待显示用户主页的状态
     */
    private void clearPendingHomepageShow() {
        pendingHomepageShow = false;
    }

}
