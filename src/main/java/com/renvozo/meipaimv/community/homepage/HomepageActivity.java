/*
 * Hosts a user homepage. It reads HomepageLaunchParams from the "params" extra, places a
 * HomepageFragment in content_frame and exposes it as the HomepageVisitorProvider visitor.
 * Activity results and new intents are forwarded to the sharing platform manager.
 */
package com.renvozo.meipaimv.community.homepage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.util.StatusBarUtils;

/**
 * 用户主页Activity
 */
public class HomepageActivity extends BaseActivity implements HomepageVisitorProvider {

    private HomepageFragment homepageFragment;

    private void initFragment() {
        HomepageLaunchParams params = (HomepageLaunchParams) getIntent().getSerializableExtra("params");
        // Needs either a non-empty userName or a userBean; otherwise the activity closes,
        // homepageFragment stays null, and getVisitor returns null.
        if (params == null || (TextUtils.isEmpty(params.userName) && params.userBean == null)) {
            finish();
        } else {
            homepageFragment = HomepageFragment.newInstance(params);
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns; the AllowingStateLoss form skips the saved-state check.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, homepageFragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onNotchSupportChanged(boolean supportNotch, int notchInPixels) {
    }

    @Override
    public HomepageView getVisitor() {
        return homepageFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is not rebuilt: the shared player is released and the activity
        // finishes.
        if (savedInstanceState != null) {
            PlayerHolder.releasePlayer();
            finish();
        } else {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            setContentView(R.layout.activity_home_page);
            StatusBarUtils.setStatusBarTransparent(this);
            initFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes the intent to the Weibo SSO share handler.
        PlatformManager.dispatchIntent(this, PlatformWeiboSSOShare.class, intent);
    }

}
