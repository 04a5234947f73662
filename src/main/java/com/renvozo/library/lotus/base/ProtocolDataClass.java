/*
 * Builds the name of a data class from a key, and reads the implementation's class name from that
 * class's public static value field.
 */
package com.renvozo.library.lotus.base;

import java.lang.reflect.Field;

/**
 * Where Lotus finds the implementation of an interface: the class {@code lotus.data.<key>} holds
 * the implementation's class name in its static {@code value} field.
 */
public final class ProtocolDataClass {

    private static final String DATA_PACKAGE = "com.renvozo.library.lotus.data.";

    private ProtocolDataClass() {
    }

    public static String getClassNameForPackage(String key) {
        // Plain concatenation: the key is appended right after the prefix, which already ends in a
        // dot.
        return DATA_PACKAGE + key;
    }

    public static String getValueFromClass(Class<?> cls) {
        try {
            // getField sees only public fields, inherited ones included; a missing field lands in
            // the catch and yields null.
            Field field = cls.getField("value");
            // The null receiver reads a static field.
            Object value = field.get(null);
            return value == null ? null : value.toString();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
