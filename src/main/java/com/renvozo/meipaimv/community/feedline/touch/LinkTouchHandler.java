/*
 * Touch listener for a TextView that turns taps on ClickableSpans into link clicks, taps elsewhere
 * into clicks on the text or on a bound item view, and long holds into a long click. Each event is
 * also passed to the view's MovementMethod. ACTION_DOWN records the press and schedules a
 * long-press message; ACTION_MOVE past a threshold cancels both the click and the long press;
 * ACTION_UP runs the click only if no long press fired and the finger stayed within the threshold.
 * When the TextView holds a View under the media_desc_text_view_bind_item_view tag, that view gets
 * the pressed state and the taps that miss a link. onTouch returns consumeTouch for every event.
 */
package com.renvozo.meipaimv.community.feedline.touch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

import java.lang.ref.WeakReference;

public final class LinkTouchHandler implements View.OnTouchListener {
    /**
     * The long-press message fires at downTime + tapTimeout + 800 ms.
     */
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * Raw finger position at ACTION_DOWN, which ACTION_MOVE compares against the movement
     * threshold.
     */
    private float downRawY;
    private float downRawX;
    /**
     * Screen position of the TextView itself at ACTION_DOWN; the long press is dropped if the view
     * has since moved, for example by scrolling.
     */
    private float downScreenY = 0.f;
    private float downScreenX = 0.f;
    /**
     * Set when the long-press message fires; it blocks the click on the following ACTION_UP.
     */
    private boolean longPressed = false;
    private int touchSlop;
    private final int[] location = new int[2];
    private final LongPressHandler handler = new LongPressHandler();
    private WeakReference<TextView> pressedView;
    /**
     * Returned by onTouch; a true return keeps the TextView's own onTouchEvent from running.
     */
    private boolean consumeTouch = true;
    /**
     * Cleared once the finger moves past the threshold, so that gesture ends without a click.
     */
    private boolean clickPending = true;

    public LinkTouchHandler() {
        touchSlop = ViewConfiguration.get(MeiPaiApplication.getApplication()).getScaledTouchSlop();
        // A quarter of the system slop, so 16 px becomes 4 px. The long-press check for view
        // movement uses this value, and ACTION_MOVE uses twice it, 8 px.
        touchSlop >>= 2;
        consumeTouch = true;
    }

    /**
     * Clearing the weak reference's target and removing message 2 together ensure no long click
     * follows this gesture.
     */
    private void resetState() {
        if (pressedView != null) {
            pressedView.clear();
        }
        longPressed = false;
        clickPending = true;
        handler.removeMessages(2);
    }

