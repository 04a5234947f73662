/*
 * Holds one process-wide install state, written through setInstallState.
 */
package com.renvozo.meipaimv.util;

/**
 * Keeps the launch's install state (0 a plain start, 1 the first start after install, 2 the first
 * after an upgrade) for the process, as the launch screen found it.
 */
public final class InstallStateHelper {

    /**
     * Stays -1 until a state is set. It is volatile so that a write on one thread is seen by the
     * others.
     */
    private static volatile int installState = -1;

    private InstallStateHelper() {
    }

    public static void setInstallState(int state) {
        installState = state;
    }
}
