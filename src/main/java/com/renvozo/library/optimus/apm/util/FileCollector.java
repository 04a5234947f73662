/*
 * Its path rewrites reach any code that reads the records afterwards, such as RecordBatch's
 * upload; the copies it returns follow the record order and include only the successful ones.
 */
package com.renvozo.library.optimus.apm.util;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.apm.CancelToken;
import com.renvozo.library.optimus.apm.record.UploadRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a snapshot of each record's file into the cache directory (a log may still be growing),
 * points the record at the snapshot and returns the snapshots, which the caller deletes when the
 * upload is over. Records whose file is missing are left as they are.
 */
public class FileCollector {

    public static List<File> collect(final List<UploadRecord> records, final boolean snapshot,
        final CancelToken cancelToken) {
        List<File> cacheFiles = new ArrayList<>();
        // Without snapshotting nothing is copied, the records keep their own paths and the caller
        // has nothing to delete.
        if (!snapshot) {
            return cacheFiles;
        }
        File dir = new File(BaseApplication.getApplication().getCacheDir(), "apm");
        // The result of mkdirs is not checked; if the directory is missing, opening the copy fails
        // below and that record keeps its source path.
        dir.mkdirs();
        for (UploadRecord record : records) {
            if (cancelToken.isCancelled()) {
                break;
            }
            File source = record.getFilePath() == null ? null : new File(record.getFilePath());
            if (source == null || !source.isFile()) {
                continue;
            }
            // The nanoTime prefix keeps two sources with the same name, such as two app.log files
            // from different folders, from landing on one copy.
            File copy = new File(dir, System.nanoTime() + "_" + source.getName());
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The record is repointed only after the whole copy has succeeded.
                record.setFilePath(copy.getAbsolutePath());
                cacheFiles.add(copy);
            } catch (IOException e) {
                // A partial copy is removed and the record keeps its source path, so the file is
                // still uploaded, just not as a snapshot.
                copy.delete();
            }
        }
        return cacheFiles;
    }
}
