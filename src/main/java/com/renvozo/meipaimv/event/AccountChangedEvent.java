package com.renvozo.meipaimv.event;

/**
 * Posted after the signed-in account changed (a login saved a new user).
 */
public class AccountChangedEvent {
}
