/*
 * Builds a horizontal strip of two tabs at construction, each inflated from one layout with a
 * stroked title and an indicator image. A tap on a tab goes through selectTab, which checks that
 * tab, unchecks the others and reports to the single OnTabListener; if the tab is already current,
 * it reports a reselect instead. animateIn and animateOut slide and fade both tabs at once, and
 * ignore calls while the flag from an earlier run is still set. currentIndex starts at -1, so the
 * first selection always counts as a change.
 */
package com.renvozo.meipaimv.community.main.section.topbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.widget.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    /**
     * The index of each entry equals the position its TabItem passes to selectTab. animateIn and
     * animateOut read entries 0 and 1 directly, and initTabs always adds both.
     */
    private final List<TabItem> tabs = new ArrayList();
    /**
     * -1 means nothing is selected yet, so an initial setSelect(0) fires onTabSelected rather than
     * onTabReselected.
     */
    private int currentIndex = -1;
    /**
     * 标志动画正在进行中，不要重新触发。
     */
    private boolean animating = false;
    private OnTabListener tabListener;

    public TabLayout(Context context) {
        super(context);

        initTabs(context);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initTabs(context);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTabs(context);
    }

    /**
     * An out-of-range position is ignored. A repeated position only fires onTabReselected and
     * leaves the checked states alone. Otherwise onTabSelected fires inside the loop before
     * currentIndex is updated, so a listener that calls getCurrentIndex during that callback still
     * sees the old index.
     */
    private void selectTab(int position) {
        // 忽略无效tab位置
        if (position < 0 || position >= tabs.size()) {
            return;
        }

        // 当前tab重新点击
        if (currentIndex == position) {
            if (tabListener != null) {
                tabListener.onTabReselected(position);
            }

            return;
        }

        for (int index = 0; index < tabs.size(); index++) {
            TabItem tab = tabs.get(index);

            if (position == index) {
                tab.setChecked(true);
                if (tabListener != null) {
                    tabListener.onTabSelected(position);
                }
            } else {
                tab.setChecked(false);
            }
        }

        currentIndex = position;
    }

    /**
     * The position given to each TabItem is captured by its click listener, so it must match the
     * order in which tabs are added to the list.
     */
    private void initTabs(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        setOrientation(LinearLayout.HORIZONTAL);

        // Recommend tab
        TabItem tab = new TabItem(inflater, TabLayout.this, 0);
        tab.setTitle(context.getResources().getString(R.string.main_top_tab_recommend));

        addView(tab.getView());
        tabs.add(tab);

        // Friend trends tab
        tab = new TabItem(inflater, this, 1);
        tab.setTitle(context.getResources().getString(R.string.main_top_tab_friend_trends));

        addView(tab.getView());
        tabs.add(tab);
    }

    /**
     * Does nothing for a null view, and changes visibility only when the view is not already GONE.
     */
    public static void setGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null view, and changes visibility only when the view is not already
     * VISIBLE.
     */
    public static void setVisible(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public interface OnTabListener {

        public void onTabSelected(int position);

        public void onTabReselected(int position);

    }

    /**
     * 列表项：Tab，Tab的数据由外部传入
     */
    private class TabItem {
        private final View view;
        private final StrokeTextView titleView;
        private final ImageView indicator;

        /**
         * Inflates without attaching to the parent, so initTabs must call addView itself; every
         * tap on the view calls selectTab with the captured position.
         */
        public TabItem(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, final int position) {
            view = inflater.inflate(R.layout.main_top_tab_view, parent, false);

            titleView = (StrokeTextView) view.findViewById(R.id.tv_tab_text);

            // Sets the title paint to stroke style so the title text is drawn as an outline.
            titleView.getPaint().setStyle(Paint.Style.STROKE);

            indicator = (ImageView) view.findViewById(R.id.iv_tab_indicator);

            // 单击事件，选择对应tab
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
        }

        public View getView() {
            return view;
        }


        /**
         * tab标题设置
         *
         * @param title 标题
         */
        public void setTitle(@NonNull String title) {
            titleView.setText(title);
        }

        /**
         * Tab选中状态变更
         *
         * @param checked true 当前选择的tab，false 其他未选择的tab
         */
        public void setChecked(boolean checked) {
            // Selection sets both the title's selected state and the indicator's visibility, so
            // the look of checked and unchecked titles comes from the selected state of the tab
            // layout's resources.
            if (checked) {
                // 当前选择的tab
                titleView.setSelected(true);
                // 选中时，指示图显示
                setVisible(indicator);
            } else {
                // 其他未选择的tab，指示图隐藏
                titleView.setSelected(false);
                setGone(indicator);
            }
        }

        /**
         * Runs translationX from start to end and alpha from 0 to 1 together, with the same
         * duration and delay. For example, tab 0 in animateIn moves from dpToPx(-15) to 0 over 320
         * ms.
         */
        public void slideInFade(int startLocation, int endLocation, long duration, long delay) {
            ObjectAnimator translateIn = ObjectAnimator.ofFloat(view, "translationX", startLocation, endLocation);
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, "alpha", 0.f, 1.f);

            translateIn.setDuration(duration);
            translateIn.setStartDelay(delay);
            alphaIn.setDuration(duration);
            alphaIn.setStartDelay(delay);

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setDuration(duration + delay);
            animatorSet.setTarget(view);
            animatorSet.playTogether(translateIn, alphaIn);
            animatorSet.start();
        }

        /**
         * Mirrors slideInFade with alpha going from 1 to 0; the view keeps its visibility and
         * stays laid out at zero alpha until animateIn fades it back.
         */
        public void slideOutFade(int startLocation, int endLocation, long duration, long delay) {
            ObjectAnimator translateIn = ObjectAnimator.ofFloat(view, "translationX", startLocation, endLocation);
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, "alpha", 1.f, 0.f);

            translateIn.setDuration(duration);
            translateIn.setStartDelay(delay);
            alphaIn.setDuration(duration);
            alphaIn.setStartDelay(delay);

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setDuration(duration + delay);
            animatorSet.setTarget(view);
            animatorSet.playTogether(translateIn, alphaIn);
            animatorSet.start();
        }
    }

    /**
     * Tab 1 travels farther (from -125dp) and longer (350 ms) than tab 0 (from -15dp, 320 ms). The
     * flag is cleared by a 500 ms post rather than at animation end, so any animateIn or
     * animateOut call within those 500 ms is dropped.
     */
    public void animateIn() {
        if (animating) {
            return;
        }

        animating = true;

        tabs.get(0).slideInFade(DensityUtils.dpToPx(-15.0f), 0, 320, 0);
        tabs.get(1).slideInFade(DensityUtils.dpToPx(-125.0f), 0, 350, 0);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, 500);
    }

    /**
     * The flag clears after 400 ms, so an animateIn requested sooner than that is ignored.
     */
    public void animateOut() {
        if (animating) {
            return;
        }

        animating = true;

        tabs.get(0).slideOutFade(0, DensityUtils.dpToPx(-15.0f), 320, 0);
        tabs.get(1).slideOutFade(0, DensityUtils.dpToPx(-125.0f), 350, 0);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, 400);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setOnTabListener(@NonNull OnTabListener listener) {
        this.tabListener = listener;
    }

    /**
     * Public entry that follows the same rules as a tap, including the reselect callback when the
     * position is already current.
     */
    public void setSelect(int position) {
        selectTab(position);
    }
}
