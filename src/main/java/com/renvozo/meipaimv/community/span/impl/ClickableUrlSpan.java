/*
 * A tap arrives either through onClick alone or through the TouchableSpan press, release and
 * cancel calls. These toggle the pressed flag and redraw the TextView so updateDrawState repaints
 * the background, and they click only when a press preceded the release.
 */
package com.renvozo.meipaimv.community.span.impl;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.bean.URLSpanBean;
import com.renvozo.meipaimv.community.span.TouchableSpan;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

/**
 * A caption link (its title shown in place of its url): a tap opens a web url in the app's web
 * page, any other url through a VIEW intent. Shown pressed while the finger is on it.
 */
public class ClickableUrlSpan extends ClickableSpan implements TouchableSpan {
    private final URLSpanBean urlSpanBean;
    /**
     * Set by onPress and cleared by onRelease or onCancel; updateDrawState reads it to choose the
     * background.
     */
    private boolean pressed;

    public ClickableUrlSpan(@NonNull URLSpanBean urlSpanBean) {
        this.urlSpanBean = urlSpanBean;
    }

    @Override
    public void onClick(View widget) {
        String url = urlSpanBean.getUrl();
        // A null or empty url makes the tap do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = widget.getContext();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebLauncher.launch(context, new LaunchWebParams.Builder(url, urlSpanBean.getTitle()).build());
        } else {
            Intent intent = SchemeIntents.createViewIntent(url);
            // A null result means no installed activity takes the intent, and startActivity would
            // then throw ActivityNotFoundException; such a tap is dropped.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onPress(TextView textView) {
        pressed = true;
        // invalidate makes the TextView redraw, so updateDrawState runs again and shows the
        // pressed background.
        textView.invalidate();
        return true;
    }

    @Override
    public boolean onRelease(TextView textView) {
        // A release with no earlier press returns false and does not click, so only a release that
        // follows this span's own press opens the link.
        if (pressed) {
            // The flag is cleared before onClick so the link is drawn unpressed whatever the click
            // opens.
            pressed = false;
            textView.invalidate();
            onClick(textView);
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(TextView textView) {
        if (pressed) {
            pressed = false;
            textView.invalidate();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(paint.linkColor);
        paint.setUnderlineText(false);
        // The background shows only while pressed; 0 leaves none.
        paint.bgColor = pressed ? 0x33000000 : 0;
    }
}
