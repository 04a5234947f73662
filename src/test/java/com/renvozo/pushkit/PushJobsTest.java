package com.renvozo.pushkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.pushkit.mtpush.MqttConnection;
import com.renvozo.pushkit.mtpush.PushConfig;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;
import com.renvozo.stubs.server.PushHandlers;
import com.renvozo.stubs.server.StandInServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The push jobs through MeituPush as the app calls it: the push API and the MQTT channel's server
 * are the stand-in server of stubs/, the broker is Debian's mosquitto on a free 127.0.0.1 port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PushJobsTest {

    /** PUSH_KIT_APP_ID of the manifest less its last character, as PushHelper reads it */
    private static final String APP_ID = "1000001";

    private StandInServer server;
    private PushHandlers handlers;
    private Process broker;
    private int brokerPort;
    private File brokerConf;
    private Application app;
    /**
     * Filled by Receiver.onPush; tests read it from the polling loop.
     */
    private final List<PushInfo> pushed = new CopyOnWriteArrayList<>();
    /** paths of the SDK's HTTP calls that have ended, answered or not */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Lets tearDown skip stopping a server that the failure test stopped on purpose.
     */
    private boolean serverStopped;

    /**
     * Public static so it can be built as a plain receiver; it only collects onPush payloads, and
     * clicks and tokens are ignored.
     */
    public static class Receiver extends MeituPushReceiver {
        final List<PushInfo> pushed;

        Receiver(List<PushInfo> pushed) {
            this.pushed = pushed;
        }

        @Override
        protected void onClickedPush(Context context, PushInfo pushinfo, PushChannel pushChannel) {
        }

        @Override
        protected void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
            pushed.add(pushInfo);
        }

        @Override
        protected void onReceiveToken(Context context, String token, PushChannel channel) {
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID is set before any SDK call, so the device's identity is the same in
        // every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        server = new StandInServer(0);
        handlers = PushHandlers.install(server);
        server.start();
        // The MQTT channel's server is named in the code (PushConfig.getBaseUrl): the SDK's HTTP
        // client is handed a rewrite of that host to the stand-in server.
        final HttpUrl base = HttpUrl.parse(server.getBaseUrl());
        setStatic(PushHelper.class, "httpClient", new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            if (url.host().endsWith("push-service.example")) {
                url = url.newBuilder().scheme("http").host(base.host()).port(base.port())
                        .encodedPath("/mtpush" + url.encodedPath()).build();
            }
            try {
                return chain.proceed(chain.request().newBuilder().url(url).build());
            } finally {
                calls.add(url.encodedPath());
            }
        }).build());
        // A fresh manager for this application (the SDK keeps one per process).
        setStatic(PushManager.class, "instance", null);
        // no init call before this test (the SDK lets one through every 2 s of Robolectric's clock)
        MeituPush.lastCallTime = Long.MIN_VALUE / 2;
        // Gives the SDK its context before the store calls below.
        MeituPush.initContextAndSmallIcon(app, android.R.drawable.stat_notify_chat);
        PushConfigStore.getInstance().clearPendingTokens();
        PushConfigStore.getInstance().setPendingReupload(false);
        PushConfigStore.getInstance().setHost(server.getBaseUrl() + "/pushkit/");
        // The app's receiver of the manifest would take each push first (the SDK lets a push id
        // through once): the test's receiver stands in for it.
        Intent pushAction = new Intent("com.renvozo.pushkit.action." + APP_ID + "a");
        // Every receiver already registered for that action is removed, so the test's receiver is
        // the only one to get each push.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(pushAction)) {
            app.unregisterReceiver(receiver);
        }
        app.registerReceiver(new Receiver(pushed), new IntentFilter(pushAction.getAction()));
    }

    @After
    public void tearDown() throws Exception {
        // The client is disconnected before the broker is killed, so the kill is not taken as a
        // lost connection and no reconnect starts after the test.
        MqttConnection.getInstance().disconnect();
        PushConfig.getInstance().setChannelSwitch(app, false);
        stopBroker();
        if (!serverStopped) {
            server.stop();
        }
    }

    @Test
    public void initRegistersTheMqttTokenAndAMessageReachesTheReceiverDecoded() throws Exception {
        startBroker();
        // The registration form must carry channel 5 and the full APP_ID.
        TokenInfo token = initAndAwaitToken();
        Map form = handlers.tokens.get(token.deviceToken);
        assertEquals("5", form.get("channel"));
        assertEquals(APP_ID, form.get("app_id"));

        // Payload id 42 should come back as the ack's task_id, together with the device token the
        // SDK registered.
        publish("m1", "{\"id\":\"42\",\"sdk_uri\":\"mtpushsdk://msg?task_type=1\",\"title\":\"Hallo\",\"desc\":\"Welt\"}");
        // Waits for both the receiver's push and the server's ack, because they arrive on
        // different paths.
        await(() -> pushed.size() == 1 && handlers.acks.size() == 1);
        assertEquals("Hallo", pushed.get(0).title);
        assertEquals("42", handlers.acks.get(0).get("task_id"));
        assertEquals(token.deviceToken, handlers.acks.get(0).get("device_token"));
    }

    @Test
    public void bindingAndUnbindingAUidReachTheServerAndAClickIsAcknowledged() throws Exception {
        startBroker();
        TokenInfo token = initAndAwaitToken();

        // The server stores the uid as the alias uid:77 under the device token.
        MeituPush.bindUid(app, 77L);
        // The flag drops once the client has read the server's answer, a moment after the server has the alias.
        await(() -> handlers.aliases.get(token.deviceToken).contains("uid:77")
                && !PushConfigStore.getInstance().isReBindAliasFlag());

        MeituPush.unbindUid(app);
        await(() -> handlers.aliases.get(token.deviceToken).isEmpty());

        // task_type 2 comes from the sdk_uri query, and the click report must carry it with id 43.
        PushInfo info = com.renvozo.pushkit.PushApi.parsePushInfo(
                "{\"id\":\"43\",\"sdk_uri\":\"mtpushsdk://msg?task_type=2\",\"title\":\"t\"}");
        MeituPush.requestMsgClick(app, info, PushChannel.MT_PUSH);
        await(() -> handlers.clicks.size() == 1);
        assertEquals("43", handlers.clicks.get(0).get("task_id"));
        assertEquals("2", handlers.clicks.get(0).get("task_type"));
    }

    @Test
    public void theClientReconnectsAfterTheBrokerDrops() throws Exception {
        startBroker();
        initAndAwaitToken();
        // Killing the broker under a live session is what makes the client lose its connection.
        stopBroker();
        // Paho's disconnectForcibly, called in connectionLost, waits out its 30 s quiesce time
        // before the channel schedules the reconnect
        await(MTPushManager.getInstance()::isReconnecting, 60000);
        assertFalse(MqttConnection.getInstance().isSessionReady());
        // brokerConf is already set, so the broker restarts on the same port the client and
        // handlers know.
        startBroker();
        // the channel waits 10 s before its first reconnect
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(MqttConnection.getInstance()::isSessionReady);
        publish("m2", "{\"id\":\"44\",\"sdk_uri\":\"mtpushsdk://msg?task_type=1\",\"title\":\"wieder\"}");
        await(() -> pushed.size() == 1);
        assertEquals("wieder", pushed.get(0).title);
    }

    @Test
    public void initWithThePushServerFailingLeavesNoChannelAndAllowsAnotherTry() throws Exception {
        // The server is down before init, so every HTTP call fails.
        server.stop();
        serverStopped = true;
        MeituPush.initAsync(app, new InitOptions(), true, new PushChannel[]{PushChannel.MT_PUSH});
        // Waits until the strategy call for APP_ID has ended and no reupload is left pending, so
        // the init attempt is fully over.
        await(() -> calls.contains("/pushkit/" + APP_ID + "/push/strategy/channel.json")
                && !PushConfigStore.getInstance().isReuploadPending());
        // -1 from isCombine, no token and the channel off mean no channel was chosen;
        // tryRequestToken returning true shows a new try is allowed.
        assertEquals(-1, MeituPush.isCombine());
        assertNull(MeituPush.getTokenInfo());
        assertFalse(PushConfig.getInstance().isChannelOn(app));
        assertTrue(PushManager.getInstance().tryRequestToken());
    }

    /**
     * Returns only once both a token exists and the MQTT session is ready, after checking that the
     * server registered that token.
     */
    private TokenInfo initAndAwaitToken() throws Exception {
        MeituPush.initAsync(app, new InitOptions(), true, new PushChannel[]{PushChannel.MT_PUSH});
        await(() -> MeituPush.getTokenInfo() != null && MqttConnection.getInstance().isSessionReady());
        TokenInfo token = MeituPush.getTokenInfo();
        assertEquals(PushChannel.MT_PUSH, token.pushChannel);
        assertTrue(handlers.tokens.containsKey(token.deviceToken));
        return token;
    }

    private void publish(String mid, String payload) throws Exception {
        // A separate Paho client with null persistence, so it keeps no message store on disk; its
        // client id test-mid cannot clash with the SDK's.
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + brokerPort, "test-" + mid, null);
        client.connect();
        // NO_WRAP keeps line breaks out of the Base64 text placed in the JSON string below.
        String encoded = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The envelope is {"mid":…,"payload":…}, with the real message Base64-encoded inside
        // payload.
        MqttMessage message = new MqttMessage(("{\"mid\":\"" + mid + "\",\"payload\":\"" + encoded + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        // Sent at QoS 1, to the topic /push/ followed by the client id of this app's config.
        message.setQos(1);
        client.publish("/push/" + PushConfig.getInstance().getClientId(app), message);
        client.disconnect();
        client.close();
    }

    private void startBroker() throws Exception {
        // Only the first start in a test picks a port and writes the config; later starts reuse
        // both.
        if (brokerConf == null) {
            // Binding port 0 and closing the socket at once yields a port number that was free a
            // moment ago.
            try (ServerSocket socket = new ServerSocket(0)) {
                brokerPort = socket.getLocalPort();
            }
            brokerConf = File.createTempFile("mosquitto", ".conf");
            brokerConf.deleteOnExit();
            try (FileWriter out = new FileWriter(brokerConf)) {
                out.write("listener " + brokerPort + " 127.0.0.1\nallow_anonymous true\npersistence false\n");
            }
            // Tells the push handlers which broker address to give the client.
            handlers.setBroker("127.0.0.1:" + brokerPort);
        }
        // Uses /usr/sbin/mosquitto when it is executable, otherwise looks mosquitto up on the
        // PATH.
        String exe = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        // Output is discarded so a full pipe can never block the broker.
        broker = new ProcessBuilder(exe, "-c", brokerConf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls for up to 10 s until a TCP connect works, and fails at once if the process has
        // already exited.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", brokerPort)) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end || !broker.isAlive()) {
                    throw new AssertionError("mosquitto did not start", e);
                }
                Thread.sleep(50);
            }
        }
    }

    private void stopBroker() throws Exception {
        if (broker != null) {
            // waitFor makes sure the process is gone before the port is reused; the null makes a
            // second call, as in tearDown, do nothing.
            broker.destroy();
            broker.waitFor();
            broker = null;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10000);
    }

    /**
     * Each round idles the main looper before checking, so the condition is always checked at
     * least once even with a zero timeout.
     */
    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Sets a static field, private or not, by reflection; the null target is what makes it static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
