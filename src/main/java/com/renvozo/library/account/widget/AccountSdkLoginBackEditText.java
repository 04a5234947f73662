/*
 * An EditText that gives the back key to an optional listener before the input method sees it.
 */
package com.renvozo.library.account.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 重写 EditText 方法，识别虚拟键盘中返回按钮事件
 */

@SuppressLint("AppCompatCustomView")
public class AccountSdkLoginBackEditText extends EditText {

    private OnBackListener backListener;

    public AccountSdkLoginBackEditText(Context context) {
        super(context);
    }

    public AccountSdkLoginBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSdkLoginBackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // With a listener set, both the down and up back events are consumed here, before the soft
        // keyboard handles them, and onBack fires once, on the up event. Without a listener, the
        // default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backListener.onBack();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    public interface OnBackListener {
        void onBack();
    }
}
