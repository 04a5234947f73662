/*
 * Static facade of the analytics SDK. builder returns a Config that collects settings, and
 * Config.start validates them and creates the single process-wide client: the enabled client in
 * the main process and the disabled one elsewhere. Every other public method delegates to that
 * client and throws UnsupportedOperationException until start has succeeded.
 */
package com.renvozo.library.analytics;

import android.app.Application;
import android.support.annotation.Nullable;

import com.renvozo.library.analytics.client.AnalyticsClient;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.deviceinfo.ProcessUtils;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.intent.Event;

import java.security.InvalidParameterException;

/**
 * Analytics SDK
 *
 * <ul>
 * <li><h1>初始化</h1>
 * <pre>{@code
 * Teemo.builder(application)
 *     .setEnabled(true)
 *     .setProductId(productId)
 *     .start();
 * }</pre>
 * </li>
 * <li><h1>事件上报</h1>
 * <pre>{@code
 * Teemo.logEvent(action, dataType, label, ...);
 * }</pre>
 * </li>
 * <li><h1>配置属性</h1>
 * <pre>{@code
 * Teemo.enableSwitchers(switchers);            // 启用采集开关属性
 * Teemo.setUid("...");                         // 关联用户ID
 * Teemo.setChannel("...");                     // 渠道信息
 * Teemo.getDeviceId();                         // 获取设备ID
 * }</pre>
 * </li>
 * </ul>
 */
public class Teemo {
    /**
     * Set once by setupClient and never cleared.
     */
    private static AnalyticsClient client;

    public static Config builder(Application application) {
        return new Config(application);
    }

    /**
     * 获取设备标识符
     *
     * @return 设备识别码
     */
    @Nullable
    public static String getDeviceId() {
        // Every delegating method below uses the same guard, so a call made before start fails
        // instead of returning a default.
        if (client == null) {
            throw new UnsupportedOperationException(
                    "Teemo Please call 'setup(Application).start()' method in this before!");
        }
        return client.getDeviceId();
    }

    /**
     * 上报事件
     *
     * @param action   操作类型
     * @param dataType 数据类型
     * @param label    事件标识
     * @param extras   额外属性
     */
    public static void logEvent(int action, int dataType, String label, Event.Attribute... extras) {
        if (client == null) {
            throw new UnsupportedOperationException(
                    "Teemo Please call 'setup(Application).start()' method in this before!");
        }
        // The timestamp is always passed as 0 here.
        client.forwardEvent(new EventRecord(action, dataType, label, 0, extras));
    }

    /**
     * 设置用户标识信息
     *
     * @param uid 用户ID
     */
    public static void setUid(String uid) {
        if (client == null) {
            throw new UnsupportedOperationException(
                    "Teemo Please call 'setup(Application).start()' method in this before!");
        }
        client.setUid(uid);
    }

    /**
     * 启用采集开关属性
     *
     * @param switchers 功能开关
     */
    public static void enableSwitchers(Switcher... switchers) {
        if (client == null) {
            throw new UnsupportedOperationException(
                    "Teemo Please call 'setup(Application).start()' method in this before!");
        }
        client.enableSwitchers(switchers);
    }

    /**
     * 设置渠道
     *
     * @param channel 渠道信息
     */
    public static void setChannel(String channel) {
        if (client == null) {
            throw new UnsupportedOperationException(
                    "Teemo Please call 'setup(Application).start()' method in this before!");
        }
        client.setChannel(channel);
    }

    /**
     * 禁用采集开关属性
     *
     * @param switchers 功能开关
     */
    public static void disableSwitchers(Switcher... switchers) {
        if (client == null) {
            throw new UnsupportedOperationException(
                    "Teemo Please call 'setup(Application).start()' method in this before!");
        }
        client.disableSwitchers(switchers);
    }

    private static void setupClient(Config config) {
        // A second start throws, even with a different Config.
        if (client != null) {
            throw new UnsupportedOperationException("Teemo.setup only support initialization once.");
        }
        final long start = System.currentTimeMillis();
        // Only the process check picks the client; the enabled flag from Config reaches the
        // context in both cases.
        if (ProcessUtils.isMainProcess(config.application)) {
            // client is assigned only after the constructor returns, so if construction throws, it
            // stays null and start may be called again.
            client = new EnabledAnalytics(config);
        } else {
            client = new DisabledAnalytics(config);
        }
        // Logs how long client creation took, in milliseconds.
        Logger.infoFormat("Teemo", "TimeElapsed(%s):%sms", "Teemo.setup", (System.currentTimeMillis() - start));
    }

    public static class Config {
        final Application application;
        LogListener listener;
        /**
         * Defaults are console logging at ASSERT, file logging at ERROR, no config file and
         * analytics enabled.
         */
        LogLevel consoleLevel = LogLevel.ASSERT;
        LogLevel fileLevel = LogLevel.ERROR;
        boolean useConfigFile = false;
        boolean enabled = true;
        /**
         * Passed to the page info provider when the context is built.
         */
        int productId = 0x111;

        Config(Application application) {
            this.application = application;
        }

        public Config setProductId(int productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 设置监听器
         *
         * @param listener 日志监听器
         * @return Teemo.Config
         */
        public Config setListener(@Nullable LogListener listener) {
            // A null listener means no id-change notifications are wired.
            this.listener = listener;
            return this;
        }

        /**
         * 设置控制台日志打印级别
         *
         * @param consoleLevel 级别
         * @return Teemo.Config
         */
        public Config setConsoleLevel(LogLevel consoleLevel) {
            this.consoleLevel = consoleLevel;
            return this;
        }

        /**
         * 设置文件日志打印级别
         *
         * @param fileLevel 级别
         * @return Teemo.Config
         */
        public Config setFileLevel(LogLevel fileLevel) {
            this.fileLevel = fileLevel;
            return this;
        }

        /**
         * When true, the client reads AnalyticsConfig.xml from the external storage root during
         * construction and passes its entries to the context as extras.
         */
        public Config setUseConfigFile(boolean useConfigFile) {
            this.useConfigFile = useConfigFile;
            return this;
        }

        /**
         * 设置是否启用统计分析（上报功能）
         *
         * @param enabled Default is true.
         * @return Teemo.Config
         */
        public Config setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void start() {
            // Checks only for a null application and null levels; productId and listener are not
            // validated.
            if (application == null) {
                throw new InvalidParameterException("mApplication isn't null.");
            }
            if (consoleLevel == null || fileLevel == null) {
                throw new InvalidParameterException("LogConsoleLevel and LogFileLevel isn't null.");
            }
            // Client creation runs synchronously on the calling thread.
            Teemo.setupClient(this);
        }
    }
}
