/*
 * Decorates TextView text with clickable spans. applyMentionLinks finds mention text with Linkify,
 * turns each URLSpan in the text into a MentionSpan unless it crosses an existing
 * ClickableUrlSpan, and installs a touch listener. applyUrlSpans replaces each URL from a
 * URLSpanBean list with the bean's title, marks it with ClickableUrlSpan and ImageUrlSpan, then
 * loads each bean's icon through Glide and swaps it into the ImageUrlSpan when ready. The link
 * icon drawable is cached in a static field and serves as both default image and Glide
 * placeholder.
 */
package com.renvozo.meipaimv.community.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.URLSpanBean;
import com.renvozo.meipaimv.community.feedline.touch.LinkTouchHandler;
import com.renvozo.meipaimv.community.span.impl.ClickableUrlSpan;
import com.renvozo.meipaimv.community.span.impl.ImageUrlSpan;
import com.renvozo.meipaimv.community.span.impl.MentionSpan;

import java.util.List;

public class SpanTextUtils {

    /**
     * Loaded on first use from the first TextView's context, bounds set to its intrinsic size,
     * then reused by every call.
     */
    private static Drawable linkIcon;

    public static void applyMentionLinks(@NonNull TextView descTv, @Nullable View bindItemView,
                                         @Nullable String ownerId, int feedLocationInApp,
                                         @Nullable View.OnTouchListener touchHandler) {
        if (bindItemView != null) {
            // The bound item view is stored as a tag on the text view for code that reads it back.
            descTv.setTag(R.id.media_desc_text_view_bind_item_view, bindItemView);
        }
        // valueOf reuses the text if it is already a SpannableStringBuilder, otherwise copies it.
        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(descTv.getText());
        // Linkify adds a URLSpan over each MentionSpan.MENTION_PATTERN match, whose URL is the
        // given scheme prefix followed by the matched text.
        Linkify.addLinks(ssb, MentionSpan.MENTION_PATTERN, "com.renvozo.meipai.mention://");
        // This also picks up URLSpans already in the text, which are converted the same way.
        URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        if (urlSpans != null && urlSpans.length != 0) {
            boolean hasOverlapSpan;
            int spanStart0, spanEnd0, spanStart1, spanEnd1;
            MentionSpan newSpan;
            // Collected once before the loop; removing URLSpans does not affect them.
            ClickableUrlSpan[] clickableUrlSpans = ssb.getSpans(0, ssb.length(), ClickableUrlSpan.class);
            for (URLSpan span : urlSpans) {
                newSpan = new MentionSpan(span.getURL(), ownerId, feedLocationInApp);
                spanStart0 = ssb.getSpanStart(span);
                spanEnd0 = ssb.getSpanEnd(span);
                hasOverlapSpan = false;
                for (ClickableUrlSpan innerSpan : clickableUrlSpans) {
                    spanStart1 = ssb.getSpanStart(innerSpan);
                    spanEnd1 = ssb.getSpanEnd(innerSpan);
                    // Overlap means a ClickableUrlSpan boundary lies strictly inside the mention.
                    // Example: mention [5,10) and clickable [7,12) overlap, so no MentionSpan;
                    // clickable [5,10) or [2,15) has no boundary inside, so the MentionSpan is
                    // kept.
                    if (spanStart1 > spanStart0 && spanStart1 < spanEnd0) {
                        hasOverlapSpan = true;
                        break;
                    }
                    if (spanEnd1 > spanStart0 && spanEnd1 < spanEnd0) {
                        hasOverlapSpan = true;
                        break;
                    }
                }
                // The URLSpan is removed in every case, so an overlapping mention is left with no
                // mention span.
                ssb.removeSpan(span);
                if (!hasOverlapSpan) {
                    ssb.setSpan(newSpan, spanStart0, spanEnd0, 33);
                }
            }
            // The text is reset only when some URLSpan existed.
            descTv.setText(ssb);
        }
        // A supplied handler wins; otherwise LinkTouchHandler is installed only when links are
        // clickable, and an existing listener is left in place.
        if (touchHandler != null) {
            descTv.setOnTouchListener(touchHandler);
        } else if (descTv.getLinksClickable()) {
            descTv.setOnTouchListener(new LinkTouchHandler());
        }
    }

