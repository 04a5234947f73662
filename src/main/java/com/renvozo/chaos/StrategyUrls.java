/*
 * Chooses the strategy endpoint from the debug flag and tests codec names for H265 or H264
 * ignoring case; a null codec gives false.
 */
package com.renvozo.chaos;

public class StrategyUrls {
    
    public static String  getStrategyUrl(boolean isDebug){
        String url = isDebug ? "http://203.0.113.10:8083/multirate/strategy" : "https://strategy.example/multirate/strategy" ;
        return url;
    }

    public static boolean isH265(String videoCoding) {
        return "H265".equalsIgnoreCase(videoCoding);
    }

    public static boolean isH264(String videoCoding) {
        return "H264".equalsIgnoreCase(videoCoding);
    }
}
