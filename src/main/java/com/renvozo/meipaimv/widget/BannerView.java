/*
 * A FrameLayout around a ViewPager whose adapter builds one ImageView per banner, loading each
 * picture through GlideHelper. setBanners replaces the list, installs a new adapter, hides the
 * view when the list is empty and reports page 0 as shown. Later page selections report the other
 * pages. Auto-play posts nextPage on this view every four seconds, but only if configure enabled
 * it, resume has been called and there are at least two banners. pause and detaching from the
 * window cancel it. When a positive ratio is set, onMeasure derives the height from the width.
 */
package com.renvozo.meipaimv.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.meipaimv.bean.BannerBean;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.scheme.SchemeIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through banner pictures, height = width x ratio. A tap hands the banner to the listener
 * and, unless the listener took it, opens the banner's scheme. With auto-play on the pages move on
 * by themselves while resumed, wrapping round from the last one when looping.
 */
public class BannerView extends FrameLayout {

    /**
     * Delay between automatic page moves, in milliseconds.
     */
    private static final long AUTO_PLAY_INTERVAL = 4000L;

    private final ViewPager pager;
    private final List<BannerBean> banners = new ArrayList<>();
    private OnBannerListener listener;
    private float ratio;
    private boolean autoPlay;
    private boolean loop;
    /**
     * Set by resume and cleared by pause. It starts false, so nothing moves automatically before
     * the first resume.
     */
    private boolean resumed;

    /**
     * Moves one page forward. Past the last page it wraps to 0 when looping. Otherwise it returns
     * without rescheduling, and auto-play stays stopped until setBanners or resume schedules it
     * again. With three banners: 0, 1, 2, 0 and on when looping; 0, 1, 2 and then stop otherwise.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next >= banners.size()) {
                if (!loop) {
                    return;
                }
                next = 0;
            }
            pager.setCurrentItem(next, true);
            // Each run posts the next one, so the pages advance through a chain of single delayed
            // posts.
            scheduleNext();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Reports each page the user or auto-play lands on. setBanners reports page 0 itself.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyShown(position);
            }
        });
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /**
     * Takes effect at the next scheduleNext call. It neither starts nor cancels a move that is
     * already posted.
     */
    public void configure(boolean autoPlay, boolean loop) {
        this.autoPlay = autoPlay;
        this.loop = loop;
    }

    /**
     * The ad space the banners fill; read out as the pager's description.
     */
    public void setAdSpace(String adSpace) {
        pager.setContentDescription(adSpace);
    }

    public boolean hasData() {
        return !banners.isEmpty();
    }

    public void setBanners(@NonNull List<BannerBean> bannerBeans, OnBannerListener listener) {
        this.listener = listener;
        banners.clear();
        banners.addAll(bannerBeans);
        // A fresh adapter rebuilds every page from the new list.
        pager.setAdapter(new BannerAdapter());
        setVisibility(hasData() ? VISIBLE : GONE);
        if (hasData()) {
            notifyShown(0);
        }
        // Restarts the timer, so a new list waits a full interval before its first automatic move.
        scheduleNext();
    }

    public void resume() {
        resumed = true;
        scheduleNext();
    }

    public void pause() {
        resumed = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending move so that nextPage does not fire for a view that has left the
        // window.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1080 px with ratio 0.5 gives an exact height of 540 px. A ratio of 0
        // or less leaves the parent's height spec unchanged.
        if (ratio > 0) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void scheduleNext() {
        // Removing the callback first keeps at most one move pending, however often this is
        // called.
        removeCallbacks(nextPage);
        if (autoPlay && resumed && banners.size() > 1) {
            postDelayed(nextPage, AUTO_PLAY_INTERVAL);
        }
    }

    private void notifyShown(int position) {
        // Ignores a position past the current list as well as a missing listener.
        if (listener != null && position < banners.size()) {
            listener.onBannerShow(banners.get(position), position);
        }
    }

    private void onBannerClicked(BannerBean banner) {
        // The listener sees the tap first. The scheme opens only when there is no listener or it
        // returns false.
        if (listener != null && listener.onBannerClick(banner)) {
            return;
        }
        if (!TextUtils.isEmpty(banner.getScheme())) {
            try {
                getContext().startActivity(SchemeIntents.createViewIntent(banner.getScheme()));
            } catch (ActivityNotFoundException e) {
                // Nothing on the device opens this scheme; the tap does nothing.
            }
        }
    }

    /**
     * Pages are built on demand; destroyItem removes the views the pager no longer keeps.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final BannerBean banner = banners.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The banner is captured for each page, so a tap always opens the banner that page was
            // built for.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClicked(banner);
                }
            });
            container.addView(imageView);
            GlideHelper.loadInto(container.getContext(), banner.getPic(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * onBannerShow can fire many times for the same banner, once on every selection of its page,
     * plus once for page 0 on each setBanners.
     */
    public interface OnBannerListener {

        void onBannerShow(BannerBean banner, int position);

        /**
         * True when the listener handled the tap, so the banner's scheme is not opened.
         */
        boolean onBannerClick(BannerBean banner);
    }
}
