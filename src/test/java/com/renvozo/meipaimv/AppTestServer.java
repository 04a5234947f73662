package com.renvozo.meipaimv;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.http.HttpManager;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.AccountUrls;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login2.MTAccountWorker;
import com.renvozo.meipaimv.api.net.ApiNetClient;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.stubs.server.StandInAreas;
import com.renvozo.stubs.server.StandInServer;
import com.renvozo.stubs.server.TlsTunnel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers for an app test: the hosts the app names reach them through the TLS
 * tunnel (https proxy settings), the account SDK is pointed at them, and the app's HTTP client
 * trusts the tunnel.
 */
public final class AppTestServer {

    public static final String CLIENT_ID = "YOUR_ACCOUNT_CLIENT_ID";

    private final StandInServer server;
    private final TlsTunnel tunnel;
    /** The event bus's subscribers when the test began (see stop). */
    private final Set<Object> subscribersBefore = subscribers();

    public AppTestServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StandInServer(0);
        StandInAreas.installAll(server);
        server.start();
        tunnel = new TlsTunnel(server, new File("target/standin-tls-app.p12"),
                "api.app.example", "statistics.app.example", "www.webapp.example").start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
        AccountUrls.DOMESTIC_URL = server.getBaseUrl();
        AccountSdk.setEnvironment(0);
        AccountTokenStore.clearAll();
        ApiNetClient.getInstance();
        // The app's shared client trusts the tunnel's certificate, as a device with it installed does.
        OkHttpClient client = ReflectionHelpers.getField(HttpManager.getInstance(), "okHttpClient");
        ReflectionHelpers.setField(HttpManager.getInstance(), "okHttpClient", client.newBuilder()
                .sslSocketFactory(tunnel.getSslContext().getSocketFactory(), tunnel.getTrustManager()).build());
        // The host's clock starts again with each test, the app's last tap time (a static) does
        // not: after a test that moved the clock on, a tap would count as too fast and be dropped.
        resetLastTap();
    }

    /** The launcher's intent through the launch screen: the main screen it hands on to, resumed. */
    public static ActivityController<MainActivity> startFromLauncher() {
        Application app = BaseApplication.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartupActivity.class);
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Closes the main screen, if any, from the state the test left it in (a live one would turn a
     * later launcher start away), and lets the launch screen's home key receiver, kept in a static,
     * go with this application.
     */
    public static void closeStart(ActivityController<MainActivity> mainScreen) {
        if (mainScreen != null) {
            mainScreen.close();
        }
        ActivityStackManager.release(BaseApplication.getApplication(), true);
    }

    /** The device on Wi-Fi, so no mobile-data prompt stops a video. */
    public static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** Room on the storage, Wi-Fi, and each video the player is handed recorded in played (1 s long). */
    public static void playVideosOnWifi(List<DataSource> played) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        onWifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // As a device's player does for a video it holds whole, buffering reports 100 % once
            // playback starts; else the buffering pulse starts 2 s later and never ends here.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 10);
            info.scheduleEventAtOffset(0, (player, shadow) -> ReflectionHelpers
                    .<MediaPlayer.OnBufferingUpdateListener>getField(player, "mOnBufferingUpdateListener")
                    .onBufferingUpdate(player, 100));
            return info;
        });
    }

    /** The app's last tap time back to 0 (see the constructor). */
    public static void resetLastTap() throws ReflectiveOperationException {
        Field lastClickTime = ToastUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0L);
    }

    public void stop() throws Exception {
        // The event bus is one for the whole run: screens a test leaves open would stay subscribed
        // and answer a later test's events. The account SDK's listener is registered once per run.
        for (Object subscriber : subscribers()) {
            if (!subscribersBefore.contains(subscriber) && !(subscriber instanceof MTAccountWorker.MTAccountEventListener)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        tunnel.stop();
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> subscribers() throws ReflectiveOperationException {
        Field typesBySubscriber = EventBus.class.getDeclaredField("typesBySubscriber");
        typesBySubscriber.setAccessible(true);
        Set<Object> subscribers = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (EventBus.getDefault()) {
            subscribers.addAll(((Map<Object, ?>) typesBySubscriber.get(EventBus.getDefault())).keySet());
        }
        return subscribers;
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    /** POSTs a form to the stand-in server and answers its JSON. */
    public String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** Makes an app user with an account, logs the account SDK in with it and stores the uid; answers the uid. */
    public long login(String phone, String screenName) throws Exception {
        post("/stand-in/account/create", "phone_cc=86&phone=" + phone + "&email=" + phone + "@example.org"
                + "&password=secret1&screen_name=" + screenName);
        JSONObject grant = new JSONObject(post("/oauth/access_token.json",
                "grant_type=phone&phone_cc=86&phone=" + phone + "&password=secret1&client_id=" + CLIENT_ID));
        grant = grant.has("response") ? grant.getJSONObject("response") : grant;
        JSONObject user = new JSONObject(post("/stand-in/app/user", "screen_name=" + screenName
                + "&account_id=" + grant.getJSONObject("user").getLong("id")));
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(grant.getString("access_token"));
        bean.setRefresh_token(grant.getString("refresh_token"));
        bean.setExpires_at(grant.getLong("expires_at"));
        bean.setRefresh_expires_at(grant.getLong("refresh_expires_at"));
        AccountTokenStore.keepAccessToken(bean, CLIENT_ID);
        AccessTokenKeeper.setLoginUserId(user.getLong("id"));
        return user.getLong("id");
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The parameter maps the statistics host got on a path. */
    public JSONArray statistics(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl()
                + "/stand-in/app/statistics?path=" + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new JSONArray(body.toString("UTF-8"));
        }
    }

    /** The texts of the shown views with this id under the root, laid out as on a phone screen. */
    public static List<String> texts(View root, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