    public static void applyUrlSpans(final TextView textView, List<URLSpanBean> urlSpans, boolean useSpanMovement) {
        if (textView != null) {
            // No beans: line spacing returns to normal and any ClickableUrlSpans are stripped.
            if (urlSpans == null || urlSpans.isEmpty()) {
                textView.setLineSpacing(0, 1.0F);
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(textView.getText());
                ClickableUrlSpan[] clickableSpans = ssb.getSpans(0, ssb.length(), ClickableUrlSpan.class);
                if (clickableSpans != null && clickableSpans.length > 0) {
                    for (ClickableUrlSpan span : clickableSpans) {
                        ssb.removeSpan(span);
                    }
                }
                textView.setText(ssb);
            } else {
                // The 1.3 spacing multiplier applies only when link beans are given.
                textView.setLineSpacing(0, 1.3F);
                CharSequence text = textView.getText();
                // Empty text has nothing to replace, but the spacing change above remains.
                if (text == null || text.length() == 0) {
                    return;
                }
                Context context = textView.getContext();
                if (linkIcon == null) {
                    linkIcon = context.getResources().getDrawable(R.drawable.feedline_ic_link);
                    linkIcon.setBounds(0, 0, linkIcon.getIntrinsicWidth(),
                            linkIcon.getIntrinsicHeight());
                }
                // Built from the current text; each bean's URL is searched in this builder as it
                // is rewritten.
                final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                String title;
                String url;
                int index;
                int endIndex;
                for (final URLSpanBean urlBean : urlSpans) {
                    title = urlBean.getTitle() + " ";
                    url = urlBean.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        index = ssb.toString().indexOf(url);
                        while (index >= 0) {
                            ssb.replace(index, index + url.length(), title);
                            endIndex = index + title.length();
                            ssb.setSpan(new ClickableUrlSpan(urlBean), index, endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new ImageUrlSpan(textView, linkIcon, urlBean), index,
                                    endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // continue after the inserted title, which may itself contain the url
                            index = ssb.toString().indexOf(url, endIndex);
                        }
                    }
                }
                textView.setText(ssb);
                // The span movement method is set only when requested; otherwise the view keeps
                // its current one.
                if (useSpanMovement) {
                    textView.setMovementMethod(SpanMovementMethod.getInstance());
                }
                // Collected from ssb after setText, one ImageUrlSpan per replaced occurrence.
                ImageUrlSpan[] imageSpans = ssb.getSpans(0, ssb.length(), ImageUrlSpan.class);
                if (imageSpans != null) {
                    for (final ImageUrlSpan urlSpan : imageSpans) {
                        final URLSpanBean urlBean = urlSpan.getUrlSpanBean();
                        if (urlBean == null) {
                            continue;
                        }
                        // Beans without an icon URL keep the shared link icon.
                        String icon = urlBean.getIcon();
                        if (!TextUtils.isEmpty(icon)) {
                            // The request uses the application context, so it is not tied to the
                            // view's lifecycle; RESOURCE caching stores the decoded result on
                            // disk.
                            Glide.with(BaseApplication.getApplication())
                                    .load(icon)
                                    .apply(RequestOptions
                                            .diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                                            .placeholder(linkIcon))
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(final Drawable resource,
                                                                    Transition<? super Drawable> transition) {
                                            // Reads the view's text at load time, since it may
                                            // have changed after the request started.
                                            SpannableStringBuilder innerSsb = SpannableStringBuilder
                                                    .valueOf(textView.getText());
                                            int innerStart = innerSsb.getSpanStart(urlSpan);
                                            int innerEnd = innerSsb.getSpanEnd(urlSpan);
                                            // A span no longer in the text gives -1, and the
                                            // loaded drawable is discarded.
                                            if (innerStart > -1 && innerEnd > -1) {
                                                innerSsb.removeSpan(urlSpan);
                                                // The old span is replaced over the same range by
                                                // one carrying the loaded drawable.
                                                innerSsb.setSpan(new ImageUrlSpan(textView,
                                                                resource, urlBean), innerStart, innerEnd,
                                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                textView.setText(innerSsb);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }
}
