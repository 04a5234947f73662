/*
 * Holds the account module's resource identifiers as integer constants, grouped into nested
 * classes: Drawable2, Color2, Style, StringRes2, Layout2, Id and Styleable. Some fields get their
 * value in their declaration. The rest are blank finals that the nested class's static initializer
 * assigns exactly once. No field reads another and no method has logic, so there is no call order
 * to keep. Styleable pairs int arrays with index constants, and each index is a position in the
 * array that shares its name prefix.
 */
package com.renvozo.library.account;

/**
 * 账号SDK模块的资源ID
 */
public final class AccountResourceIds {

    /**
     * Drawable资源
     */
    public static final class Drawable2 {
        /**
         * A field given its value in the declaration is a compile-time constant, so Java copies
         * the number into every class that reads it. After changing such a value, every class that
         * uses it has to be recompiled as well.
         */
        public static final int accountsdk_imgbtn_bottom_nomal = 2131230845;
        public static final int accountsdk_imgbtn_top_nomal = 2131230849;
        public static final int accountsdk_imgbtn_bottom_selected = 2131230846;
        public static final int accountsdk_imgbtn_top_selected = 2131230850;
        public static final int accountsdk_cursor_color = 2131230831;
        public static final int accountsdk_camera_focus_bg = 2131230818;
        public static final int accountsdk_mtrl_back_sel = 2131230872;
        public static final int accountsdk_imgbtn_bottom = 2131230844;
        public static final int accountsdk_camera_take_sel = 2131230821;
        public static final int accountsdk_camera_torch_btn_bg_sel = 2131230822;
        public static final int accountsdk_close_sel = 2131230827;
        public static final int accountsdk_camera_take_normal = 2131230819;
        /**
         * This is a blank final with no value here. Its value, 2131230847, is set in the static
         * block below. Because it is not a constant variable, readers load it at run time when
         * Drawable2 is initialized, and it cannot be used as a switch case label or an annotation
         * argument the way the inline fields can.
         */
        public static final int accountsdk_imgbtn_selection_divider;
        public static final int accountsdk_camera_flash_ic_selected = 2131230817;
        public static final int accountsdk_imgbtn_top = 2131230848;
        public static final int accountsdk_camera_flash_ic_normal = 2131230816;
        public static final int accountsdk_close_normal = 2131230825;
        public static final int accountsdk_ripple_transparent_boundless_sel = 2131230874;
        public static final int accountsdk_back_white_normal = 2131230810;
        public static final int accountsdk_ripple_boundless_sel = 2131230873;
        public static final int accountsdk_back_white_press = 2131230811;
        public static final int accountsdk_common_ripple_bound_sel = 2131230830;
        public static final int accountsdk_back_white_sel = 2131230812;
        public static final int accountsdk_bg_select_dialog = 2131230813;
        public static final int accountsdk_ic_left_cell_arrow = 2131230841;
        public static final int accountsdk_shape_rect_bg_white_radius_6 = 2131230875;
        public static final int accountsdk_topmenu_back_selector = 2131230878;
        public static final int accountsdk_topmenu_back_a = 2131230876;
        public static final int accountsdk_topmenu_back_b = 2131230877;
        public static final int accountsdk_webview_progress_style = 2131230879;
        public static final int accountsdk_dialog_button_positive_shape = 2131230836;
        public static final int accountsdk_login_email_ic = 2131230856;
        public static final int accountsdk_dialog_button_negative_shape = 2131230834;
        public static final int accountsdk_btn_white_selector = 2131230815;
        public static final int accountsdk_login_wechat_ic = 2131230868;
        public static final int accountsdk_loading_shape = 2131230854;
        public static final int accountsdk_loading_anim = 2131230852;
        public static final int accountsdk_dialog_bg_shape = 2131230832;
        public static final int accountsdk_loading_ic = 2131230853;
        public static final int accountsdk_login_qq_shape = 2131230867;
        public static final int accountsdk_btn_blue_selector = 2131230814;
        public static final int accountsdk_ic_btn_blue_normal = 2131230837;
        public static final int accountsdk_login_qq_ic = 2131230866;
        public static final int accountsdk_ic_btn_white_press = 2131230840;
        public static final int accountsdk_login_wechat_shape = 2131230869;
        public static final int accountsdk_ic_btn_blue_press = 2131230838;
        public static final int accountsdk_login_loading_shape = 2131230861;
        public static final int accountsdk_dialog_button_negative_sel = 2131230833;
        public static final int accountsdk_login_close = 2131230855;
        public static final int accountsdk_ic_btn_white_normal = 2131230839;
        /**
         * This blank final is set in the static block to 2131230865. The related
         * accountsdk_login_phone_error gets 2131230864, so the two differ by one even though they
         * are declared far apart.
         */
        public static final int accountsdk_login_phone_true;
        public static final int accountsdk_ic_search_clear = 2131230843;
        public static final int accountsdk_login_facebook_shape;
        public static final int accountsdk_ic_search_black = 2131230842;
        public static final int accountsdk_dialog_button_positive_sel = 2131230835;
        public static final int accountsdk_login_google_shape;
        public static final int accountsdk_md_back_ic_b = 2131230871;
        public static final int accountsdk_login_google_ic;
        public static final int accountsdk_md_back_ic_a = 2131230870;
        public static final int accountsdk_login_phone_error;
        public static final int accountsdk_login_more_shape = 2131230863;
        public static final int accountsdk_login_facebook_ic;
        public static final int accountsdk_list_item_bg = 2131230851;
        public static final int accountsdk_login_more = 2131230862;
        /**
         * The two card icons are blank finals too. The static block gives them 2131230823 and
         * 2131230824, the lowest two values in that block.
         */
        public static final int accountsdk_card_back_ic;
        public static final int accountsdk_card_face_ic;
        public static final int accountsdk_common_dialog_bg = 2131230828;
        public static final int accountsdk_common_dialog_window_bg = 2131230829;
        public static final int accountsdk_camera_take_press = 2131230820;
        public static final int accountsdk_close_press = 2131230826;

