/*
 * Base clickable span that draws link text underlined, in a fixed color resource read through the
 * application instance; subclasses supply onClick.
 */
package com.renvozo.meipaimv.account.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

public abstract class LinkSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(MeiPaiApplication.getInstance().getResources().getColor(R.color.colorb3b3b3));
        tp.setUnderlineText(true);
    }
}
