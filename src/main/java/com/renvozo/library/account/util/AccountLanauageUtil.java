/*
 * Maps either a chosen language or the device locale to the code the account pages use, turning
 * Chinese into zh-Hans or zh-Hant by country. A non-null customLanguage takes precedence over
 * Locale.getDefault().
 */
package com.renvozo.library.account.util;

import android.text.TextUtils;

import java.util.Locale;

public class AccountLanauageUtil {
    public static String simplifiedCode = "zh-Hans"; //简体
    public static String traditionalCode = "zh-Hant"; //繁体

    /**
     * 获取当前语言对应的code,zh-Hans表示简体，zh-Hant表示繁体
     */
    public static String getLanguageCode() {
        String language;
        if(customLanguage != null){
            language = customLanguage.lanCode;
            if(TextUtils.isEmpty(language)){
                return "";
            }
            // With a custom language only an empty country or CN means simplified, so ZHCN gives
            // zh-Hans while ZHHK and ZHTW give zh-Hant.
            if ("zh".equals(language)) {
                String country = customLanguage.countryCode;
                return (TextUtils.isEmpty(country)
                        || country.equalsIgnoreCase("CN")) ? simplifiedCode : traditionalCode;
            }

        } else {
            language = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(language)) {
                return "";
            }
            // The device locale also accepts CHN as simplified; for example zh with country TW
            // gives zh-Hant, and zh with no country gives zh-Hans.
            if ("zh".equals(language)) {
                String country = Locale.getDefault().getCountry();
                return (TextUtils.isEmpty(country)
                        || country.equalsIgnoreCase("CN")
                        || country.equalsIgnoreCase("CHN")) ? simplifiedCode : traditionalCode;
            }

        }
        // Non-Chinese languages return the bare language code, such as "ja" or "en".
        return language;
    }

    private static AccountLanuage customLanguage;




    /**
     * Each constant pairs a language code with a country code; an empty country means no region.
     */
    public enum AccountLanuage{
        ENG("en", ""),
        ZHCN("zh", "CN"),
        ZHHK("zh", "HK"),
        ZHTW("zh","TW"),
        JA("ja", ""),
        KO("ko", ""),
        ID("id", ""),
        TH("th", ""),
        ES("es", ""),
        PT("pt",""),
        FR("fr",""),
        VI("vi",""),
        IT("it",""),
        DE("de","");


        public String lanCode;
        public String countryCode;

        AccountLanuage(String lanCode, String countryCode) {
            this.lanCode = lanCode;
            this.countryCode = countryCode;
        }
    }


}