        static {
            // Runs once, when Drawable2 is first initialized. Java requires each blank final above
            // to be assigned exactly once here: leaving one out or assigning it twice will not
            // compile. The order of the lines does not matter, since no assignment reads another
            // field.
            accountsdk_card_back_ic = 2131230823;
            accountsdk_card_face_ic = 2131230824;
            accountsdk_imgbtn_selection_divider = 2131230847;
            accountsdk_login_facebook_ic = 2131230857;
            accountsdk_login_facebook_shape = 2131230858;
            accountsdk_login_google_ic = 2131230859;
            accountsdk_login_google_shape = 2131230860;
            accountsdk_login_phone_error = 2131230864;
            accountsdk_login_phone_true = 2131230865;
        }
    }

    /**
     * Color资源
     */
    public static final class Color2 {
        /**
         * The hex-like suffixes in these names are only identifiers. For example, color999999
         * holds 2131099908, so nothing about the value can be read from the name.
         */
        public static final int color999999 = 2131099908;
        public static final int color222222 = 2131099795;
        public static final int account_black_10 = 2131099674;
        public static final int account_color_B3B3B3 = 2131099685;
        public static final int account_camera_75000000 = 2131099675;
        /**
         * colorbbbbbb is assigned 2131099928 in the static block. account_color_bbbbbb gets
         * 2131099687 there as well. These are two separate identifiers despite the similar names,
         * so swapping one for the other changes which resource is meant.
         */
        public static final int colorbbbbbb;
        public static final int white = 2131100145;
        public static final int account_color_3B589C = 2131099681;
        public static final int color333333 = 2131099822;
        public static final int account_text_crop_color_sel = 2131099691;
        public static final int account_color_2199ED = 2131099679;
        public static final int colore7e7ea = 2131099962;
        public static final int black10 = 2131099704;
        public static final int account_camera_focus_ing;
        public static final int accountsdk_text_color_sel = 2131099692;
        public static final int color202020 = 2131099792;
        public static final int colorbfbfbf = 2131099930;
        /**
         * account_color_bfbfbf holds 2131099688 and colorbfbfbf holds 2131099930. As with the
         * bbbbbb pair, the matching suffix does not make them the same value.
         */
        public static final int account_color_bfbfbf = 2131099688;
        public static final int colorf0f0f6 = 2131099974;
        /**
         * The three camera focus fields are blank finals. The static block gives them consecutive
         * values: fail 2131099676, ing 2131099677 and success 2131099678.
         */
        public static final int account_camera_focus_success;
        public static final int black = 2131099702;
        public static final int account_line_color = 2131099690;
        public static final int ripple_light = 2131100117;
        public static final int account_color_4AC86C = 2131099684;
        public static final int account_color_4085fa = 2131099682;
        public static final int white25 = 2131100151;
        public static final int account_color_2C2E30;
        public static final int account_color_FD4965;
        public static final int account_color_bbbbbb;
        public static final int account_color_dddddd;
        public static final int account_camera_focus_fail;
        /**
         * This holds 2131099683, exactly one above account_color_4085fa at 2131099682. The _50
         * suffix marks a separate identifier, not an offset taken from the other field.
         */
        public static final int account_color_4085fa_50 = 2131099683;

