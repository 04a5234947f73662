/*
 * Lets a TextView copy its text, or its tag, to the clipboard on a long press and confirms with a
 * toast. install returns nothing, because the constructor registers the listener on the view and
 * the view's listener slot holds the only reference. Mode 1 is the only mode that acts.
 */
package com.renvozo.meipaimv.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;

public class CopyOnLongClickListener implements View.OnLongClickListener {

    private final TextView textView;
    private final ClipboardManager clipboardManager;
    private final String appName;
    private final boolean useTag;
    private int mode;

    /**
     * Replaces any earlier long-click listener on the view, and caches the clipboard service and
     * the app name used as the clip label.
     */
    private CopyOnLongClickListener(@NonNull TextView textView, boolean useTag, int mode) {
        this.textView = textView;
        this.textView.setOnLongClickListener(this);
        clipboardManager = (ClipboardManager) this.textView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        appName = this.textView.getResources().getString(R.string.meipai_app_name);
        this.useTag = useTag;
        this.mode = mode;
    }

    /**
     * With useTag, the view's tag is copied only when it is a CharSequence; otherwise the text is
     * copied. Empty content copies nothing and shows no toast.
     */
    private void copyText(View view) {
        CharSequence copyText = null;
        if (useTag) {
            final Object tag = view.getTag();
            copyText = tag instanceof CharSequence ? (CharSequence) tag : null;
        } else {
            copyText = textView.getText();
            if (TextUtils.isEmpty(copyText)) {
                copyText = null;
            }
        }
        if (!TextUtils.isEmpty(copyText)) {
            ClipData clipData = ClipData.newPlainText(appName, copyText);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showTextRes(R.string.copyed);
        }
    }


    public static void install(@NonNull TextView textView, boolean useTag) {
        new CopyOnLongClickListener(textView, useTag, 1);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (mode) {
            case 1:
                copyText(view);
                break;
        }
        return true;
    }

}
