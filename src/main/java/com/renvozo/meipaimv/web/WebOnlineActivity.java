/*
 * Hosts one WebOnlineFragment that shows the online page described by the LaunchWebParams extra.
 * onCreate rejects a missing params object or an empty url with a toast and finishes. Otherwise it
 * reuses the fragment found by TAG or adds a new one to content_frame. Activity results go both to
 * the platform share manager and to the fragment, back presses go to the fragment first, and new
 * intents are forwarded for Weibo SSO share handling.
 */
package com.renvozo.meipaimv.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.api.error.ErrorDialogIgnorablePage;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

/**
 * 加载在线 web 页面
 */
public class WebOnlineActivity extends BaseActivity implements ErrorDialogIgnorablePage {

    private WebOnlineFragment mWebFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share platforms get the result first; the fragment then passes it on to its page view
        // and JS bridge.
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
        if (mWebFragment != null) {
            mWebFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);

        Intent intent = getIntent();
        LaunchWebParams params = (LaunchWebParams) intent
                .getSerializableExtra(WebOnlineFragment.PARAMS);

        if (params == null || TextUtils.isEmpty(params.url)) {
            showShortToastRes(R.string.error_url_illegal);
            finish();
            return;
        }


        // After recreation with saved state the fragment manager has already restored the fragment
        // under TAG, so looking it up first avoids adding a second copy.
        mWebFragment = (WebOnlineFragment) getSupportFragmentManager()
                .findFragmentByTag(WebOnlineFragment.TAG);
        if (mWebFragment == null) {
            mWebFragment = WebOnlineFragment.newInstance(params);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(R.id.content_frame,
                    mWebFragment, WebOnlineFragment.TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果WebOnlineFragment在处理中则直接返回处理
            if (mWebFragment == null || !mWebFragment.onBack()) {
                // The default back behaviour runs only when there is no fragment or its onBack
                // returns false; otherwise the key counts as consumed.
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformManager.dispatchIntent(this, PlatformWeiboSSOShare.class, intent);
    }
}
