/*
 * Callers use size to skip notifying an empty group, and getProxy to return one object that stands
 * for every member.
 */
package com.renvozo.library.analytics.sdk.util;

/**
 * A group of observers reached together through one proxy.
 */
public interface ObserverGroup<Observer> {

    int size();

    Observer getProxy();
}
