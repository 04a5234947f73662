/*
 * Routes touches on a TextView to the TouchableSpan under the finger. Down, up and cancel events
 * are mapped to a text offset; the span there gets onPress, onRelease or onCancel, while every
 * other TouchableSpan in the text is cancelled so only one looks pressed. Touches that miss every
 * span cancel all TouchableSpans, and other actions go straight to BaseMovementMethod.
 */
package com.renvozo.meipaimv.community.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanMovementMethod extends BaseMovementMethod {

    private static SpanMovementMethod instance;

    /**
     * Lazily created shared instance, the same object for every TextView.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent ev) {
        boolean superResult = false;
        // Without a layout no offset can be computed, so the base method handles the event.
        if (widget == null || widget.getLayout() == null) {
            superResult = super.onTouchEvent(widget, buffer, ev);
            return superResult;
        }
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_CANCEL) {

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // Converted from view to layout coordinates by removing padding and adding scroll.
            // Example: touch y 50 with top padding 10 and scroll 20 gives layout y 60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // A touch above the first line or below the last hits no line, so line is -1.
            int line =
                    (y >= layout.getLineTop(0) &&
                            y <= layout.getLineTop(layout.getLineCount())) ?
                            layout.getLineForVertical(y) : -1;
            int off = -1;
            if (line >= 0) {
                // An x outside the line's drawn text, such as the blank space right of a short
                // line, counts as no hit.
                if (x < layout.getLineLeft(line)
                        || x > layout.getLineRight(line)) {
                    off = -1;
                } else {
                    off = layout.getOffsetForHorizontal(line, x);
                }
            }
            if (off >= 0) {
                TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);
                if (link.length != 0) {
                    TouchableSpan[] allSpans = buffer.getSpans(0, buffer.length(), TouchableSpan.class);
                    for (TouchableSpan span : allSpans) {
                        //取消前后状态下被按压的效果
                        if (span != link[0]) {
                            span.onCancel(widget);
                        }
                    }
                    // On up and down the span's return value is the result and the base method is
                    // skipped; on cancel the base method decides it.
                    if (action == MotionEvent.ACTION_UP) {
                        superResult = link[0].onRelease(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        superResult = link[0].onPress(widget);
                    } else {
                        link[0].onCancel(widget);
                        superResult = super.onTouchEvent(widget, buffer, ev);
                    }
                    return superResult;
                }
            }
            // Reached on a miss: every TouchableSpan is cancelled before falling through.
            TouchableSpan[] allSpans = buffer.getSpans(0, buffer.length(), TouchableSpan.class);
            for (TouchableSpan span : allSpans) {
                //取消前后状态下被按压的效果
                span.onCancel(widget);
            }
        }
        superResult = super.onTouchEvent(widget, buffer, ev);
        return superResult;
    }

}
