/*
 * Integer resource ids as constants in two nested holder classes. The chrome client passes the
 * StringResources ids to Context.getString, for example for its file chooser title.
 */
package com.renvozo.webview;

public final class ResourceIds {

    public static final class LanguageCodes {

        public static final int lang_639_1 = 0x7f0d0000;
    }

    public static final class StringResources {

        public static final int meitu_webview_choose_file = 0x7f0e0377;
        public static final int meitu_webview_download_failed = 0x7f0e0378;
        public static final int meitu_webview_pic_save_at = 0x7f0e0379;
        public static final int meitu_webview_pic_save_pop = 0x7f0e037a;
        public static final int meitu_webview_saving = 0x7f0e037b;
        public static final int meitu_webview_start_download = 0x7f0e037c;
    }
}
