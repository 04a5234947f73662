package com.renvozo.meipaimv.community.mediadetail.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class ViewUtils {
    /**
     * 设置显示状态
     *
     * @param v          需要设置显示/隐藏状态的 {@link View}
     * @param visibility 设置的状态 {@link View#VISIBLE},
     *                   {@link View#INVISIBLE},
     *                   {@link View#GONE}
     */
    public static void setVisibilityIfChanged(@NonNull View v, int visibility) {
        // Skips the call when the visibility already matches, avoiding a needless relayout.
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    /**
     * 判断 RecyclerView 是否滑到顶部
     *
     * @param view RecyclerView {@link RecyclerView}
     * @return true : 是滑动到顶部, false : 不是滑动到顶部
     */
    public static boolean isAtTop(@NonNull RecyclerView view) {
        // Only a LinearLayoutManager can be checked; any other layout manager is reported as at
        // the top.
        boolean isAtTop;
        RecyclerView.LayoutManager linearLayoutManager = view.getLayoutManager();
        if (linearLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) linearLayoutManager;
            // 获取到视图上第一个View的位置
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            // 首个可见View为列表第一项时，其顶部为0即处于顶部
            if (firstItem == 0) {
                // The first visible item may still be partly scrolled off, so its top edge must be
                // exactly 0 to count as the top.
                View topItem = layoutManager.findViewByPosition(firstItem);
                isAtTop = topItem.getTop() == 0;
            } else {
                isAtTop = false;
            }
        } else {
            isAtTop = true;
        }

        return isAtTop;
    }

    /**
     * 判断列表是否为空
     *
     * @param list 需要被判断的列表
     * @return true : 为空, false : 不为空
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }
}
