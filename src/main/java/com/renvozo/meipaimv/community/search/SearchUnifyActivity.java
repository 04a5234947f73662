/*
 * Full-screen host for SearchUnifyFragment. It sets a translucent window with a transparent status
 * bar and passes two intent extras to the fragment as the hint and the word to search on open.
 * Activity results are forwarded to PlatformManager, and the back key closes the screen.
 */
package com.renvozo.meipaimv.community.search;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.util.StatusBarUtils;

/**
 * 统一搜索结果内容Activity
 */
public class SearchUnifyActivity extends BaseActivity {
    public static String TAG = SearchUnifyActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to PlatformManager after the default handling.
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.content_frame);
        StatusBarUtils.setStatusBarTransparent(this);

        // The fragment is only added on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // The first extra becomes the input hint and the second the word searched once the
            // view is ready; either may be absent.
            SearchUnifyFragment searchUnifyFragment = SearchUnifyFragment.newInstance(getIntent().getStringExtra("search_unity_initialize_word"), getIntent().getStringExtra("SEARCH_UNITY_DEFAULTSEARCH_WORD"));
            addFragment(this, searchUnifyFragment, SearchUnifyFragment.TAG, R.id.content_frame);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Back dismisses any progress dialog, finishes at once and reports the key as handled;
            // other keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                dismissProgressDialog();
                finish();
                handled = true;
                break;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
