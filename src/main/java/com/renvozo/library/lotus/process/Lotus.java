/*
 * Hands out, for each interface, one cached dynamic proxy that forwards calls to an implementation
 * class located through the interface's LotusImpl annotation. On the first request, invoke builds
 * a ProxyObjectContext. The context resolves and instantiates the implementation, maps each
 * interface method to a public implementation method with the same name and parameter types, then
 * parses DefaultReturn values for the unmapped methods. A mapped call runs the implementation. An
 * unmapped call, or any call when no implementation could be made, is reported to
 * ReflectCheckResultNotify and answers its default, the zero value of a primitive return type, or
 * null.
 */
package com.renvozo.library.lotus.process;

import com.renvozo.library.lotus.base.LotusImpl;
import com.renvozo.library.lotus.base.ProtocolDataClass;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class Lotus {
    /**
     * Keyed by the interface Class passed to invoke. Each entry is added on the first request and
     * reused afterwards, and the map is read and written only inside the synchronized invoke.
     */
    private final Map<Class<?>, ProxyObjectContext<?>> mProxyObjectContextMap = new HashMap<>();

    /**
     * 这个Map集合是针对于DefaultReturn注解里面的Parser转换的一个缓存Map集合
     */
    private final Map<Class<?>, StringObjectParser> mObjectParserMap = new HashMap<>();

    /**
     * Report sink shared by every context. The null checks around its calls let the handlers skip
     * reporting if it is null.
     */
    private ReflectCheckResultNotify mCheckClassMethodCallback = new ReflectCheckResultNotify();

    private Lotus() {

    }

    /**
     * Holder idiom: instance is created when getInstance first touches Holder, and class
     * initialization runs only once even when several threads make that first call.
     */
    static class Holder {
        static Lotus instance = new Lotus();
    }

    public static Lotus getInstance() {
        return Holder.instance;
    }

    // 绑定LotusProxy上面添加的LotusImpl注解上的value的全路径名，一定要使用这个LotusProxy的clazz去进行绑定
    public synchronized <T> T invoke(Class<T> stub) {
        // 1.尝试从缓存Map集合中获取
        @SuppressWarnings("unchecked")
        ProxyObjectContext<T> context = (ProxyObjectContext<T>) mProxyObjectContextMap
                .get(stub);
        // Check-then-put on a plain HashMap, guarded by the method lock.
        if (context == null) {
            // 2.自己主动创建缓存
            context = new ProxyObjectContext<T>(stub);
            mProxyObjectContextMap.put(stub, context);
        }
        // Every later call with the same stub gets this same proxy object. If the constructor
        // throws, for a non-interface stub or a DefaultReturn value its parser cannot convert,
        // nothing is cached and the exception reaches the caller.
        return context.mProxyObject;
    }

    /**
     * 不同的proxy接口对应的对象
     */
    private class ProxyObjectContext<T> {
        private Class<T> mStub; // proxy接口类
        private Object mProxyImplObject; // 使用反射的方式创建对象
        /**
         * Contains only interface methods that matched a public implementation method. It stays
         * null when there is no implementation object or no method matched.
         */
        private Map<Method, Method> mMethodCacheMap; // 有可能会反射异常，只能缓存那些没有问题的访问
        /**
         * The object that invoke returns: the forwarding proxy, or the reporting default proxy
         * when no implementation was made.
         */
        private T mProxyObject;

        /**
         * 当前有2个地方需要异常处理：
         * 1.所有的无法创建对象的proxy对象访问方法直接转发到默认的proxy进行处理
         * 2.无法调用的方法转发到默认的代理类方法处理
         */
        @SuppressWarnings("unchecked")
        private ProxyObjectContext(Class<T> stub) {
            // Proxy.newProxyInstance accepts only interfaces, so a class is rejected before any
            // lookup.
            if (!stub.isInterface()) {
                throw new IllegalArgumentException("stub must be an interface");
            }
            mStub = (Class<T>) stub;
            // Must run before cacheDefaultReturn. It fills mMethodCacheMap, and cacheDefaultReturn
            // skips every method found there, so defaults are parsed only for methods the
            // implementation lacks.
            mProxyObject = generateProxyObject(stub); // 缓存创建好的proxy对象

            cacheDefaultReturn(stub); // 缓存DefaultReturn

            // Null when the annotation is missing or empty, a class could not be loaded, or the
            // implementation could not be instantiated.
            if (mProxyObject == null) {// 不存在相关的proxy的impl
                if (mCheckClassMethodCallback != null) {
                    mCheckClassMethodCallback.onCheckClassFail(stub.getName(), "the interface:"
                            + stub.getName() + " do not have any impl");
                }
                mProxyObject = generateDefaultProxyObject(stub);
            }
        }

        /**
         * 缓存 DefaultReturn 注解
         */
        private void cacheDefaultReturn(Class<?> clzz) {
            mDefaultReturnMap = new HashMap<>();
            Class<?> stubClass = clzz;
            for (Method method : stubClass.getMethods()) {
                // With no implementation, mMethodCacheMap is null and every annotated method gets
                // a default.
                if (mMethodCacheMap != null && mMethodCacheMap.containsKey(method)) {
                    continue;
                }

                DefaultReturn defaultReturn = method.getAnnotation(DefaultReturn.class);
                if (defaultReturn == null) {
                    continue;
                }
                Class<?> returnType = method.getReturnType();
                String value = defaultReturn.value();
                Class<?> defClass = defaultReturn.parser();

                StringObjectParser parser = null;
                // The built-in parser is the shared singleton. Any other parser class is created
                // once through its no-argument constructor and kept in mObjectParserMap for all
                // interfaces. If creation fails, the trace is printed and this method gets no
                // default.
                if (defClass == DefaultObjectParser.class) {
                    parser = DefaultObjectParser.getInstance();
                } else {
                    parser = mObjectParserMap.get(defClass);
                    if (parser == null) {
                        try {
                            parser = (StringObjectParser) defClass.newInstance();
                            mObjectParserMap.put(defClass, parser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (parser != null) {
                    // Example: @DefaultReturn("7") on a method returning int is parsed with
                    // int.class into Integer 7 and stored. Exceptions from parse are not caught
                    // here, so "abc" for an int method throws NumberFormatException out of the
                    // constructor.
                    Object object = parser.parse(returnType, value);
                    if (object != null) {
                        mDefaultReturnMap.put(method, object);
                    }
                }
            }
            // An empty map becomes null, which the handlers treat as having no defaults.
            if (mDefaultReturnMap.isEmpty()) {
                mDefaultReturnMap = null;
            }
        }

        /**
         * 缓存所有的代理类的method到impl里面的方法上
         * 使用缓存的目的是防止proxy和impl对应的方法出现了异常
         */
        private void cacheProxyMethods(Class<T> proxy, Class<?> implClass) {
            mMethodCacheMap = new HashMap<>();
            // Interface getMethods includes inherited interface methods. getMethod on the
            // implementation finds only public methods, matched by name and exact parameter types,
            // and the return type is not compared. A method with no match is left out of the map.
            for (Method proxyMethod : proxy.getMethods()) {
                try {
                    Method implMethod = implClass.getMethod(proxyMethod.getName(),
                            proxyMethod.getParameterTypes());
                    mMethodCacheMap.put(proxyMethod, implMethod);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace(); // 不做其他处理
                }
            }
            if (mMethodCacheMap.isEmpty()) {
                mMethodCacheMap = null;
            }
        }

        /**
         * 通过代理类的Proxy寻找对应的impl对象
         */
        private Class<?> findProxyImplClass(Class<T> proxy) {
            Class<?> implClass = null;
            LotusImpl lotusImpl = proxy.getAnnotation(LotusImpl.class);
            // With no annotation or an empty value, the interface has no implementation and the
            // constructor falls back to the default proxy.
            if (lotusImpl == null) {
                return implClass;
            }
            String implName = lotusImpl.value();
            if (implName.length() == 0) {
                return implClass;
            }

            String valueFromClass = null;
            try {
                // Two loads happen here. The first loads the class that ProtocolDataClass names
                // from the annotation value; the second loads the class whose name
                // ProtocolDataClass reads from that first class. A missing class at either step
                // prints the trace and yields null.
                Class<?> cls = Class.forName(ProtocolDataClass
                        .getClassNameForPackage(implName));
                valueFromClass = ProtocolDataClass.getValueFromClass(cls);
                if (valueFromClass != null && valueFromClass.length() != 0) {
                    implClass = Class.forName(valueFromClass);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return implClass;
        }

        /**
         * Maps interface methods to parsed default values for both handlers. It is null when no
         * method has a usable default.
         */
        private Map<Method, Object> mDefaultReturnMap;//各个方法实现的默认返回值map

        /**
         * 不存在一个proxy对应着一个impl对象，这里需要自己创建一个默认的proxy对应的impl对象
         * 主要功能是将方法的调用直接转化为默认impl对象的一个方法调用
         */
        @SuppressWarnings("unchecked")
        private T generateDefaultProxyObject(Class<T> stub) {
            // Reports every call, even those that have a default. A primitive return type with no
            // default answers its zero value, as null would make Proxy throw NullPointerException.
            return (T) Proxy.newProxyInstance(stub.getClassLoader(),
                    new Class[]{stub}, new InvocationHandler() {
                        public Object invoke(Object object, Method method, Object[] args)
                                throws Throwable {
                            if (mCheckClassMethodCallback != null) {
                                mCheckClassMethodCallback.onCheckMethodFail(method.getName(),
                                        "the interface:" + mStub.getName()
                                                + " do not have any impl");
                            }
                            Object result = null;
                            if (mDefaultReturnMap != null) {
                                result = mDefaultReturnMap.get(method);
                            }
                            // A stored default triggers a second report, so a call that has a
                            // default produces two callbacks.
                            if (result != null && mCheckClassMethodCallback != null) {
                                mCheckClassMethodCallback
                                        .onReturnDefaultValue(
                                                method.getName(),
                                                "the interface:"
                                                        + mStub.getName()
                                                        + " do not have any impl but assign default return value");
                            }
                            Class<?> returnType = method.getReturnType();
                            // Example: for a method returning int, new int[1] holds 0 and
                            // Array.get boxes it to Integer 0. A void method keeps null, which
                            // Proxy accepts.
                            if (result == null && returnType.isPrimitive() && returnType != void.class) {
                                // No default: a primitive answers its zero value (0, false).
                                result = Array.get(Array.newInstance(returnType, 1), 0);
                            }
                            return result;
                        }
                    });
        }

        /**
         * 使用反射实例化一个proxy对象
         * 找到该proxy对象对应的impl实现
         * 使用该proxy的class和找到的impl实现的class通过动态代理的方法创建一个proxy对象，该proxy对象实现了proxy接口定义的方法
         */
        @SuppressWarnings("unchecked")
        private T generateProxyObject(Class<T> proxy) {
            T proxyObject = null;
            // newInstance needs an accessible no-argument constructor. If it throws, the trace is
            // printed, mProxyImplObject stays null and this method returns null.
            Class<?> implClass = findProxyImplClass(proxy);
            if (implClass != null) {
                try {
                    mProxyImplObject = implClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace(); // 访问控制权限、初始化异常等问题(一般不存在)
                }
            }
            if (mProxyImplObject != null) {
                // The method map is built before the proxy exists, and the handler only reads it
                // afterwards.
                cacheProxyMethods(proxy, implClass);
                proxyObject = (T) Proxy.newProxyInstance(proxy.getClassLoader(),
                        new Class[]{proxy}, new InvocationHandler() {
                            public Object invoke(Object proxy, Method method, Object[] args)
                                    throws Throwable {
                                Method implMethod = null;
                                if (mMethodCacheMap != null) {
                                    implMethod = mMethodCacheMap.get(method);
                                }
                                Object result;
                                if (implMethod != null) {
                                    // Runs on every call. Exceptions from the implementation reach
                                    // the caller as thrown by the implementation.
                                    implMethod.setAccessible(true);
                                    try {
                                        // args is null for a method without parameters, and
                                        // Method.invoke accepts null as no arguments.
                                        result = implMethod.invoke(mProxyImplObject, args);
                                    } catch (InvocationTargetException e) {
                                        throw e.getCause();
                                    }
                                } else {
                                    // Reached for interface methods the implementation lacks. It
                                    // is also reached for hashCode, equals and toString, which
                                    // Proxy routes to this handler but an interface's getMethods
                                    // does not list.
                                    if (mCheckClassMethodCallback != null) {
                                        mCheckClassMethodCallback.onCheckMethodFail(
                                                method.getName(), "the interface:"
                                                        + mStub.getName()
                                                        + " do not have impl of this method");
                                    }
                                    result = null;
                                    if (mDefaultReturnMap != null) {
                                        result = mDefaultReturnMap.get(method);
                                    }
                                    if (result != null && mCheckClassMethodCallback != null) {
                                        mCheckClassMethodCallback.onReturnDefaultValue(
                                                method.getName(),
                                                "the interface:"
                                                        + mStub.getName()
                                                        + " do not have impl of this method but assign default return value");
                                    }
                                    Class<?> returnType = method.getReturnType();
                                    if (result == null && returnType.isPrimitive() && returnType != void.class) {
                                        // As in the default proxy: a primitive answers its zero value.
                                        result = Array.get(Array.newInstance(returnType, 1), 0);
                                    }
                                }
                                return result;
                            }
                        });
            }
            return proxyObject;
        }

    }
}
