/*
 * Shows a login screen over a blurred cover image. The view embeds a LoginFragment in its
 * container and loads the cover URL, which comes from the arguments in onCreate or later from
 * setCoverUrl. loadCover is called from both onViewCreated and setCoverUrl, but it does nothing
 * until the ImageView has been found. A URL set before the view exists is therefore loaded once
 * the view is created.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.view.LoginFragment;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.transform.BlurTransformation;

public class FriendsTrendsCoverFragment extends BaseFragment {

    private String coverUrl;
    private ImageView coverView;

    public static FriendsTrendsCoverFragment newInstance(String coverUrl) {
        Bundle bundle = new Bundle();
        // onCreate reads this same key back, so the URL stays with the fragment's arguments across
        // recreation; later changes made through setCoverUrl are not written back here.
        bundle.putString("COVER_URL", coverUrl);
        FriendsTrendsCoverFragment fragment = new FriendsTrendsCoverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadCover() {
        // Skips until onViewCreated has set coverView. The default cover goes in as the
        // placeholder, then the URL is fetched once into a plain target. When that drawable is
        // ready, a second request for the same URL uses it as its placeholder and applies
        // BlurTransformation(120). That request falls back to the default cover on error.
        if (coverView != null) {
            GlideHelper.setPlaceholderResource(coverView, R.drawable.bg_default_cover);
            GlideHelper.loadIntoTarget(coverView.getContext(), coverUrl, new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    GlideHelper.loadIntoWithOptionsAndFade(coverView.getContext(),
                            coverUrl,
                            coverView,
                            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                                    .error(R.drawable.bg_default_cover)
                                    .placeholder(resource)
                                    .transforms(new BlurTransformation(120)),
                            true);
                }
            });
        }
    }

    public void setCoverUrl(String coverUrl) {
        // Takes the new URL when none is stored yet, even if the new one is empty, or when it is
        // non-empty and differs. For example, with "a" stored, "b" reloads, while "a", "" and null
        // are ignored. With nothing stored, any value is taken.
        if (TextUtils.isEmpty(this.coverUrl) || (!this.coverUrl.equals(coverUrl) && !TextUtils.isEmpty(coverUrl))) {
            this.coverUrl = coverUrl;
            loadCover();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            coverUrl = args.getString("COVER_URL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_trends_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View fvLogin = view.findViewById(R.id.tv_friends_trends_login);
        // The cast requires the parent to give margin layout params. The status bar height is
        // added to the margin from the freshly inflated layout, so the login text sits below the
        // status bar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fvLogin.getLayoutParams();
        if (params != null) {
            params.topMargin += StatusBarUtils.getStatusBarHeight();
            fvLogin.setLayoutParams(params);
        }

        // commitAllowingStateLoss lets this run even after the fragment's state has been saved, at
        // the cost that the transaction may not be restored with that state.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_login_container, LoginFragment.newInstance(new LoginParams()), "LoginFragment")
                .commitAllowingStateLoss();

        // coverView must be assigned before the loadCover call, which does nothing while it is
        // null.
        coverView = (ImageView) view.findViewById(R.id.iv_cover);
        loadCover();
    }
}
