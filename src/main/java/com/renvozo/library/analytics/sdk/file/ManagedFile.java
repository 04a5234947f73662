/*
 * Wraps one file on disk, creating it and its parent directories when constructed. It offers
 * whole-text reads and writes, copying from another ManagedFile, and an append-mode PrintWriter.
 * It records the last-modified time after each write or copy it makes itself, so the FileObserver
 * set up by watch can tell outside edits from its own. A MODIFY event with a changed timestamp
 * schedules a reload task on TaskManager 3 seconds later, and the listener hears of it only if the
 * timestamp still differs then.
 */
package com.renvozo.library.analytics.sdk.file;

import android.os.FileObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.library.analytics.sdk.deviceinfo.IoUtil;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.task.TaskManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

@WorkerThread
public class ManagedFile {
    private final File file;
    private ChangeListener listener;
    private FileObserver observer;

    /**
     * Timestamp seen at construction or after this object's own write or copy. Comparing against
     * it is how outside changes are detected.
     */
    private long lastModified;

    public ManagedFile(@NonNull File file) {
        this.file = file;
        // Failures here are only logged, so the object is still built and later opens of a missing
        // file throw FileNotFoundException, an IOException.
        if (!file.exists()) {
            File parentFile = this.file.getParentFile();
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                Logger.error("FileHelper", "Failed mkdirs:" + parentFile.getAbsolutePath());
            }
            try {
                if (!this.file.createNewFile()) {
                    Logger.error("FileHelper", "Failed createNewFile:" + this.file.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.errorFormat("FileHelper", "Failed createNewFile io error:%s %s", this.file.getAbsolutePath(), e.getMessage());
            }
        }
        lastModified = this.file.lastModified();
    }

    public ManagedFile(@NonNull File dir, @NonNull String name) {
        this(new File(dir, name));
    }

    /**
     * Reads in 4096-char chunks until read returns -1, appending only the count actually read, so
     * a short final chunk is not padded.
     */
    private String readAll(Reader r) throws IOException {
        char buffer[] = new char[4096];
        StringBuilder sb = new StringBuilder();
        int num = 0;
        while ((num = r.read(buffer)) != -1) {
            sb.append(buffer, 0, num);
        }
        return sb.toString();
    }

    private void writeAndClose(Writer writer, CharSequence content) throws IOException {
        try {
            writer.append(content);
        } finally {
            IoUtil.closeQuietly(writer);
        }
    }

    private String readAllAndClose(Reader r) throws IOException {
        try {
            return readAll(r);
        } finally {
            IoUtil.closeQuietly(r);
        }
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String readText(String charset) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        Reader r = new InputStreamReader(fis, charset);
        return readAllAndClose(r);
    }

    /**
     * Only the first call installs the observer and keeps its listener; later calls are ignored,
     * including the listener they pass.
     */
    public void watch(ChangeListener listener) {
        if (observer == null) {
            this.listener = listener;
            FileObserver fileObserver = new FileObserver(file.getAbsolutePath(), FileObserver.MODIFY) {
                @Override
                public void onEvent(int event, @Nullable String path) {
                    // Drops events caused by this object's own writes, which have already updated
                    // lastModified.
                    if (lastModified != file.lastModified()) {
                        TaskManager.getInstance().remove(reloadTask);//防止重复触发,最后触发后三秒内不再触发
                        TaskManager.getInstance().postDelayed(reloadTask, 3 * 1000);
                    }
                }
            };
            fileObserver.startWatching();
            observer = fileObserver;
        }
    }

    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            ChangeListener listener = ManagedFile.this.listener;
            // Checked again because this object may have rewritten the file during the delay.
            // Updating lastModified before notifying stops the same change from being reported
            // twice.
            if (listener != null && file.lastModified() != lastModified) {
                lastModified = file.lastModified();
                listener.onFileChanged(ManagedFile.this);
            }
        }
    };

    public void copyFrom(ManagedFile src) throws IOException {
        FileInputStream fis = new FileInputStream(src.file);
        // Opening this stream truncates the target before the copy starts.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            IoUtil.copy(fis, fos);
            lastModified = file.lastModified();
        } finally {
            IoUtil.closeQuietly(fis, fos);
        }
    }

    public void write(CharSequence content) throws IOException {
        write("UTF-8", content, false);
    }

    public void write(String charset, CharSequence content, boolean append) throws IOException {
        try {
            FileOutputStream fos = new FileOutputStream(file, append);
            Writer wrapper = new OutputStreamWriter(fos, charset);
            writeAndClose(wrapper, content);
        } finally {
            // Done in finally so even a failed write records the current timestamp, and the reload
            // task will not report it as an outside change.
            lastModified = file.lastModified();
        }
    }

    public String readText() throws IOException {
        return readText("UTF-8");
    }

    @Nullable
    public PrintWriter openPrintWriter() {
        PrintWriter ret = null;
        try {
            FileOutputStream outputStream = new FileOutputStream(file, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            // autoFlush为true.
            ret = new PrintWriter(outputStreamWriter, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Called from the reload task once an outside change has been quiet for 3 seconds.
     */
    public interface ChangeListener {
        void onFileChanged(ManagedFile file);
    }
}
