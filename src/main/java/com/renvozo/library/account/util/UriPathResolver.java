/*
 * Turns a content or file Uri into a filesystem path string, or null when it cannot. getPath picks
 * a branch from the Uri text: system provider Uris go to getMediaImagePath, which looks up a row
 * by id in the downloads or media tables; file Uris have their prefix cut off; other content Uris
 * are queried for the data column by getDataColumn. Each lookup closes its cursor and returns the
 * stored data column value as the path.
 */
package com.renvozo.library.account.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Uri获取path
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        //获取协议
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        String filePath = null;
        //系统内容提供者的uri通过媒体库查询路径
        if (uri.toString().startsWith("content://com.android.providers")) {
            filePath = getMediaImagePath(context, uri);
        }
        // 如果是 "file" 协议, 直接获取到 路径
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String key = ContentResolver.SCHEME_FILE + "://";
            String str = uri.toString();
            if (str.length() > key.length()) {
                filePath = str.substring(key.length());
            }
        }

        //如果是content 协议调用路径处理方法
        else if (uri.toString().startsWith("content://")) {
            filePath = getDataColumn(context, uri);
        }
        return filePath;
    }

    /**
     * Asks the provider for the data column: a null cursor falls back to the Uri's own path, and
     * an empty result gives null. getColumnIndexOrThrow throws if the provider lacks the column.
     */
    public static String getDataColumn(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                // The count check, not moveToFirst's result, decides whether a row is read.
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            } else {
                //如果所在文件夹 不是媒体库，返回文件具体路径
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * @param uri 图片路径
     */
    private static String getMediaImagePath(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            //从uri末尾截取id ("image:12", "video:12", or a download's "12")
            String uriStr = uri.toString();
            String idPart = uri.getLastPathSegment();
            // For "image:12" the text after the colon gives "12"; a segment with no colon gives
            // indexOf -1, so substring(0) keeps the whole segment, as with a download's "12".
            String id = idPart.substring(idPart.indexOf(':') + 1);
            // The table that holds the document: downloads, or the media type named before the id.
            Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (uriStr.startsWith("content://com.android.providers.downloads")) {
                // Downloads are addressed by appending the numeric id to the public downloads Uri,
                // which is still queried with the _ID selection below; a non-numeric id throws and
                // the catch returns null.
                table = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
            } else if (idPart.startsWith("video:")) {
                table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (idPart.startsWith("audio:")) {
                table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            cursor = context.getContentResolver().query(
                    table, null,
                    MediaStore.Images.Media._ID + " = ?",
                    new String[] { id }, null);

            if (cursor != null) {

                //循环获取数据
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // With several matching rows the last one's path is kept.
                while (cursor.moveToNext()) {
                    path = cursor.getString(dataColumnIndex);
                }
            } else {
                // A null cursor yields an empty string rather than null, unlike getDataColumn's
                // fallback.
                path = "";
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