        static {
            // Assigns the eight blank finals of Color2 once each when the class is initialized.
            // The order of the lines is free because no line reads another field.
            account_camera_focus_fail = 2131099676;
            account_camera_focus_ing = 2131099677;
            account_camera_focus_success = 2131099678;
            account_color_2C2E30 = 2131099680;
            account_color_FD4965 = 2131099686;
            account_color_bbbbbb = 2131099687;
            account_color_dddddd = 2131099689;
            colorbbbbbb = 2131099928;
        }

        /**
         * An explicit public no-argument constructor. Every member is static, so an instance
         * carries no state and is not needed to read any value.
         */
        public Color2() {
        }
    }

    /**
     * Style资源
     */
    public static final class Style {

        /**
         * accountsdk_dialog is a blank final set to 2131689906 in the static block. That makes it
         * the only field in its group of values from 2131689906 to 2131689909 that is not a
         * compile-time constant.
         */
        public static final int accountsdk_dialog;
        public static final int accountsdk_topbar_menu_text_later = 2131689907;
        public static final int accountsdk_transparent = 2131689909;
        public static final int accountsdk_topbar_title_text_later = 2131689908;
        public static final int MDTopBar_Compat = 2131689663;
        public static final int AccountMDFlatButton_Dialog = 2131689476;
        public static final int AccountMDFlatButton = 2131689475;
        public static final int AppTheme = 2131689483;
        /**
         * Set to 2131689474 in the static block. This follows AccountMDDialog at 2131689472 and
         * AccountMDDialog_Compat at 2131689473, which are declared inline a few lines below.
         */
        public static final int AccountMDDialog_Compat_Alert;
        public static final int AccountMDDialog = 2131689472;
        public static final int LoginDialog = 2131689661;
        public static final int AccountMDDialog_Compat = 2131689473;
        public static final int MDTopBar = 2131689662;

        static {
            // Assigns the two blank finals of Style exactly once. Every other Style field is an
            // inline constant.
            accountsdk_dialog = 2131689906;
            AccountMDDialog_Compat_Alert = 2131689474;
        }

        /**
         * An explicit public constructor, as in Color2. The class has no instance fields, so
         * constructing it has no effect.
         */
        public Style() {
        }
    }

    /**
     * String资源
     */
    public static final class StringRes2 {
        /**
         * Most string identifiers in this class are blank finals assigned in the static block. The
         * inline ones, such as accountsdk_camera_album at 2131623980, are compile-time constants
         * copied into the classes that read them.
         */
        public static final int accountsdk_login_phone_dialog_confirm;
        public static final int accountsdk_camera_album = 2131623980;
        public static final int accountsdk_login_get_verify;
        public static final int accountsdk_login_more = 2131623999;
        public static final int accountsdk_tip_permission_camera;
        public static final int accountsdk_search_hint = 2131624013;
        /**
         * The five mtcamera_system_ entries are declared in scattered lines but hold the
         * consecutive values 2131624848 to 2131624852.
         */
        public static final int mtcamera_system_samsung = 2131624851;
        public static final int accountsdk_choose_mobile_code_empty_tip = 2131623991;
        /**
         * The six webview-prefixed entries hold 2131624823 to 2131624828 with no gaps, each one
         * declared inline.
         */
        public static final int meitu_webview_choose_file = 2131624823;
        public static final int accountsdk_set_permission_tip2 = 2131624016;
        public static final int accountsdk_camera_hand_held_tips;
        public static final int accountsdk_tip_permission_sd;
        public static final int meitu_webview_download_failed = 2131624824;
        public static final int meitu_webview_saving = 2131624827;
        public static final int mtcamera_system_huawei = 2131624849;
        public static final int accountsdk_login_email;
        public static final int accountsdk_login_wechat_uninstalled;
        public static final int accountsdk_set_permission = 2131624014;
        public static final int accountsdk_please_set_legal_date;
        public static final int accountsdk_camera_passport_tips;
        /**
         * accountsdk_login_phone is inline at 2131624003. It sits between the static-block values
         * 2131624002 and 2131624004, so inline and deferred fields share one numbering here.
         */
        public static final int accountsdk_login_phone = 2131624003;
        public static final int accountsdk_cancel;
        public static final int meitu_webview_pic_save_at = 2131624825;
        public static final int accountsdk_camera_face_tips;
        public static final int accountsdk_error_network;
        public static final int accountsdk_login_email_prompt;
        public static final int accountsdk_photo_error = 2131624011;
        public static final int accountsdk_login_password_maxlength_error;
        public static final int meitu_webview_start_download = 2131624828;
        public static final int accountsdk_area;
        public static final int accountsdk_login_verify_dialog_cancel;
        public static final int mtcamera_system_meizu = 2131624850;
        public static final int accountsdk_camera_back_tips;
        public static final int accountsdk_camera_retake = 2131623988;
        public static final int accountsdk_back;
        public static final int accountsdk_login_phone_dialog_content;
        public static final int accountsdk_login_password_prompt;
        public static final int accountsdk_login_password;
        public static final int accountsdk_camera_falsh_text = 2131623984;
        public static final int accountsdk_choose_file;
        public static final int accountsdk_set_permission_tip1 = 2131624015;
        public static final int accountsdk_login_verify_dialog_content;
        public static final int app_name = 2131624055;
        public static final int accountsdk_login;
        public static final int meitu_webview_pic_save_pop = 2131624826;
        public static final int accountsdk_crop_complete = 2131623993;
        public static final int accountsdk_sure = 2131624017;
        public static final int mtcamera_system_xiaomi = 2131624852;
        public static final int accountsdk_login_qq_uninstalled;
        public static final int accountsdk_camera_card = 2131623982;
        public static final int mtcamera_system_htc = 2131624848;
        public static final int accountsdk_camera_passport;
        public static final int accountsdk_close = 2131623992;
        public static final int accountsdk_login_verify = 2131624007;

