/*
 * Hosts an InputFragment as a comment or reply editor and returns the typed text to the caller as
 * an activity result. onCreate reads the launch extras (length limit, send button text, hint,
 * reply target, play time, prefilled text), wires a TextLengthLimiter to the fragment's edit text
 * and send view, then fills in any prefilled text. The send click, the back key and an EventBus
 * close event all end in finishWithResult, which hides the keyboard and packs the result; a delete
 * event instead finishes with no result set. The activity stays registered on the default EventBus
 * from onCreate until onDestroy.
 */
package com.renvozo.meipaimv.community.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.util.NetworkUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.community.InputFragment;
import com.renvozo.meipaimv.community.mediadetail.event.BaseEvent;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.widget.TextLengthLimiter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于备用的评论、回复
 */
public final class InputEditTextActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = InputEditTextActivity.class.getSimpleName();

    /**
     * Read with getLongExtra, so when the extra is absent maxLength stays 0.
     */
    public static String maxLengthExtra = "EXTRA_MAX_LENGTH"; // 设置最大字符数
    public static String sendBtnTextExtra = "EXTRA_SEND_BTN_TEXT";

    private InputFragment inputFragment = null;
    private EditText editText;
    private TextView sendView;

    /**
     * Set only when a "hit" hint extra is present together with a positive commentId; it decides
     * which fields finishWithResult returns.
     */
    private boolean replyMode = false;
    /**
     * Launch extras kept for finishWithResult; cancel clears them before finishing.
     */
    private Bundle extras = null;
    private long maxLength = 0;

    private InputMethodManager inputMethodManager = null;

    /**
     * Taken from the "play_time" extra (default -1) and put back into every result intent
     * unchanged.
     */
    private int playTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_fragment_activity);
        inputMethodManager = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        EventBus.getDefault().register(this);

        final Intent intent = getIntent();

        maxLength = intent.getLongExtra(maxLengthExtra, 0L);

        inputFragment = (InputFragment) getSupportFragmentManager()
                .findFragmentById(R.id.input_fragment);
        inputFragment.setClickListener(this);
        sendView = inputFragment.getSendView();
        editText = inputFragment.getEditText();

        final String spannable = intent.getStringExtra("spannable");
        String sendBtnText = intent.getStringExtra(sendBtnTextExtra);

        playTime = intent.getIntExtra("play_time", -1);

        if (!TextUtils.isEmpty(sendBtnText)) {
            inputFragment.setSendButtonText(sendBtnText);
        }

        this.extras = intent.getExtras();
        if (this.extras != null && !this.extras.isEmpty()) {
            final String hit = this.extras.getString("hit");
            if (hit != null) {
                editText.setHint(hit);
                final long commentId = this.extras.getLong("commentId", -1);
                if (commentId > 0) {
                    this.replyMode = true;
                }
            }
        }

        TextLengthLimiter limiter = new TextLengthLimiter(editText, sendView, maxLength);
        limiter.setListener(new TextLengthLimiter.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {
                updateBackground(s);
                // Only a single inserted '@' triggers this; pasting "a@" has count 2 and does not.
                if (count == 1 && s.charAt(start) == '@') {
                    onAtTyped();
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
            }
        });
        // The limiter's watcher is not attached yet, so setting the prefilled text fires no
        // listener; the background is set by hand here and the counter refreshed below with
        // updateCount.
        if (spannable != null) {
            updateBackground(spannable);
            editText.setText(spannable);
            int index = editText.length();
            if (index >= 0) {
                editText.setSelection(index);
            }
        }

        limiter.updateCount();
        limiter.addWatcher();
        inputFragment.updateState();
    }

    /**
     * Non-empty text gets the white rounded background and empty text the grey one; runs on every
     * text change and once for prefilled text.
     */
    private void updateBackground(CharSequence content) {
        if (content.length() > 0) {
            editText.setBackgroundResource(R.drawable.shape_rect_bg_white_radius_8);
        } else {
            editText.setBackgroundResource(R.drawable.shape_rect_bg_8c8b91);
        }
    }

    private void onAtTyped() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled as cancel, so the caller still gets RESULT_OK with
        // submit=false instead of a plain cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键退出
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the edit text or input manager is missing no result is set, but finish still runs. In
     * reply mode the text and reply target are sent only on submit, so a cancel carries just
     * submit and play_time. Outside reply mode the text is sent on both submit and cancel.
     */
    public void finishWithResult(boolean isSubmit) {
        if (editText != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            String comment = editText
                    .getText()
                    .toString();

            final Intent intent = new Intent();
            intent.putExtra("submit", isSubmit);
            intent.putExtra("play_time", playTime);
            // A blank comment is returned as null
            if (TextUtils.isEmpty(comment) || comment.trim().length() == 0) {
                comment = null;
            }
            if (this.replyMode && this.extras != null && isSubmit) {
                // The reply target's comment id and username are copied from the launch extras.
                intent.putExtra("commentId", this.extras.getLong("commentId", -1));
                intent.putExtra("replay_username", this.extras.getString("replay_username"));
                intent.putExtra("spannable", comment);
            } else if (!this.replyMode) {
                intent.putExtra("spannable", comment);
            }
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition on every finish path, including
        // the delete event.
        overridePendingTransition(0, 0);
    }

    /**
     * Ends the editor as a non-submit after dropping the launch extras.
     */
    public void cancel() {
        this.extras = null;
        finishWithResult(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventCommentClose(BaseEvent event) {
        if (event != null) {
            cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventMVHasDeleted(PairHolder holder) {
        if (!TextUtils.isEmpty(holder.getText())) {
            showShortToast(holder.getText());
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // When not logged in, the login screen opens and the editor stays open with its text.
        if (!AccessTokenKeeper.isLoggedIn()) {
            LoginLauncher.launch(this);
        } else {
            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showShortToastRes(R.string.please_write_your_comment);
            } else if (NetworkUtils.getLength(content) > maxLength) {
                showShortToastRes(R.string.your_comment_too_longer);
            } else if (!TextUtils.isEmpty(content)) {
                finishWithResult(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
