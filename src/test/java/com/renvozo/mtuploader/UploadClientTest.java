/*
 * Runs UploadClient.startUpload against a local UploadHost. A token is fetched, the file is
 * uploaded, and the outcome comes back through an UploadCallback subclass. Result records in one
 * AtomicReference which of the three callbacks fired, and runUntil waits until it is set. The
 * tests cover a successful upload stored under the upload key, a second upload after a first one,
 * and a token request sent to a URL that refuses it.
 */
package com.renvozo.mtuploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtuploader.bean.MtUploadBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UploadClientTest {

    private UploadHost host;

    @Before
    public void setUp() throws Exception {
        host = new UploadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Result keeps only the last outcome: the server's message on success, the code on an upload
     * failure, or the code on a failed token request. Waiting for a non-null value ends on any of
     * them.
     */
    private static class Result extends UploadCallback {
        final AtomicReference<String> done = new AtomicReference<>();

        @Override
        public void onUploadSuccess(String id, String message) {
            done.set("success " + message);
        }

        @Override
        public void onUploadFailed(String id, int code, String message) {
            done.set("failed " + code);
        }

        @Override
        public void onRequestFailed(String id, int code, String message) {
            done.set("token " + code);
        }
    }

    private static MtUploadBean bean(String uploadKey, Result result) throws Exception {
        return bean(uploadKey, "avatar.jpg", result);
    }

    /**
     * Writes fixed bytes to the named file in the app cache and fills in an avatar bean under the
     * given upload key. Different names keep two uploads in one test from sharing a file.
     */
    private static MtUploadBean bean(String uploadKey, String name, Result result) throws Exception {
        File file = new File(BaseApplication.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("avatar bytes".getBytes(StandardCharsets.UTF_8));
        }
        MtUploadBean bean = new MtUploadBean();
        bean.setFile(file.getAbsolutePath());
        bean.setFileType("avatar");
        bean.setUploadKey(uploadKey);
        bean.setCallback(result);
        return bean;
    }

    @Test
    public void aFileIsUploadedWithAFetchedTokenAndTheSuccessCallbackGetsItsKey() throws Exception {
        final Result result = new Result();
        UploadClient.startUpload(bean("youyan", result));
        UploadHost.runUntil(() -> result.done.get() != null);

        assertTrue(result.done.get(), result.done.get().startsWith("success "));
        // The success message is the host's JSON answer, holding the stored key and its hash.
        JSONObject answer = new JSONObject(result.done.get().substring("success ".length()));
        String key = answer.getString("key");
        // The stored key starts with the upload key and a slash.
        assertTrue(key, key.startsWith("youyan/"));
        assertNotNull(answer.getString("hash"));
        // The host stored exactly the bytes written, under the returned key.
        assertArrayEquals("avatar bytes".getBytes(StandardCharsets.UTF_8), host.handlers.files.get(key));
    }

    @Test
    public void theNextUploadUsesTheTokenCachedFromTheFirstRequest() throws Exception {
        final Result first = new Result();
        UploadClient.startUpload(bean("cache", "first.jpg", first));
        UploadHost.runUntil(() -> first.done.get() != null);
        final Result second = new Result();
        UploadClient.startUpload(bean("cache", "second.jpg", second));
        UploadHost.runUntil(() -> second.done.get() != null);

        assertTrue(second.done.get(), second.done.get().startsWith("success "));
        // issuedKeys has one entry per upload, and files has one stored file for each issued key.
        assertEquals(2, host.handlers.issuedKeys.size());
        assertEquals(host.handlers.issuedKeys.size(), host.handlers.files.size());
    }

    @Test
    public void aRefusedTokenRequestEndsInRequestFailed() throws Exception {
        // Pointing UPLOAD_TOKEN_URL at a path the host refuses makes the token request fail before
        // any upload.
        UploadHost.setMetaData("UPLOAD_TOKEN_URL", host.server.getBaseUrl() + "/upload/no-token-here");
        final Result result = new Result();
        UploadClient.startUpload(bean("refused", result));
        UploadHost.runUntil(() -> result.done.get() != null);

        // The failure arrives through onRequestFailed with code -102, and no file reaches the
        // host.
        assertEquals("token -102", result.done.get());
        assertTrue(host.handlers.files.isEmpty());
    }
}
