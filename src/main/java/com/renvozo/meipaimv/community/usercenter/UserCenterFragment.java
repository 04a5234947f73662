/*
 * Left pane of the user center, with a back button, a search entry and a banner carousel. The view
 * is inflated once, and later onCreateView calls return the same rootView after detaching it from
 * any old parent. onViewCreated triggers loadBanners, whose success callback passes a non-empty
 * banner list from the home API to the UserCenterBannerPresenter created in initViews. onPause and
 * onResume forward to that presenter.
 */
package com.renvozo.meipaimv.community.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.HomeApi;
import com.renvozo.meipaimv.bean.BannerBean;
import com.renvozo.meipaimv.bean.HomeBean;
import com.renvozo.meipaimv.community.search.SearchUnifyActivity;
import com.renvozo.meipaimv.community.usercenter.banner.UserCenterBannerPresenter;
import com.renvozo.meipaimv.util.ListUtil;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.widget.BannerView;

import java.util.List;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached across view recreation; onCreateView returns it instead of inflating again.
     */
    private View rootView;
    /**
     * Null until the first onCreateView runs initViews, hence the null checks in the lifecycle and
     * network callbacks.
     */
    private UserCenterBannerPresenter bannerPresenter;

    public static UserCenterFragment newInstance() {
        UserCenterFragment fragment = new UserCenterFragment();
        return fragment;
    }

    /**
     * Only onSuccess is overridden: a null HomeBean or an empty banner list leaves the current
     * banners as they are.
     */
    private void loadBanners() {
        HomeApi homeApi = new HomeApi(AccessTokenKeeper.getOauthBean());
        homeApi.getHome(new ApiRequest<HomeBean>() {
            @Override
            public void onSuccess(int statusCode, HomeBean homeBean) {
                if (homeBean != null) {
                    List<BannerBean> bannerBeanList = homeBean.getBanners();
                    if (ListUtil.isNotEmpty(bannerBeanList) && bannerPresenter != null) {
                        bannerPresenter.setBanners(bannerBeanList);
                    }
                }
            }
        });
    }

    private void initViews() {
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_search).setOnClickListener(this);
        BannerView bannerView = rootView.findViewById(R.id.banner_channel);
        bannerPresenter = new UserCenterBannerPresenter(this, bannerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (getActivity() != null) {
                    // Back finishes the hosting activity, closing the whole user center rather
                    // than only this pane.
                    getActivity().finish();
                }
                break;

            case R.id.tv_search:
                startActivity(new Intent(BaseApplication.getApplication(), SearchUnifyActivity.class));
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view may still be attached to its previous container; it is removed first,
        // because Android throws if a view that already has a parent is added to another one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        // Inflated with a null parent, so no layout params from the container are applied. The top
        // padding equal to the status bar height keeps the content below the transparent status
        // bar the activity may set.
        rootView = inflater.inflate(R.layout.home_panel_fragment, null);
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0);
        initViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPresenter != null) {
            bannerPresenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerPresenter != null) {
            bannerPresenter.onResume();
        }
    }

    /**
     * Runs on every view creation, including when the cached rootView is returned, so banners are
     * requested again each time.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 首次进入Banner加载
        loadBanners();
    }
}
