/*
 * Maps a Uri to a filesystem path: a file Uri yields its own path, a content Uri is queried for
 * its media data column, and every other case yields null, including a null scheme.
 */
package com.renvozo.library.util.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file behind a Uri.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The path of a file: or media content: Uri; null when it has none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // Only the first row's column is used. A null cursor, an empty result, or a runtime
            // exception such as refused access all give null, and finally closes the cursor on
            // each path.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
