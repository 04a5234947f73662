/*
 * Fixed integer ids for the Android string resources used by the Weixin login and share flow,
 * nested under StringIds. The values are literals rather than references to a generated R class.
 * Each one therefore names the intended string only while the packaged resource table assigns it
 * that same id, and a resource change means updating these numbers by hand. They are plain int
 * values, usable wherever Android accepts a string resource id.
 */
package com.renvozo.libmtsns.Weixin;

public final class WeixinResourceIds {
	/**
	 * A nested static class, so call sites read as WeixinResourceIds.StringIds.name. It holds only
	 * constants and carries no state.
	 */
	public static final class StringIds {
		// string resource id
		public static final int app_name = 2131624055;
		public static final int login_again = 2131624721;
		public static final int login_first = 2131624727;
		public static final int login_fail = 2131624725;
		public static final int login_cancel = 2131624723;
		public static final int login_success = 2131624731;
		public static final int logout_success = 2131624737;

        /**
         * The numeric suffixes of weixin_error_1 to weixin_error_21 are names only. Nothing here
         * maps an error code to one of these constants, and the suffixes do not follow the same
         * order as the id values.
         */
        public static final int weixin_error_1 = 2131625529;
        public static final int weixin_error_2 = 2131625540;
        public static final int weixin_error_3 = 2131625543;
        public static final int weixin_error_4 = 2131625544;
        public static final int weixin_error_5 = 2131625545;
        public static final int weixin_error_6 = 2131625546;
        public static final int weixin_error_7 = 2131625547;
        public static final int weixin_error_8 = 2131625548;
        public static final int weixin_error_9 = 2131625549;
        public static final int weixin_error_10 = 2131625530;
        public static final int weixin_error_11 = 2131625531;
        public static final int weixin_error_12 = 2131625532;
        public static final int weixin_error_13 = 2131625533;
        public static final int weixin_error_14 = 2131625534;
        public static final int weixin_error_15 = 2131625535;
        public static final int weixin_error_16 = 2131625536;
        public static final int weixin_error_17 = 2131625537;
        public static final int weixin_error_18 = 2131625538;
        public static final int weixin_error_19 = 2131625539;
        public static final int weixin_error_20 = 2131625541;
        public static final int weixin_error_21 = 2131625542;
        public static final int weixin_errcode_deny = 2131625528;
		/**
		 * Every member is a public static final int initialised with a literal, so each is a
		 * compile-time constant inlined into the classes that use it. Changing a value here takes
		 * effect only once those classes are recompiled.
		 */
		public static final int share_processing = 2131625212;
		public static final int share_success = 2131625219;
		public static final int share_cancel = 2131625182;
		public static final int share_fail = 2131625196;
		public static final int share_error_appid_nofound = 2131625189;
		public static final int share_error_properties = 2131625194;
		public static final int share_error_params = 2131625193;
		public static final int share_error_connect = 2131625190;
		public static final int share_error_connect_server_timeout = 2131625191;
        public static final int share_error_loadPic = 2131625192;
        public static final int share_error_unknow = 2131625195;
        public static final int share_uninstalled_weixin = 2131625227;

        public static final int sns_repeat_same_msg_tips = 2131625307;
        public static final int sns_loadWebPage = 2131625304;
        public static final int sns_loginFailed_tryAgain = 2131625306;
        public static final int sns_loginFailed_checkNetwork = 2131625305;
        public static final int sns_authorize_need = 2131625303;
        public static final int share_sending = 2131625217;
        public static final int sns_waitamoment = 2131625308;
	}
}
