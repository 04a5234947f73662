/*
 * Horizontal strip of tabs, each inflated from a layout holding a title and an indicator image.
 * addTab appends a tab whose index is its position in the strip. A tap on a tab, or a call to
 * selectTab or setSelect, goes through updateSelection. That method flips the selected state of
 * every tab, records selectedIndex and, when asked, reports a change or a repeated selection to
 * the single TabListener.
 */
package com.renvozo.meipaimv.community.friends.section.topbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注、粉丝 TabLayout
 */
public class FriendsTabLayout extends LinearLayout {

    /**
     * Holds the TabItems in the same order as the child views added by addTab; tabs are never
     * removed, so list position, child order and each item's click index stay equal.
     */
    private final List<TabItem> tabs = new ArrayList<>();

    private LayoutInflater inflater;

    private TabListener tabListener;

    /**
     * -1 until the first selection, so the first in-range index always counts as a change rather
     * than a reselection.
     */
    private int selectedIndex = -1;

    public FriendsTabLayout(Context context) {
        super(context);
        init(context);
    }

    public FriendsTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FriendsTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * 更新 Tab 选中状态
     *
     * @param curIndex           选中的 tab index
     * @param shouldNotifyChange 是否需要触发监听
     */
    private void updateSelection(int curIndex, boolean shouldNotifyChange) {
        // Out-of-range indexes, including any call made before tabs are added, are ignored with no
        // callback.
        if (curIndex >= 0 && curIndex < tabs.size()) {
            if (selectedIndex == curIndex) {
                if (tabListener != null && shouldNotifyChange) {
                    tabListener.onTabReselected(curIndex);
                }
            } else {
                for (int i = 0; i < tabs.size(); i++) {
                    TabItem item = tabs.get(i);
                    if (curIndex == i) {
                        item.setSelected(true);
                        // onTabChanged fires inside the loop, before later tabs are deselected and
                        // before selectedIndex is updated, so getCurrentIndex() still returns the
                        // old index while the listener runs; e.g. switching from 1 to 0 notifies
                        // while tab 1 still shows as selected.
                        if (tabListener != null && shouldNotifyChange) {
                            tabListener.onTabChanged(curIndex);
                        }
                    } else {
                        item.setSelected(false);
                    }
                }
                selectedIndex = curIndex;
            }
        }
    }

    /**
     * Accepts null and only touches visibility when it would change; setVisible below works the
     * same way.
     */
    public static void setGone(View v) {
        if (v != null && v.getVisibility() != GONE) {
            v.setVisibility(View.GONE);
        }
    }

    public static void setVisible(View v) {
        if (v != null && v.getVisibility() != VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选中指定 tab
     *
     * @param index              tab index
     * @param shouldNotifyChange 是否需要触发事件回调
     */
    public void selectTab(int index, boolean shouldNotifyChange) {
        updateSelection(index, shouldNotifyChange);
    }

    /**
     * The new tab's index is tabs.size() before the add, so three calls give indexes 0, 1 and 2;
     * adding a tab does not select it.
     */
    public void addTab(String title) {
        TabItem item = new TabItem(inflater, FriendsTabLayout.this, tabs.size());
        item.setTitle(title);
        tabs.add(item);
        addView(item.getView());
    }

    /**
     * 获取当前选中的 tab index
     */
    public int getCurrentIndex() {
        return selectedIndex;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnTabListener(@NonNull TabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Same as selectTab(index, true), so the listener is notified.
     */
    public void setSelect(int index) {
        selectTab(index, true);
    }

    private class TabItem {

        private final View view;

        private final TextView titleView;

        private final ImageView indicatorView;

        public TabItem(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, final int index) {
            // Inflated with attachToRoot false so the parent only supplies layout params; addTab
            // adds the view to the strip.
            view = inflater.inflate(R.layout.friends_top_tab_view, parent, false);
            titleView = (TextView) view.findViewById(R.id.tv_tab_text);
            indicatorView = (ImageView) view.findViewById(R.id.iv_tab_indicator);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps always notify, so tapping the tab that is already selected reports
                    // onTabReselected.
                    updateSelection(index, true);
                }
            });
        }

        public View getView() {
            return view;
        }

        public void setTitle(@NonNull String title) {
            titleView.setText(title);
        }

        /**
         * The title uses the selected view state, while the indicator is shown, or removed from
         * layout with GONE.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                titleView.setSelected(true);
                FriendsTabLayout.setVisible(indicatorView);
            } else {
                titleView.setSelected(false);
                FriendsTabLayout.setGone(indicatorView);
            }
        }
    }

    public interface TabListener {

        /**
         * tab 切换回调
         *
         * @param index 切换后的 tab index
         */
        void onTabChanged(int index);

        /**
         * tab 重复点击回调
         *
         * @param index tab index
         */
        void onTabReselected(int index);
    }
}
