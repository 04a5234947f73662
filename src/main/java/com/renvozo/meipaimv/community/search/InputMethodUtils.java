/*
 * Shows or hides the soft keyboard for an EditText on behalf of a fragment, and does nothing
 * unless the EditText is present, the fragment is added and its activity exists and is not
 * finishing.
 */
package com.renvozo.meipaimv.community.search;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class InputMethodUtils {
    static void toggleSoftInput(Fragment fragment, EditText focus, boolean isShow) {
        if (focus != null && fragment != null && fragment.isAdded()) {
            Activity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Showing targets the EditText itself, while hiding uses its window token with
                // HIDE_NOT_ALWAYS, so a keyboard that was forced open stays up.
                if (isShow) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, 0);
                } else {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

}