        static {
            accountsdk_area = 2131623978;
            accountsdk_back = 2131623979;
            accountsdk_camera_back_tips = 2131623981;
            accountsdk_camera_face_tips = 2131623983;
            accountsdk_camera_hand_held_tips = 2131623985;
            accountsdk_camera_passport = 2131623986;
            accountsdk_camera_passport_tips = 2131623987;
            accountsdk_cancel = 2131623989;
            accountsdk_choose_file = 2131623990;
            accountsdk_error_network = 2131623994;
            accountsdk_login = 2131623995;
            accountsdk_login_email = 2131623996;
            accountsdk_login_email_prompt = 2131623997;
            accountsdk_login_get_verify = 2131623998;
            accountsdk_login_password = 2131624000;
            accountsdk_login_password_maxlength_error = 2131624001;
            accountsdk_login_password_prompt = 2131624002;
            accountsdk_login_phone_dialog_confirm = 2131624004;
            accountsdk_login_phone_dialog_content = 2131624005;
            accountsdk_login_qq_uninstalled = 2131624006;
            accountsdk_login_verify_dialog_cancel = 2131624008;
            accountsdk_login_verify_dialog_content = 2131624009;
            accountsdk_login_wechat_uninstalled = 2131624010;
            accountsdk_please_set_legal_date = 2131624012;
            accountsdk_tip_permission_camera = 2131624018;
            accountsdk_tip_permission_sd = 2131624019;
        }
    }

    /**
     * Layout资源
     */
    public static final class Layout2 {
        /**
         * Twenty of the layout identifiers are blank finals assigned in the static block below.
         * Four are given their value inline: the two camera panels,
         * accountsdk_dialog_common_flat_btn and accountsdk_dialog_permission_items.
         */
        public static final int accountsdk_dialog_photo_error;
        public static final int accountsdk_dialog_common_layout;
        public static final int accountsdk_city_select;
        public static final int accountsdk_loading_layout;
        public static final int accountsdk_camera_confirm_activity;
        public static final int accountsdk_mobile_code_group_item;
        public static final int accountsdk_login_dialog_layout;
        public static final int accountsdk_dialog_select_date;
        public static final int accountsdk_city_select_city_item;
        public static final int accountsdk_mobile_phone_code_activity;
        public static final int accountsdk_mtrl_top_layout;
        public static final int accountsdk_webview_activity;
        public static final int accountsdk_webview_fragment;
        /**
         * accountsdk_camera_main_focus_panel at 2131427359 and accountsdk_camera_top_layout at
         * 2131427360 fall between the static-block values 2131427358 and 2131427361. Only this
         * pair is inlined within that stretch.
         */
        public static final int accountsdk_camera_main_focus_panel = 2131427359;
        public static final int accountsdk_camera_top_layout = 2131427360;
        public static final int accountsdk_mobile_code_child_item;
        public static final int accountsdk_login_activity;
        public static final int accountsdk_camera_activity;
        public static final int accountsdk_photo_crop_activity;
        public static final int accountsdk_dialog_permission_items = 2131427366;
        public static final int accountsdk_choose_city;
        /**
         * 2131427364 lies between accountsdk_city_select_city_item at 2131427363 and
         * accountsdk_dialog_common_layout at 2131427365. accountsdk_dialog_permission_items at
         * 2131427366 is the other inline field nearby.
         */
        public static final int accountsdk_dialog_common_flat_btn = 2131427364;
        public static final int accountsdk_top_bar;
        public static final int accountsdk_camera_fragment;

