/*
 * A top bar with a left menu (icon, text and a secondary text) and a title that is placed by a
 * computed left margin rather than by layout gravity. Construction inflates the layout, applies
 * AccountSdkConfigFacade styling and the XML text, and registers a listener on the left menu
 * container. Whenever that container's width changes, or setTitle is called, a what=1 message
 * carrying the title reaches the handler. The handler calls centerTitle to center the title in the
 * space left after reserving the menu width on both sides. release() removes pending messages and
 * the listener.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.account.AccountResourceIds;
import com.renvozo.library.account.util.AccountSdkConfigFacade;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.res.ResourcesUtils;

public class AccountSdkTopBar extends RelativeLayout {

    private RelativeLayout leftMenuLayout;
    private TextView leftSubText;
    private TextView titleView = null;
    private TextView leftMenuText = null;
    private ImageView leftMenuIcon = null;
    private View rootView;
    private RelativeLayout topBarLayout;

    /**
     * 15 dp in pixels: the margin added after the left menu when the title is too wide to center.
     */
    private float titleMarginStart;
    private int screenWidth;
    /**
     * Width in pixels of the left menu container from its last layout pass; it is 0 until the
     * first layout.
     */
    private int lastWidth;
    /**
     * Holds the last title passed to setTitle, or the view's text captured at the first width
     * change; it is re-centered on each later width change.
     */
    private CharSequence titleText;

    public static final int leftMenuRlId = AccountResourceIds.Id.tvw_leftmenu_rl;
    public static final int leftSubId = AccountResourceIds.Id.tvw_leftmenu_sub;
    private ViewGroup leftMenuContainer;

    public AccountSdkTopBar(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        // Screen width is read once here, so centering uses this value for the whole lifetime of
        // the view.
        screenWidth = DensityUtils.getScreenWidth(context);
        titleMarginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                     15,
                                                     context.getResources().getDisplayMetrics());
        initViews(context);
        // rootView is inflated without attaching, then added here, so initViews must run first.
        addView(rootView);
        TypedArray ta = context.obtainStyledAttributes(attrs, AccountResourceIds.Styleable.AccountSdkTopBar);
        setTextFromArray(titleView, ta, AccountResourceIds.Styleable.AccountSdkTopBar_account_barTitle);
        setTextFromArray(leftMenuText, ta, AccountResourceIds.Styleable.AccountSdkTopBar_account_leftMenu);
        ta.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(AccountResourceIds.Layout2.accountsdk_top_bar, this, false);
        topBarLayout = (RelativeLayout) rootView.findViewById(AccountResourceIds.Id.rlayout_topbar);
        leftMenuText = (TextView) rootView.findViewById(AccountResourceIds.Id.tvw_leftmenu);
        leftMenuIcon = (ImageView) rootView.findViewById(AccountResourceIds.Id.tvw_leftmenu_iv);
        titleView = (TextView) rootView.findViewById(AccountResourceIds.Id.tvw_title);
        leftMenuContainer = (ViewGroup) rootView.findViewById(AccountResourceIds.Id.layout_left_menu);
        // Width changes of the left menu drive title re-centering through layoutChangeListener.
        leftMenuContainer.addOnLayoutChangeListener(layoutChangeListener);
        leftMenuLayout = (RelativeLayout) rootView.findViewById(leftMenuRlId);
        leftSubText = (TextView) rootView.findViewById(leftSubId);
        View bottomLine = rootView.findViewById(AccountResourceIds.Id.account_tvw_line_v);
        // Each override below applies only when the facade returns a positive resource id or
        // value; otherwise the layout defaults stay.
        if (AccountSdkConfigFacade.isShowTopBarLine()) {
            bottomLine.setVisibility(View.VISIBLE);
            if (AccountSdkConfigFacade.getTopBarLineColorResId() > 0) {
                bottomLine.setBackgroundColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getTopBarLineColorResId()));
            }
        } else {
            bottomLine.setVisibility(View.GONE);
        }
        if (AccountSdkConfigFacade.getTopBarBackgroundColorResId() > 0) {
            topBarLayout.setBackgroundColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getTopBarBackgroundColorResId()));
        }
        if (AccountSdkConfigFacade.getBackIconResId() > 0) {
            leftMenuIcon.setBackgroundResource(AccountSdkConfigFacade.getBackIconResId());
        }
        if (AccountSdkConfigFacade.getLeftSubIconResId() > 0) {
            try {
                Drawable drawable = getResources().getDrawable(AccountSdkConfigFacade.getLeftSubIconResId());
                leftSubText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AccountSdkConfigFacade.getTitleTextColorResId() > 0) {
            titleView.setTextColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getTitleTextColorResId()));
        }
        if (AccountSdkConfigFacade.getLeftMenuTextColorResId() > 0) {
            setTextColorFromRes(leftMenuText, AccountSdkConfigFacade.getLeftMenuTextColorResId());
            setTextColorFromRes(leftSubText, AccountSdkConfigFacade.getLeftMenuTextColorResId());
        }

        // Hiding the left text takes precedence; the text margin is applied only when the text
        // stays visible.
        if (AccountSdkConfigFacade.isHideLeftMenuText()) {
            leftMenuText.setVisibility(View.GONE);
        } else if (AccountSdkConfigFacade.getLeftMenuTextMarginLeft() > 0) {
            // LayoutParams here is RelativeLayout.LayoutParams, inherited from the enclosing
            // class.
            LayoutParams lp = (LayoutParams) leftMenuText.getLayoutParams();
            lp.leftMargin = AccountSdkConfigFacade.getLeftMenuTextMarginLeft();
            leftMenuText.setLayoutParams(lp);
        }
        if (AccountSdkConfigFacade.getLeftMenuLayoutMarginLeft() > 0) {
            // The cast requires any existing params on leftMenuLayout to be LinearLayout ones;
            // when there are none, new wrap-width, match-height params are created.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftMenuLayout.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = AccountSdkConfigFacade.getLeftMenuLayoutMarginLeft();
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                   LinearLayout.LayoutParams.MATCH_PARENT);
                lp.leftMargin = AccountSdkConfigFacade.getLeftMenuLayoutMarginLeft();
                leftMenuLayout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Prefers the resource as a ColorStateList, so pressed and other states keep their colors. If
     * that lookup throws or yields null, the plain color of the same id is used.
     */
    private void setTextColorFromRes(TextView view, int resId) {
        ColorStateList colorList = null;
        try {
            colorList = ResourcesUtils.getResources().getColorStateList(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (colorList != null) {
            view.setTextColor(colorList);
        } else {
            view.setTextColor(ResourcesUtils.getResources().getColor(resId));
        }
    }

    /**
     * Reads the attribute as a string resource id. A missing attribute gives 0, and the view is
     * then set to an empty string, replacing any text from the layout.
     */
    private void setTextFromArray(TextView textView, TypedArray ta, int index) {
        if (textView != null && ta != null) {
            int textId = ta.getResourceId(index, 0);
            String text = "";
            if (textId != 0) {
                text = getResources().getString(textId);
            }
            textView.setText(text);
        }
    }

    /**
     * Sets the title's left margin so that it sits centered in the screen width minus the left
     * menu width on each side. Example: screenWidth 1080 and lastWidth 200 give an emptyWidth of
     * 680. A 300 px title gets a margin of 200 + 190 = 390, while an 800 px title does not fit and
     * gets 200 plus titleMarginStart.
     */
    private void centerTitle(CharSequence title) {
        // Empty titles leave the previous margin untouched.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        float titleWidth = StaticLayout.getDesiredWidth(title, titleView.getPaint());
        float emptyWidth = screenWidth - lastWidth * 2;
        if (emptyWidth < titleWidth) {
            setTitleMarginLeftValue((int) (lastWidth + titleMarginStart));
        } else {
            setTitleMarginLeftValue((int) (lastWidth + (emptyWidth - titleWidth) / 2));
        }
    }

    /**
     * Coalesces centering requests. A pending message is replaced by one sent immediately, so a
     * newer title overrides a delayed one; otherwise the message is delayed by 400 ms only when
     * requested.
     */
    private void showTitleDelayed(CharSequence title, boolean delayed) {
        if (messageHandler.hasMessages(1)) {
            messageHandler.removeMessages(1);
            Message message = messageHandler.obtainMessage(1, title);
            messageHandler.sendMessage(message);
        } else {
            Message message = messageHandler.obtainMessage(1, title);
            if (delayed) {
                messageHandler.sendMessageDelayed(message, 400);
            } else {
                messageHandler.sendMessage(message);
            }
        }
    }

    private void setTitleMarginLeftValue(int left) {
        // The margin is applied only if the title already has layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = left;
            titleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the view.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // The message object is the title as any CharSequence, styled text included.
                    CharSequence text = (CharSequence) msg.obj;
                    centerTitle(text);

                    break;
            }
        }
    };

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only width matters; height or position changes with the same width are ignored.
            int currentWidth = right - left;
            if (lastWidth != currentWidth) {
                lastWidth = currentWidth;
                if (titleView != null) {
                    // If no non-empty title was stored, the text currently in the view, such as
                    // the one set from XML attributes, is captured as the title to center.
                    if (TextUtils.isEmpty(titleText)) {
                        titleText = titleView.getText();
                    }
                    // Delayed by 400 ms, unless another centering message is already pending.
                    showTitleDelayed(titleText, true);
                }
            }
        }
    };

    public void release() {
        // Removes every pending message and posted runnable, including a title text update queued
        // by setTitle.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (leftMenuContainer != null) {
            leftMenuContainer.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    public final void hideLeftSub() {
        if (this.leftSubText.getVisibility() != View.GONE) {
            this.leftSubText.setVisibility(View.GONE);
        }
    }

    public final void showLeftSub() {
        if (this.leftSubText.getVisibility() != View.VISIBLE) {
            this.leftSubText.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLeftMenu() {
        return leftMenuText;
    }

    @SuppressWarnings("deprecation")
    public void setBackground(int resId) {
        if (resId > 0) {
            // The same drawable resource is applied to both the root and the inner bar layout; ids
            // of 0 or less are ignored.
            rootView.setBackgroundDrawable(getResources().getDrawable(resId));
            if (this.topBarLayout != null) {
                this.topBarLayout.setBackgroundDrawable(getResources().getDrawable(resId));
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        rootView.setBackgroundDrawable(new ColorDrawable(color));
        if (this.topBarLayout != null) {
            this.topBarLayout.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setOnClickLeftSubListener(View.OnClickListener listener) {
        leftSubText.setOnClickListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        leftMenuLayout.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        // Null titles are ignored. The centering message is sent first and the text update is
        // posted after it, so both run in queue order on the handler; the view receives the plain
        // string form of the title.
        if (title != null) {
            titleText = title;
            if (titleView != null) {
                showTitleDelayed(title, false);
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title.toString());
                    }
                });
            }
        }
    }

    public void setTitleMaxEms(int maxEms) {
        if (titleView != null) {
            titleView.setMaxEms(maxEms);
        }
    }
}
