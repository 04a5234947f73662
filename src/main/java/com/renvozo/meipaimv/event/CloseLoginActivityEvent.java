package com.renvozo.meipaimv.event;

/**
 * Posted when the login screens are to close: the login dialog and its hosting activity finish.
 */
public class CloseLoginActivityEvent {
}
