package com.renvozo.core;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The footer states that {@link FootViewManager#setRefreshingFromBottomEnable(int)} takes.
 */
@IntDef({FootViewManager.STATUS_NO_FOOT, FootViewManager.STATUS_NO_MORE_DATA})
@Retention(RetentionPolicy.SOURCE)
public @interface FootViewStatus {
}
