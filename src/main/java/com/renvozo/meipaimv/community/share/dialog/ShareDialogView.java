/*
 * Contract for share dialog content: inflate its view, report preferred size, and release it.
 */
package com.renvozo.meipaimv.community.share.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ShareDialogView {

    View createView(LayoutInflater inflater, ViewGroup container);

    void release();

    int getPreferredWidth();

    int getPreferredHeight();
}
