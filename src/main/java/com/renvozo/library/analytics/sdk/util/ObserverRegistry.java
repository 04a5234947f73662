/*
 * An ObserverGroup that can also take new observers through add.
 */
package com.renvozo.library.analytics.sdk.util;

public interface ObserverRegistry<Observer> extends ObserverGroup<Observer> {

    void add(Observer observer);
}
