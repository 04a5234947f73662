/*
 * Shows a text input bar with a send button and a length hint, hosted by InputEditTextActivity.
 * The send button is enabled only while the field holds text, and the field's background changes
 * with focus. Touching the translucent outer area or pressing back hides the keyboard and cancels
 * the host activity. The host supplies the send action through setClickListener, which is attached
 * after the view is set up.
 */
package com.renvozo.meipaimv.community;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.editor.InputEditTextActivity;
import com.renvozo.meipaimv.util.KeyboardUtil;

public final class InputFragment extends BaseFragment {
    private FrameLayout alphaClickView;
    private View rootView;
    private TextView sendButton;
    private EditText inputEditText;
    private TextView lengthHintView;
    private View.OnClickListener sendClickListener;
    
    /**
     * Main-thread handler; onDestroy removes all of its pending messages.
     */
    private final Handler handler = new Handler();
    
    /**
     * Uses sendButton and inputEditText, so it must be attached only after onViewCreated has found
     * both.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            inputEditText.setBackgroundResource(R.drawable.shape_rect_bg_white_radius_8);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any length of 1 or more enables send. Deleting the last character leaves length 0
            // and disables it.
            if (s.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
    };
    
    /**
     * Returns true only when the field is still attached to a window and the host is
     * InputEditTextActivity. Otherwise it does nothing and returns false.
     */
    private boolean dismissInput() {
        if (getActivity() == null || inputEditText == null || inputEditText.getWindowToken() == null) {
            return false;
        }
        
        FragmentActivity activity = getActivity();
        if (activity instanceof InputEditTextActivity) {
            KeyboardUtil.setSoftInputAdjustResize(getActivity(), (Dialog) null);
            // The keyboard is hidden before the activity is told to cancel.
            KeyboardUtil.hideSoftInput(getActivity(), inputEditText);
            
            ((InputEditTextActivity) activity).cancel();
            return true;
        } else {
            return false;
        }
    }
    
    public EditText getEditText() {
        return inputEditText;
    }
    
    public void setClickListener(View.OnClickListener listener) {
        this.sendClickListener = listener;
    }
    
    public void setSendButtonText(String text) {
        if (sendButton != null) {
            // Concatenating with an empty string shows a null argument as the text "null". Calls
            // made before onViewCreated are ignored.
            sendButton.setText("" + text);
        }
    }
    
    public TextView getSendView() {
        return sendButton;
    }

    /**
     * Enables send for the text already in the field, as the text watcher does on each edit.
     */
    public void updateState() {
        if (sendButton != null && inputEditText != null) {
            sendButton.setEnabled(inputEditText.length() > 0);
        }
    }

    public TextView getLengthHintView() {
        return lengthHintView;
    }
    
    /**
     * Needs inputEditText, which exists only after onViewCreated.
     */
    public void showKeyboard() {
        KeyboardUtil.showSoftInput(getActivity(), inputEditText);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_detail_comment_input_fragment, container, false);
        return rootView;
    }
    
    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops any queued callbacks so that none run against a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        alphaClickView = (FrameLayout) view.findViewById(R.id.alpha_click_view);
        if (alphaClickView != null) {
            alphaClickView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissInput();
                    // Returning false lets the touch continue to the views below after the input
                    // is dismissed.
                    return false;
                }
            });
        }
        
        sendButton = (TextView) view.findViewById(R.id.btn_send_input_content);
        inputEditText = (EditText) view.findViewById(R.id.edit_input_content);
        lengthHintView = (TextView) view.findViewById(R.id.tv_length_hint);
        inputEditText.addTextChangedListener(textWatcher);
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissInput();
                }

                // Returning false keeps the key event going, so other handlers, including the
                // activity's own back handling, still receive it.
                return false;
            }
        });

        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (inputEditText != null) {
                    // A focused field gets the white rounded background and an unfocused one the
                    // grey background. The text watcher also sets the white background on each
                    // edit.
                    if (hasFocus) {
                        inputEditText.setBackgroundResource(R.drawable.shape_rect_bg_white_radius_8);
                    } else {
                        inputEditText.setBackgroundResource(R.drawable.shape_rect_bg_8c8b91);
                    }
                }
            }
        });
        
        // Posting delays attachment until the button's message queue runs, so a listener passed to
        // setClickListener right after the view is created is still picked up. A listener set
        // after this runnable has run is not attached.
        sendButton.post(new Runnable() {
            @Override
            public void run() {
                if (sendClickListener != null) {
                    sendButton.setOnClickListener(sendClickListener);
                }
            }
        });
    }
}
