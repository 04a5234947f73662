/*
 * Gathers the app's generated resource ids into nested holder classes, one group per kind of
 * resource: layouts, view ids, strings, colors, dimensions, drawables, styles and styleable
 * attributes. Callers that use these names reach the ids through them instead of through R. Each
 * field is a static final copy of one R field and adds no behaviour or state. Some ids are listed
 * in more than one group, and since each copy reads the same R field, the duplicates always hold
 * equal values, so either path gives the same resource.
 */
package com.renvozo.meipaimv.res;

import com.renvozo.meipaimv.R;

/**
 * The app's resource ids, grouped the way the code names them. Each id is the one aapt gives in R.
 */
public final class AppResources {

    /**
     * Layout ids, meant for inflation. dialog_alert here and layout.dialog_alert further down both
     * read R.layout.dialog_alert, so the two are always the same int.
     */
    public static final class LayoutIds {
        public static final int dialog_alert = R.layout.dialog_alert;
        public static final int dialog_alert_listview_row = R.layout.dialog_alert_listview_row;
        public static final int top_actionbar = R.layout.top_actionbar;
    }

    /**
     * A second layout group that holds only toast_simple_textview. No other group repeats that id.
     */
    public static final class LayoutResIds {
        public static final int toast_simple_textview = R.layout.toast_simple_textview;
    }

    /**
     * View ids, for findViewById inside inflated layouts. ll_bottom_button_container, message and
     * title are repeated in the lowercase id group. Both copies come from the same R.id fields, so
     * they are equal.
     */
    public static final class ViewIds {
        public static final int btn_negative = R.id.btn_negative;
        public static final int btn_neutral = R.id.btn_neutral;
        public static final int btn_positive = R.id.btn_positive;
        public static final int ll_bottom_button_container = R.id.ll_bottom_button_container;
        public static final int lv_dialog_alert = R.id.lv_dialog_alert;
        public static final int message = R.id.message;
        public static final int rl_dialog_alert_listview_row = R.id.rl_dialog_alert_listview_row;
        public static final int rlayout_topbar = R.id.rlayout_topbar;
        public static final int title = R.id.title;
        public static final int tv_dialog_alert_listview_row = R.id.tv_dialog_alert_listview_row;
        public static final int tvw_leftmenu = R.id.tvw_leftmenu;
        public static final int tvw_rightmenu = R.id.tvw_rightmenu;
        public static final int tvw_title = R.id.tvw_title;
        public static final int view_topbar_divide = R.id.view_topbar_divide;
    }

    /**
     * Holds the single view id toastTextView, apart from ViewIds. No other group repeats it.
     */
    public static final class IdResIds {
        public static final int toastTextView = R.id.toastTextView;
    }

    /**
     * button_sure and cancel also appear in StringResIds. Both copies read the same R.string
     * fields, so either spelling resolves to the same text.
     */
    public static final class StringIds {
        public static final int button_sure = R.string.button_sure;
        public static final int cancel = R.string.cancel;
    }

    /**
     * The larger string group. Each value is an int resource id, not text. It becomes text only
     * through Resources or Context getString, or through a TextView's setText(int).
     */
    public static final class StringResIds {
        public static final int account_exception = R.string.account_exception;
        public static final int account_modify_pwd = R.string.account_modify_pwd;
        public static final int btn_dialog_make_sure_yes = R.string.btn_dialog_make_sure_yes;
        public static final int button_sure = R.string.button_sure;
        public static final int cached_files_clear_hint = R.string.cached_files_clear_hint;
        public static final int camera_permission_lost_tips = R.string.camera_permission_lost_tips;
        public static final int cancel = R.string.cancel;
        public static final int clear_later = R.string.clear_later;
        public static final int clear_now = R.string.clear_now;
        public static final int common_rule_time_one_minute_ago = R.string.common_rule_time_one_minute_ago;
        public static final int common_rule_time_some_minute_ago = R.string.common_rule_time_some_minute_ago;
        public static final int common_rule_time_today = R.string.common_rule_time_today;
        public static final int disenable_download_url = R.string.disenable_download_url;
        public static final int download_apk_begin_to_download = R.string.download_apk_begin_to_download;
        public static final int download_apk_downloading_install_package_and_wait = R.string.download_apk_downloading_install_package_and_wait;
        public static final int download_apk_meipai_new_version_updating = R.string.download_apk_meipai_new_version_updating;
        public static final int download_now = R.string.download_now;
        public static final int error_network = R.string.error_network;
        public static final int error_no_storage_confirm = R.string.error_no_storage_confirm;
        public static final int error_no_storage_content = R.string.error_no_storage_content;
        public static final int error_no_storage_title = R.string.error_no_storage_title;
        public static final int goto_open = R.string.goto_open;
        public static final int progressing = R.string.progressing;
        public static final int read_phone_state_permission_lost_tips = R.string.read_phone_state_permission_lost_tips;
        public static final int request_error = R.string.request_error;
        public static final int request_error_unknown = R.string.request_error_unknown;
        public static final int secure_hint = R.string.secure_hint;
        public static final int server_unresponse = R.string.server_unresponse;
        public static final int storage_unable = R.string.storage_unable;
        public static final int unfound_file = R.string.unfound_file;
        public static final int wan = R.string.wan;
        public static final int write_extenal_storage_permission_lost_tips = R.string.write_extenal_storage_permission_lost_tips;
    }

