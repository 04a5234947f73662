/*
 * Maps one upload failure code to the value reported to APM.
 */
package com.renvozo.mtuploader.error;

/**
 * Turns an upload failure code into the result reported to APM: an HTTP status from the upload
 * host is kept, a cancel (-2) becomes 2 and any other failure on the client side becomes 1.
 */
public class ErrorCodeConverter {

    public static int convert(int failCode) {
        // Examples: 404 stays 404, -2 becomes 2, and 0 or -1 become 1.
        if (failCode > 0) {
            return failCode;
        }
        return failCode == -2 ? 2 : 1;
    }
}
