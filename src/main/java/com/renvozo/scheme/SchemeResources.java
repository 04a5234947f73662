/*
 * Integer ids grouped under StringIds for use by the scheme code.
 */
package com.renvozo.scheme;

public final class SchemeResources {
    public static final class StringIds {

        public static final int meitu_scheme_choose_file = 2131624817;

        public static final int meitu_scheme_download_failed;

        public static final int meitu_scheme_pic_save_at = 2131624819;

        public static final int meitu_scheme_pic_save_pop = 2131624820;

        public static final int meitu_scheme_saving = 2131624821;

        public static final int meitu_scheme_start_download;

        static {
            meitu_scheme_download_failed = 2131624818;
            meitu_scheme_start_download = 2131624822;
        }

    }
}
