/*
 * Builds thumbnail image URLs by appending a size suffix (60, 90, 120 or 300) to a base suffix
 * that is chosen once at class load from ApplicationConfigure.isPreHost(); toOriginalUrl strips
 * that suffix again. Each getter first trims URLs that ImageUrlUtils reports as lacking an image
 * suffix. It appends only when the base suffix is absent, so an already thumbnailed URL keeps its
 * size. Empty input and the literal string "null" become null.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import com.renvozo.meipaimv.config.ApplicationConfigure;

public class ThumbnailUrlUtils {
    private final static String thumbSuffix;
    private static final String thumbSuffix60;
    private static final String thumbSuffix90;
    private static final String thumbSuffix120;
    private static final String thumbSuffix300 ;

    static{
        // Read once in the static initializer, so a later change of the host setting does not
        // affect the suffixes; with isPreHost false, thumbSuffix60 is "!thumbwp60".
        thumbSuffix = ApplicationConfigure.isPreHost() ? "!thumb" : "!thumbwp";
        thumbSuffix60 = thumbSuffix + "60";
        thumbSuffix90 = thumbSuffix + "90";
        thumbSuffix120 = thumbSuffix + "120";
        thumbSuffix300 = thumbSuffix + "300";
    }

    /**
     * 获取60*60图片缩略图地址
     * @param imgUrl
     * @return
     */
    public static String getThumbUrl60(String imgUrl){
        if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
            if (ImageUrlUtils.hasNoImageSuffix(imgUrl)) {
                imgUrl =  ImageUrlUtils.trimToImageSuffix(imgUrl);
            }
            // Example: "a.jpg" becomes "a.jpg!thumbwp60" when isPreHost was false, while
            // "a.jpg!thumbwp300" is returned unchanged because any size counts.
            if (!imgUrl.contains(thumbSuffix)) {
                imgUrl =  imgUrl + thumbSuffix60;
            }
        }else{
            imgUrl = null;
        }
        return imgUrl;
    }

    /**
     * 获取90*90图片缩略图地址
     * @param imgUrl
     * @return
     */
    public static String getThumbUrl90(String imgUrl){
        if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
            if (ImageUrlUtils.hasNoImageSuffix(imgUrl)) {
                imgUrl =  ImageUrlUtils.trimToImageSuffix(imgUrl);
            }
            if (!imgUrl.contains(thumbSuffix)) {
                imgUrl =  imgUrl + thumbSuffix90;
            }
        }else{
            imgUrl = null;
        }
        return imgUrl;
    }

    /**
     * 获取120*120图片缩略图地址
     * @param imgUrl
     * @return
     */
    public static String getThumbUrl120(String imgUrl){
        if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
            if (ImageUrlUtils.hasNoImageSuffix(imgUrl)) {
                imgUrl =  ImageUrlUtils.trimToImageSuffix(imgUrl);
            }

            if (!imgUrl.contains(thumbSuffix)) {
                imgUrl = imgUrl + thumbSuffix120;
            }
        }else{
            imgUrl = null;
        }
        return imgUrl;
    }

    /**
     * 获取300*300图片缩略图地址
     * @param imgUrl
     * @return
     */
    public static String getThumbUrl(String imgUrl){
        if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
            if (ImageUrlUtils.hasNoImageSuffix(imgUrl)) {
                imgUrl =  ImageUrlUtils.trimToImageSuffix(imgUrl);
            }
            if (!imgUrl.contains(thumbSuffix)) {
                imgUrl = imgUrl + thumbSuffix300;
            }
        }else{
            imgUrl = null;
        }
        return imgUrl;
    }

    /**
     * The URL without its thumbnail suffix (everything from the suffix on is cut); empty input and
     * the literal string "null" give null.
     */
    public static String toOriginalUrl(String imgUrl){
        if (TextUtils.isEmpty(imgUrl) || "null".equals(imgUrl)) {
            return null;
        }
        // Cuts at the first occurrence, so "a.jpg!thumbwp120" gives "a.jpg".
        int index = imgUrl.indexOf(thumbSuffix);
        return index >= 0 ? imgUrl.substring(0, index) : imgUrl;
    }

}
