/*
 * A touch gives one start when the finger goes down and one finish on release or cancel, even if
 * no item changed.
 */
package com.renvozo.library.account.widget.date.wheel;

/**
 * Told when an {@link AccountSdkWheelView} starts and stops moving, by a drag or by scrollToItem.
 */
public interface WheelScrollListener {

    void onScrollStarted(AccountSdkWheelView wheel);

    void onScrollFinished(AccountSdkWheelView wheel);
}
