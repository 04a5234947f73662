/*
 * Shows toasts with a custom layout, either configured through ToastConfig or as text with an
 * optional icon above it. Both show methods cancel the toast held in currentToast before building
 * and showing a new one, so their toasts replace each other instead of queueing. Views are
 * inflated against the application, not the passed context. showNetworkErrorToast hands a fixed
 * string to a library toast.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;

/**
 * Toast工具类
 */
public abstract class ToastUtils {

    /**
     * Holds the last toast shown by either show method, so that the next call can cancel it.
     */
    private static Toast currentToast = null;

    /**
     * 显示网络错误提示Toast
     */
    public static void showNetworkErrorToast(Context context) {
        com.renvozo.library.util.ui.toast.ToastUtils.showTextRes(com.renvozo.meipaimv.res.AppResources.StringResIds.error_network);
    }

    /**
     * 按配置显示Toast
     */
    public static void showConfiguredToast(Context context, int strResId, ToastConfig config) {
        // A null context or config shows nothing; the context is not used beyond this check.
        if (config == null || context == null) {
            return;
        }

        // A layoutRes of 0 or less, the default being -1, selects the built-in layout. A custom
        // layout must contain a TextView with the toastTextView id.
        View layout = View.inflate(BaseApplication.getApplication(), config.layoutRes > 0 ? config.layoutRes :
                com.renvozo.meipaimv.res.AppResources.LayoutResIds.toast_simple_textview, null);
        if (config.background != null) {
            layout.setBackgroundDrawable(config.background);
        }
        TextView tvMeipai = (TextView) layout.findViewById(com.renvozo.meipaimv.res.AppResources.IdResIds.toastTextView);
        // text takes priority over strResId; if neither is given, the layout's own text stays.
        if (config.text != null) {
            tvMeipai.setText(config.text);
        } else if (strResId > 0) {
            tvMeipai.setText(BaseApplication.getApplication().getResources().getString(strResId));
        }
        if (config.textSize != null) {
            // textSize is applied in dip.
            tvMeipai.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
        }

        // This cast requires the text view's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvMeipai.getLayoutParams();
        // margin sets all four sides. Otherwise each non-null side overrides its own value, and
        // the sides left null keep the layout's values.
        if (config.margin != null) {
            params.setMargins(config.margin, config.margin,
                    config.margin, config.margin);
        } else {
            if (config.leftMargin != null) {
                params.leftMargin = config.leftMargin;
            }
            if (config.topMargin != null) {
                params.topMargin = config.topMargin;
            }
            if (config.rightMargin != null) {
                params.rightMargin = config.rightMargin;
            }
            if (config.bottomMargin != null) {
                params.bottomMargin = config.bottomMargin;
            }
        }

        // hideIcon clears every drawable and the padding, whatever icon or iconPadding holds.
        if (config.hideIcon) {
            tvMeipai.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvMeipai.setCompoundDrawablePadding(0);
        } else {
            if (config.icon != null) {
                // The icon goes in the top slot, above the text.
                tvMeipai.setCompoundDrawablesWithIntrinsicBounds(null, config.icon, null, null);
            } else {
                tvMeipai.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (config.iconPadding != null) {
                tvMeipai.setCompoundDrawablePadding(config.iconPadding);
            }
        }

        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        currentToast = new Toast(BaseApplication.getApplication());
        currentToast.setView(layout);
        currentToast.setDuration(config.duration);

        // A gravity of 0 or less falls back to centre; the offsets are always 0.
        if (config.gravity > 0) {
            currentToast.setGravity(config.gravity, 0, 0);
        } else {
            currentToast.setGravity(Gravity.CENTER, 0, 0);
        }

        currentToast.show();
    }

    /**
     * Null text shows nothing. The icon is loaded from the application's resources and placed
     * above the text.
     */
    public static void showIconToast(Context context, String text, Integer iconResId) {
        if (text == null) {
            return;
        }

        View layout = View.inflate(BaseApplication.getApplication(), com.renvozo.meipaimv.res.AppResources.LayoutResIds.toast_simple_textview, null);
        TextView tvMeipai = (TextView) layout.findViewById(com.renvozo.meipaimv.res.AppResources.IdResIds.toastTextView);

        tvMeipai.setText(text);
        if (iconResId != null) {
            tvMeipai.setCompoundDrawablesWithIntrinsicBounds(null, BaseApplication.getApplication().getResources().getDrawable(iconResId), null, null);
        } else {
            tvMeipai.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        currentToast = new Toast(BaseApplication.getApplication());
        currentToast.setView(layout);
        // This path always uses the short duration and centred placement.
        currentToast.setDuration(Toast.LENGTH_SHORT);

        currentToast.setGravity(Gravity.CENTER, 0, 0);

        currentToast.show();
    }

    /**
     * Public mutable options read by showConfiguredToast; fields left null or at their defaults
     * keep the layout's own values.
     */
    public static final class ToastConfig {
        /**
         * 文本内容，设置之后 strResId 将会被忽略
         */
        public String text;
        /**
         * 文本字体大小，单位 dp
         */
        public Float textSize;
        /**
         * 四周边距，设置之后 leftMargin、topMargin、rightMargin、bottomMargin 将会被忽略
         */
        public Integer margin;
        /**
         * 左边距
         */
        public Integer leftMargin;
        /**
         * 上边距
         */
        public Integer topMargin;
        /**
         * 右边距
         */
        public Integer rightMargin;
        /**
         * 下边距
         */
        public Integer bottomMargin;
        /**
         * 背景
         */
        public Drawable background;
        /**
         * 文本上方的图标
         */
        public Drawable icon;
        /**
         * 图标与文本的间距
         */
        public Integer iconPadding;
        /**
         * 展示时间，默认为 Toast.LENGTH_SHORT
         */
        public int duration = Toast.LENGTH_SHORT;
        /**
         * Toast 的显示位置，不大于 0 时使用 Gravity.CENTER
         */
        public int gravity;
        /**
         * 是否不显示图标
         */
        public boolean hideIcon = false;
        /**
         * 使用定制布局时，Toast View 布局ID R.layout.xxx
         */
        public int layoutRes = -1;
    }

}
