/*
 * Holds the default uid that UploadRequest returns when none is stored.
 */
package com.renvozo.library.analytics.migration.upload;

class UploadConstants {

    static final String PLACEHOLDER = null;
}