    /**
     * The cast assumes the TextView's text is a Spannable.
     */
    private void dispatchToMovementMethod(View view, MotionEvent event) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            MovementMethod method = textView.getMovementMethod();
            if (method != null) {
                method.onTouchEvent(textView,
                        (Spannable) textView.getText(), event);
            }
        }
    }

    /**
     * Maps the event into text layout coordinates by subtracting the total padding and adding the
     * scroll, then looks up ClickableSpans at that character offset. A tap to the right of a
     * line's end finds no link. A link's onClick runs only on ACTION_UP, and the method returns
     * true whenever a link was hit.
     */
    private boolean handleLinkClick(TextView view, MotionEvent event) {
        boolean handled = false;
        CharSequence text = view.getText();
        if (!TextUtils.isEmpty(text)) {
            Spannable buffer = Spannable.Factory.getInstance()
                    .newSpannable(text);

            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= view.getTotalPaddingLeft();
                y -= view.getTotalPaddingTop();
                x += view.getScrollX();
                y += view.getScrollY();
                Layout layout = view.getLayout();
                // 检测点出在不在文字的范围内,如果不是,不消费事件
                if (layout != null) {
                    ClickableSpan[] links = null;
                    int line = layout.getLineForVertical(y);
                    if (x <= layout.getLineRight(line)) {
                        int off = layout.getOffsetForHorizontal(line,
                                x);
                        links = buffer.getSpans(off, off,
                                ClickableSpan.class);
                    }

                    if (links != null && links.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            links[0].onClick(view);
                        }
                        handled = true;
                    } else {
                        // 如果点击的地方没有链接,又通过setTag绑定了itemView的话，回调给itemView。
                        if (view.getTag(R.id.media_desc_text_view_bind_item_view) instanceof View) {
                            ((View) view.getTag(R.id.media_desc_text_view_bind_item_view)).performClick();
                        } else if (view.isClickable()) {
                            view.performClick();
                        }
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Changes only the value onTouch returns; click and long-press handling still run either way.
     */
    public void setConsumeTouch(boolean consumeTouch) {
        this.consumeTouch = consumeTouch;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The listener must be set on a TextView; any other view throws ClassCastException here.
        TextView textView = (TextView) view;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clickPending = true;
                // 记录按下的textview
                pressedView = new WeakReference<>(textView);
                // 将touch事件向事件链后续转发
                dispatchToMovementMethod(view, event);
                // 记录按下时的位置
                textView.getLocationOnScreen(location);
                downScreenX = location[0];
                downScreenY = location[1];
                // 标记已按下
                if (textView.getTag(R.id.media_desc_text_view_bind_item_view) instanceof View) {
                    ((View) textView.getTag(R.id.media_desc_text_view_bind_item_view)).setPressed(true);
                } else {
                    textView.setPressed(true);
                }
                // 发送长按消息
                handler.removeMessages(2);
                // LongPressHandler is static, so the message carries this instance in obj for the
                // callback to act on.
                Message longPressMsg = handler.obtainMessage(2);
                longPressMsg.obj = this;
                handler.sendMessageAtTime(longPressMsg, event.getDownTime()
                        + tapTimeout + 800L);
                downRawY = event.getRawY();
                downRawX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // 清空按下的textview
                if (pressedView != null) {
                    pressedView.clear();
                }
                // 将touch事件向事件链后续转发
                dispatchToMovementMethod(view, event);
                // 移除长按的消息
                handler.removeMessages(2);
                // A tap counts only if no long press fired and the finger stayed within the
                // threshold.
                if (!longPressed && clickPending) {
                    // 处理点击
                    handleLinkClick(textView, event);
                }
                // 重置长按事件
                clickPending = true;
                // There is no break, so ACTION_UP falls through to the cancel handling, which
                // clears the pressed state and resets.
                longPressed = false;
            case MotionEvent.ACTION_CANCEL:
                // 取消标记
                if (textView.getTag(R.id.media_desc_text_view_bind_item_view) instanceof View) {
                    ((View) textView.getTag(R.id.media_desc_text_view_bind_item_view)).setPressed(false);
                } else {
                    textView.setPressed(false);
                }
                // ACTION_UP was already passed to the movement method above, so only a real cancel
                // is passed here.
                if (action == MotionEvent.ACTION_CANCEL) {
                    dispatchToMovementMethod(view, event);
                }
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:
                // Twice the reduced slop, measured in raw screen pixels.
                float offset = touchSlop * 2;
                if (Math.abs(event.getRawY() - downRawY) > offset || Math.abs(event.getRawX() - downRawX) > offset) {
                    handler.removeMessages(2);// 移动的超过阈值则取消长按事件
                    clickPending = false;
                    longPressed = false;
                }
                break;
        }
        return consumeTouch;
    }

    private static final class LongPressHandler extends Handler {
        public LongPressHandler() {
            // Bound to the main looper, so the long click runs on the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LinkTouchHandler movement = (LinkTouchHandler) msg.obj;
            if (movement != null && movement.pressedView != null) {
                switch (msg.what) {
                    case 2:
                        TextView textView = movement.pressedView.get();
                        movement.longPressed = true;
                        movement.handler.removeMessages(2);
                        if (textView != null) {
                            int[] location = new int[2];
                            textView.getLocationOnScreen(location);
                            int x = location[0];
                            int y = location[1];
                            float tempX = Math.abs(x - movement.downScreenX);
                            float tempY = Math.abs(y - movement.downScreenY);
                            // Fires the long click only if the TextView has stayed within
                            // touchSlop of its ACTION_DOWN screen position on both axes.
                            if (tempX < movement.touchSlop
                                    && tempY < movement.touchSlop) {
                                // Exceptions from long-click listeners are logged rather than
                                // thrown out of the message loop.
                                try {
                                    textView.performLongClick();
                                } catch (Exception e) {
                                    Debug.logException(e);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }
}
