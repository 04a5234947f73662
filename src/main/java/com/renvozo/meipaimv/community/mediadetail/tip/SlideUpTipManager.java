/*
 * Shows the slide-up hint through a ViewStub. show returns early while a hint is up or when
 * SlideUpTipPreferences reports the tip as shown; otherwise it calls markSlideUpTipShown before
 * inflating, so the tip is recorded even if it is dismissed at once. A ViewStub can inflate only
 * once. The showing flag is cleared by the hint's dismiss callback.
 */
package com.renvozo.meipaimv.community.mediadetail.tip;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.mediadetail.SlideUpTipPreferences;

public class SlideUpTipManager {

    private final ViewStub tipStub;
    private final FragmentActivity activity;
    private boolean showing = false;

    public SlideUpTipManager(@NonNull FragmentActivity activity, @NonNull View playerViewGroup) {
        this.activity = activity;
        this.tipStub = (ViewStub) playerViewGroup.findViewById(R.id.vs_slide_up_tip);
    }

    public static boolean isTipShown(@NonNull Context context) {
        return SlideUpTipPreferences.isSlideUpTipShown(context);
    }

    public void show() {
        if (showing || SlideUpTipPreferences.isSlideUpTipShown(activity)) {
            return;
        }
        showing = true;
        SlideUpTipPreferences.markSlideUpTipShown(this.activity);
        SlideUpHint slideUpHint = new SlideUpHint(this.tipStub.inflate(), new SlideUpHint.DismissListener() {
            @Override
            public void onDismissed() {
                showing = false;
            }
        });
        slideUpHint.show();
    }

}
