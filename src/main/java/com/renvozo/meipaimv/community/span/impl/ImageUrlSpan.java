/*
 * Replaces the link's text run with one drawn unit. getSize reports the icon width plus the
 * measured text width, along with the text's own font metrics. draw paints the icon at x, centred
 * on the text, and then the text right after it.
 */
package com.renvozo.meipaimv.community.span.impl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import com.renvozo.meipaimv.bean.URLSpanBean;

/**
 * Draws a caption link's title with its icon before it, the icon as high as the text; the title
 * takes the paint the link's other spans set.
 */
public class ImageUrlSpan extends ReplacementSpan {
    /**
     * Used only for its text size, which sets the icon's edge length.
     */
    private final TextView textView;
    private final Drawable icon;
    private final URLSpanBean urlSpanBean;

    public ImageUrlSpan(@NonNull TextView textView, @NonNull Drawable icon, URLSpanBean urlSpanBean) {
        this.textView = textView;
        this.icon = icon;
        this.urlSpanBean = urlSpanBean;
    }

    public URLSpanBean getUrlSpanBean() {
        return urlSpanBean;
    }

    private int iconSize() {
        // Rounded to whole pixels: a text size of 42.6 gives a 43 px square icon.
        return Math.round(textView.getTextSize());
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is null when only the width is wanted; when given, it is filled with the paint's
        // metrics so the line keeps the text's height rather than the icon's.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return iconSize() + Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        int size = iconSize();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the icon on the text's vertical middle: with ascent -40, descent 10 and size 42,
        // iconTop is y-36, so the icon spans y-36 to y+6 with midpoint y-15, the same as the
        // text's.
        int iconTop = y + (fm.ascent + fm.descent - size) / 2;
        icon.setBounds(0, 0, size, size);
        // save and restore keep the translation from shifting the text drawn next.
        canvas.save();
        canvas.translate(x, iconTop);
        icon.draw(canvas);
        canvas.restore();
        // The text starts size pixels to the right, matching the width getSize reported.
        canvas.drawText(text, start, end, x + size, y, paint);
    }
}
