/*
 * Cuts the user name from the link once, at construction. On a tap it launches HomepageLauncher
 * with that name and the statistics source given to the constructor. It draws in the paint's link
 * colour with no underline.
 */
package com.renvozo.meipaimv.community.span.impl;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;

import java.util.regex.Pattern;

/**
 * An "@name" in a caption or comment: a tap opens that user's homepage by screen name.
 */
public class MentionSpan extends ClickableSpan {
    /**
     * "@" followed by letters, digits, CJK characters, "_" or "-", up to a space or punctuation.
     */
    public static final Pattern MENTION_PATTERN = Pattern.compile("@[\\w\\u4e00-\\u9fa5\\-]+");

    /**
     * Whatever follows the first '@' of the decoded url; it may be empty or hold further '@'
     * characters.
     */
    private final String userName;
    private final int feedLocationInApp;

    /**
     * @param url               the link Linkify made: the mention scheme followed by "@name"
     * @param ownerId           the id of the caption's owner
     * @param feedLocationInApp the statistics "from" of the homepage opened
     */
    public MentionSpan(@NonNull String url, String ownerId, int feedLocationInApp) {
        // Decoding first turns an escaped "%40" into '@', so the search below finds it.
        String mention = Uri.decode(url);
        int at = mention.indexOf('@');
        // A decoded "x@Ann" gives "Ann" and "a@b@c" gives "b@c"; with no '@' the whole decoded
        // string is used.
        this.userName = at >= 0 ? mention.substring(at + 1) : mention;
        this.feedLocationInApp = feedLocationInApp;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public void onClick(View widget) {
        HomepageLauncher.launch(widget.getContext(), new HomepageLaunchParams.Builder(userName)
                .setStatisticsFrom(feedLocationInApp)
                .build());
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(paint.linkColor);
        // Only the colour is kept from ClickableSpan's default look; the underline it would add is
        // turned off.
        paint.setUnderlineText(false);
    }
}
