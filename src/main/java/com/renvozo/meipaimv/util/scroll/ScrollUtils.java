/*
 * Finds scrollable views in a view tree, scrolls them back to their start, and wires a double tap
 * on a container to that scroll. Lookups are breadth-first, so the match closest to the root wins.
 * bindScrollToTop either feeds a TapViewGroup's own TouchScrollListener or installs a cached
 * TouchScrollListener as the container's OnTouchListener. When the second tap is released, that
 * listener calls the caller's OnScrollToTopListener; without one, it calls scrollViewToTop using
 * the shared smoothScrollEnabled flag. Listeners are cached per scrollable view in a weak-keyed
 * map and hold views only weakly.
 */
package com.renvozo.meipaimv.util.scroll;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.common.R;
import com.renvozo.meipaimv.widget.staggeredgrid.ExtendableListView;
import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * 滚动工具类，提供如下功能
 * 1、滚动到顶部
 * 2、查找可滚动的View
 */
public class ScrollUtils {

    /**
     * Read on every double tap that has no custom listener, so changing it affects containers that
     * are already bound.
     */
    public static boolean smoothScrollEnabled = true;
    /**
     * Keyed weakly by scrollable view so entries can go when the view does; a value must not hold
     * its key strongly, which is why TouchScrollListener keeps only weak references.
     */
    private static final WeakHashMap<View, TouchScrollListener> touchListeners = new WeakHashMap<>();

    public static View findScrollableView(View rootView) {
        return findScrollableDescendant(rootView);
    }

