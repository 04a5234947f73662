/*
 * Process-wide singleton that runs all connection work on one background HandlerThread. The notify
 * methods only post messages, and handleMessage runs them one at a time against MqttConnection.
 * Reconnects are posted with a delay that grows with the number of attempts already made;
 * clearReconnectAction cancels the pending one and resets that count. init or initContext must set
 * the application context before any message is handled, because every branch passes it on.
 * startPush and stopPush toggle the channel switch and manage a runtime connectivity receiver.
 */
package com.renvozo.pushkit.mtpush.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.MqttConnection;
import com.renvozo.pushkit.mtpush.PushConfig;
import com.renvozo.pushkit.mtpush.PushRegistrar;
import com.renvozo.pushkit.mtpush.WakeupReceiver;
import com.renvozo.pushkit.mtpush.WakeupService;

public class MTPushManager implements Handler.Callback {
    
    public static final int MSG_DO_CONNECT = 1;
    public static final int MSG_RECONNECT = 2;
    public static final int MSG_CHECK_PING = 3;
    public static final int MSG_TRY_SUBSCRIBE = 4;

    private static final MTPushManager INSTANCE = new MTPushManager();
    
    private Context applicationContext;
    private Handler handler;
    private int tryReconnectCount;
    private boolean isReconnecting;
    private WakeupReceiver wakeupReceiver;

    private MTPushManager() {
        tryReconnectCount = 0;
        isReconnecting = false;
        // The thread starts in the constructor, so the handler exists as soon as the class loads,
        // and this class never quits the thread.
        HandlerThread handlerThread = new HandlerThread("mtpush.word.thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    public static MTPushManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Backoff by completed attempts: counts 0 to 7 wait 10 s, 8 to 13 wait 60 s, 14 to 20 wait 300
     * s, and above 20 wait 600 s. For example, after nine handled reconnects the next wait is 60
     * 000 ms.
     */
    private long waitingTime() {
        int sec = 10;
        
        if (tryReconnectCount > 20) {
            sec = 600;
        } else if (tryReconnectCount > 13) {
            sec = 300;
        } else if (tryReconnectCount > 7) {
            sec = 60;
        }
        
        return sec * 1000l;
    }

    /**
     * Removing the queued MSG_RECONNECT stops a scheduled attempt from firing, and the reset means
     * the next backoff starts again at 10 s.
     */
    public void clearReconnectAction() {
        handler.removeMessages(MSG_RECONNECT);
        clearReconnectCount();
    }

    public void clearReconnectCount() {
        tryReconnectCount = 0;
        isReconnecting = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_DO_CONNECT: {
            MqttConnection.getInstance().registerDefault(applicationContext);
            break;
        }
        case MSG_RECONNECT: {
            // Counted here, when the attempt actually runs, so a cancelled message never raises
            // the backoff.
            tryReconnectCount++;
            MqttConnection.getInstance().registerDefault(applicationContext);
            break;
        }
        case MSG_CHECK_PING: {
            // A ping check is handled by destroying the current connection.
            MqttConnection.getInstance().destroy();
            break;
        }
        case MSG_TRY_SUBSCRIBE: {
            String aliasString = PushRegistrar.getClientId(applicationContext);
            MqttConnection.getInstance().subscribe(aliasString);
            PushHelper.getLogger().info("PushClient has been Connected");
            break;
        }
        default:
            break;
        }

        return true;
    }

    public void init(Context context, boolean debug) {
        initContext(context);

        PushHelper.getLogger().info(" MTPush init isDebug = " + debug);

        PushConfig.getInstance().setDebug(context, debug);
    }

    public void initContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }

    public void notifyCheckPing() {
        handler.sendEmptyMessage(MSG_CHECK_PING);
    }

    public void notifyDoConnect() {
        handler.sendEmptyMessage(MSG_DO_CONNECT);
    }

    /**
     * The flag is set before scheduling and stays true until clearReconnectCount. Each call posts
     * another delayed message, so repeated calls without clearing can queue several attempts.
     */
    public void notifyReconnect() {
        isReconnecting = true;
        
        long timeout = waitingTime();
        PushHelper.getLogger().info("mtpush: notify 2 reconnect, wait=" + (timeout / 1000));
        
        handler.sendEmptyMessageDelayed(MSG_RECONNECT, timeout);
    }

    public void notifyTrySubscribe() {
        handler.sendEmptyMessage(MSG_TRY_SUBSCRIBE);
    }

    public void startPush(Context context) {
        PushConfig.getInstance().setChannelSwitch(context, true);
        PushRegistrar.connect(context);
        
        PushHelper.sendTokenBroadcast(context, PushRegistrar.getToken(context), MTPushConstants.CHANNEL_ID);
        WakeupService.start(context);
        
        // From API 24 the connectivity broadcast reaches only receivers registered at runtime, so
        // the receiver is registered here instead of in the manifest.
        if (Build.VERSION.SDK_INT >= 24) {
            if (wakeupReceiver == null) {
                // Created synchronously, so a second startPush that arrives before the posted
                // registration runs sees a non-null receiver and does not register twice. The
                // registration itself runs on the main thread.
                wakeupReceiver = new WakeupReceiver();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        context.getApplicationContext().registerReceiver(wakeupReceiver, filter);
                        PushHelper.getLogger().info("mt register CONNECTIVITY_ACTION on " + Build.VERSION.SDK_INT);
                    }
                });
            }
        }
    }

    public void stopPush(Context context) {
        PushConfig.getInstance().setChannelSwitch(context, false);
        MqttConnection.getInstance().disconnect();
        
        // Nulling the field lets a later startPush register a fresh receiver.
        if (wakeupReceiver != null) {
            context.getApplicationContext().unregisterReceiver(wakeupReceiver);
            PushHelper.getLogger().info("mt unregister CONNECTIVITY_ACTION");
            wakeupReceiver = null;
        }        
    }
}