        static {
            // Assigns all 20 deferred layout identifiers. Their values run from 2131427356 to
            // 2131427379 and skip only the four inline values.
            accountsdk_camera_activity = 2131427356;
            accountsdk_camera_confirm_activity = 2131427357;
            accountsdk_camera_fragment = 2131427358;
            accountsdk_choose_city = 2131427361;
            accountsdk_city_select = 2131427362;
            accountsdk_city_select_city_item = 2131427363;
            accountsdk_dialog_common_layout = 2131427365;
            accountsdk_dialog_photo_error = 2131427367;
            accountsdk_dialog_select_date = 2131427368;
            accountsdk_loading_layout = 2131427369;
            accountsdk_login_activity = 2131427370;
            accountsdk_login_dialog_layout = 2131427371;
            accountsdk_mobile_code_child_item = 2131427372;
            accountsdk_mobile_code_group_item = 2131427373;
            accountsdk_mobile_phone_code_activity = 2131427374;
            accountsdk_mtrl_top_layout = 2131427375;
            accountsdk_photo_crop_activity = 2131427376;
            accountsdk_top_bar = 2131427377;
            accountsdk_webview_activity = 2131427378;
            accountsdk_webview_fragment = 2131427379;
        }

    }

    /**
     * Id资源
     */
    public static final class Id {
        /**
         * Of the view identifiers here, 16 carry inline values and the other 87 are blank finals
         * that the static block below assigns. A new field must get a value in one place or the
         * other, exactly once.
         */
        public static final int account_camera_take_iv;
        public static final int account_mobile_root_rl;
        public static final int accountsdk_web_root_rl;
        public static final int view_divide;
        public static final int month;
        public static final int content_frame;
        public static final int tv_login_title;
        public static final int accountsdk_camera_after_rl = 2131296290;
        public static final int accountsdk_loading;
        public static final int account_camera_torch_tv;
        public static final int account_camera_title;
        public static final int ll_top;
        public static final int rl_login_pwd;
        public static final int tvw_leftmenu_rl;
        /**
         * Java names are case-sensitive, so topbar at 2131296991 and topBar at 2131296985 are
         * separate fields. accountsdk_topbar at 2131296295 and rlayout_topbar at 2131296867 are
         * separate as well, and each holds its own value.
         */
        public static final int topbar;
        public static final int account_camera_bottom_rl = 2131296269;
        public static final int account_camera_confirm_top_rl = 2131296272;
        public static final int account_camera_cover_v;
        public static final int top_bar_right_v;
        public static final int btn_Select_Date_Submit;
        public static final int rl_login_verify;
        public static final int account_tvw_line_v;
        public static final int account_crop_cancel;
        public static final int tvw_item_title;
        public static final int mobile_code_expandlistview;
        public static final int tv_dialog_cancel;
        public static final int tv_mobile_code_group_name;
        public static final int ivw_arrow;
        public static final int pcv_crop_photo;
        /**
         * year, month and day are assigned 2131297200, 2131296780 and 2131296443. The six imgBtn_
         * fields for the same three parts sit together at 2131296570 to 2131296575.
         */
        public static final int year;
        public static final int et_login_verify;
        public static final int city_select_lv;
        public static final int account_camera_layout;
        public static final int focus_layout = 2131296525;
        public static final int topBar;
        public static final int tvw_title;
        public static final int common_top_bg_rl = 2131296431;
        public static final int iv_login_wechat;
        public static final int day;
        public static final int rl_empty_search_result_view;
        public static final int imgBtn_day_top;
        public static final int tv_dialog_confirm;
        public static final int iv_search_clear;
        public static final int imgBtn_day_bottom;
        public static final int imgBtn_month_top;
        public static final int dialog_view = 2131296453;
        public static final int tv_mobile_code;
        public static final int iv_login_qq;
        /**
         * The spelling progeress is the field's actual name. Callers must use it exactly as
         * written, and it holds the inline value 2131296811.
         */
        public static final int progeress = 2131296811;
        public static final int tV_Select_Date_Title;
        public static final int ll_login_more;
        public static final int btn_Select_Date_Cancel;
        public static final int rl_login_other;
        public static final int scrollview_item = 2131296902;
        public static final int et_login_phone;
        public static final int tv_login_areacode;
        public static final int rlayout_topbar;
        public static final int accountsdk_scroll_webview;
        public static final int fl_camera_demo_common;
        public static final int accountsdk_camera_confirm_back;
        public static final int account_mobile_root;
        public static final int top_bar_title;
        public static final int tvw_leftmenu_iv;
        public static final int account_camera_torch_btn;
        public static final int top_bar_line;
        public static final int layout_left_menu;
        public static final int iv_login_email;
        public static final int account_camera_card_v;
        public static final int account_camera_root_rl = 2131296276;
        public static final int top_bar_left_v;
        public static final int account_dialog_confirm_btn;
        public static final int account_camera_back_iv;
        public static final int llayout_item = 2131296734;
        public static final int account_camera_confirm_card_v;
        public static final int account_camera_focus_view;
        public static final int pb_login_loading;
        public static final int accountsdk_camera_confirm_complete;
        public static final int imgBtn_year_bottom;
        public static final int tv_login_verify;
        public static final int imgBtn_year_top;
        public static final int imgBtn_month_bottom;
        public static final int accountsdk_topbar_md;
        /**
         * ll_login is inline at 2131296718, while ll_login_more is deferred at 2131296720. The
         * prefix they share does not decide how a field is initialized.
         */
        public static final int ll_login = 2131296718;
        public static final int edt_search_mobile_code;
        public static final int tv_mobile_name;
        public static final int iv_login_close;
        public static final int view_login_line;
        public static final int search_mobile_code_expandlistview;
        public static final int tvw_leftmenu_sub;
        public static final int tvw_leftmenu;
        public static final int rl_search;
        public static final int tv_login_more;
        public static final int account_camera_torch_rl = 2131296282;
        public static final int account_camera_top_rl = 2131296279;
        /**
         * imgView_inner at 2131296577 and imgView_outer at 2131296579 are both inline constants,
         * two apart.
         */
        public static final int imgView_inner = 2131296577;
        public static final int accountsdk_topbar;
        public static final int tv_search_hint;
        public static final int account_crop_sure;
        public static final int iv_login_phone;
        public static final int imgView_outer = 2131296579;
        public static final int tv_dialog_content;
        public static final int account_camera_top_v = 2131296280;
        public static final int et_login_pwd;

