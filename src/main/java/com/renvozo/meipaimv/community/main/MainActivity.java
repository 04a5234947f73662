package com.renvozo.meipaimv.community.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.main.section.topbar.TopBarPresenter;
import com.renvozo.meipaimv.community.main.section.unread.RemindHelper;
import com.renvozo.meipaimv.community.main.section.update.UpdateChecker;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailFragment;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.section.media.action.MediaPlayerController;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterLaunchParams;
import com.renvozo.meipaimv.event.KeyHolder;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.PayloadHolder;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.util.CacheCleaner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the top bar over a two-page pager, page 0 the recommend stream (the media
 * detail page on the recommend private tower), page 1 the friends' trends.
 */
public class MainActivity extends BaseActivity implements TopBarPresenter.PageSwitchListener {

    /**
     * The private tower type of the recommend stream ({@link MediaPlayerController}).
     */
    private static final int RECOMMEND_TOWER_TYPE = 32;

    private ViewPager viewPager;
    private TopBarPresenter topBarPresenter;
    private UpdateChecker updateChecker;
    private MediaPlayerController towerSession;
    private FriendsTrendsFragment trendsFragment;
    private String coverUrl;

    private final MediaDetailFragment.OnMediaChangeListener mediaChangeListener = new MediaDetailFragment.OnMediaChangeListener() {
        @Override
        public void onMediaChanged(@NonNull MediaData data) {
            MediaBean media = data.getMediaBean();
            if (media != null) {
                coverUrl = media.getCover_pic();
                if (trendsFragment != null) {
                    trendsFragment.applyQuery(coverUrl);
                }
            }
        }

        @Override
        public void onMediaAction(@NonNull MediaData data, int action) {
        }

        @Override
        public void onMediaFocused(@NonNull MediaData data) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        towerSession = new MediaPlayerController(RECOMMEND_TOWER_TYPE);
        towerSession.start();

        viewPager = (ViewPager) findViewById(R.id.vp_main_content);
        viewPager.setAdapter(new MainPagerAdapter());
        topBarPresenter = new TopBarPresenter(this, this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                topBarPresenter.onPageScrolled(viewPager, position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                topBarPresenter.onPageSelected(viewPager, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                topBarPresenter.onPageScrollStateChanged(viewPager, state);
            }
        });

        updateChecker = new UpdateChecker(this);
        CacheCleaner.showClearDialogIfNeeded(this);
        EventBus.getDefault().register(this);
        openMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openMessage(intent);
    }

    /**
     * A message link (MeipaiSchemeActivity) names the message type to open in the user centre.
     */
    private void openMessage(Intent intent) {
        int messageType = intent.getIntExtra(openMessageTypeExtra, -1);
        if (messageType > 0) {
            UserCenterLaunchParams params = new UserCenterLaunchParams();
            params.setOpenMessageType(messageType);
            params.setOpenMessageDirectMsgUid(intent.getLongExtra(directMsgUidExtra, 0L));
            params.setOpenMessageCount(intent.getIntExtra(directMsgCountExtra, 0));
            Intent userCenter = new Intent(this, UserCenterActivity.class);
            userCenter.putExtra("param", params);
            startActivity(userCenter);
        }
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageReselected(int position) {
        if (position == 1 && trendsFragment != null) {
            trendsFragment.refreshTrends();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (topBarPresenter != null) {
            topBarPresenter.release();
        }
        if (updateChecker != null) {
            updateChecker.release();
        }
        if (towerSession != null) {
            towerSession.stop();
        }
        super.onDestroy();
    }

    @Subscribe
    public void on3EventLogin(UserState state) {
        refreshUnreadOnMainThread();
    }

    @Subscribe
    public void on3EventLogout(LogoutEvent event) {
        refreshUnreadOnMainThread();
    }

    /**
     * A close request names the screen by its class name; one without a key closes every screen.
     */
    @Subscribe
    public void on3EventCloseActivity(KeyHolder holder) {
        if (holder.getKey() == null || MainActivity.class.getName().equals(holder.getKey())) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPushInfo(PayloadHolder holder) {
        RemindHelper.refreshUnread(this);
    }

    private void refreshUnreadOnMainThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RemindHelper.refreshUnread(MainActivity.this);
            }
        });
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                LaunchParams params = new LaunchParams.LaunchParamsBuilder(RECOMMEND_TOWER_TYPE)
                        .setSignalTowerId(towerSession.getTitle())
                        .setEnableTopBar(false)
                        .setEnableClickBackFinish(false)
                        .build();
                return MediaDetailFragment.newInstance(params);
            }
            return FriendsTrendsFragment.newInstance(coverUrl);
        }

        /**
         * Keeps the trends page and listens to the recommend page's media, for pages new or restored
         * with the activity.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (page instanceof MediaDetailFragment) {
                ((MediaDetailFragment) page).setMediaListener(mediaChangeListener);
            } else if (page instanceof FriendsTrendsFragment) {
                trendsFragment = (FriendsTrendsFragment) page;
            }
            return page;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
