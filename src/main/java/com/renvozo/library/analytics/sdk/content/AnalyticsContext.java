/*
 * Holds one process's analytics state and wires the SDK together. ContextBuilder.build creates the
 * instance, publishes it as the static singleton and posts the storage load to the task thread.
 * When that load is done, onStorageReady restores the saved switchers, calls the init callback and
 * sends the stored cloud configuration to the config listeners. Settings are looked up on every
 * call: extras first, then manifest meta-data. The switcher set is shared between threads behind
 * its own lock, and its changes are saved back to storage on the task thread. EventBusHub carries
 * app-state and foreground events between modules.
 */
package com.renvozo.library.analytics.sdk.content;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.analytics.component.NetworkHelper;
import com.renvozo.library.analytics.sdk.core.store.OldStoreOption;
import com.renvozo.library.analytics.sdk.deviceinfo.JsonUtil;
import com.renvozo.library.analytics.sdk.file.ManagedFile;
import com.renvozo.library.analytics.sdk.lifecycle.ActivityLifecycleBus;
import com.renvozo.library.analytics.sdk.lifecycle.Converter;
import com.renvozo.library.analytics.sdk.lifecycle.LifecycleCallback;
import com.renvozo.library.analytics.sdk.lifecycle.LifecycleCallbacksFactory;
import com.renvozo.library.analytics.sdk.module.ExtraInfoModule;
import com.renvozo.library.analytics.sdk.module.SystemInfoModule;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.storage.StorageManager;
import com.renvozo.library.analytics.sdk.task.InitializingTask;
import com.renvozo.library.analytics.sdk.task.TaskManager;
import com.renvozo.library.analytics.sdk.tracker.IdTracker;
import com.renvozo.library.analytics.sdk.tracker.NetworkEventBus;
import com.renvozo.library.analytics.sdk.trigger.TriggerListener;
import com.renvozo.library.analytics.sdk.util.AppForegroundObserver;
import com.renvozo.library.analytics.sdk.util.AppStateObserver;
import com.renvozo.library.analytics.sdk.util.Broadcaster;
import com.renvozo.library.analytics.sdk.util.ConfigListener;
import com.renvozo.library.analytics.sdk.util.LifecycleListener;
import com.renvozo.library.analytics.sdk.util.ObserverGroupAware;
import com.renvozo.library.analytics.sdk.util.Timestamped;
import com.renvozo.library.analytics.sdk.util.intent.IntentInfo;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics client's settings and parts. One is built per process (by the client); the rest
 * of the SDK reaches it through {@link #getInstance()}.
 * <p>
 * Settings ("teemo_app_key", "teemo_upload_url", "teemo_ab_url", ...) are read from the
 * AnalyticsConfig.xml extras first, then from the application's manifest meta-data.
 */
public final class AnalyticsContext {

    /**
     * Null until ContextBuilder.build runs. Volatile so other threads see the published instance;
     * a second build replaces the first.
     */
    private static volatile AnalyticsContext instance;

    private final Application application;
    @Nullable
    private final Map<String, String> extras;
    private final boolean enabled;
    private final boolean uploadEnabled;
    private final InitCallback callback;
    private final NetworkHelper network;
    private final IdTracker.Callback idCallback;
    private final SystemInfoModule systemModule;
    private final ExtraInfoModule extraModule;
    private final ActivityLifecycleBus switchBus;
    private final ActivityLifecycleBus lifecycleBus;
    private final StorageManager storageManager;
    private final StorageOptions storageOptions = new StorageOptions();
    private final NetworkEventBus networkEventBus;
    private final EventBusHub eventBusHub = new EventBusHub();
    private final SessionConfig sessionConfig = new SessionConfig();
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Starts as just NETWORK. onStorageReady may replace it with the saved set. All access is
     * synchronized on the set because EnumSet is not thread-safe.
     */
    private final EnumSet<Switcher> switchers = EnumSet.of(Switcher.NETWORK);
    private final ManagedFile prefsFile;
    private final ManagedFile prefsMoFile;
    private final ManagedFile sharePrefsFile;
    private final ManagedFile logFile;

    private AnalyticsContext(ContextBuilder builder) {
        application = builder.application;
        extras = builder.extras;
        enabled = builder.enabled;
        uploadEnabled = builder.uploadEnabled;
        callback = builder.callback;
        network = builder.network;
        idCallback = builder.logSink;
        systemModule = builder.systemModule;
        extraModule = builder.extraModule;
        // The buses get an empty map instead of null when no extras were loaded.
        Map<String, String> settings = extras != null ? extras : Collections.<String, String>emptyMap();
        // Both buses share the page info provider. The switch bus sends pages to the task
        // dispatcher and the lifecycle bus to the page inscriber.
        switchBus = new ActivityLifecycleBus(builder.pageInfoProvider, builder.taskDispatcher, settings);
        lifecycleBus = new ActivityLifecycleBus(builder.pageInfoProvider, builder.pageInscriber, settings);

        File dir = new File(application.getFilesDir(), "teemo");
        prefsFile = new ManagedFile(dir, "teemo.prefs");
        // The .mo prefs file and the shared external prefs file exist only for the upload client.
        // The external one also needs an external storage root, so those getters can return null.
        prefsMoFile = uploadEnabled ? new ManagedFile(dir, "teemo.prefs.mo") : null;
        logFile = new ManagedFile(dir, "teemo.log");
        String root = ContentConfig.StoragePaths.externalRootPath;
        sharePrefsFile = uploadEnabled && root != null
                ? new ManagedFile(new File(root, ".analytics"), "shared.prefs") : null;

        // These three get this while the constructor is still running, so they come last and every
        // field above is already assigned for them.
        storageManager = new StorageManager(this);
        networkEventBus = new NetworkEventBus(this);
        lifecycleCallbacks = LifecycleCallbacksFactory.create(this);
    }

    public static AnalyticsContext getInstance() {
        return instance;
    }

    /**
     * Runs on the task thread after InitializingTask has loaded storage. Switchers are restored
     * before the init callback, so the callback sees the saved set.
     */
    private void onStorageReady() {
        String stored = storageManager.get(StorageKey.SWITCHER);
        if (stored != null) {
            synchronized (switchers) {
                switchers.clear();
                // Names that do not match a constant are skipped. "NETWORK,FOO,WIFI" gives
                // {NETWORK, WIFI}. A stored empty string splits to one empty name, which valueOf
                // rejects, so the set ends up empty.
                for (String name : stored.split(",")) {
                    try {
                        switchers.add(Switcher.valueOf(name));
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }
        if (callback != null) {
            callback.onInitialized(this);
        }
        // The stored value is wrapped and sent even when nothing was stored, so a listener may get
        // a Timestamped holding null.
        eventBusHub.dispatchConfig(new Timestamped<>(storageManager.get(StorageKey.CLOUD_CONTROL)));
    }

    public Context getAppContext() {
        return application;
    }

    private String setting(String key) {
        // containsKey decides, so a key in the extras whose value is null yields null and the
        // manifest is not consulted.
        if (extras != null && extras.containsKey(key)) {
            return extras.get(key);
        }
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Meta-data values can be numbers or booleans; String.valueOf turns, for example, the
            // integer 3 into "3".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private int intSetting(String key, int defaultValue) {
        String value = setting(key);
        try {
            // Null or empty gives the default, " 5 " gives 5 after trim, and "abc" gives the
            // default through the catch.
            return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 16 hex digits.
     */
    public String getAppKey() {
        return setting("teemo_app_key");
    }

    public String getAppPassword() {
        return setting("teemo_app_password");
    }

    /**
     * The collector's RSA public key (Base64, X.509).
     */
    public String getRsaKey() {
        return setting("teemo_rsa_key");
    }

    public short getEtVersion() {
        // The int is narrowed to short, so 70000 becomes 4464.
        return (short) intSetting("teemo_et_version", 0);
    }

    public byte getSdkVersion() {
        // The int is narrowed to byte, so 300 becomes 44; with no setting the result is 1.
        return (byte) intSetting("teemo_sdk_version", 1);
    }

    /**
     * 32 hex digits.
     */
    public String getAbAesKey() {
        return setting("teemo_ab_aes_key");
    }

    public byte getAbAesVersion() {
        // Narrowed to byte like getSdkVersion; with no setting the result is 0.
        return (byte) intSetting("teemo_ab_aes_version", 0);
    }

    public String getAbUrl() {
        return setting("teemo_ab_url");
    }

    public String getUploadUrl() {
        return setting("teemo_upload_url");
    }

    /**
     * True for the client that uploads, the one of the main process.
     */
    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isTestEnv() {
        return "true".equals(setting("teemo_test_env"));
    }

    /**
     * True when the settings came from AnalyticsConfig.xml.
     */
    public boolean isConfigLoaded() {
        return extras != null;
    }

    public boolean isSwitchEnabled(Switcher switcher) {
        synchronized (switchers) {
            // When the context was built disabled, every switcher reads as off, whatever the set
            // holds.
            return enabled && switchers.contains(switcher);
        }
    }

    public void enableSwitchers(Switcher... values) {
        synchronized (switchers) {
            Collections.addAll(switchers, values);
        }
        // Saved even when nothing changed, for example when enabling a switcher that is already
        // on.
        storeSwitchers();
    }

    public void disableSwitchers(Switcher... values) {
        synchronized (switchers) {
            for (Switcher value : values) {
                switchers.remove(value);
            }
        }
        storeSwitchers();
    }

    /**
     * Builds a comma-separated snapshot under the lock, in declaration order because EnumSet
     * iterates that way, so {WIFI, NETWORK} is saved as "NETWORK,WIFI". The write happens later on
     * the task thread, which is the format onStorageReady parses back.
     */
    private void storeSwitchers() {
        StringBuilder sb = new StringBuilder();
        synchronized (switchers) {
            for (Switcher switcher : switchers) {
                sb.append(sb.length() > 0 ? "," : "").append(switcher.name());
            }
        }
        final String value = sb.toString();
        TaskManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                storageManager.put(StorageKey.SWITCHER, value);
            }
        });
    }

    /**
     * The device information stored with each event, as JSON text.
     */
    public String collectDeviceInfo() {
        // Starts from an empty JSON object and lets each module that is present add its fields;
        // with neither module the result is "{}". DbUtils.insert calls this for every event it
        // stores.
        JsonUtil.JsonWrapper info = JsonUtil.parse("{}");
        if (systemModule != null) {
            // The SDK version is passed as text, for example "1".
            systemModule.collect(application, network, String.valueOf(getSdkVersion()), info);
        }
        if (extraModule != null) {
            extraModule.collect(application, storageManager, info);
        }
        return info.getJsonObject().toString();
    }

    public StorageOptions getStorageOptions() {
        return storageOptions;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    /**
     * Returns the same StorageManager as getStorageManager.
     */
    public StorageManager getSettings() {
        return storageManager;
    }

    public NetworkEventBus getNetworkEventBus() {
        return networkEventBus;
    }

    public IdTracker.Callback getIdCallback() {
        return idCallback;
    }

    public ActivityLifecycleBus getActivityLifecycleBus() {
        return lifecycleBus;
    }

    /**
     * This getter, getActivityDataCollector and getLifecycleBus all return the same lifecycle bus
     * as getActivityLifecycleBus; only getSwitchBus returns the other bus.
     */
    public ActivityLifecycleBus getActivityBus() {
        return lifecycleBus;
    }

    public ActivityLifecycleBus getActivityDataCollector() {
        return lifecycleBus;
    }

    public ActivityLifecycleBus getSwitchBus() {
        return switchBus;
    }

    public ActivityLifecycleBus getLifecycleBus() {
        return lifecycleBus;
    }

    public EventBusHub getEventBusHub() {
        return eventBusHub;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    public ManagedFile getLogFile() {
        return logFile;
    }

    public ManagedFile getPrefsFile() {
        return prefsFile;
    }

    @Nullable
    public ManagedFile getPrefsMoFile() {
        return prefsMoFile;
    }

    @Nullable
    public ManagedFile getSharePrefsFile() {
        return sharePrefsFile;
    }

    public interface InitCallback {
        void onInitialized(AnalyticsContext context);
    }

    /**
     * An inner, non-static class so that it can read this context's settings.
     */
    public final class StorageOptions {

        public IdTracker createIdProvider(AnalyticsContext context, boolean mainProcess) {
            return new IdTracker(context, mainProcess);
        }

        public OldStoreOption getOldStoreOption(AnalyticsContext context, boolean debug) {
            // The app token and retry count come from settings; the retry count defaults to 3 when
            // it is missing or not a number.
            return new OldStoreOption(setting("teemo_app_token"), intSetting("teemo_retry_count", 3));
        }
    }

    public static final class SessionConfig {
        /**
         * -1 means not set. Volatile so a delay set on one thread is seen on others.
         */
        private volatile int delay = -1;

        /**
         * Milliseconds between the app going to the background and its session ending.
         */
        public int getDelay(int defaultValue) {
            // Any negative value counts as not set. setDelay(0) makes this return 0 instead of the
            // default.
            return delay >= 0 ? delay : defaultValue;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }
    }

    /**
     * Joins the modules: app states (101 background, 102 foreground, 103 event stored) go to the
     * trigger listeners, foreground changes to the lifecycle and activity callbacks, the stored
     * cloud configuration to the config callbacks.
     */
    public static final class EventBusHub {
        /**
         * Two shared broadcast groups, one for app-state codes and one for foreground changes.
         */
        private final Broadcaster<AppStateObserver> states = new Broadcaster<AppStateObserver>() {
        };
        private final Broadcaster<AppForegroundObserver> foreground = new Broadcaster<AppForegroundObserver>() {
        };
        /**
         * Copy-on-write, so a listener added while dispatchConfig is iterating causes no
         * ConcurrentModificationException and is skipped for that pass.
         */
        private final List<ConfigListener> configListeners = new CopyOnWriteArrayList<>();

        public void registerConfigCallback(ConfigListener listener) {
            configListeners.add(listener);
        }

        public void registerLifecycleCallback(final LifecycleListener listener) {
            // Adapts a LifecycleListener to the foreground group: foreground calls onStart and
            // background calls onStop.
            foreground.add(new AppForegroundObserver() {
                @Override
                public void onForeground() {
                    listener.onStart();
                }

                @Override
                public void onBackground() {
                    listener.onStop();
                }
            });
        }

        public void registerLifecycleCallback(final TriggerListener listener) {
            states.add(new AppStateObserver() {
                @Override
                public void onAppStateChanged(int state) {
                    // The raw state code is passed straight through as the trigger type.
                    listener.setTriggerType(state);
                }
            });
        }

        public void registerActivityCallback(AppForegroundObserver observer) {
            foreground.add(observer);
        }

        public void registerActivityCallback(ObserverGroupAware<AppForegroundObserver> aware) {
            // Gives the object the foreground group itself rather than adding the object to it, so
            // the object works with that group directly.
            aware.setObserverGroup(foreground);
        }

        public void bindConfigBus(ObserverGroupAware<AppStateObserver> aware) {
            // Gives the object the app-state group, the same one trigger listeners are added to.
            aware.setObserverGroup(states);
        }

        void dispatchConfig(Timestamped<String> value) {
            for (ConfigListener listener : configListeners) {
                listener.onConfigUpdate(value);
            }
        }
    }

    public static final class ContextBuilder {
        private final Application application;
        private Map<String, String> extras;
        /**
         * Enabled defaults to true and upload to false, so only a builder that calls
         * setUploadEnabled(true) gets the upload-only files.
         */
        private boolean enabled = true;
        private boolean uploadEnabled;
        private InitCallback callback;
        private NetworkHelper network;
        /**
         * Becomes the context's IdTracker callback (getIdCallback).
         */
        private IdTracker.Callback logSink;
        private SystemInfoModule systemModule;
        private ExtraInfoModule extraModule;
        private Converter<Activity, IntentInfo> pageInfoProvider;
        private LifecycleCallback<Timestamped<IntentInfo>> taskDispatcher;
        private LifecycleCallback<Timestamped<IntentInfo>> pageInscriber;

        public ContextBuilder(Application application) {
            this.application = application;
        }

        public ContextBuilder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public ContextBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ContextBuilder setUploadEnabled(boolean uploadEnabled) {
            this.uploadEnabled = uploadEnabled;
            return this;
        }

        public ContextBuilder setCallback(InitCallback callback) {
            this.callback = callback;
            return this;
        }

        public ContextBuilder setNetwork(NetworkHelper network) {
            this.network = network;
            return this;
        }

        public ContextBuilder setLogSink(@Nullable IdTracker.Callback logSink) {
            this.logSink = logSink;
            return this;
        }

        public ContextBuilder setSystemModule(SystemInfoModule systemModule) {
            this.systemModule = systemModule;
            return this;
        }

        public ContextBuilder setExtraModule(ExtraInfoModule extraModule) {
            this.extraModule = extraModule;
            return this;
        }

        public ContextBuilder setPageInfoProvider(Converter<Activity, IntentInfo> pageInfoProvider) {
            this.pageInfoProvider = pageInfoProvider;
            return this;
        }

        public ContextBuilder setTaskDispatcher(LifecycleCallback<Timestamped<IntentInfo>> taskDispatcher) {
            this.taskDispatcher = taskDispatcher;
            return this;
        }

        public ContextBuilder setPageInscriber(LifecycleCallback<Timestamped<IntentInfo>> pageInscriber) {
            this.pageInscriber = pageInscriber;
            return this;
        }

        /**
         * Builds the context, makes it the process's instance, and loads its storage on the task
         * thread; the init callback and the config callbacks run there once it is loaded.
         */
        public AnalyticsContext build() {
            final AnalyticsContext context = new AnalyticsContext(this);
            // Published before the storage load is posted, so getInstance already returns this
            // context inside the task and on every thread.
            instance = context;
            TaskManager.getInstance().post(new InitializingTask(context.storageManager, new Runnable() {
                @Override
                public void run() {
                    context.onStorageReady();
                }
            }));
            return context;
        }
    }
}
