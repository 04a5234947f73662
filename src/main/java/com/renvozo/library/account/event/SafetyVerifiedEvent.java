/*
 * Carries only the verification type string to listeners; it names no screen.
 */
package com.renvozo.library.account.event;

/**
 * The safety verification of an account page finished.
 */
public class SafetyVerifiedEvent {
    public final String type;

    public SafetyVerifiedEvent(String type) {
        this.type = type;
    }
}
