package com.renvozo.library.analytics;

import android.support.annotation.NonNull;

/**
 * Provides an identification.
 */
public interface Identifiable {
    /**
     * Gets the identification id.
     * @return identification
     */
    @NonNull
    String getId();
}
