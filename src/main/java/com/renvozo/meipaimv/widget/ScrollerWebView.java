/*
 * Wraps a web view in a container that can be dragged down to reveal a hint text and springs back
 * when released. dispatchTouchEvent records where the touch began and decides when a pull has
 * started. While pulling, onInterceptTouchEvent forwards events to onTouchEvent, which moves the
 * container in damped steps. On release, resetPosition starts a Scroller, and computeScroll
 * follows it frame by frame. While that spring-back runs, every touch is consumed.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.webview.core.CommonWebView;

/**
 * 带下拉组件的webview
 * 下拉后会有一个提示，需要{@link #setText(String)}来设置提示的文字
 */
public class ScrollerWebView extends RelativeLayout {
    public static final String TAG = ScrollerWebView.class.getSimpleName();

    /**
     * Pull-down container around a CommonWebView. The FrameLayout is scrolled to negative scrollY to
     * reveal the hint text above the page.
     */
    private CommonWebView webView;
    private TextView descText;
    private FrameLayout container;

    private float downY;
    private float downX;
    /**
     * Reset to 0 on each ACTION_DOWN, so every gesture measures its pull afresh.
     */
    private int lastDeltaY;             // 已应用的下拉距离
    /**
     * initViews overwrites this with 80dp in pixels, so 300 only holds before inflation.
     */
    private int maxPull = 300;          // 可下拉的最大长度
    /**
     * onTouchEvent recomputes this on every ACTION_MOVE, so a value passed to setRatio only lasts
     * until the next move.
     */
    private float ratio = 0.7f;         // 下拉的比例尺度
    private int scrollDuration = 700;
    /**
     * A pull only counts once the finger has moved down a quarter of the screen height, and
     * onTouchEvent subtracts the same amount before applying any movement.
     */
    private int threshold = DensityUtils.getScreenHeight() / 4;  //下拉的距离
    private boolean pulling = false;    // 是否下拉
    private boolean enableScroller = true; // 是否可以下拉
    private Scroller scroller;


    public ScrollerWebView(Context context) {
        this(context, null);
    }

    public ScrollerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScrollerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initListeners();
        scroller = new Scroller(context);
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.webview_canpull, this);
        webView = (CommonWebView) view.findViewById(R.id.real_webview);
        descText = (TextView) view.findViewById(R.id.tv_desc_webview);
        container = (FrameLayout) view.findViewById(R.id.container_webview);
        maxPull = DensityUtils.dip2px(80f);
    }

    private void initListeners() {

    }

    private void resetPosition() {
        // Animates scrollY from its current negative value back to 0 over scrollDuration;
        // postInvalidate makes the next draw call computeScroll.
        scroller.startScroll(0, container.getScrollY(), 0, 0 - container.getScrollY(), scrollDuration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the Scroller's current Y into the container and requests another
        // frame, until computeScrollOffset reports that the scroll has finished.
        if (scroller.computeScrollOffset()) {
            container.scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A freshly created Scroller counts as finished, so touches flow normally until the first
        // spring-back starts.
        if (scroller.isFinished()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    downX = ev.getX();
                    lastDeltaY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaY = ev.getY() - downY;
                    float deltaX = ev.getX() - downX;
                    // A pull starts when the finger has moved further down than sideways, past the
                    // threshold, while the page is scrolled to its top. Once the container is
                    // already pulled open, any move keeps the pull going.
                    if ((deltaY > Math.abs(deltaX) && deltaY > threshold &&
                            webView.getView().getScrollY() == 0) || container.getScrollY() < 0) {
                        pulling = true;
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    public CommonWebView getWebView() {
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;

        if (!enableScroller) {
            result = super.onInterceptTouchEvent(ev);
        } else {
            // While pulling, each event is also fed to onTouchEvent, but the return value still
            // comes from the default implementation.
            if (pulling)
                onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }
            result = super.onInterceptTouchEvent(ev);

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (!enableScroller) {
            result = super.onTouchEvent(event);
        } else {
            int scrollY = container.getScrollY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pulling = false;
                    if (scrollY != 0) {
                        resetPosition();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Change in drag distance beyond the threshold since the last applied step.
                    // Moving back up makes this negative, which pushes the content back up.
                    int deltaY = (int) (event.getY() - downY - threshold) - lastDeltaY;
                    // The damping factor shrinks as the pull opens. With maxPull at 240 px it is
                    // 0.1 at scrollY 0 and 0.05 at scrollY -120, and it reaches 0 at -maxPull.
                    ratio = (float) (((maxPull + scrollY) * 0.1 / maxPull));
                    float offset = deltaY * ratio;
                    // Example: deltaY 40 at scrollY -120 gives an offset of 2 and a dst of -122,
                    // so the container scrolls by -2 and lastDeltaY grows by 40.
                    float dst = scrollY - offset;
                    // The step is skipped entirely if it would land outside [-maxPull, 0], so the
                    // container never overshoots either end. Steps under one pixel are held until
                    // they add up.
                    if (dst <= 0 && dst >= -maxPull && (int) offset != 0) {
                        container.scrollBy(0, (int) (-offset));
                        lastDeltaY += deltaY;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
            }
            // With pulling enabled, every event is reported as consumed.
            result = true;
        }
        return result;
    }

    public void setEnableScroller(boolean enableScroller) {
        this.enableScroller = enableScroller;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setText(String text) {
        descText.setText(text);
    }
}
