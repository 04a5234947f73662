package com.renvozo.mtuploader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.stubs.server.ApmUploadHandlers;
import com.renvozo.stubs.server.StandInServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Test helper that plays the host's part for uploads: the stand-in servers, the meta-data that
 * points the app at them, and binding UploadClient to MtUploadService, which runs in its own
 * process (":upload") so each message's data reaches it as a parcelled copy.
 */
public final class UploadHost {

    public final StandInServer server;
    public final ApmUploadHandlers handlers;

    public UploadHost() throws IOException {
        server = new StandInServer(0);
        // Handlers are installed before start, and the URLs below are built from getBaseUrl only
        // after start.
        handlers = ApmUploadHandlers.install(server);
        server.start();
        setMetaData("UPLOAD_TOKEN_URL", server.getBaseUrl() + "/upload/token");
        setMetaData("APM_UPLOAD_URL", server.getBaseUrl() + "/apm/upload");
        Application app = BaseApplication.getApplication();
        Intent intent = new Intent(app, MtUploadService.class);
        MtUploadService service = Robolectric.buildService(MtUploadService.class, intent).create().get();
        // Messages sent through this Messenger go straight to the handler behind the service's
        // onBind binder, with no copying.
        final Messenger serviceMessenger = new Messenger(service.onBind(intent));
        // The boundary's handler runs on the main looper, so a client's message is forwarded only
        // when that looper is run, for example by runUntil.
        Messenger boundary = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain with these arguments carries over only what, arg1 and arg2; obj
                // is not copied, and replyTo is set on the next line.
                Message copy = Message.obtain(null, msg.what, msg.arg1, msg.arg2);
                copy.replyTo = msg.replyTo;
                Bundle data = msg.peekData();
                if (data != null) {
                    // Writing the bundle out and reading it back from position 0 gives the service
                    // a separate bundle, so neither side sees the other's later changes to it.
                    Parcel parcel = Parcel.obtain();
                    data.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    copy.setData(Bundle.CREATOR.createFromParcel(parcel));
                    // The parcel is recycled only after createFromParcel has read everything it
                    // needs.
                    parcel.recycle();
                }
                try {
                    serviceMessenger.send(copy);
                } catch (RemoteException e) {
                    // handleMessage cannot throw a checked exception, so a failed send surfaces as
                    // IllegalStateException on the looper.
                    throw new IllegalStateException(e);
                }
            }
        });
        // From here on, binding MtUploadService hands clients the boundary's binder, never the
        // service's, so every message passes through the copy step above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MtUploadService.class),
                boundary.getBinder());
    }

    public static void setMetaData(String key, String value) {
        Application app = BaseApplication.getApplication();
        // Edits the ApplicationInfo that the shadow package manager itself holds, so later reads
        // of the meta-data see the new value.
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // metaData is null when the manifest declares none; the bundle is made once, and later
        // calls add keys or overwrite a key of the same name.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The 20 s deadline is wall time, not Robolectric's clock.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // The condition is checked before each idle, so if it already holds the looper is not run
        // at all.
        while (!done.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The service process goes away: the client forgets it, and the servers stop. */
    public void close() {
        Application app = BaseApplication.getApplication();
        // Every connection Robolectric has bound hears onServiceDisconnected, as the system would
        // report when the service's process dies.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MtUploadService.class));
        }
        // The server stops only after the clients have been told, so no client is still treating
        // the service as live when its endpoints vanish.
        server.stop();
    }
}
