/*
 * Copies bytes between streams in 8 KB chunks and closes streams quietly. copy and readString
 * leave their streams open, so closing stays with the caller or with close.
 */
package com.renvozo.library.util.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream reads and copies.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The rest of the stream as UTF-8 text; the caller closes the stream. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Decoding once at the end keeps multi-byte UTF-8 characters intact even when a chunk
        // boundary splits one.
        return out.toString("UTF-8");
    }
}
