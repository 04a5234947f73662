/*
 * A top bar view that inflates its own layout of left button, title and optional right button. It
 * then configures them in three layers: a divider shown on old platform levels, XML attributes
 * from the AccountSdkMDTopBarView styleable, and finally global overrides from
 * AccountSdkConfigFacade, which win over the XML values because they run last. After construction,
 * callers only toggle the right button, set the title and attach click listeners to the three
 * parts.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.account.AccountResourceIds;
import com.renvozo.library.account.util.AccountSdkConfigFacade;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.res.ResourcesUtils;

/**
 * Material Design风格的TopBar View
 */
public class AccountSdkMDTopBarView extends RelativeLayout {
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;

    /**
     * These public ids let callers find the parts inside this view; they are the same ids used by
     * the findViewById calls below.
     */
    public static final int leftButtonId = AccountResourceIds.Id.top_bar_left_v;
    public static final int titleId = AccountResourceIds.Id.top_bar_title;
    public static final int rightButtonId = AccountResourceIds.Id.top_bar_right_v;

    public AccountSdkMDTopBarView(Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
        View root = View.inflate(context, AccountResourceIds.Layout2.accountsdk_mtrl_top_layout, this);
        leftButton = (ImageButton) root.findViewById(leftButtonId);
        rightButton = (ImageButton) root.findViewById(rightButtonId);
        titleView = (TextView) root.findViewById(titleId);
        View topBarLine = root.findViewById(AccountResourceIds.Id.top_bar_line);
        // Below API level 21 the divider line is forced visible; on newer levels its layout
        // setting is left unchanged.
        if (Build.VERSION.SDK_INT < 21) {
            topBarLine.setVisibility(View.VISIBLE);
        }
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AccountResourceIds.Styleable.AccountSdkMDTopBarView);
            // -1 marks an absent image attribute, which is checked below with > -1.
            int leftId = ta.getResourceId(AccountResourceIds.Styleable.AccountSdkMDTopBarView_account_md_left_image_src, -1);
            int rightId = ta.getResourceId(AccountResourceIds.Styleable.AccountSdkMDTopBarView_account_md_right_image_src, -1);
            String title = ta.getString(AccountResourceIds.Styleable.AccountSdkMDTopBarView_account_md_title);
            int titleTextSize = ta.getDimensionPixelSize(AccountResourceIds.Styleable.AccountSdkMDTopBarView_account_md_label_text_size, -1);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                // The size attribute is only applied when a non-empty title is given; its pixel
                // value is converted by DensityUtils.getFontSize and applied in dip units.
                if (titleTextSize != -1) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.getFontSize(context, titleTextSize));
                }
            }
            if (leftId > -1) {
                leftButton.setImageResource(leftId);
            }
            if (rightId > -1) {
                // The right button is made visible only when a right image is supplied.
                rightButton.setVisibility(VISIBLE);
                rightButton.setImageResource(rightId);
            }
            ta.recycle();
        }
        // A positive back icon id replaces any left image set from XML, because this runs after
        // the attributes are read.
        if (AccountSdkConfigFacade.getBackIconResId() > 0) {
            leftButton.setImageResource(AccountSdkConfigFacade.getBackIconResId());
        }
        if (AccountSdkConfigFacade.getTitleTextColorResId() > 0) {
            titleView.setTextColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getTitleTextColorResId()));
        }
        if (AccountSdkConfigFacade.getTopBarBackgroundColorResId() > 0) {
            setBackgroundColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getTopBarBackgroundColorResId()));
        }
    }

    public final void hideRightButton() {
        // Visibility is compared first, so an unchanged state triggers no update.
        if (rightButton.getVisibility() != View.GONE) {
            rightButton.setVisibility(View.GONE);
        }
    }

    public final void showRightButton() {
        if (rightButton.getVisibility() != View.VISIBLE) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setOnLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public final void setOnRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
    
    public final void setOnTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public final void setTitle(String title) {
        // A null title leaves the current text in place; an empty string still clears it.
        if (title != null) {
            titleView.setText(title);
        }
    }
}
