/*
 * A bottom-anchored dialog fragment for typing a comment. On its way out it reports the typed text
 * once to an InputCallback, along with whether Send caused the close. Closing happens when the
 * keyboard hides, on an outside touch, on the back key, on a close or deleted event from EventBus,
 * or on Send. Every one of these paths runs through close, which a flag limits to one run. The
 * keyboard watcher is attached in onResume and detached in onPause and onDestroy. The EventBus
 * registration lasts from onCreateView to onDestroy.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.mediadetail.event.BaseEvent;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentInputBarLayout;
import com.renvozo.meipaimv.dialog.BaseDialogFragment;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.KeyboardUtil;
import com.renvozo.meipaimv.util.SoftKeyboardWatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentInputDialog extends BaseDialogFragment implements View.OnKeyListener, CommentInputBarLayout.CommentInputBarListener, SoftKeyboardWatcher.KeyboardListener {

    public static final String TAG = CommentInputDialog.class.getSimpleName();

    private View mRootView;

    /**
     * Kept only in fields, not in the arguments Bundle. A fragment that the framework recreates
     * starts with both values null, and the hint then falls back to say_something.
     */
    private String mInitialText;
    private String mHintText;

    private CommentInputBarLayout mInputBar;
    private InputCallback mInputCallback;
    private SoftKeyboardWatcher mKeyboardWatcher;

    /**
     * Makes close run at most once. For example, Send calls close(true), which reports (text,
     * true) and dismisses. The keyboard then hides and onKeyboardChanged calls close(false), which
     * returns at once because this flag is already set.
     */
    private boolean mClosed;

    public static CommentInputDialog newInstance(String initialText, String hintText) {
        CommentInputDialog dialog = new CommentInputDialog();
        dialog.mInitialText = initialText;
        dialog.mHintText = hintText;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelable and closable by touching outside. Touches on alpha_click_view are routed to
        // close(false) as well, so the callback still runs for them.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.input_fragment, container, false);
        // Registered here and unregistered in onDestroy, so events can close the dialog for its
        // whole view lifetime.
        EventBus.getDefault().register(this);

        mInputBar = (CommentInputBarLayout) mRootView.findViewById(R.id.comment_input_bar);
        mInputBar.setInputMode(CommentInputBarLayout.InputMode.INPUT);
        mInputBar.setInputText(mInitialText);
        String hint = mHintText;
        if (TextUtils.isEmpty(hint)) {
            hint = getString(R.string.say_something);
        }
        mInputBar.setHintText(hint);
        mInputBar.getEtComment().setOnKeyListener(this);
        mInputBar.getEtComment().addTextChangedListener(mTextWatcher);
        mInputBar.setCommentInputBarListener(this);
        mInputBar.setVisibility(View.VISIBLE);

        // The watcher's hide signal is one of the main close triggers; see onKeyboardChanged.
        mKeyboardWatcher = new SoftKeyboardWatcher(mRootView, true);
        mKeyboardWatcher.setListener(this);

        mRootView.findViewById(R.id.alpha_click_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                close(false);
                return true;
            }
        });
        return mRootView;
    }

    /**
     * 用户输入、操作完毕，关闭dialog
     *
     * @param isSend 是否用户点击发送而关闭
     */
    private void close(boolean isSend) {
        // Skips the call when the fragment is not added, is detached, or has already closed.
        // Otherwise it sets the flag before any other work.
        if (isAdded() && !isDetached() && !mClosed) {
            mClosed = true;
        } else {
            return;
        }
        if (getActivity() != null) {
            KeyboardUtil.hideSoftInput(getActivity(), mInputBar.getEtComment());
            if (mInputCallback != null) {
                mInputCallback.onInputSubmitted(mInputBar.getInputText(), isSend);
                // The callback is cleared after its one report, so the text is never delivered
                // twice.
                mInputCallback = null;
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mKeyboardWatcher != null) {
            mKeyboardWatcher.detach();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentClose(BaseEvent bean) {
        if (bean != null) {
            close(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMVHasDeleted(PairHolder holder) {
        if (!TextUtils.isEmpty(holder.getText())) {
            ToastUtils.showToast(holder.getText());
        }
        // The callback is cleared before close, so the typed text is dropped and not reported.
        mInputCallback = null;
        close(false);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes the back key so that the dialog closes through close(false) and not through the
        // default dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(false);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops keyboard tracking while paused. onResume attaches the watcher again.
        if (mKeyboardWatcher != null) {
            mKeyboardWatcher.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mKeyboardWatcher != null) {
            mKeyboardWatcher.attach();
        }

        // post 之后再弹出键盘
        final EditText editText = mInputBar.getEtComment();
        // Focus is requested now, but the keyboard is shown from a posted Runnable, so it opens
        // only after the current message on the view's queue.
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showSoftInput(getActivity(), editText);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the window to full width, removes the dim, anchors it at the bottom and
        // resizes it for the soft keyboard. Any failure here is logged and the dialog stays as
        // created.
        if (getDialog() != null) {
            try {
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.dimAmount = 0.0f;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } catch (Exception e) {
                Debug.logError(TAG, e);
            }
        }
    }

    @Override
    public void onKeyboardChanged(boolean isShow) {
        Debug.logInfo(TAG, "onKeyboardStateChange：isShow = " + isShow);
        // The input bar is hidden before closing, so it does not show while the dismiss finishes.
        if (!isShow) {
            mInputBar.setVisibility(View.INVISIBLE);
            close(false);
        } else {
            mInputBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送评论
     */
    @Override
    public void onSendClick() {
        // When not logged in, Send opens login and the dialog stays open. Empty text shows a
        // toast. Only non-empty text from a logged-in user closes the dialog with send set to
        // true.
        if (!AccessTokenKeeper.isLoggedIn()) {
            LoginLauncher.launch(this);
        } else if (TextUtils.isEmpty(mInputBar.getInputText())) {
            ToastUtils.showTextRes(R.string.please_write_your_comment);
        } else {
            close(true);
        }
    }

    public void setInputCallback(InputCallback inputCallback) {
        this.mInputCallback = inputCallback;
    }

    /**
     * 文本监测只用来拦截输入的'@'
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only when exactly one character is inserted and it is '@'. Pasting "@abc"
            // gives a count of 4 and does not trigger it.
            if (count == 1 && s.charAt(start) == '@') {
                onAtInserted();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 输入'@'时调用
     */
    private void onAtInserted() {
        // do nothing
    }

    @Override
    public void onEditTouch() {

    }

    public interface InputCallback {
        void onInputSubmitted(String text, boolean send);
    }

    /**
     * Shows the dialog with an empty tag only when the activity context is still valid. Otherwise
     * nothing happens.
     */
    public void showIfActivityAlive(@NonNull FragmentActivity activity) {
        if (ActivityUtils.isContextValid(activity)) {
            this.show(activity.getSupportFragmentManager(), "");
        }
    }
}
