package com.renvozo.meipaimv.event;

/**
 * Posted when a login page is about to open; its type alone carries the meaning.
 */
public class LoginStartEvent {
}