        static {
            // Runs once when Id is initialized and gives each of the 87 blank finals its single
            // value. Missing any of them is a compile error, because a blank static final must be
            // definitely assigned by the end of the static initializer.
            account_camera_back_iv = 2131296268;
            account_camera_card_v = 2131296270;
            account_camera_confirm_card_v = 2131296271;
            account_camera_cover_v = 2131296273;
            account_camera_focus_view = 2131296274;
            account_camera_layout = 2131296275;
            account_camera_take_iv = 2131296277;
            account_camera_title = 2131296278;
            account_camera_torch_btn = 2131296281;
            account_camera_torch_tv = 2131296283;
            account_crop_cancel = 2131296284;
            account_crop_sure = 2131296285;
            account_dialog_confirm_btn = 2131296286;
            account_mobile_root = 2131296287;
            account_mobile_root_rl = 2131296288;
            account_tvw_line_v = 2131296289;
            accountsdk_camera_confirm_back = 2131296291;
            accountsdk_camera_confirm_complete = 2131296292;
            accountsdk_loading = 2131296293;
            accountsdk_scroll_webview = 2131296294;
            accountsdk_topbar = 2131296295;
            accountsdk_topbar_md = 2131296296;
            accountsdk_web_root_rl = 2131296297;
            btn_Select_Date_Cancel = 2131296341;
            btn_Select_Date_Submit = 2131296342;
            city_select_lv = 2131296410;
            content_frame = 2131296436;
            day = 2131296443;
            edt_search_mobile_code = 2131296469;
            et_login_phone = 2131296484;
            et_login_pwd = 2131296485;
            et_login_verify = 2131296486;
            fl_camera_demo_common = 2131296505;
            imgBtn_day_bottom = 2131296570;
            imgBtn_day_top = 2131296571;
            imgBtn_month_bottom = 2131296572;
            imgBtn_month_top = 2131296573;
            imgBtn_year_bottom = 2131296574;
            imgBtn_year_top = 2131296575;
            iv_login_close = 2131296657;
            iv_login_email = 2131296658;
            iv_login_phone = 2131296659;
            iv_login_qq = 2131296660;
            iv_login_wechat = 2131296661;
            iv_search_clear = 2131296678;
            ivw_arrow = 2131296683;
            layout_left_menu = 2131296700;
            ll_login_more = 2131296720;
            ll_top = 2131296731;
            mobile_code_expandlistview = 2131296779;
            month = 2131296780;
            pb_login_loading = 2131296802;
            pcv_crop_photo = 2131296804;
            rl_empty_search_result_view = 2131296840;
            rl_login_other = 2131296844;
            rl_login_pwd = 2131296845;
            rl_login_verify = 2131296846;
            rl_search = 2131296859;
            rlayout_topbar = 2131296867;
            search_mobile_code_expandlistview = 2131296910;
            tV_Select_Date_Title = 2131296956;
            topBar = 2131296985;
            top_bar_left_v = 2131296987;
            top_bar_line = 2131296988;
            top_bar_right_v = 2131296989;
            top_bar_title = 2131296990;
            topbar = 2131296991;
            tv_dialog_cancel = 2131297019;
            tv_dialog_confirm = 2131297020;
            tv_dialog_content = 2131297021;
            tv_login_areacode = 2131297049;
            tv_login_more = 2131297050;
            tv_login_title = 2131297051;
            tv_login_verify = 2131297052;
            tv_mobile_code = 2131297083;
            tv_mobile_code_group_name = 2131297084;
            tv_mobile_name = 2131297085;
            tv_search_hint = 2131297099;
            tvw_item_title = 2131297127;
            tvw_leftmenu = 2131297128;
            tvw_leftmenu_iv = 2131297129;
            tvw_leftmenu_rl = 2131297130;
            tvw_leftmenu_sub = 2131297131;
            tvw_title = 2131297139;
            view_divide = 2131297174;
            view_login_line = 2131297175;
            year = 2131297200;
        }
    }

