/*
 * Closes any number of Closeables while ignoring IOExceptions, and copies an input stream into an
 * output stream in 4096-byte chunks.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: closing without throwing, and copying.
 */
public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Same behaviour as closeQuietly.
     */
    public static void close(Closeable... closeables) {
        closeQuietly(closeables);
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            // Null entries are skipped, and one close that throws does not stop the remaining
            // ones.
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Reads until end of stream and flushes once at the end. Neither stream is closed here; the
     * caller still owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
