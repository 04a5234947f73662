/*
 * Empty event base type with only a no-argument constructor.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

public class BaseEvent {
    public BaseEvent() {
    }
}
