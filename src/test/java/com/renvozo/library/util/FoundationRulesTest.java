/*
 * Exercises utility classes in the Robolectric application, set up as a 360x640 dp xhdpi screen
 * with density 2. The tests cover Debug's level filter, SharedPrefsUtils reads and writes in named
 * tables, and DensityUtils conversions. They also cover FileUtils copy, write, object and delete
 * calls inside a temporary folder, which the rule removes after each test.
 */
package com.renvozo.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.library.util.io.StreamUtils;
import com.renvozo.library.util.prefs.SharedPrefsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class FoundationRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logLinesBelowTheLevelAreDropped() {
        // At ERROR the d call is dropped and logError passes with the cause in its text; after the
        // switch to VERBOSE, log passes too, giving two lines.
        Debug.setDebugLevel(Debug.DebugLevel.ERROR);
        Debug.d("Tag", "dropped");
        Debug.logError("Tag", "kept", new IllegalStateException("cause"));
        Debug.setDebugLevel(Debug.DebugLevel.VERBOSE);
        Debug.log("Tag", "kept too");
        assertEquals(2, ShadowLog.getLogsForTag("Tag").size());
        assertTrue(ShadowLog.getLogsForTag("Tag").get(0).msg.contains("cause"));
    }

    @Test
    public void preferencesRoundTripWithDefaults() {
        // Keys never written answer the defaults given.
        assertEquals("none", SharedPrefsUtils.getString("table", "name", "none"));
        assertEquals(7, SharedPrefsUtils.getInt("table", "count", 7));
        assertFalse(SharedPrefsUtils.getBoolean("table", "flag", false));

        SharedPrefsUtils.put("table", "name", "value");
        SharedPrefsUtils.putValue("table", "count", 3);
        SharedPrefsUtils.put("table", "time", 9L);
        SharedPrefsUtils.putBoolean("table", "flag", true);

        // The cast selects the String overload of getValue, which a bare null could not.
        assertEquals("value", SharedPrefsUtils.getValue("table", "name", (String) null));
        assertEquals(3, SharedPrefsUtils.getInt("table", "count"));
        assertEquals(9L, SharedPrefsUtils.getValue("table", "time", 0L));
        assertTrue(SharedPrefsUtils.readBoolean("table", "flag", false));
        // Tables are kept apart: the name stored in table is not seen in other.
        assertEquals("none", SharedPrefsUtils.get("other", "name", "none"));

        SharedPrefsUtils.clearTable("table");
        // After clearTable the read falls back to its null default.
        assertNull(SharedPrefsUtils.get("table", "name", null));
    }

    @Test
    public void densityConversionsUseTheScreenDensity() {
        assertEquals(2f, DensityUtils.getDensity(), 0f);
        // At density 2, 10 dp is 20 px. 1.4 dp is 2.8 px and comes back as 3, not truncated to 2.
        // 1.5 dp is 3.0 as a float.
        assertEquals(20, DensityUtils.dpToPx(10f));
        assertEquals(3, DensityUtils.dip2px(1.4f));
        assertEquals(3f, DensityUtils.dpToPxF(BaseApplication.getContext(), 1.5f), 0f);
        // 24 divided by the factor 2 gives 12.
        assertEquals(12f, DensityUtils.getFontSize(BaseApplication.getContext(), 24f), 0f);
        Resources resources = BaseApplication.getApplication().getResources();
        assertEquals(resources.getDisplayMetrics().widthPixels, DensityUtils.getScreenWidth());
        // 360 dp at density 2 is 720 px.
        assertEquals(720, DensityUtils.getScreenWidth());
    }

    @Test
    public void filesAreCopiedWrittenAndDeleted() throws IOException {
        String source = new File(folder.getRoot(), "a.txt").getPath();
        String copy = new File(folder.getRoot(), "deep/dir/b.txt").getPath();

        // Copying a missing source fails and creates no target.
        assertFalse(FileUtils.copyFile(source, copy));
        assertFalse(FileUtils.isFileExist(copy));

        assertTrue(FileUtils.writeStringToFile("héllo", source));
        // The copy succeeds although deep/dir does not exist yet, so parent directories are
        // created; the é checks the text survives the write, copy and read unchanged.
        assertTrue(FileUtils.copyFile(source, copy));
        FileInputStream in = new FileInputStream(copy);
        assertEquals("héllo", StreamUtils.readString(in));
        in.close();

        ArrayList<String> list = new ArrayList<>();
        list.add("x");
        String objectPath = new File(folder.getRoot(), "obj/list.bin").getPath();
        assertTrue(FileUtils.writeObject(list, objectPath));
        assertEquals(list, FileUtils.readObject(objectPath));
        // A missing file reads as null instead of throwing.
        assertNull(FileUtils.readObject(source + ".missing"));

        File deep = new File(folder.getRoot(), "deep");
        // With false the directory's contents go and the directory stays; with true, below, the
        // directory itself is removed too.
        assertTrue(FileUtils.deleteDirectory(deep, false));
        assertTrue(deep.isDirectory());
        assertFalse(FileUtils.fileExists(copy));
        assertTrue(FileUtils.deleteDirectory(deep.getPath(), true));
        assertFalse(deep.exists());
    }
}
