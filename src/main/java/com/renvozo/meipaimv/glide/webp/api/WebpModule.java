/*
 * Declares a provider that hands out a WebpDecoder, which has no methods of its own.
 */
package com.renvozo.meipaimv.glide.webp.api;

public interface WebpModule {

    interface WebpKeyProvider {

        WebpDecoder getDecoder();
    }

    interface WebpDecoder {
    }
}
