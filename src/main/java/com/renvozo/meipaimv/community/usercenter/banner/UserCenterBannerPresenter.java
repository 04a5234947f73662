/*
 * Shows a banner list in a banner view and logs a click event, but only while the host fragment
 * and its activity can still be used. setBanners clears the view background first. Unless a global
 * configuration switch closes banners, it then passes the list to showBanner. On the first call
 * showBanner configures and fills the view; on later calls it only makes the filled view visible.
 * onResume and onPause pass the host's lifecycle on to the view.
 */
package com.renvozo.meipaimv.community.usercenter.banner;

import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.meipaimv.bean.BannerBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.widget.BannerView;

import java.util.List;

/**
 * 资料页头部 Banner 显示与点击统计
 */
public class UserCenterBannerPresenter {

    private Fragment fragment;
    private BannerView bannerView;

    public UserCenterBannerPresenter(Fragment fragment, BannerView bannerView) {
        this.fragment = fragment;
        this.bannerView = bannerView;
        // The ratio is set once here, so every banner list shown later uses the same proportions.
        this.bannerView.setRatio(0.44F);
    }

    /**
     * Returns false if the fragment is missing or detached, the view is missing, or the activity
     * is missing or finishing; any of these makes showBanner do nothing.
     */
    private boolean canShowBanner() {
        return !(fragment == null
                || fragment.isDetached()
                || bannerView == null
                || fragment.getActivity() == null
                || fragment.getActivity().isFinishing());
    }

    private void showBanner(List<BannerBean> bannerBeans) {
        if (canShowBanner()) {
            // Once the view holds data, later lists are not applied; the view is only made visible
            // again.
            if (bannerView.hasData()) {
                bannerView.setVisibility(View.VISIBLE);
            } else {
                // The list must not be null because its size is read here; the second flag is true
                // only for two or more banners, so a single banner gives false.
                bannerView.configure(true, (bannerBeans.size() > 1));
                bannerView.setAdSpace("HomeBanner");
                bannerView.setBanners(bannerBeans, new BannerView.OnBannerListener() {
                    @Override
                    public void onBannerShow(BannerBean banner, int position) {

                    }

                    @Override
                    public boolean onBannerClick(BannerBean advertisement) {
                        // Every click logs the same event and source value, whichever banner was
                        // tapped.
                        StatisticsTracker.trackEvent("BannerClick", "来源", "Home");
                        return false;
                    }
                });
            }
        }
    }

    public void onResume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void setBanners(List<BannerBean> bannerBeans) {
        // The background is cleared even when the configuration switch keeps banners closed.
        bannerView.setBackground(null);
        if (!ApplicationConfigure.isBannerClose()) {
            showBanner(bannerBeans);
        }
    }
}
