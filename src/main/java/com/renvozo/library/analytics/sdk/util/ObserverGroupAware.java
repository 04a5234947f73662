/*
 * A single setter hands over the observer group, which implementers keep and notify through its
 * proxy.
 */
package com.renvozo.library.analytics.sdk.util;

/**
 * Is handed the group of observers that it notifies.
 */
public interface ObserverGroupAware<Observer> {

    void setObserverGroup(ObserverGroup<Observer> group);
}
