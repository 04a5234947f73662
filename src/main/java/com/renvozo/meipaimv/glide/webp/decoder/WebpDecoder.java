/*
 * Adds nothing to WebpModule.WebpDecoder but a home for WebpKeyProvider, whose getWebpKey gives
 * the key that a host's requests carry.
 */
package com.renvozo.meipaimv.glide.webp.decoder;

import com.renvozo.meipaimv.glide.webp.api.WebpModule;

/**
 * The WebP decoder of {@link WebpModule}. A request's key reaches it as the request option
 * "com.renvozo.meipaimv.glide.webp.decoder.WEBP_KEY_SUBJECT" (GlideHelper).
 */
public interface WebpDecoder extends WebpModule.WebpDecoder {

    /**
     * A host (context) that hands a webp key to the requests it starts.
     */
    interface WebpKeyProvider {

        String getWebpKey();
    }
}
