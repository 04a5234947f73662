/*
 * Tests how a download resumes from a record kept in the download_resume SharedPreferences, keyed
 * by URL and holding filesize and write. A local HttpServer records the Range and RFBP headers of
 * each request, then answers 206 when a Range was sent and 200 otherwise, with no body. download
 * writes the record and a file of bytesOnDisk zero bytes, then sends the request keyed by the
 * file's path.
 */
package com.renvozo.download.resume.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.network.http.task.KeyedCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class RangeResumeInterceptorTest {

    private HttpServer server;
    private String url;
    private String range;
    private String marker;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                range = exchange.getRequestHeaders().getFirst("Range");
                marker = exchange.getRequestHeaders().getFirst("RFBP");
                // A length of -1 means no body follows, so nothing is appended and the file keeps
                // the size it had.
                exchange.sendResponseHeaders(range == null ? 200 : 206, -1);
                exchange.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void download(File target, long fileSize, long written, int bytesOnDisk) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("download_resume", 0).edit()
                .putString(url, "{\"filesize\":" + fileSize + ",\"write\":" + written + "}").commit();
        FileOutputStream out = new FileOutputStream(target);
        out.write(new byte[bytesOnDisk]);
        out.close();

        HttpRequest request = new HttpRequest("GET", url);
        request.setContext(app);
        // The asserts run right after this call, so they rely on the request having reached the
        // server by the time it returns.
        HttpManager.getInstance().executeAsync(request, new KeyedCallback(target.getPath()) {
            @Override
            public void onSuccess(HttpResponse response) {
                response.close();
            }
        });
    }

    @Test
    public void savedRecordResumesWithARange() throws IOException {
        File target = File.createTempFile("resume", ".part");
        // The record's write of 400 matches the 400 bytes on disk, so the request asks for
        // bytes=400- and the file is left at 400 bytes.
        download(target, 1000, 400, 400);
        assertEquals("bytes=400-", range);
        assertNull(marker);
        assertEquals(400, target.length());
    }

    @Test
    public void recordThatDoesNotMatchTheFileStartsOver() throws IOException {
        File target = File.createTempFile("resume", ".part");
        // The record says 400 bytes were written but the file holds only 300. So no Range is sent,
        // RFBP is set to enable, and both the file and the record are removed.
        download(target, 1000, 400, 300);
        assertNull(range);
        assertEquals("enable", marker);
        assertFalse(target.exists());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("download_resume", 0).contains(url));
    }
}
