package com.renvozo.library.account.widget.date.wheel;

/**
 * Interface definition for a callback to be invoked when wheel changed.
 *
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed.
     * @param wheel the accountSdkWheelView whose state has changed.
     * @param oldValue the old value of current item.
     * @param newValue the new value of current item.
     */
    void onChanged(AccountSdkWheelView wheel, int oldValue, int newValue);
}
