/*
 * Client used in the main process: it builds the context with uploading on, forwards switcher
 * changes to the context, and wraps any LogListener so that it hears only actual device id
 * changes. When the context reports initialization, it first stores any default device identifiers
 * that are still empty. It then registers the session, migration, upload, launch, lifecycle,
 * location and exception components on the context's event bus hub. The UploadScheduler is given
 * this client, which implements UploadCallback and relays upload results to an EventCallback when
 * one is set.
 */
package com.renvozo.library.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.analytics.client.ExceptionMonitor;
import com.renvozo.library.analytics.component.SessionTracker;
import com.renvozo.library.analytics.core.AppLifecycleMonitor;
import com.renvozo.library.analytics.migration.AnalyticsMigrationHelper;
import com.renvozo.library.analytics.migration.MigrationTrigger;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.deviceinfo.DeviceInfo;
import com.renvozo.library.analytics.sdk.deviceinfo.StringUtils;
import com.renvozo.library.analytics.sdk.http.HttpClient;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.module.LaunchModule;
import com.renvozo.library.analytics.sdk.module.LocationModule;
import com.renvozo.library.analytics.sdk.module.SessionModule;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.storage.StorageManager;
import com.renvozo.library.analytics.sdk.tracker.IdTracker;
import com.renvozo.library.analytics.upload.UploadScheduler;
import com.renvozo.library.analytics.upload.UploadCallback;

/**
 * 统计 SDK 正常使用
 */
final class EnabledAnalytics extends BaseAnalyticsClient implements UploadCallback {
    private EventCallback eventCallback;

    EnabledAnalytics(Teemo.Config config) {
        super(config);
    }

    @Override
    void configure(AnalyticsContext.ContextBuilder builder) {
        builder.setUploadEnabled(true);
    }

    @Override
    void onClientCreated(AnalyticsContext context) {
    }

    @Override
    protected boolean isMainProcess() {
        return true;
    }

    @Override
    IdTracker.Callback createLogSink(@Nullable LogListener listener) {
        // Without a listener, no sink is created and the context gets null.
        return listener == null ? null : new IdChangeForwarder(listener);
    }

    @Override
    public void enableSwitchers(Switcher... switchers) {
        context.enableSwitchers(switchers);
    }

    @Override
    public void disableSwitchers(Switcher... switchers) {
        context.disableSwitchers(switchers);
    }

    @Override
    public void onUploadResult(long cost, @NonNull HttpClient.HttpResponse response) {
        // The response body bytes are decoded with the platform default charset, a null body is
        // passed on as null, and the long cost widens to double.
        if (eventCallback != null) {
            eventCallback.onEvent(
                    response.getStatusCode(),
                    response.getBody() == null ? null : new String(response.getBody()),
                    cost,
                    response.isConnected(),
                    response.getErrorCode()
            );
        }
    }

    @Override
    public void onInitialized(AnalyticsContext context) {
        // Stored ids are filled first, so they are already in storage when the components below
        // are registered.
        fillDefaultIds(context);
        super.onInitialized(context);

        Context ctx = context.getAppContext();
        AnalyticsContext.EventBusHub hub = context.getEventBusHub();

        hub.registerConfigCallback(new MigrationTrigger());

        // One tracker instance is registered for both lifecycle and activity callbacks, so both
        // kinds of callback reach the same object.
        SessionTracker sessionTracker = new SessionTracker();
        hub.registerLifecycleCallback(sessionTracker);
        hub.registerActivityCallback(sessionTracker);

        hub.registerLifecycleCallback(new AnalyticsMigrationHelper());
        hub.registerConfigCallback(new SessionModule());
        hub.registerLifecycleCallback(new UploadScheduler(this));
        hub.registerActivityCallback(new LaunchModule());
        // The monitor joins the config bus and also supplies its own activity callbacks to the
        // hub.
        AppLifecycleMonitor lifecycleMonitor = new AppLifecycleMonitor(ctx);
        hub.bindConfigBus(lifecycleMonitor);
        hub.registerActivityCallback(lifecycleMonitor.getActivityCallbacks());
        hub.bindConfigBus(context.getNetworkEventBus());
        hub.bindConfigBus(context.getActivityDataCollector());
        // As with the session tracker, one location module serves both the lifecycle and config
        // channels, and the exception monitor below does the same for lifecycle and activity.
        final LocationModule locationModule = new LocationModule(ctx);
        hub.registerLifecycleCallback(locationModule);
        hub.registerConfigCallback(locationModule);
        ExceptionMonitor monitor = new ExceptionMonitor();
        hub.registerLifecycleCallback(monitor);
        hub.registerActivityCallback(monitor);

        Logger.info("SetupMainClient", "On initialized done!");
    }

    private void fillDefaultIds(AnalyticsContext ctx) {
        // Each of the four ids is looked up only when its stored value is null or empty, and the
        // result of that lookup, with an empty default, is stored. An id that stays empty is
        // looked up again on the next initialization.
        StorageManager storage = ctx.getSettings();
        if (TextUtils.isEmpty(storage.get(StorageKey.IMEI))) {
            storage.put(StorageKey.IMEI, DeviceInfo.DeviceIdentity.getDeviceId2(ctx.getAppContext(), ""));
        }
        if (TextUtils.isEmpty(storage.get(StorageKey.ICC_ID))) {
            storage.put(StorageKey.ICC_ID, DeviceInfo.DeviceIdentity.getSimSerial(ctx.getAppContext(), ""));
        }
        if (TextUtils.isEmpty(storage.get(StorageKey.ANDROID_ID))) {
            storage.put(StorageKey.ANDROID_ID, DeviceInfo.DeviceIdentity.getAndroidId(ctx.getAppContext(), ""));
        }
        if (TextUtils.isEmpty(storage.get(StorageKey.MAC))) {
            storage.put(StorageKey.MAC, DeviceInfo.NetworkInfoUtil.getWifiMacAddress(ctx.getAppContext(), ""));
        }
    }

    /**
     * Remembers the last id and type it forwarded and calls the listener only when either one
     * changes, treating a null info as a null id with type 0. For example, receiving id "x" with
     * type 1 twice notifies once, and a later type 2 notifies again.
     */
    private static class IdChangeForwarder implements IdTracker.Callback {
        @NonNull
        private final LogListener listener;
        private String lastId;
        private int lastType;

        IdChangeForwarder(@NonNull LogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(IdTracker.Info info) {
            String id = info == null ? null : info.getId();
            int type = info == null ? 0 : info.getType();
            if (!StringUtils.equals(lastId, id) || lastType != type) {
                lastId = id;
                lastType = type;
                listener.onIdChanged(id, type);
            }
        }
    }
}
