package com.renvozo.meipaimv.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtuploader.UploadHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AvatarUploadUrlTest {

    private UploadHost host;

    @Before
    public void setUp() throws Exception {
        host = new UploadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void anUploadedAvatarComesBackAsTheUrlItIsServedAt() throws Exception {
        byte[] picture = "avatar picture".getBytes(StandardCharsets.UTF_8);
        File file = new File(BaseApplication.getApplication().getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        final AtomicReference<String> result = new AtomicReference<>();

        AvatarUploader.getInstance().uploadAvatar("token-of-the-user", file.getAbsolutePath(),
                new AvatarUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        result.set("url " + url);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        result.set("error " + errorCode + " " + message);
                    }
                });
        UploadHost.runUntil(() -> result.get() != null);

        assertTrue(result.get(), result.get().startsWith("url " + host.server.getBaseUrl() + "/upload/files/"));
        assertEquals(1, host.handlers.files.size());
        URL served = new URL(result.get().substring("url ".length()));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = served.openStream()) {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        assertArrayEquals(picture, body.toByteArray());
    }
}
