/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.renvozo.meipaimv.event;

public class LogoutEvent {
}
