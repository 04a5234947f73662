/*
 * Sends a JSON report, with and without an attached file, through BaseUploader to a local
 * UploadHost and checks what the collector received. setUp starts a new host for each test and
 * tearDown closes it. The upload finishes asynchronously, so each test waits with
 * UploadHost.runUntil until Finish has stored a result. Finish writes the success flag before the
 * result, so once the result is non-null the flag read after it is the final one.
 */
package com.renvozo.library.optimus.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.apm.record.UploadRecord;
import com.renvozo.mtuploader.UploadHost;
import com.renvozo.stubs.server.ApmUploadHandlers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(ApmUploadTest.NativeRunner.class)
@Config(application = BaseApplication.class)
public class ApmUploadTest {

    /**
     * Robolectric turns native methods and System.loadLibrary into no-ops in the classes it
     * instruments: DataProcessor and ReLinker run as they are, on the JNI stand-in.
     */
    public static class NativeRunner extends RobolectricTestRunner {
        public NativeRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Excluding only DataProcessor and the relinker package leaves every other class
            // instrumented, as with the default runner.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentClass(DataProcessor.class.getName())
                    .doNotInstrumentPackage("com.getkeepsafe.relinker")
                    .build();
        }
    }

    private UploadHost host;

    @Before
    public void setUp() throws Exception {
        host = new UploadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static class Finish implements BaseUploader.UploadCallback {
        final AtomicReference<UploadResult> result = new AtomicReference<>();
        volatile boolean success;

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int recordCount, int fileInfoCount) {
        }

        @Override
        public void onFilesReady(List<UploadRecord> records) {
        }

        @Override
        public void onFinish(boolean success, UploadResult result) {
            this.success = success;
            this.result.set(result);
        }
    }

    @Test
    public void aReportWithAFileReachesTheCollector() throws Exception {
        File log = new File(BaseApplication.getApplication().getCacheDir(), "player.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("frame dropped".getBytes(StandardCharsets.UTF_8));
        }
        BaseUploader uploader = new BaseUploader.UploadBuilder(BaseApplication.getApplication()).build();
        final Finish finish = new Finish();
        uploader.uploadJson("player", new JSONObject().put("stall", 3),
                Collections.singletonList(new UploadRecord("log", log.getAbsolutePath())), finish);
        // Blocks until onFinish has stored a result.
        UploadHost.runUntil(() -> finish.result.get() != null);

        // The result's message is the assertion message, so a failed upload shows why it failed.
        assertTrue(finish.result.get().getMessage(), finish.success);
        assertEquals(1, host.handlers.reports.size());
        ApmUploadHandlers.Report report = host.handlers.reports.get(0);
        // logType in the payload is the type given to uploadJson, while the JSON object itself
        // arrives as the log bytes in compact form.
        assertEquals("player", new JSONObject(report.payload).getString("logType"));
        assertEquals("{\"stall\":3}", new String(report.log, StandardCharsets.UTF_8));
        JSONArray files = new JSONObject(report.fileList).getJSONArray("file_list");
        assertEquals(1, files.length());
        // The file list names each file by a key, and the same key finds the uploaded bytes in
        // host.handlers.files.
        String key = files.getJSONObject(0).getString("key");
        assertEquals("frame dropped", new String(host.handlers.files.get(key), StandardCharsets.UTF_8));
        // The upload leaves the local file in place.
        assertTrue(log.exists());
    }

    @Test
    public void anErrorAnswerOfTheCollectorEndsInAFailedFinish() throws Exception {
        BaseUploader uploader = new BaseUploader.UploadBuilder(BaseApplication.getApplication()).build();
        // A path the host does not serve makes the collector answer with an error.
        uploader.getConfig().setUploadUrl(host.server.getBaseUrl() + "/apm/gone");
        final Finish finish = new Finish();
        // No files are attached, and null is accepted for the list.
        uploader.uploadJson("player", new JSONObject(), null, finish);
        UploadHost.runUntil(() -> finish.result.get() != null);

        assertFalse(finish.success);
        // On this failed path no report is recorded.
        assertTrue(host.handlers.reports.isEmpty());
    }
}
