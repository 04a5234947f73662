/*
 * Lists the four kinds of analytics events as enum constants.
 */
package com.renvozo.library.analytics;

/**
 * 事件类型
 */
public enum EventType {
    ACTION, DEBUG, IMAGE, AUTO
}
