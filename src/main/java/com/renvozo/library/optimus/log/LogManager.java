/*
 * Provides static logging over one shared DefaultLogger. A forwarding RecordStore passes every
 * call to it, so every helper given the forwarder shares the level set through setLevel. The
 * static debug and error methods go through one internal LogHelper.
 */
package com.renvozo.library.optimus.log;

import com.renvozo.library.optimus.store.RecordStore;

/**
 * 对外提供LogHelper使用的LogManager
 */
public class LogManager {
    // 实现RecordStore接口就可以获取到Log的内容，并进行相应的操作
    private static RecordStore defaultLogger = new DefaultLogger();

    /**
     * Reads the defaultLogger field on each call instead of keeping its own copy, so all helpers
     * see its current level.
     */
    private static RecordStore forwardingLogger = new RecordStore() {
        @Override
        public int getCode() {
            return defaultLogger.getCode();
        }

        @Override
        public void setCode(int code) {
            defaultLogger.setCode(code);
        }

        @Override
        public void storeValue(String key, String value) {
            defaultLogger.storeValue(key, value);
        }

        @Override
        public void deleteValue(String key, String value) {
            defaultLogger.deleteValue(key, value);
        }

        @Override
        public void updateValue(String key, String value) {
            defaultLogger.updateValue(key, value);
        }

        @Override
        public void replaceValue(String key, String value) {
            defaultLogger.replaceValue(key, value);
        }
    };

    // 单例的形式
    private static LogHelper helper = new LogHelper(forwardingLogger);


    /**
     * 返回当前的打印等级
     */
    public static int getLevel() {
        return defaultLogger.getCode();
    }

    /**
     * 设置log的打印等级
     */
    public static void setLevel(int level) {
        defaultLogger.setCode(level);
    }

    /**
     * 设置可以个性化配置的log
     */
    public static void setLogger(LogHelper logger) {
        // Replaces whatever RecordStore the helper had with the shared forwarder. A null helper is
        // ignored.
        if (null != logger) {
            logger.setLogger(forwardingLogger);
        }
    }

    /**
     * 清空个性化设置的logger
     */
    public static void clearLogger(LogHelper logger) {
        if (null != logger) {
            // The helper then drops all output until a logger is set again.
            logger.setLogger(null);
        }
    }


    // -----------------------------  以下的方法都是LogHelper的扩展


    public static void debug(String tag, String message) {
        // Passed on as deleteValue. Example: at the default level 0 it prints; after setLevel(2)
        // debug output is suppressed but errors still print.
        helper.debug(tag, message);
    }

    public static void error(String tag, String message) {
        helper.error(tag, message);
    }


}
