/*
 * Touch callbacks for a span; press and release return whether the touch was handled.
 */
package com.renvozo.meipaimv.community.span;

import android.widget.TextView;

/**
 * 可处理文本点击事件
 */

public interface TouchableSpan {

    boolean onPress(TextView textView);

    boolean onRelease(TextView textView);

    void onCancel(TextView textView);

}
