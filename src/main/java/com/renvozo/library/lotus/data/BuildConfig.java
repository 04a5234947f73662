package com.renvozo.library.lotus.data;

public class BuildConfig {
    public static String value="com.renvozo.meipaimv.lotus.AppBuildConfigProxy";
}
