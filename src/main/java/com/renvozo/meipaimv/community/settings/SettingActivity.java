/*
 * Hosts the settings screen: it inflates a content frame, reuses the SettingsFragment found under
 * its tag or creates a new one, and adds it to that frame; every activity result is also handed on
 * to PlatformManager.dispatchActivityResult.
 */
package com.renvozo.meipaimv.community.settings;

import android.content.Intent;
import android.os.Bundle;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {
    public static final String TAG = SettingActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Looking the fragment up by tag first reuses an instance the fragment manager restored
        // after recreation instead of always creating a new one.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG);
        if (fragment == null) {
            fragment = SettingsFragment.newInstance();
        }
        addFragment(this, fragment, SettingsFragment.TAG, R.id.content_frame);
    }
}
