/*
 * Declares a single yes-or-no check, isAllowed, for callers to implement.
 */
package com.renvozo.meipaimv.community.mediadetail;

public interface MediaDetailGate {
    boolean isAllowed();
}
