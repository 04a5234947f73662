/*
 * Owns the single Paho MQTT client and handles connecting, subscribing to the per-client topic
 * /push/<clientId>, receiving messages and reconnecting. connectMqtt, reached through
 * registerToken, builds the options once, refreshes the password from the stored app key and
 * token, creates the client on first use and subscribes after connecting. The inherited
 * isConnected field works as a stop marker: disconnect sets it true, and connectionLost and
 * reconnect only act while it is false. Incoming messages are deduplicated by their "mid",
 * Base64-decoded and broadcast. Failed connects either clear the credentials and request a new
 * token (reason code 4) or rotate to the next server address.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.RecentMessageFilter;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttConnection extends PushClient {

    /**
     * Eagerly created shared instance. The client, the options and the message filter therefore
     * outlive each individual connection.
     */
    private static MqttConnection instance = new MqttConnection();

    private MqttConnection() {}

    public static MqttConnection getInstance() {
        return instance;
    }

    /**
     * Set only after a successful SUBSCRIBE and reset after each connect, so every new session
     * subscribes again.
     */
    private boolean subscribed = false;
    private MqttClient mqttClient;
    /**
     * Built once and reused. Only the password is rewritten on each attempt.
     */
    MqttConnectOptions connectOptions;
    /**
     * Remembers recent message ids across reconnects, because QoS 1 delivery can repeat a message.
     */
    RecentMessageFilter messageFilter = new RecentMessageFilter();


    /**
     * synchronized serializes callers, and isConnecting rejects re-entry. The finally block clears
     * isConnecting on every exit from the try, including the early returns.
     */
    private synchronized void connectMqtt(final Context context, String serverUrl, String clientId) {
        if (context == null) {
            String msg = "Context is null, must set Context";
            PushHelper.getLogger().info(msg);
            return;
        }
        if (isConnecting) {
            String msgisConnecting = clientId + " is isConnecting  to server";
            PushHelper.getLogger().info(msgisConnecting);
            return;
        }
        try {
            // Already connected: only make sure the topic is subscribed.
            if (isSessionReady()) {
                String msg = clientId + " has already connected to mqtt server " + serverUrl;
                PushHelper.getLogger().warn(msg);
                subscribe(clientId);
                return;
            }

            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(serverUrl)) {
                String msg = "clientId = " + clientId + "Or  serverUrl = " + serverUrl + "  is null, so connectMqttServer stopped";
                PushHelper.getLogger().warn(msg);
                return;
            }
            String message = clientId + " starts to tryConnect to mqtt server " + serverUrl;
            PushHelper.getLogger().info(message);
            // Set only after the argument checks, so a rejected call never leaves it set.
            isConnecting = true;

            // A clean session means the broker keeps no subscriptions between sessions, which is
            // why each connect subscribes again. Because this block runs only once, a later change
            // of the debug setting does not change whether the SSL socket factory is used. The
            // keep-alive is 300 seconds.
            if (connectOptions == null) {
                connectOptions = new MqttConnectOptions();
                connectOptions.setCleanSession(true);
                connectOptions.setKeepAliveInterval(300);
                connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
                //ssl
                if (!PushConfig.getInstance().isDebug(context)) {
                    SSLSocketFactory socketFactory = createSslSocketFactory();
                    connectOptions.setSocketFactory(socketFactory);
                }
                String packageName = context.getPackageName();
                connectOptions.setUserName(packageName);
            }
            String appkey = PushHelper.getMetaDataString(context, "MTPUSH_APP_KEY");
            String token = PushRegistrar.getToken(context);
            // Recomputed on every attempt, so a newly registered token is picked up. Both values
            // are URL-encoded into a form-style string.
            String pwd = "appkey=" + URLEncoder.encode(appkey, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
            connectOptions.setPassword(pwd.toCharArray());

            //mqtt client
            if (mqttClient == null) {
                // 创建客户端连接
                mqttClient = new MqttClient(serverUrl, clientId, null);
                // The client created just above binds serverUrl and clientId for its whole life,
                // so a new address takes effect only after disconnect sets mqttClient to null.
                // Blocking calls wait at most 30000 ms.
                mqttClient.setTimeToWait(30000L);
                //回调
                mqttClient.setCallback(new MqttCallback() {
                    // The payload JSON carries "mid" and a Base64 "payload". A repeated mid
                    // returns early. Parse or decode errors are logged, and nothing is broadcast.
                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {

                        //接收的消息
                        String recievePayload = null;
                        try {
                            String payloadString = new String(message.getPayload());
                            JSONObject msgJo = new JSONObject(payloadString);
                            String mid = msgJo.optString("mid");
                            if (!messageFilter.addIfNew(mid)) {
                                // 跳过已经收到了的消息
                                PushHelper.getLogger().warn("pahoClient isOnly=false, skip, id=" + mid);
                                return;
                            }
                            String payload = msgJo.getString("payload");
                            payload = new String(Base64.decode(payload, Base64.DEFAULT));
                            recievePayload = payload;
                            PushHelper.getLogger().info("topic=" + topic + " payload=" + recievePayload);
                        } catch (Exception e) {
                            PushHelper.getLogger().info("msgArrived", e);
                        }

                        // Broadcasts only when decoding produced non-empty text.
                        if (context != null && !TextUtils.isEmpty(recievePayload)) {
                            PushHelper.sendPayloadBroadcast(context, recievePayload, 5, false, true);
                        }
                    }

                    @Override
                    public void connectionLost(Throwable throwable) {
                        mqttClient.getDebug().dumpClientDebug();
                        String msg = "PahoClient connectionLost:" + throwable.getMessage() + " isClosed=" + isConnected;
                        PushHelper.getLogger().info(msg);

                        // 无 disconnect 调用时，才作重连
                        if (!isConnected) {
                            // 暴力清除，避开关闭异常
                            try {
                                mqttClient.disconnectForcibly();
                            } catch (MqttException ex) {
                                PushHelper.getLogger().info("disconnectForcibly", ex);
                            }
                            if (context != null) {
                                if (PushHelper.isNetworkConnected(context)) {
                                    reconnect();
                                } else {
                                    PushHelper.getLogger().warn("PahoClient network unavailable, don't reconnect");
                                }
                            }
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                        try {
                            PushHelper.getLogger().info(token.getMessage().getPayload().toString());
                        } catch (MqttException e) {
                            PushHelper.getLogger().info("deliveryComplete", e);
                        }
                    }
                });
            } else {
                PushHelper.getLogger().info("mMqttClient has been initialed");
            }


            // Blocks for up to the 30-second wait set on the client.
            mqttClient.connect(connectOptions);
            subscribed = false;
            PushHelper.getLogger().info("mMqttClient connected");
            subscribe(clientId);
            // Re-enables automatic reconnection after an earlier disconnect call.
            isConnected = false;
        } catch (MqttException e) {

            // 32100 means the client is already connected, so it just subscribes. 32110 means a
            // connect is already in progress, so it does nothing. Any other code is logged and
            // handled below.
            int reasonCode = e.getReasonCode();
            switch (reasonCode) {
                case 32100:
                    String msgCC = "mqtt: client connected";
                    PushHelper.getLogger().info(msgCC);
                    subscribe(clientId);
                    break;
                case 32110:
                    String msgCCG = "mqtt: connect in progress";
                    PushHelper.getLogger().info(msgCCG);
                    break;
                default:
                    PushHelper.getLogger().info("MqttException2! reasonCode=" + reasonCode, e);

                    // 认证失败时清除 clientId 和 token，重新请求 token
                    if (reasonCode == 4) {
                        // Clearing both stored values and setting the flag makes the next
                        // tryConnect register a fresh token before it connects.
                        PushConfig.getInstance().saveClientId(context, "");
                        PushConfig.getInstance().saveToken(context, "");
                        PushConfig.getInstance().setRequestTokenFlag(context, true);
                    } else {
                        // Any other failure moves to the next address. Wrapping past the end also
                        // schedules a fresh address fetch.
                        IpConnector.getInstance().nextIpIndex(context);
                    }
            }



        } catch (Exception e) {
            // Failures other than MqttException are only logged. No address rotation or token
            // reset happens.
            String errMsg = "MqttException failed3!";
            PushHelper.getLogger().error(errMsg, e);
        } finally {
            isConnecting = false;
        }
    }


    /**
     * 创建使用系统默认证书校验的 SSLSocketFactory
     */
    public static SSLSocketFactory createSslSocketFactory() {
        // Returns null when the SSL context cannot be created or initialised. The caller passes
        // that value on unchanged.
        SSLSocketFactory ssf = null;
        try {
            SSLContext ctx = SSLContext.getInstance("SSL");
            ctx.init(null, null, null);
            ssf = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            PushHelper.getLogger().info("ssl 1", e);
        } catch (KeyManagementException e) {
            PushHelper.getLogger().info("ssl 2", e);
        }
        return ssf;
    }


    @Override
    public void registerToken(Context context, String serverUrl, String clientId) {
        // Here registration means connecting. The caller supplies the server URL and client id.
        connectMqtt(context, serverUrl, clientId);
    }

    public void subscribe(String clientId) {
        // Does nothing without a client or when already subscribed. QoS 1 is at-least-once
        // delivery. A successful subscribe resets the reconnect counter held by MTPushManager.
        if (mqttClient != null && !subscribed) {
            String topic = "/push/" + clientId;
            try {
                mqttClient.subscribe(topic, 1);

                subscribed = true;
                PushHelper.getLogger().info("mqtt do subscribe");
                MTPushManager.getInstance().clearReconnectCount();
            } catch (MqttException e) {
                PushHelper.getLogger().info("failed. topic=" + topic, e);
            }
        }
    }


    @Override
    public boolean isSessionReady() {
        // Reports false when no client exists.
        return mqttClient == null ? false : mqttClient.isConnected();
    }


    /**
     * 自动重连
     */
    public void reconnect() {
        PushHelper.getLogger().info("reconnection()");
        // After disconnect() has set isConnected, no reconnect is scheduled.
        if (isConnected) {
            PushHelper.getLogger().warn("client was closed");
            return;
        }

        // Only one reconnect is requested at a time.
        if (MTPushManager.getInstance().isReconnecting()) {
            PushHelper.getLogger().warn("waitting for a reconnection");
        } else {
            MTPushManager.getInstance().notifyReconnect();
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Set first so that a connectionLost fired during teardown does not schedule a reconnect.
        // Any pending reconnect action is cancelled.
        isConnected = true;
        MTPushManager.getInstance().clearReconnectAction();
        if (mqttClient == null) {
            PushHelper.getLogger().warn("mqttCleint already  disconnected");
            return;
        }

        try {
            PushHelper.getLogger().info("mqttCleint start to disconnect");
            // Forced disconnect with 1 ms quiesce and 1 ms disconnect timeouts.
            mqttClient.disconnectForcibly(1L, 1L);
        } catch (MqttException e) {
            PushHelper.getLogger().info("mqttCleint disconnect failed.", e);
        } finally {
            try {
                // Runs even when the disconnect throws. Nulling the field makes the next
                // connectMqtt create a new client with the current server URL.
                mqttClient.close();
                mqttClient = null;
                PushHelper.getLogger().info("mqttCleint client close finished");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only dumps the client's debug state. It does not disconnect.
     */
    public void destroy() {
        if (mqttClient != null) {
            mqttClient.getDebug().dumpClientState();
        }
    }
}
