/*
 * Provides handleInt, which takes an int and does nothing with it.
 */
package com.renvozo.meipaimv.util;

/**
 * 读取和这个方法有关的代码时，可以明确这里并没有需要处理的逻辑。
 */
public class NoOpHelper {

    public static void handleInt(int value) {
        // 这个方法是一个占位方法，不需要任何代码
    }
}
