/*
 * Abstracts creating HTTP connections and checking network availability, so callers can swap the
 * transport.
 */
package com.renvozo.chaos.b;

public interface ConnectionFactory {

    boolean isNetworkAvailable();

    HttpConnection createConnection();

}
