/*
 * Its static value holds the binary name of the class used for Greeter; the $ marks a nested
 * class.
 */
package com.renvozo.library.lotus.data;

/** Test data: names the implementation of LotusTest's Greeter, as the app's lotus.data classes do. */
public class GreeterImpl {
    public static String value = "com.renvozo.library.lotus.LotusTest$EnglishGreeter";
}
