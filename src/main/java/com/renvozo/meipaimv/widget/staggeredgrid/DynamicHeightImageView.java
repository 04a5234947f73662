/*
 * Image view that reads a corner size from its XML attributes once at construction and exposes it
 * to the code that loads its images.
 */
package com.renvozo.meipaimv.widget.staggeredgrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvozo.meipaimv.R;

/**
 * Cover image of a staggered feed cell; its height is set by the view model from the image's
 * ratio. The corner radius (attribute {@code corner}, in pixels) is what its images are rounded to.
 */
public class DynamicHeightImageView extends ImageView {

    private final int corner;

    public DynamicHeightImageView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the corner is always read.
        this(context, null);
    }

    public DynamicHeightImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicHeightImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DynamicHeightImageView);
        // Given in any dimension unit and turned into whole pixels; 0 when the attribute is absent
        // or there are no attrs.
        corner = typedArray.getDimensionPixelSize(R.styleable.DynamicHeightImageView_corner, 0);
        // The TypedArray must be recycled once read; corner is already copied out by then.
        typedArray.recycle();
    }

    public int getCorner() {
        return corner;
    }
}
