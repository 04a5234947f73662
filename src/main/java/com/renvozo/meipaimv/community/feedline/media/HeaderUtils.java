package com.renvozo.meipaimv.community.feedline.media;

import java.util.Map;

/**
 * Request headers as the player's "headers" option takes them: one "Name: value" line each,
 * ended by CRLF.
 */
public final class HeaderUtils {

    private HeaderUtils() {
    }

    public static String toHeaderString(Map<String, String> headers) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
        }
        return builder.toString();
    }
}
