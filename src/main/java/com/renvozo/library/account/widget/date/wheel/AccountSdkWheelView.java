/*
 * Draws a vertical picker of adapter items that moves by touch or by code. currentItem is the only
 * position state: setCurrentItem clamps or wraps it, scrollToItem adds the start and finish
 * callbacks, and drags move it one whole item at a time. Drawing shows five rows centred on
 * currentItem and asks the adapter for neighbours that may lie outside its range.
 */
package com.renvozo.library.account.widget.date.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the items of a {@link WheelAdapter}: the current item in the middle with its
 * neighbours above and below; dragging up or down moves to the next or previous item.
 */
public class AccountSdkWheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private int currentItem;
    /**
     * Twice the text size, so each row has room for one line of text with spacing; all the drag
     * and layout math uses it.
     */
    private float itemHeight;
    private float lastY;
    private boolean cyclic;
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();

    public AccountSdkWheelView(Context context) {
        this(context, null);
    }

    public AccountSdkWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        itemHeight = paint.getTextSize() * 2;
    }

    /** The current item stays, so a new adapter of the same kind keeps the position. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    /** A cyclic wheel goes on from its last item to its first and back. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to an item, kept within the adapter's items (wrapped round on a cyclic wheel). */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Example with 12 items: index 15 becomes 11 on a plain wheel and 3 on a cyclic one.
        index = cyclic ? wrap(index) : Math.max(0, Math.min(adapter.getItemCount() - 1, index));
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    /**
     * Moves to an item and tells the scroll listeners. An index outside the items wraps round on a
     * cyclic wheel and is ignored on another one.
     */
    public void scrollToItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (!cyclic && (index < 0 || index >= adapter.getItemCount())) {
            return;
        }
        // On a plain wheel the index is already in range here, so wrapping leaves it as it is.
        index = wrap(index);
        if (index != currentItem) {
            notifyScrollStarted();
            setCurrentItem(index);
            notifyScrollFinished();
        }
    }

    private int wrap(int index) {
        int count = adapter.getItemCount();
        // Adding count before the second modulo turns Java's negative remainder into a valid
        // index: with 12 items, -1 gives 11.
        return ((index % count) + count) % count;
    }

    private void notifyScrollStarted() {
        // Iterates over a copy, so a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (WheelScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStarted(this);
        }
    }

    private void notifyScrollFinished() {
        for (WheelScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollFinished(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no adapter the width allows four characters; the two extra digit widths leave a
        // margin on the sides.
        int length = adapter == null ? 4 : Math.max(1, adapter.getMaxLength());
        int width = (int) (paint.measureText("0") * (length + 2));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float middle = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            // A plain wheel passes out-of-range indexes straight on; the adapter answers null for
            // them, and those rows stay blank.
            String text = adapter.getItem(cyclic && adapter.getItemCount() > 0 ? wrap(index) : index);
            if (text != null) {
                paint.setColor(offset == 0 ? Color.rgb(0x2C, 0x2E, 0x30) : Color.rgb(0xBB, 0xBB, 0xBB));
                // The baseline is lowered by a third of the text size so the glyphs sit about
                // centred on their row.
                canvas.drawText(text, getWidth() / 2f, middle + offset * itemHeight + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                notifyScrollStarted();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives positive steps, toward later items; the cast truncates toward
                // zero, so only whole rows count.
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    setCurrentItem(currentItem + steps);
                    // Only the distance used up is removed from lastY, so the rest carries into
                    // the next move. Example: with rows of 100 pixels, a 250-pixel drag moves two
                    // items and leaves 50.
                    lastY -= steps * itemHeight;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyScrollFinished();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
