/*
 * Makes the content root swallow touches its children leave unhandled, doing this once on the
 * first start, and stamps every pause through its helper.
 */
package com.renvozo.library.util.ui.activity;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.LayoutUtils;

/**
 * 防止点击穿透处理的Activity: the plain-Activity form of {@link BaseFragmentActivity}.
 */
public abstract class BaseActivity extends Activity {

    protected boolean started = false;

    ActivityPauseHelper pauseHelper = new ActivityPauseHelper();

    @Override
    protected void onPause() {
        super.onPause();
        pauseHelper.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after every return from the stopped state. The flag limits the setup
        // to the first run, by which point onCreate has set the content.
        if (!started) {
            started = true;
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            LayoutUtils.setClickThrough(root, false);
        }
    }
}
