/*
 * FragmentActivity base that forwards every pause to an ActivityPauseHelper. On its first start
 * only, it calls LayoutUtils.setClickThrough(false) on the content root view; the started flag
 * keeps later onStart calls from repeating that.
 */
package com.renvozo.library.util.ui.activity;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.LayoutUtils;

/**
 * 防止点击穿透处理的FragmentActivity
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * 是否显示过
     */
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
        if (!started) {
            started = true;
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            LayoutUtils.setClickThrough(root, false);
        }
    }



}