    /**
     * Styleable资源
     */
    public static final class Styleable {
        /**
         * Each index constant here is a position in the int array with the same prefix further
         * down. The AccountSdkCardView indices are 0 and 1, which match that array's two entries,
         * 2130968586 and 2130968587.
         */
        public static final int AccountSdkCardView_account_card_offset;
        public static final int AccountSdkCardView_account_card_show;
        public static final int AccountSdkMDTopBarView_account_md_label_text_size;
        public static final int AccountSdkMDTopBarView_account_md_left_image_src;
        public static final int AccountSdkMDTopBarView_account_md_right_image_src;
        /**
         * right_label is inline at 3, while the other AccountSdkMDTopBarView indices (0, 1, 2 and
         * 5) are set in the static block. Index 3 of that six-entry array is 2130968600.
         */
        public static final int AccountSdkMDTopBarView_account_md_right_label = 3;
        public static final int AccountSdkMDTopBarView_account_md_right_label_text_size = 4;
        public static final int AccountSdkMDTopBarView_account_md_title;
        /**
         * The six crop indices take 0 to 5 in the static block. For example,
         * account_crop_rect_width is 4, which selects 2130968592 from the six-entry
         * AccountSdkPhotoCropView array.
         */
        public static final int AccountSdkPhotoCropView_account_crop_color;
        public static final int AccountSdkPhotoCropView_account_crop_padding;
        public static final int AccountSdkPhotoCropView_account_crop_radius;
        public static final int AccountSdkPhotoCropView_account_crop_rect_height;
        public static final int AccountSdkPhotoCropView_account_crop_rect_width;
        public static final int AccountSdkPhotoCropView_account_crop_width;
        /**
         * Index 0 selects 2130968584 from AccountSdkTopBar, and leftMenuDrawableLeft at 3 selects
         * 2130968595. barTitle and leftMenu get 1 and 2 in the static block, so the five indices
         * cover 0 to 4 with none repeated.
         */
        public static final int AccountSdkTopBar_account_barGackground = 0;
        public static final int AccountSdkTopBar_account_barTitle;
        public static final int AccountSdkTopBar_account_leftMenu;
        public static final int AccountSdkTopBar_account_leftMenuDrawableLeft = 3;
        public static final int AccountSdkTopBar_account_leftSubMenu = 4;
        /**
         * These thirteen indices run 0 to 12, covering the thirteen entries of MTCameraLayout.
         * surfaceCoverColor at 12 selects the last entry, 2130969248.
         */
        public static final int MTCameraLayout_coverAnimDuration = 0;
        public static final int MTCameraLayout_coverBackgroundColor = 1;
        public static final int MTCameraLayout_coverColor = 2;
        public static final int MTCameraLayout_coverIcon = 3;
        public static final int MTCameraLayout_coverIconHeight = 4;
        public static final int MTCameraLayout_coverIconWidth = 5;
        public static final int MTCameraLayout_previewCoverAnimDuration = 6;
        public static final int MTCameraLayout_previewCoverAnimInterpolator = 7;
        public static final int MTCameraLayout_previewCoverColor = 8;
        public static final int MTCameraLayout_previewCoverIcon = 9;
        public static final int MTCameraLayout_previewCoverIconHeight = 10;
        public static final int MTCameraLayout_previewCoverIconWidth = 11;
        public static final int MTCameraLayout_surfaceCoverColor = 12;
        /**
         * The six indices 0 to 5 match the six entries of MTCameraSecurityProgram. For example,
         * type at 4 selects 2130969335.
         */
        public static final int MTCameraSecurityProgram_brand = 0;
        public static final int MTCameraSecurityProgram_manufacturer = 1;
        public static final int MTCameraSecurityProgram_name = 2;
        public static final int MTCameraSecurityProgram_packageName = 3;
        public static final int MTCameraSecurityProgram_type = 4;
        public static final int MTCameraSecurityProgram_value = 5;
        /**
         * The final modifier fixes which array each field refers to, not the array's contents.
         * Each array is created once in the static block, and the index constants above assume its
         * length and order.
         */
        public static final int[] AccountSdkCardView;
        public static final int[] AccountSdkMDTopBarView;
        public static final int[] AccountSdkPhotoCropView;
        public static final int[] AccountSdkTopBar;
        public static final int[] MTCameraLayout;
        public static final int[] MTCameraSecurityProgram;

