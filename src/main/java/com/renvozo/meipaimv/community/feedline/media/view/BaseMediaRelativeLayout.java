/*
 * Abstract RelativeLayout base that only forwards the context-and-attributes constructor used for
 * XML inflation. TAG holds its simple class name.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseMediaRelativeLayout extends RelativeLayout{
    private final static String TAG = BaseMediaRelativeLayout.class.getSimpleName();

    public BaseMediaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
