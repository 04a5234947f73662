/*
 * Keeps a duplicate-free list of observers and hands out one lazily built proxy. Each method call
 * on the proxy is replayed on every registered observer, in registration order, while this
 * object's lock is held.
 */
package com.renvozo.library.analytics.sdk.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class Broadcaster<Observer> implements ObserverRegistry<Observer> {

    protected final  List<Observer> observers = new ArrayList<Observer>();

    private volatile Observer proxy;

    @Override
    public int size() {
        return observers.size();
    }

    @Override
    public void add(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (observers.contains(observer) == false) {
                observers.add(observer);
            }
        }
    }

    @Override
    public Observer getProxy() {
        if (proxy == null) {
            synchronized (this) {
                if (proxy == null) {
                    ProxyHandler handler = new ProxyHandler();
                    // Reads Observer from the subclass's generic superclass, so getProxy works
                    // only on a subclass that fixes it to an interface, such as one extending
                    // Broadcaster<Listener>. A plain Broadcaster instance fails this cast.
                    ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
                    Class<?> clazz = (Class<?>) type.getActualTypeArguments()[0];
                    proxy = (Observer) Proxy.newProxyInstance(handler.getClass().getClassLoader(),
                            new Class[]{clazz}, handler);
                }
            }
        }
        return proxy;
    }

    private class ProxyHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            synchronized (Broadcaster.this) {
                for (Observer o : observers) {
                    method.invoke(o, args);
                }
            }
            // Returning null suits void methods; a proxied method with a primitive return type
            // would throw on the null result. An exception from one observer stops the calls to
            // the rest.
            return null;
        }
    }
}
