/*
 * Abstract list base of the staggered grid that only passes its constructor arguments to
 * AbsListView; row layout is left to subclasses.
 */
package com.renvozo.meipaimv.widget.staggeredgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * The list base of the staggered grid: an {@link AbsListView} whose rows its subclasses lay out.
 */
public abstract class ExtendableListView extends AbsListView {

    public ExtendableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
