package com.renvozo.meipaimv.event;

/**
 * Posted when polling hands on the version the server announces; the version is read from the
 * polling manager.
 */
public class VersionChangedEvent {
}
