/*
 * Builds a java.lang.reflect.Proxy over the interfaces the given object's class implements and
 * sends every call through one handler. The handler drops calls to methods annotated ProxyMethod
 * once the activity is finishing or destroyed, returning null. All other calls are forwarded to
 * the wrapped object.
 */
package com.renvozo.meipaimv.util.proxy;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.util.ActivityUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a view callback in a proxy of all its interfaces. Methods marked ProxyMethod reach the
 * callback only while the activity is alive; the others are passed straight on.
 */
public class ViewProxy {

    public static Object get(@NonNull final Activity activity, @NonNull final Object view) {
        // getInterfaces lists only the interfaces the object's own class declares, not those of
        // its superclasses. The proxy can be cast only to those interfaces.
        return Proxy.newProxyInstance(view.getClass().getClassLoader(), view.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The annotation is read from the method being called through the proxy,
                        // which is the interface's method. It therefore has to be on the interface
                        // declaration.
                        if (method.isAnnotationPresent(ProxyMethod.class) && !ActivityUtils.isActivityAlive(activity)) {
                            return null;
                        }
                        method.setAccessible(true);
                        try {
                            return method.invoke(view, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflective wrapper so that callers see the callback's
                            // own exception.
                            throw e.getCause();
                        }
                    }
                });
    }
}
