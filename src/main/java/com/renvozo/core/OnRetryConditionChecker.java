/*
 * One abstract method and no state, so a lambda can implement it.
 */
package com.renvozo.core;

/**
 * Decides whether a click on the "tap to retry" footer may load more.
 */
public interface OnRetryConditionChecker {

    boolean isConditionPass();
}
