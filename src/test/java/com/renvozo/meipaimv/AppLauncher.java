/*
 * Starts an MQTT broker over TLS and the app's test servers, fills the servers with two users,
 * three clips with covers, comments and a message, then walks the app from its launcher intent to
 * the main screen and waits for its push session. makeBrokerCertificate runs first, as a
 * BeforeClass step, and writes the key, certificate and trust store that the broker config in run
 * and the JVM's default trust both read. run then picks the broker port, redirects push traffic to
 * the AppTestServer, seeds, launches and waits for the push session. The server and broker are
 * stopped whether or not those steps fail.
 */
package com.renvozo.meipaimv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.pushkit.PushConfigStore;
import com.renvozo.pushkit.mtpush.MqttConnection;
import com.renvozo.pushkit.mtpush.PushConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Runs the app in its host for a look at it; not a test (the test command's name patterns leave it
 * out, {@code tools/run-app.sh} runs it). Starts the stand-in servers with a few users, videos,
 * comments and messages and Debian's mosquitto as the push broker (TLS, a certificate for 127.0.0.1
 * made for the run and trusted by the JVM), sends the manifest's launcher intent, grants the
 * permissions the app asks as a user would, runs the main looper until the main screen shows, writes
 * a screenshot of each activity shown to {@code target/screens/}, and waits for the app's push session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Both the broker config and the trust store properties are built from this directory, so they
     * are absolute paths.
     */
    private static final File TLS_DIR = new File("target/push-tls").getAbsoluteFile();

    /**
     * Created in run and stopped in its finally block; seed, put and pushToStandIn all use it, so
     * they only work between those two points.
     */
    private AppTestServer server;
    /**
     * screenshot pre-increments this, so files are numbered from 1 in the order the activities
     * showed.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        int brokerPort;
        // Port 0 lets the OS pick a free port; the socket closes at once so the broker can bind
        // that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            brokerPort = socket.getLocalPort();
        }
        // The app's channel connects with ssl:// and the system's trust (the release transport):
        // the broker's TLS listener has the certificate of makeBrokerCertificate.
        File conf = File.createTempFile("mosquitto", ".conf");
        // Deleted when the JVM exits, after the broker has been started and destroyed.
        conf.deleteOnExit();
        try (OutputStream out = new FileOutputStream(conf)) {
            // One listener on the chosen port. The same self-signed PEM serves as both CA file and
            // certificate, anonymous clients are let in, and nothing is persisted.
            out.write(("listener " + brokerPort + " 127.0.0.1\ncafile " + TLS_DIR + "/broker.pem\ncertfile " + TLS_DIR
                    + "/broker.pem\nkeyfile " + TLS_DIR + "/broker.key\nallow_anonymous true\npersistence false\n").getBytes("UTF-8"));
        }
        // The broker address is set as host:port before anything is launched, so it is in place
        // whenever the app reads it.
        System.setProperty("pushkit.broker", "127.0.0.1:" + brokerPort);
        // Prefers the sbin path when it is executable, else lets PATH find mosquitto.
        String exe = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        // stderr is merged into discarded output, so the broker never blocks on a full pipe; start
        // returns without waiting for the broker to listen.
        Process broker = new ProcessBuilder(exe, "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The constructor starts the servers and sets the https proxy properties; the finally
        // block below undoes them.
        server = new AppTestServer();
        try {
            // Order matters: push redirection and seed data go in before launch, because the app
            // reaches the servers as soon as its first activity is set up. The session wait comes
            // last, as the running app makes that connection.
            pushToStandIn();
            seed();
            launch();
            awaitPushSession();
        } finally {
            server.stop();
            broker.destroy();
        }
    }

    /**
     * A key and a self-signed certificate for 127.0.0.1 (openssl) for the broker, the certificate
     * in a trust store (the JDK's keytool) that the JVM's default trust reads: set before the
     * application starts, as the default trust is read once, at the first TLS connection.
     */
    @BeforeClass
    public static void makeBrokerCertificate() throws Exception {
        File dir = TLS_DIR;
        dir.mkdirs();
        // A trust store from an earlier run is deleted first; otherwise keytool -importcert would
        // find the alias broker already there and fail.
        new File(dir, "trust.p12").delete();
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=127.0.0.1",
                "-addext", "subjectAltName=IP:127.0.0.1", "-keyout", dir + "/broker.key", "-out", dir + "/broker.pem");
        // mosquitto started as root reads its files as the user mosquitto
        new File(dir, "broker.key").setReadable(true, false);
        // The running JVM's own keytool writes the PKCS12 store.
        run(System.getProperty("java.home") + "/bin/keytool", "-importcert", "-noprompt", "-alias", "broker",
                "-file", dir + "/broker.pem", "-keystore", dir + "/trust.p12", "-storetype", "PKCS12", "-storepass", "standin");
        // These three properties are what the JDK's default trust manager reads; the password has
        // to match -storepass above.
        System.setProperty("javax.net.ssl.trustStore", dir + "/trust.p12");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    /**
     * Runs a command to completion and fails naming only the command if it exits non-zero; its
     * output is discarded.
     */
    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new AssertionError(command[0] + " failed");
        }
    }

    /**
     * The push host and the MQTT channel's server (a host named in the code,
     * PushConfig.getBaseUrl) on the stand-in server, and the device's Android id (the push
     * requests' device id), as the push tests have them.
     */
    private void pushToStandIn() throws Exception {
        // A fixed Android id, so the push requests carry the same device id on every run.
        Settings.Secure.putString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        final HttpUrl base = HttpUrl.parse(server.getBaseUrl());
        // Replaces the push helper's static OkHttp client by reflection (set on null because the
        // field is static). This must happen before any push request.
        Field httpClient = com.renvozo.pushkit.PushHelper.class.getDeclaredField("httpClient");
        httpClient.setAccessible(true);
        httpClient.set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            // Only the push service's hosts are rewritten: to plain http on the server's host and
            // port, with /mtpush put before the path, e.g. /a becomes /mtpush/a. All other
            // requests pass unchanged.
            if (url.host().endsWith("push-service.example")) {
                url = url.newBuilder().scheme("http").host(base.host()).port(base.port())
                        .encodedPath("/mtpush" + url.encodedPath()).build();
            }
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
        // A second route for push requests: the config store's host becomes the server's base URL
        // plus /pushkit/.
        PushConfigStore.getInstance().setHost(server.getBaseUrl() + "/pushkit/");
    }

    /** Waits for the app's MQTT session: the Paho client connected to the broker, or an error. */
    private static void awaitPushSession() throws Exception {
        android.app.Application app = BaseApplication.getApplication();
        // Runs at most 600 rounds of idling the main looper and sleeping 50 ms, about 30 s of
        // sleep, and ends as soon as the session is ready.
        for (int i = 0; i < 600 && !MqttConnection.getInstance().isSessionReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked again because the loop also ends when the 600 rounds run out.
        if (!MqttConnection.getInstance().isSessionReady()) {
            throw new AssertionError("the push session did not come up");
        }
        System.out.println("push: session up, Paho client " + PushConfig.getInstance().getClientId(app)
                + " connected to " + PushConfig.getInstance().getServerUrl());
    }

    /** Two users who follow each other, their videos with covers, a comment, a like and a message. */
    private void seed() throws Exception {
        // The logged-in user; the app shows its screens as this account.
        long me = server.login("13900000001", "ann");
        // The friend is only created on the server, not logged in; its id comes from the JSON
        // answer.
        long friend = new org.json.JSONObject(server.post("/stand-in/app/user", "screen_name=bob")).getLong("id");
        server.post("/stand-in/app/follow", "uid=" + me + "&id=" + friend);
        server.post("/stand-in/app/follow", "uid=" + friend + "&id=" + me);
        // Three colours make three clips: the first is owned by the logged-in user, the other two
        // by the friend. Each cover is a PNG of one colour.
        int[] colours = {Color.rgb(0x26, 0xc5, 0xff), Color.rgb(0xff, 0x8a, 0x3d), Color.rgb(0x4c, 0xaf, 0x50)};
        for (int i = 0; i < colours.length; i++) {
            String cover = put("/images/cover" + i + ".png", png(colours[i]));
            String video = put("/videos/clip" + i + ".mp4", new byte[64 * 1024]);
            long owner = i == 0 ? me : friend;
            long media = new org.json.JSONObject(server.post("/stand-in/app/media", "uid=" + owner
                    + "&caption=clip+" + i + "&video=" + video + "&cover_pic=" + cover + "&time=10&pic_size=480*640")).getLong("id");
            // Each clip's comment comes from the user who does not own it.
            server.post("/stand-in/app/comment", "uid=" + (owner == me ? friend : me) + "&id=" + media + "&comment=nice+" + i);
        }
        // A comment-type message from the friend to the logged-in user.
        server.post("/stand-in/app/message", "uid=" + me + "&type=comment&from_uid=" + friend + "&comment=hello");
    }

    /** The launcher intent, then each activity the app starts, until the main screen shows. */
    private void launch() throws Exception {
        android.app.Application app = BaseApplication.getApplication();
        // GET_PERMISSIONS fills requestedPermissions from the manifest; it is null when the app
        // asks none, hence the check.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        boolean mainShown = false;
        // Builds at most 10 activities, stopping once the main screen has been built or when no
        // further activity was started.
        for (int step = 0; next != null && step < 10 && !mainShown; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, post-create, resume and visible, so
            // its window exists before it is measured.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            mainShown = activity instanceof MainActivity;
            // Idles up to 40 rounds of 50 ms, about 2 s, for the activity to start the next one.
            for (int i = 0; i < 40 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            screenshot(activity);
            // getNextStartedActivity consumes the intent that peek only looked at; null ends the
            // loop.
            next = shadowOf(app).getNextStartedActivity();
        }
        if (!mainShown) {
            throw new AssertionError("the main screen did not show");
        }
    }

    /**
     * Lays the decor view out at 720×1280 and draws it into an ARGB bitmap. It then writes a PNG
     * named by the count and the activity's class, e.g. 2-MainActivity.png for the second screen.
     */
    private void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /**
     * A 48×64 bitmap filled with one colour, encoded as PNG bytes for a cover.
     */
    private static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** PUTs bytes to the stand-in server; answers their URL. */
    private String put(String path, byte[] body) throws Exception {
        String url = server.getBaseUrl() + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // getResponseCode sends the body and waits for the server's answer before the URL is
        // returned.
        connection.getResponseCode();
        return url;
    }
}
