/*
 * Shared base for the analytics clients. The constructor configures logging, optionally loads
 * key/value extras from an XML file on external storage, and assembles an AnalyticsContext from
 * the network, module, page and task components. Subclasses adjust the builder before it is built
 * and react once the context exists. The constructor then hooks the context's activity lifecycle
 * callbacks into the application and installs a process-wide crash handler. The common client
 * calls read and write through the context, while switcher toggling and the initialization
 * callback do nothing here unless a subclass overrides them.
 */
package com.renvozo.library.analytics;

import android.support.annotation.Nullable;
import android.util.Xml;

import com.renvozo.library.analytics.client.AnalyticsClient;
import com.renvozo.library.analytics.client.CrashHandler;
import com.renvozo.library.analytics.component.NetworkHelper;
import com.renvozo.library.analytics.core.ActivityPageInfoProvider;
import com.renvozo.library.analytics.core.ActivityPageInscriber;
import com.renvozo.library.analytics.core.ActivityTaskDispatcher;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.ContentConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.db.KeyValueStore;
import com.renvozo.library.analytics.sdk.deviceinfo.IoUtil;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.module.ExtraInfoModule;
import com.renvozo.library.analytics.sdk.module.SystemInfoModule;
import com.renvozo.library.analytics.sdk.tracker.IdTracker;
import com.renvozo.library.analytics.sdk.tracker.NetworkEventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

abstract class BaseAnalyticsClient implements AnalyticsClient, AnalyticsContext.InitCallback {
    final AnalyticsContext context;

    BaseAnalyticsClient(Teemo.Config config) {
        // Configured first so that any logging during the rest of construction uses the requested
        // console and file levels.
        Logger.configure(config.consoleLevel.level, config.fileLevel.level);
        Map<String, String> extras = null;
        if (config.useConfigFile) {
            extras = readConfigFile(config);
        }

        // Registers this client as the context's InitCallback and asks the subclass for the id log
        // sink.
        final AnalyticsContext.ContextBuilder builder = new AnalyticsContext.ContextBuilder(config.application)
                .setExtras(extras)
                .setEnabled(config.enabled)
                .setCallback(this)
                .setNetwork(NetworkHelper.create())
                .setLogSink(createLogSink(config.listener))
                .setSystemModule(new SystemInfoModule())
                .setExtraModule(new ExtraInfoModule())
                .setPageInfoProvider(new ActivityPageInfoProvider(config.productId))
                .setTaskDispatcher(new ActivityTaskDispatcher())
                .setPageInscriber(new ActivityPageInscriber());
        // configure, createLogSink and onClientCreated are called from this constructor, so they
        // run before any field initializers of the subclass.
        configure(builder);
        context = builder.build();
        onClientCreated(context);

        config.application.registerActivityLifecycleCallbacks(context.getLifecycleCallbacks());
        // Replaces the thread default uncaught exception handler for the whole process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    private static Map<String, String> readConfigFile(Teemo.Config config) {
        if (!config.useConfigFile) {
            return null;
        }
        // The debug flag is set as soon as file reading is requested, even when the file turns out
        // to be absent.
        ContentConfig.debugMode = true;
        final String rootPath = ContentConfig.StoragePaths.externalRootPath;
        if (rootPath == null) {
            return null;
        }
        String filePath = rootPath + File.separator + "AnalyticsConfig.xml";
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");

            Map<String, String> props = new HashMap<>(16);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each start tag with at least one attribute becomes one entry: the first
                        // attribute's value is the key and the element's text is the value. A
                        // repeated key keeps the last value.
                        if (parser.getAttributeCount() > 0) {
                            String attributeValue = parser.getAttributeValue(0);
                            props.put(attributeValue, parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            return props;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            IoUtil.close(stream);
        }

        return null;
    }

    abstract void configure(AnalyticsContext.ContextBuilder builder);

    abstract void onClientCreated(AnalyticsContext context);

    protected abstract boolean isMainProcess();

    IdTracker.Callback createLogSink(@Nullable LogListener listener) {
        return null;
    }

    @Override
    public String getDeviceId() {
        // Creates a new id provider on every call and passes it the subclass's main-process flag.
        return context.getStorageOptions().createIdProvider(context, isMainProcess()).getDeviceId();
    }

    @Override
    public void forwardEvent(EventRecord event) {
        // Events are dropped silently when the context has no network event bus.
        final NetworkEventBus networkEventBus = context.getNetworkEventBus();
        if (networkEventBus != null) {
            networkEventBus.send(event);
        }
    }

    @Override
    public void setUid(String uid) {
        // Both setters persist into the key-value store under fixed keys, "uid" here and "channel"
        // below.
        KeyValueStore.put(context.getAppContext(), "uid", uid);
    }

    @Override
    public void setChannel(String channel) {
        KeyValueStore.put(context.getAppContext(), "channel", channel);
    }

    @Override
    public void enableSwitchers(Switcher... switchers) {
    }

    @Override
    public void disableSwitchers(Switcher... switchers) {
    }

    @Override
    public void onInitialized(AnalyticsContext context) {
    }
}