    /**
     * A color resource id, not an ARGB value. It has to be resolved through the resources, for
     * example ContextCompat.getColor, before it is used as a color.
     */
    public static final class ColorIds {
        public static final int color_title_topbar = R.color.color_title_topbar;
    }

    /**
     * Dimension ids. Resources getDimension or getDimensionPixelSize turns them into pixels for
     * the current display density. The int itself is never a size.
     */
    public static final class DimenIds {
        public static final int dialog_alert_margin_bottom = R.dimen.dialog_alert_margin_bottom;
        public static final int dialog_alert_margin_top = R.dimen.dialog_alert_margin_top;
    }

    /**
     * Drawable ids. They are loaded through Resources, or through setImageResource or
     * setBackgroundResource on a view.
     */
    public static final class DrawableIds {
        public static final int btn_dialog_item_selector = R.drawable.btn_dialog_item_selector;
        public static final int btn_dialog_last_in_listview_selector = R.drawable.btn_dialog_last_in_listview_selector;
        public static final int btn_dialog_top_selector = R.drawable.btn_dialog_top_selector;
        public static final int feed_media_lock_selector = R.drawable.feed_media_lock_selector;
        public static final int ic_v_meipai_128_150 = R.drawable.ic_v_meipai_128_150;
        public static final int ic_v_meipai_48_60 = R.drawable.ic_v_meipai_48_60;
        public static final int ic_v_meipai_72_90 = R.drawable.ic_v_meipai_72_90;
    }

    /**
     * A style resource id. It is usable wherever the platform takes a style or theme resource id.
     */
    public static final class StyleIds {
        public static final int dialog = R.style.dialog;
    }

    /**
     * TopActionBar is the attribute array passed to obtainStyledAttributes. Each TopActionBar_ int
     * is an index into the TypedArray that call returns, not a resource id.
     */
    public static final class StyleableIds {
        /**
         * This is the same array object as R.styleable.TopActionBar, not a copy. Writing into it
         * would change what every caller passes to obtainStyledAttributes.
         */
        public static final int[] TopActionBar = R.styleable.TopActionBar;
        public static final int TopActionBar_barGackground = R.styleable.TopActionBar_barGackground;
        public static final int TopActionBar_leftMenu = R.styleable.TopActionBar_leftMenu;
        public static final int TopActionBar_leftMenuDrawableLeft = R.styleable.TopActionBar_leftMenuDrawableLeft;
        public static final int TopActionBar_menuTextColor = R.styleable.TopActionBar_menuTextColor;
        public static final int TopActionBar_rightMenu = R.styleable.TopActionBar_rightMenu;
        public static final int TopActionBar_rightMenuBG = R.styleable.TopActionBar_rightMenuBG;
        public static final int TopActionBar_rightMenuDrawableLeft = R.styleable.TopActionBar_rightMenuDrawableLeft;
        public static final int TopActionBar_rightMenuDrawableRight = R.styleable.TopActionBar_rightMenuDrawableRight;
        public static final int TopActionBar_rightMenupadding = R.styleable.TopActionBar_rightMenupadding;
        public static final int TopActionBar_showDivide = R.styleable.TopActionBar_showDivide;
        public static final int TopActionBar_titleColor = R.styleable.TopActionBar_titleColor;
        public static final int TopActionBar_topBarTitle = R.styleable.TopActionBar_topBarTitle;
    }

    /**
     * The lowercase groups follow R's own nested class names. ll_bottom_button_container, message
     * and title here equal their ViewIds copies.
     */
    public static final class id {
        public static final int item_tag_target_lifecycle = R.id.item_tag_target_lifecycle;
        public static final int ll_bottom_button_container = R.id.ll_bottom_button_container;
        public static final int message = R.id.message;
        public static final int title = R.id.title;
        public static final int webview = R.id.webview;
    }

    /**
     * Repeats LayoutIds.dialog_alert with the same value.
     */
    public static final class layout {
        public static final int dialog_alert = R.layout.dialog_alert;
    }

    /**
     * Further string ids. None of these appears in StringIds or StringResIds.
     */
    public static final class string {
        public static final int cached_files_cleared = R.string.cached_files_cleared;
        public static final int goon_play = R.string.goon_play;
        public static final int mobile_net_btn_no_use = R.string.mobile_net_btn_no_use;
        public static final int mobile_net_btn_pause_play = R.string.mobile_net_btn_pause_play;
        public static final int mobile_net_btn_use = R.string.mobile_net_btn_use;
        public static final int mobile_net_title = R.string.mobile_net_title;
        public static final int no_longer_remind = R.string.no_longer_remind;
        public static final int tip_net_changed = R.string.tip_net_changed;
        public static final int tip_wifi_to_mobile = R.string.tip_wifi_to_mobile;
        public static final int using_mobile_net_tip = R.string.using_mobile_net_tip;
    }

    /**
     * Used the same way as StyleableIds. The array goes to obtainStyledAttributes, and the two
     * ints are indices into the TypedArray it returns.
     */
    public static final class styleable {
        /**
         * Shares R's array object, so it must not be modified.
         */
        public static final int[] StrokeTextView = R.styleable.StrokeTextView;
        public static final int StrokeTextView_stoke_color = R.styleable.StrokeTextView_stoke_color;
        public static final int StrokeTextView_stoke_size = R.styleable.StrokeTextView_stoke_size;
    }
}