    /**
     * Breadth-first search from rootView, itself included, returning the first view whose class is
     * targetType or a subclass, or null when none matches; rootView must be non-null because
     * getClass is called on it.
     */
    public static <T extends View> T findViewOfType(View rootView, Class<T> targetType) {
        LinkedList<View> views = new LinkedList<>();
        views.add(rootView);
        View view;
        while (!views.isEmpty()) {
            view = views.removeFirst();
            if (targetType.isAssignableFrom(view.getClass())) {
                // isAssignableFrom above guarantees the cast holds.
                return (T) view;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    views.addLast(viewGroup.getChildAt(i));
                }
            }
        }
        return null;
    }

    /**
     * Moves a view to its start according to its type; a null view is ignored.
     */
    public static void scrollViewToTop(View view, boolean smoothScroll) {
        if (view != null) {
            // Must precede the general AbsListView branch because this type is cast to
            // AbsListView; it always jumps straight to the first item, whatever smoothScroll says.
            if (view instanceof ExtendableListView) {
                ((AbsListView) view).smoothScrollBy(0, 0);
                ((AbsListView) view).setSelection(0);
            } else if (view instanceof AbsListView) {
                // In the non-smooth path, smoothScrollBy(0, 0) halts any fling so the setSelection
                // jump is not overridden.
                if (smoothScroll) {
                    int firstVisiblePos = ((AbsListView) view).getFirstVisiblePosition();
                    // Long lists are shortened before animating: with the first visible item at 40
                    // and 8 children on screen, the list jumps to item 8 and then animates to 0;
                    // at item 5 it just animates, since 5 is not above 8. Positions 0 to 2 never
                    // jump.
                    if (firstVisiblePos > 2) {
                        int childCount = ((AbsListView) view).getChildCount();
                        childCount = Math.max(childCount, 0) * 1;
                        if (firstVisiblePos > childCount) {
                            // 以一屏的子View数量作为阈值，先跳转再平滑滚动
                            ((AbsListView) view).smoothScrollBy(0, 0);
                            ((AbsListView) view).setSelection(childCount);
                        }
                    }
                    view.setTag(R.id.scroll_to_top_container, true);
                    ((AbsListView) view).smoothScrollToPosition(0);
                } else {
                    ((AbsListView) view).smoothScrollBy(0, 0);
                    ((AbsListView) view).setSelection(0);
                }
            } else if (view instanceof RecyclerView) {
                if (smoothScroll) {
                    int firstVisiblePos = 0;
                    RecyclerView.LayoutManager manager = ((RecyclerView) view).getLayoutManager();
                    // Only linear and staggered layout managers report a first position; any other
                    // manager leaves 0, so no jump happens and the smooth scroll covers the whole
                    // distance.
                    if (manager instanceof LinearLayoutManager) {
                        firstVisiblePos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    } else if (manager instanceof StaggeredGridLayoutManager) {
                        int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
                        if (positions != null && positions.length > 0) {
                            // The first span's position stands for the first visible item.
                            firstVisiblePos = positions[0];
                        }
                    }
                    if (firstVisiblePos > 2) {
                        // Same threshold as for lists: the children attached now approximate one
                        // screenful.
                        int childCount = ((RecyclerView) view).getChildCount() * 1;
                        if (firstVisiblePos > childCount) {
                            ((RecyclerView) view).scrollToPosition(childCount);
                        }
                    }
                    ((RecyclerView) view).smoothScrollToPosition(0);
                } else {
                    ((RecyclerView) view).scrollToPosition(0);
                }
            } else if (view instanceof ScrollView) {
                // Only Y is reset; the current X is kept.
                if (smoothScroll) {
                    ((ScrollView) view).smoothScrollTo(view.getScrollX(), 0);
                } else {
                    ((ScrollView) view).scrollTo(view.getScrollX(), 0);
                }

            } else if (view instanceof HorizontalScrollView) {
                // For a horizontal scroller the start is X = 0, and Y is kept.
                if (smoothScroll) {
                    ((HorizontalScrollView) view).smoothScrollTo(0, view.getScrollY());
                } else {
                    ((HorizontalScrollView) view).scrollTo(0, view.getScrollY());
                }
            } else if (view instanceof CommonWebView) {
                ((CommonWebView) view).getView().scrollTo(0, 0);
            } else {
                // Other views, like the CommonWebView's inner view above, move instantly with no
                // smooth option.
                view.scrollTo(0, 0);
            }
        }
    }

    /**
     * Returns false without touching anything when either view is null. A TapViewGroup gets the
     * scrollable and listener set directly; any other container gets an OnTouchListener, replacing
     * any it had. A reused cached listener keeps the OnScrollToTopListener it was built with, not
     * the one passed now.
     */
    public static boolean bindScrollToTop(View container, View scrollableView, OnScrollToTopListener listener) {
        if (container == null || scrollableView == null) {
            return false;
        }
        if (container instanceof TapViewGroup) {
            TapViewGroup containerWrapper = (TapViewGroup) container;
            containerWrapper.setScrollView(scrollableView);
            containerWrapper.setScrollToTopListener(listener);
        } else {
            TouchScrollListener touchListener = touchListeners.get(scrollableView);
            // A new listener is made when none is cached for this scrollable, or when the cached
            // one points at a different or collected container.
            if (touchListener == null || (touchListener.containerRef.get() != container)) {
                touchListener = new TouchScrollListener(container, scrollableView, listener);
                touchListeners.put(scrollableView, touchListener);
            }
            container.setOnTouchListener(touchListener);
        }
        return true;
    }

    /**
     * Defines what the searches accept: lists, vertical and horizontal scroll views, and
     * RecyclerViews whose layout manager scrolls vertically; web views are not matched.
     */
    public static boolean isScrollable(View view) {
        return view instanceof AbsListView || isRecyclerVerticallyScrollable(view) || view instanceof ScrollView || view instanceof HorizontalScrollView;
    }


    /**
     * Same breadth-first walk as findViewOfType but testing isScrollable; a null root returns
     * null.
     */
    private static View findScrollableDescendant(View rootView) {
        if (rootView != null) {
            LinkedList<View> views = new LinkedList<>();
            views.add(rootView);
            View view;
            while (!views.isEmpty()) {
                view = views.removeFirst();
                if (isScrollable(view)) {
                    return view;
                } else if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    int childCount = viewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        views.addLast(viewGroup.getChildAt(i));
                    }
                }
            }
        }
        return null;
    }


    /**
     * 判断RecyclerView是否可以竖向滚动
     */
    private static boolean isRecyclerVerticallyScrollable(View view) {
        // A RecyclerView with no layout manager or a horizontal one is rejected and logged, and
        // the walk then goes on into its children.
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
            if (layoutManager != null && layoutManager.canScrollVertically()) {
                return true;
            }
            Debug.e("ScrollUtils", "RecyclerView disable scroll vertically");
            return false;
        }
        return false;
    }

    /**
     * Turns raw touches on a container into a double-tap action aimed at a weakly held scrollable
     * view.
     */
    public static class TouchScrollListener implements View.OnTouchListener {
        private WeakReference<View> scrollableRef;
        private WeakReference<View> containerRef;
        private OnScrollToTopListener scrollToTopListener;
        private GestureDetector gestureDetector;

        public TouchScrollListener(View container, View scrollableView, OnScrollToTopListener listener) {
            this.scrollableRef = new WeakReference<>(scrollableView);
            this.containerRef = new WeakReference<>(container);
            this.scrollToTopListener = listener;
            gestureDetector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    int action = MotionEventCompat.getActionMasked(e);
                    // Double-tap events arrive for the down, move and up of the second tap; acting
                    // only on ACTION_UP fires once per double tap.
                    if (action == MotionEvent.ACTION_UP) {
                        if (scrollableRef == null) {
                            return false;
                        }
                        // A custom listener replaces the default scroll and is skipped if the
                        // scrollable was collected; without one, scrollViewToTop ignores a
                        // collected, null view.
                        if (scrollToTopListener != null) {
                            View scrollable = scrollableRef.get();
                            if (scrollable != null) {
                                scrollToTopListener.onScrollToTop(scrollable);
                            }
                        } else {
                            ScrollUtils.scrollViewToTop(scrollableRef.get(), smoothScrollEnabled);
                        }
                    }
                    return super.onDoubleTapEvent(e);
                }
            });
        }

        public void setScrollable(View scrollable) {
            // Swaps the reference only when a different view is given, so repeated binds with the
            // same view keep the existing one.
            if (scrollableRef == null || (scrollable != scrollableRef.get())) {
                scrollableRef = new WeakReference<>(scrollable);
            }
        }

        public void setScrollToTopListener(OnScrollToTopListener scrollToTopListener) {
            this.scrollToTopListener = scrollToTopListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to the detector, which needs the full down and up sequence of both
            // taps.
            boolean handled = gestureDetector.onTouchEvent(event);
            // Claiming ACTION_DOWN keeps the rest of the gesture coming to this listener even if
            // the container would not consume it; the view's own onTouchEvent does not see that
            // down event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handled = true;
            }
            return handled;
        }
    }

    /**
     * When supplied, replaces the default scroll and receives the scrollable view that was bound.
     */
    public interface OnScrollToTopListener {
        void onScrollToTop(View scrollable);
    }
}
