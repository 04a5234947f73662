/*
 * Checks that identifiers and the last upload time kept in the old masked store files end up in
 * the new settings store once analytics launches. The test starts the support harness and writes
 * two masked files under the root it returns. It launches only after that, so the files are
 * already in place when their contents are read. The second test checks that
 * ParamsMigrationHelper.xorTransform undoes mask for the short tails. tearDown resets the harness
 * so one test's files and settings do not leak into the next.
 */
package com.renvozo.library.analytics.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.library.analytics.TeemoTestSupport;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.storage.StorageManager;
import com.renvozo.library.application.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MigrationTest {

    private static final String APP_KEY = "0123456789abcdef";

    /**
     * The old stores' mask: each 4-byte group XOR 7c 34 b9 3a; a tail of 1 byte XOR 3a, of 2 or 3
     * bytes XOR b9 3a (3a).
     */
    static byte[] mask(String text) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        // full is the length rounded down to a multiple of 4, and the remainder (0 to 3) picks the
        // tail row; for 127 bytes full is 124 and the 3-byte row is used.
        int full = data.length / 4 * 4;
        byte[] group = {0x7c, 0x34, (byte) 0xb9, 0x3a};
        byte[][] tails = {{}, {0x3a}, {(byte) 0xb9, 0x3a}, {(byte) 0xb9, 0x3a, 0x3a}};
        byte[] tail = tails[data.length - full];
        for (int i = 0; i < data.length; i++) {
            // Bytes before full cycle through group by their position; the last bytes take the
            // tail row in order, so the output keeps the input's length.
            data[i] ^= i < full ? group[i % 4] : tail[i - full];
        }
        return data;
    }

    @After
    public void tearDown() throws Exception {
        TeemoTestSupport.reset();
    }

    @Test
    public void oldStoreIdsAndUploadTimeMoveIntoTheNewStore() throws Exception {
        Application app = BaseApplication.getApplication();
        File root = TeemoTestSupport.start(app, Collections.singletonMap("teemo_app_key", APP_KEY));
        // 127 bytes: 31 groups and a 3-byte tail.
        String ids = "{\"static_imei\":\"865166021234567\",\"static_iccid\":\"8986001\","
                + "\"static_android_id\":\"a1b2c3d4e5f6\",\"static_advertising_id\":\"ad-1234\"}";
        // Guards the 3-byte tail case: if the JSON is edited and its length changes, this fails
        // instead of the test quietly covering another tail.
        assertEquals(3, ids.length() % 4);
        // The ids go in static.data and the upload time in a file named after APP_KEY, the same
        // key passed to start.
        TeemoTestSupport.write(new File(root, ".analytics/static.data"), mask(ids));
        TeemoTestSupport.write(new File(root, ".analytics/" + APP_KEY + ".data"),
                mask("{\"last_upload_data_time\":1500000000000}"));

        TeemoTestSupport.launch(app);

        StorageManager storage = AnalyticsContext.getInstance().getSettings();
        assertEquals("865166021234567", storage.get(StorageKey.OLD_IMEI));
        assertEquals("8986001", storage.get(StorageKey.OLD_ICC_ID));
        assertEquals("a1b2c3d4e5f6", storage.get(StorageKey.OLD_ANDROID_ID));
        assertEquals("ad-1234", storage.get(StorageKey.OLD_ADS));
        // The old upload time comes back as a Long under LAST_TIME_LAUNCH_STARTED.
        assertEquals(Long.valueOf(1500000000000L), storage.get(StorageKey.LAST_TIME_LAUNCH_STARTED));
        assertTrue(storage.get(StorageKey.IS_MIGRATED_BEFORE_3));
    }

    @Test
    public void maskTailsOfOneAndTwoBytesDecode() throws Exception {
        // 5 bytes give one group and a 1-byte tail, 6 bytes a 2-byte tail; with the 3-byte case
        // above, every tail length is decoded.
        assertArrayEquals("abcde".getBytes("UTF-8"), ParamsMigrationHelper.xorTransform(mask("abcde")));
        assertArrayEquals("abcdef".getBytes("UTF-8"), ParamsMigrationHelper.xorTransform(mask("abcdef")));
    }
}
