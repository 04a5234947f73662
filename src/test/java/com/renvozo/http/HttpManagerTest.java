/*
 * Tests HttpManager's blocking and callback request paths against a JDK HttpServer that each test
 * starts on a free loopback port and stops afterwards. Its /echo context answers with the method,
 * the query and the body joined by single spaces, so every assertion checks exactly what the
 * client sent. Recorder keeps what each callback got and opens a latch on success or failure, so
 * the async tests wait at most ten seconds. The last test sends an https host through a TLS
 * tunnel, using the JVM proxy properties, and expects an SSLException even with trust-all set.
 */
package com.renvozo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.stubs.server.StandInServer;
import com.renvozo.stubs.server.TlsTunnel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private HttpServer server;
    private String base;

    /** Answers with the method, the query and the body it got. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes its default; base is
        // built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[1024];
                // Reads until read returns 0 or -1, gathering the whole request body before
                // answering.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // getQuery() is null when the URL has no query, so the answer holds the text
                // "null"; the POST test expects exactly that.
                byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
                        + " " + body.toString("UTF-8")).getBytes("UTF-8");
                // The fixed length equals the answer's byte count, so the client reads the exact
                // body and the connection can close cleanly.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * onSuccess and onFailure each count the latch down once, after storing their fields, so the
     * fields are visible to the test once await returns; the body is read inside onSuccess.
     */
    static class Recorder extends HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        HttpRequest started;
        HttpResponse response;
        String body;
        HttpRequest failed;
        Exception error;

        @Override
        public void onStart(HttpRequest request) {
            super.onStart(request);
            started = request;
        }

        @Override
        public void onSuccess(HttpResponse response) {
            this.response = response;
            body = response.getString();
            done.countDown();
        }

        @Override
        public void onFailure(HttpRequest request, Exception e) {
            failed = request;
            error = e;
            done.countDown();
        }
    }

    @Test
    public void getRunsOnTheCallingThread() throws Exception {
        HttpRequest request = new HttpRequest("GET", base + "/echo");
        request.addQuery("q", "1");
        HttpResponse response = HttpManager.getInstance().execute(request);
        assertEquals(200, response.getCode());
        // The trailing space is the empty body after the second separator.
        assertEquals("GET q=1 ", response.getString());
        response.close();
    }

    @Test
    public void postIsAnsweredThroughTheCallback() throws Exception {
        // With form parameters and no method given, the request goes out as POST; the value "a b"
        // is encoded as a%20b, not a+b.
        HttpRequest request = new HttpRequest();
        request.setUrl(base + "/echo");
        request.addFormParam("name", "a b");
        Recorder callback = new Recorder();
        HttpManager.getInstance().executeAsyncDefault(request, callback);
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));
        assertSame(request, callback.started);
        assertEquals("POST null name=a%20b", callback.body);
        assertSame(request, callback.response.getRequest());
    }

    @Test
    public void unreachableServerCallsOnFailure() throws Exception {
        // Binding and then closing a socket gives a port with nothing listening, so connecting is
        // refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        HttpRequest request = new HttpRequest("GET", "http://127.0.0.1:" + closedPort + "/echo");
        Recorder async = new Recorder();
        HttpManager.getInstance().executeAsyncDefault(request, async);
        assertTrue(async.done.await(10, TimeUnit.SECONDS));
        assertSame(request, async.failed);
        assertNotNull(async.error);

        Recorder sync = new Recorder();
        // Nothing is awaited here: executeAsync has called onFailure, with an IOException, before
        // it returns.
        HttpManager.getInstance().executeAsync(new HttpRequest("GET", "http://127.0.0.1:" + closedPort + "/"), sync);
        assertNotNull(sync.failed);
        assertTrue(sync.error instanceof IOException);
    }

    @Test
    public void trustAllConfigStillChecksTheServerCertificate() throws Exception {
        StandInServer target = new StandInServer(0).start();
        // A certificate made here for the host, which no authority the platform trusts has signed.
        TlsTunnel tunnel = new TlsTunnel(target, new File("target/standin-tls-http.p12"), "secure.example").start();
        // These JVM-wide proxy properties route the https request to the tunnel; the finally block
        // clears them so later tests connect directly.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
        HttpConfig config = new HttpConfig();
        config.setTrustAllSsl(true);
        try {
            // close is reached only if the handshake succeeded, and the AssertionError is not an
            // SSLException, so it escapes the catch and fails the test.
            HttpManager.getInstance().execute(new HttpRequest("GET", "https://secure.example/echo"), config).close();
            throw new AssertionError("the untrusted certificate was accepted");
        } catch (SSLException expected) {
            // refused by the certificate check
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            tunnel.stop();
            target.stop();
        }
    }
}
