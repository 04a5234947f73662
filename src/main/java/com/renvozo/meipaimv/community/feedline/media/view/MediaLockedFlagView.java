/*
 * Clickable ImageView that sets itself up in its constructor. It becomes a 33dp square anchored to
 * the bottom of a RelativeLayout parent, scaled center-inside, with a placeholder drawable applied
 * through GlideHelper.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.glide.GlideHelper;

public final class MediaLockedFlagView extends ImageView {

	private RelativeLayout.LayoutParams layoutParams = null;

	private int marginLeft = 0;
	private int marginBottom = 0;

	public MediaLockedFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		int parentWidth;
		int parentHeight;
		parentWidth = parentHeight = DensityUtils.dipToPx(33.0F);
		layoutParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Field initializers have already run, so both margins are 0 here. Later changes to the
		// fields do not reach these params.
		layoutParams.leftMargin = marginLeft;
		layoutParams.bottomMargin = marginBottom;
		setLayoutParams(layoutParams);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		GlideHelper.setPlaceholderResource(this, AppResources.DrawableIds.feed_media_lock_selector);
	}

}
