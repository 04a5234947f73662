/*
 * Holds integer IDs for layouts and views, grouped in nested classes, for code that finds
 * resources by number. Most fields are compile-time constants. A few are blank finals assigned in
 * static blocks, so they are read from the class when it is loaded instead of being copied into
 * the code that uses them.
 */
package com.renvozo.res;

public final class ResourceIds {

    public static final class Layout {
        /**
         * Declared without a value and set in the static block below. It is therefore not a
         * constant expression, cannot be used as a switch case label, and code that refers to it
         * reads it from this class at run time.
         */
        public static final int feedline_footer_loading;
        public static final int notification_action = 2131427529;
        public static final int notification_action_tombstone = 2131427530;
        public static final int notification_media_action = 2131427531;
        public static final int notification_media_cancel_action = 2131427532;
        public static final int notification_template_big_media = 2131427533;
        public static final int notification_template_big_media_custom = 2131427534;
        public static final int notification_template_big_media_narrow = 2131427535;
        public static final int notification_template_big_media_narrow_custom = 2131427536;
        public static final int notification_template_custom_big = 2131427537;
        public static final int notification_template_icon_group = 2131427538;
        public static final int notification_template_lines_media = 2131427539;
        public static final int notification_template_media = 2131427540;
        public static final int notification_template_media_custom = 2131427541;
        public static final int notification_template_part_chronometer = 2131427542;
        public static final int notification_template_part_time = 2131427543;

        static {
            // A blank static final must be assigned exactly once in a static initializer. Leaving
            // it out or assigning it twice is a compile error.
            feedline_footer_loading = 2131427428;
        }
    }

    /**
     * View IDs, mixing constant fields with blank finals that the static block below fills in.
     */
    public static final class Id {
        public static final int action0 = 2131296298;
        public static final int action_container = 2131296306;
        public static final int action_divider = 2131296308;
        public static final int action_image = 2131296309;
        public static final int action_text = 2131296315;
        public static final int actions = 2131296316;
        public static final int async = 2131296323;
        public static final int blocking = 2131296334;
        public static final int cancel_action = 2131296391;
        public static final int chronometer = 2131296408;
        public static final int end_padder = 2131296478;
        public static final int forever = 2131296528;
        public static final int icon = 2131296566;
        public static final int icon_group = 2131296567;
        public static final int info = 2131296589;
        public static final int italic = 2131296593;
        public static final int item_touch_helper_previous_elevation = 2131296628;
        /**
         * Like the other fields here declared without a value, this one gets its value in the
         * static block, so it is read at run time rather than inlined.
         */
        public static final int iv_loading;
        public static final int line1 = 2131296711;
        public static final int line3 = 2131296712;
        public static final int loading_container;
        public static final int media_actions = 2131296750;
        public static final int no_more_data_parent;
        public static final int normal = 2131296790;
        public static final int notification_background = 2131296791;
        public static final int notification_main_column = 2131296792;
        public static final int notification_main_column_container = 2131296793;
        public static final int right_icon = 2131296835;
        public static final int right_side = 2131296836;
        public static final int status_bar_latest_event_content = 2131296942;
        public static final int tag_transition_group = 2131296962;
        public static final int text = 2131296964;
        public static final int text2 = 2131296965;
        public static final int time = 2131296975;
        public static final int title = 2131296976;
        public static final int tv_click_to_refresh;
        public static final int tv_loading;
        public static final int tv_no_more_data;

        static {
            // Each blank final from the field list above is assigned here exactly once. Adding
            // another blank final field needs a matching assignment in this block.
            iv_loading = 2131296656;
            loading_container = 2131296736;
            no_more_data_parent = 2131296788;
            tv_click_to_refresh = 2131297008;
            tv_loading = 2131297048;
            tv_no_more_data = 2131297089;
        }
    }
}