        static {
            // Each of the fourteen index assignments here must stay within its array's length: 0
            // to 1 for the card view, 0 to 5 for the top bar view and the crop view, and 0 to 4
            // for the top bar.
            AccountSdkCardView_account_card_offset = 0;
            AccountSdkCardView_account_card_show = 1;
            AccountSdkMDTopBarView_account_md_label_text_size = 0;
            AccountSdkMDTopBarView_account_md_left_image_src = 1;
            AccountSdkMDTopBarView_account_md_right_image_src = 2;
            AccountSdkMDTopBarView_account_md_title = 5;
            AccountSdkPhotoCropView_account_crop_color = 0;
            AccountSdkPhotoCropView_account_crop_padding = 1;
            AccountSdkPhotoCropView_account_crop_radius = 2;
            AccountSdkPhotoCropView_account_crop_rect_height = 3;
            AccountSdkPhotoCropView_account_crop_rect_width = 4;
            AccountSdkPhotoCropView_account_crop_width = 5;
            AccountSdkTopBar_account_barTitle = 1;
            AccountSdkTopBar_account_leftMenu = 2;
            // Every array's entries are in ascending order. Inserting or removing an entry shifts
            // later positions, so the matching index constants must shift with it, or reads would
            // pick the wrong entry.
            AccountSdkCardView = new int[]{2130968586, 2130968587};
            AccountSdkMDTopBarView = new int[]{2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602};
            AccountSdkPhotoCropView = new int[]{2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593};
            // The entries need not be consecutive: after 2130968584 and 2130968585 this array
            // jumps to 2130968594. Index 2, which is AccountSdkTopBar_account_leftMenu, selects
            // 2130968594.
            AccountSdkTopBar = new int[]{2130968584, 2130968585, 2130968594, 2130968595, 2130968596};
            // This array has thirteen entries, the last being 2130969248. Its length must stay at
            // thirteen while MTCameraLayout_surfaceCoverColor is 12, because a shorter array would
            // make that index out of range.
            MTCameraLayout = new int[]{2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786,
                    2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969248};
            // The six entries, from 2130968679 to 2130969341, line up with
            // MTCameraSecurityProgram_brand at 0 through MTCameraSecurityProgram_value at 5.
            MTCameraSecurityProgram = new int[]{2130968679, 2130969031, 2130969049, 2130969056, 2130969335, 2130969341};
        }
    }
}
