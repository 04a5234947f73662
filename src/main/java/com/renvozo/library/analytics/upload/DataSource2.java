/*
 * Contract for producing upload batches and discarding rows already handed out.
 */
package com.renvozo.library.analytics.upload;

interface DataSource2 {

    byte[] buildData();

    void clearSent();
}
