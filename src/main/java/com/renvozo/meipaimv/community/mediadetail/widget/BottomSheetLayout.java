/*
 * Makes a FrameLayout act as a sheet that is dragged and animated by scrolling its content
 * vertically, where 0 is fully shown and minus the height is pushed off the bottom. open jumps the
 * scroll to minus the first child's height and animates back to 0; if layout has not happened yet
 * it is deferred until onLayout. While a context detector is set, dispatchTouchEvent turns
 * downward drags into negative scroll and, on release, animates either off-screen or back to 0
 * depending on a one-fifth-height threshold. The listener receives every scroll value plus start
 * and end events of each animation.
 */
package com.renvozo.meipaimv.community.mediadetail.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * 底部Sheet的布局
 */
public class BottomSheetLayout extends FrameLayout {


    /**
     * Becomes true on the first onLayout; before that open is deferred and close is ignored.
     */
    private boolean laidOut = false;

    /**
     * Set by open before the first layout so onLayout can open the sheet once the child height is
     * known.
     */
    private boolean pendingOpen = false;

    private float touchDownY;

    /**
     * Set once a downward drag is accepted and cleared on each ACTION_DOWN; while true, child
     * views do not get touch events.
     */
    private boolean expanded = false;

    /**
     * While true every touch is consumed; it is set and cleared only when a listener is attached.
     */
    private boolean animating = false;

    private final Interpolator interpolator = new DecelerateInterpolator();

    private BottomSheetContextDetector contextDetector;

    private BottomSheetListener listener;

    public BottomSheetLayout(Context context) {
        super(context);
        setup();

    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Animates scrollY from fromY to toY over 300 ms with deceleration, reporting each frame's
     * value through onScroll.
     */
    private void animateScroll(int fromY, final int toY) {
        ValueAnimator animator = new ValueAnimator();

        animator.setInterpolator(interpolator);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animY = (int) animation.getAnimatedValue();
                scrollTo(0, animY);
                if (listener != null) {
                    listener.onScroll(animY);
                }
            }
        });

        animator.setIntValues(fromY, toY);

        // A target other than 0 fires onDragStart at the start and onOpened at the end; a target
        // of 0 fires onOpening and then onClosed.
        if (listener != null) {
            if (toY != 0 ) {
                listener.onDragStart();
                animating = true;
            } else {
                listener.onOpening();
            }
            // The end listener is only added when a listener exists, so without one no completion
            // event can arrive.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        if (toY != 0) {
                            listener.onOpened();
                            animating = false;
                        } else {
                            listener.onClosed();
                        }
                    }
                }
            });
        }

        animator.start();
    }

    private void setup() {

        // Makes the layout clickable, so it handles the touch stream itself even over areas where
        // no child consumes touches.
        setClickable(true);
    }

    /**
     * 打开底部Sheet布局
     */
    private void openSheet() {
        if (listener != null) {
            listener.onOpening();
        }

        // Requires at least one child, because getChildAt returns null when there is none.
        int sheetHeight = getChildAt(0).getHeight();

        // Jumps straight to the hidden position so the following animation slides the child up
        // into view.
        scrollTo(0, -sheetHeight);

        animateScroll(getScrollY(), 0);
    }

    private boolean isOverThreshold() {
        int scrollY = getScrollY();
        // For a height of 1000 the threshold is 200, so a release at scrollY -250 closes the sheet
        // and one at -150 snaps back.
        int threshold = (int) (getHeight() / 5f);
        return Math.abs(scrollY) > threshold;
    }


    /**
     * 打开Sheet
     */
    public void open() {
        // Before the first layout the child has no height, so the open is remembered instead of
        // run.
        if (!laidOut) {
            pendingOpen = true;
        } else {
            openSheet();
        }
    }

    /**
     * 关闭Sheet
     */
    public void close() {
        // Unlike open, a close before layout is dropped rather than deferred.
        if (laidOut) {
            animateScroll(getScrollY(), -getHeight());
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumes touches while an animation is running, so a drag cannot fight it.
        if (animating) {
            return true;
        } else if (contextDetector == null) {
            return super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture starts undragged, and the down position anchors the offset.
                    touchDownY = ev.getY();
                    expanded = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offsetY = ev.getY() - touchDownY;
                    // A positive offset means the finger moved down; the drag is accepted when the
                    // content can be dragged down or the touch began outside the scrollable area.
                    if (offsetY > 0) {
                        if (contextDetector.canDragDown() || !contextDetector.isTouchInScrollable((int) touchDownY)) {
                            // The first accepted move re-anchors, so the sheet does not jump: down
                            // at 100, first move at 130 gives scroll 0, then a move at 180 gives
                            // scroll -50.
                            if (!expanded) {
                                touchDownY = ev.getY();
                                expanded = true;
                                offsetY = 0;
                            } else {
                                offsetY = ev.getY() - touchDownY;
                            }
                            expanded = true;
                            scrollTo(0, -(int)offsetY);
                            if (listener != null ) {
                                listener.onScroll(-(int) offsetY);
                            }
                            return true;
                        }
                    }
                    // An upward or disallowed move during a drag re-anchors and snaps the sheet
                    // back to 0, still consuming the event.
                    if (expanded) {
                        touchDownY = ev.getY();
                        scrollTo(0, 0);
                        if (listener != null ) {
                            listener.onScroll(0);
                        }
                        return true;

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Each release with a detector set starts an animation, either off-screen to
                    // minus the height or back to 0.
                    animateScroll(getScrollY(), isOverThreshold() ? -getHeight() : 0);
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * While a drag is in progress, every event is intercepted so child views stop receiving the
     * gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept!
        return expanded ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
        // The flag is cleared first so that later layouts do not open the sheet again.
        if (pendingOpen) {
            pendingOpen = false;
            openSheet();
        }
    }

    /**
     * 设置Sheet布局的滚动代理，用于决定哪些滚动区域需要响应拖拽行为。
     */
    public void setContextDetector(BottomSheetContextDetector contextDetector) {
        this.contextDetector = contextDetector;
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }

    public interface BottomSheetContextDetector {
        boolean canDragDown();
        boolean isTouchInScrollable(int touchEventInitY);
    }

    public interface BottomSheetListener {
        void onDragStart();

        void onOpening();

        void onOpened();

        void onClosed();

        void onScroll(int y);

    }
}
