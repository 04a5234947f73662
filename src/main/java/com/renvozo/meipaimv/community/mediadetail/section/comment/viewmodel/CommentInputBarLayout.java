/*
 * A RelativeLayout that inflates the comment input bar (text field, length counter, send button)
 * and reports send taps and edit touches to a CommentInputBarListener. It starts in CLICK mode:
 * the field cannot take focus, and a touch-down on it is consumed and passed to the listener.
 * setInputMode(INPUT) focuses the field, drops that touch handler and marks the bar ready; only
 * then do getInputText, setInputText and setHintText act. A TextLengthLimiter, given a limit of
 * 110, drives the counter. The send button is enabled for non-empty text, and a send goes through
 * only while the counter is GONE.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.widget.TextLengthLimiter;

public class CommentInputBarLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Passed to the TextLengthLimiter built in onFinishInflate.
     */
    private final int maxCommentLength = 110;
    private EditText editComment;
    private TextView lengthCounter;
    private TextView sendButton;

    private CommentInputBarListener inputBarListener;
    private MediaData mediaData;

    /**
     * 标记评论输入框是否就绪
     */
    private boolean inputReady;

    public CommentInputBarLayout(Context context) {
        super(context);
        inflateLayout(context);
    }

    public CommentInputBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }


    /**
     * Attaches the bar's layout as children of this view. The child references are looked up in
     * onFinishInflate, so they stay null until it has run.
     */
    public void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.media_detail2_comment_input_bar_layout, this, true);
    }

    public EditText getEtComment() {
        return editComment;
    }

    /**
     * Returns "" until INPUT mode has been set once, even if the field already holds text.
     */
    public String getInputText() {
        if (editComment != null && inputReady) {
            return editComment.getText().toString();
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_media_detail_comment_send:
                if (inputBarListener != null) {
                    // A visible counter blocks the send and shows the too-long toast instead. With
                    // no listener set, the tap does nothing at all.
                    if (lengthCounter.getVisibility() == View.GONE) {
                        inputBarListener.onSendClick();
                    } else {
                        BaseFragment.showToast(R.string.your_comment_too_longer);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editComment = (EditText) this.findViewById(R.id.et_media_detail_comment_content);
        sendButton = (TextView) this.findViewById(R.id.tv_media_detail_comment_send);
        lengthCounter = (TextView) this.findViewById(R.id.tv_media_detail_comment_length);

        // The button starts disabled and is enabled only by the text-change callback below.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);

        // Must run after the findViewById calls, because setInputMode dereferences editComment.
        // inputReady stays false here.
        setInputMode(InputMode.CLICK);

        // Only ACTION_DOWN with a listener set is consumed. Other touch actions, or any touch
        // without a listener, return false and reach the EditText.
        editComment.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsumed = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN && inputBarListener != null) {
                    inputBarListener.onEditTouch();
                    isConsumed = true;
                }
                return isConsumed;
            }
        });

        final TextLengthLimiter lengthLimiter = new TextLengthLimiter(editComment, lengthCounter, maxCommentLength);
        lengthLimiter.setListener(new TextLengthLimiter.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 点击模式下，媒体数据就绪后才更新发送按钮状态
                if (inputMode != InputMode.CLICK || (mediaData != null && mediaData.getMediaBean() != null)) {
                    // Null or empty text disables the button. For example, deleting the last
                    // character turns it off again.
                    final boolean isEnable = s != null && s.length() > 0;
                    setSendButtonState(isEnable);
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
            }
        });
        lengthLimiter.updateCount();
        lengthLimiter.addWatcher();
    }

    /**
     * The initializer runs during construction, before onFinishInflate reads this field in the
     * text callback.
     */
    private InputMode inputMode = InputMode.CLICK;

    public void setCommentInputBarListener(CommentInputBarListener listener) {
        this.inputBarListener = listener;
    }

    public void setHintText(String text) {
        if (editComment != null && inputReady && text != null) {
            editComment.setHint(text);
        }
    }

    /**
     * 设置评论工具栏的输入模式
     */
    public void setInputMode(final InputMode inputMode) {
        // INPUT sets inputReady permanently. Switching back to CLICK neither clears inputReady nor
        // reinstalls the touch listener removed below.
        this.inputMode = inputMode;
        if (inputMode == InputMode.CLICK) {
            editComment.clearFocus();
        } else {
            this.inputReady = true;
            editComment.requestFocus();
            editComment.setOnTouchListener(null);
        }
        // The field can take focus only in INPUT mode, which blocks the keyboard while the bar is
        // in CLICK mode.
        editComment.setFocusable(inputMode == InputMode.INPUT);
        editComment.setFocusableInTouchMode(inputMode == InputMode.INPUT);
    }

    public void setInputText(String inputText) {
        if (editComment != null && inputReady) {
            editComment.setText(inputText);
            // Puts the cursor after the new text.
            editComment.setSelection(editComment.length());
        }
    }

    private void setSendButtonState(boolean enable) {
        if (sendButton != null) {
            // The button is made visible on the first state change, in case the layout starts with
            // it hidden.
            if (sendButton.getVisibility() != View.VISIBLE) {
                sendButton.setVisibility(View.VISIBLE);
            }
            sendButton.setEnabled(enable);
        }
    }


    public interface CommentInputBarListener {
        public void onSendClick();

        public void onEditTouch();
    }

    /**
     * 评论工具栏输入模式
     */
    public enum InputMode {
        /**
         * 可输入模式
         */
        INPUT,
        /**
         * 已点击未输入模式
         */
        CLICK
    }
}
