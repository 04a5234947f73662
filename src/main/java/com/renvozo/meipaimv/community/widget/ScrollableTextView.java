/*
 * A text view that scrolls its own content on touch and stops its parent from intercepting touches
 * during a gesture, so it can scroll inside another scrolling container. It registers itself as
 * its own text watcher and scrolls back to the top after every text change. An optional listener
 * sees each touch event before normal dispatch.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class ScrollableTextView extends AppCompatTextView implements TextWatcher {
    private TouchListener touchListener;

    public ScrollableTextView(Context context) {
        this(context, null);
    }

    public ScrollableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the text scroll within the view's own bounds when the content is taller than the
        // view.
        setMovementMethod(ScrollingMovementMethod.getInstance());
        // Registering itself means afterTextChanged runs on every edit or setText.
        addTextChangedListener(this);
    }

    private void setParentInterceptTouch(boolean intercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(intercept);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Returns to the top so new text is not shown at the previous scroll offset.
        scrollTo(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // From down until up or cancel the parent may not intercept, so its scrolling cannot take
        // over the gesture; releasing the finger allows interception again.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setParentInterceptTouch(true);
                break;
            case MotionEvent.ACTION_MOVE:
                setParentInterceptTouch(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setParentInterceptTouch(false);
                break;
        }
        if (touchListener != null) {
            // The listener runs before normal dispatch and cannot change the result.
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public interface TouchListener {

        void onTouch(MotionEvent event);

    }
}
