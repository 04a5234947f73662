/*
 * Backs a proxied media download with one random-access file that is filled in separate ranges,
 * each a DataSlice ordered by start, as findSliceIndex requires. On construction it either opens a
 * finished file read-only or reopens the .download file, restoring slices from the .slice file
 * when their saved size matches. Readers get a slice through acquireSlice, and its thread writes
 * through append. At a slice's limit, mergeSlice and tryComplete run, and once one slice covers
 * the file, complete renames it and reopens it read-only. close stops all slices, then saves the
 * slice list or completes the file.
 */
package com.danikula.videocache.slice;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.DispatchRetryException;
import com.danikula.videocache.HttpSource;
import com.danikula.videocache.NetworkUtils;
import com.danikula.videocache.ProxyCacheException;
import com.danikula.videocache.RangeProvider;
import com.danikula.videocache.Source;
import com.renvozo.chaos.dispatch.model.Bitrate;
import com.renvozo.chaos.util.ChaosLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ProxyFileCache {
    private Source source;

    /**
     * Either the .download file or the final file; isCompleted depends only on this name.
     */
    public File file;

    /**
     * Path of the .slice metadata file, set only when the cache starts incomplete.
     */
    private String sliceFilePath;

    private CacheListener listener;

    private RandomAccessFile randomAccessFile;

    /**
     * Guards the slices list; the synchronized methods use the instance monitor, which guards file
     * access.
     */
    private final Object lock = new Object();
    private ArrayList<DataSlice> slices;

    /**
     * A read that starts more than 524288 bytes past a slice's end gets its own new slice instead
     * of waiting for that slice to reach it.
     */
    private static int maxGap = 1024 * 512;

    private final FileCompleteListener completionListener;

    /**
     * Progress object for the listener, created in open; complete and append use it only when a
     * listener is set.
     */
    private NetworkUtils cacheInfo;

    private volatile boolean stopped = false;

    /**
     * Length reported by the source; if it is not positive, the constructor throws.
     */
    private int fileSize;

    private Bitrate mediaInfo = new Bitrate();

    /**
     * An existing file at the target path means a finished download and is opened read-only;
     * otherwise the .download file is opened for writing. initSlices gives a finished file one
     * slice, so sliceReady equals complete.
     */
    public ProxyFileCache(File file, FileCompleteListener completionListener, Source source) throws ProxyCacheException {
        try {
            if (completionListener == null) {
                throw new NullPointerException();
            }

            configureSource(source);

            this.completionListener = completionListener;
            DirectoryUtils.ensureDirectory(file.getParentFile());
            boolean complete = file.exists();
            this.source = source;
            // initSlices changes the -1 bitrate to 0 when slices are restored.
            mediaInfo.codec = "H264";
            mediaInfo.bitrate = -1;

            initSlices(file, complete);

            if (fileSize <= 0) {
                throw new ProxyCacheException("Error using file " + file + " invalid fileSize");
            } else {
                boolean sliceReady = complete && slices.size() > 0;
                notifyProgress(sliceReady);

                this.file = sliceReady ? file : new File(file.getParentFile(), file.getName() + ".download");
                randomAccessFile = new RandomAccessFile(this.file, sliceReady ? "r" : "rw");
            }

        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + file + " as disc cache", e);
        }
    }

    private void configureSource(Source source) {
        if (source instanceof HttpSource) {
            HttpSource httpSource = (HttpSource) source;
            if (httpSource.getListener() != null) {
                httpSource.getListener().onProgress(-1, -1);
            }
        }
    }

    /**
     * Builds the slice list and fileSize. Saved slices are loaded only when the .download file is
     * non-empty, and they are dropped if the saved total disagrees; with no slices, the source is
     * opened to learn its length. Each slice's limit is then set to the next slice's start, or to
     * fileSize for the last one.
     */
    private void initSlices(File file, boolean completed) throws ProxyCacheException {
        CacheInfo sliceInfo = null;
        final HttpSource httpSource = (HttpSource) source;
        httpSource.attachBitrate(mediaInfo);
        if (!completed) {
            File fileSlice = new File(file.getParentFile(), file.getName() + ".slice");
            File fileDownload = new File(file.getParentFile(), file.getName() + ".download");
            int downloadOffset = (int) fileDownload.length();
            sliceFilePath = fileSlice.getAbsolutePath();
            if (downloadOffset > 0) {
                sliceInfo = new CacheInfo();
                sliceInfo.mediaInfo = mediaInfo;
                sliceInfo.slices = new ArrayList<>();
                SliceIO.load(fileSlice, sliceInfo);
                slices = sliceInfo.slices;
            } else {
                slices = new ArrayList<>();
            }

            if (slices.size() > 0 && mediaInfo.bitrate == -1) {
                mediaInfo.bitrate = 0;
            }

            if (slices.size() == 0) {
                httpSource.resetRanges();
                RangeProvider rangeProvider = httpSource.getRangeProvider();
                // retried for as long as the source asks for a dispatch retry
                while (true) {
                    try {
                        httpSource.openAt(rangeProvider.getSize(), true);
                        break;
                    } catch (DispatchRetryException e) {
                        continue;
                    }
                }
            }
            fileSize = source.getLength();

            // flushOrComplete saved fileSize plus the .download length, so the same sum is checked
            // here; source length 1000 and a 400-byte file must match 1400.
            if (sliceInfo != null && fileSize + downloadOffset != sliceInfo.fileSize) {
                ChaosLog.logDebug("init slice list : fileSize error " + fileSize + " " + downloadOffset + " " + sliceInfo.fileSize);
                slices.clear();
            }

            if (slices.size() == 0 && fileSlice.exists()) {
                FileUtils.deleteFile(fileSlice);
            }

            ChaosLog.logDebug("init slice list " + mediaInfo.codec + " " + mediaInfo.bitrate);
        } else {
            fileSize = source.getLength();
            slices = new ArrayList<>();
            // A finished file is a single slice from 0 to its length.
            slices.add(new DataSlice(0, (int) file.length()));
        }

        for (int i = 0; i < slices.size(); i++) {
            DataSlice slice = slices.get(i);
            if (i == slices.size() - 1) {
                slice.limit = fileSize;
            } else {
                slice.limit = slices.get(i + 1).start;
            }
        }

    }

    /**
     * Reports fileSize with status 2 for a finished file, 1 for a partial one with restored
     * slices, and 0 otherwise.
     */
    private void notifyProgress(boolean sliceReady) {
        if (source instanceof HttpSource) {
            HttpSource httpSource = (HttpSource) source;
            if (httpSource.getListener() != null) {
                int status = 0;
                if (sliceReady) {
                    status = 2;
                } else {
                    if (slices.size() > 0) {
                        status = 1;
                    }
                }

                httpSource.getListener().onProgress(fileSize, status);
            }
        }
    }

    /**
     * Removes the .slice and .download files beside file; the result reflects only the .download
     * deletion.
     */
    public static boolean deleteCacheFiles(File file) {
        File sliceFile = new File(file.getParentFile(), file.getName() + ".slice");
        File tempFile = new File(file.getParentFile(), file.getName() + ".download");

        FileUtils.deleteFile(sliceFile);

        return FileUtils.deleteFile(tempFile);
    }

    private boolean isDownloadFile(File file) {
        return file.getName().endsWith(".download");
    }

    /**
     * Truncated integer percent of fileSize: 250 of 1000 gives 25. A non-positive fileSize gives
     * 0.
     */
    private int toPercent(int len) {
        if (fileSize <= 0) {
            return 0;
        }

        return (int) ((len / (float) fileSize) * 100);
    }

    /**
     * Deletes the slice metadata, renames the .download file to its name without that suffix and
     * reopens it read-only, so isCompleted becomes true and append then refuses writes. A failed
     * rename throws ProxyCacheException.
     */
    private void complete() throws ProxyCacheException {
        FileUtils.deleteFile(new File(sliceFilePath));

        String fileUrl = file.getName();
        fileUrl = fileUrl.substring(0, fileUrl.length() - ".download".length());

        File completeFile = new File(file.getParentFile(), fileUrl);
        boolean renamed = file.renameTo(completeFile);
        if (!renamed) {
            throw new ProxyCacheException("Error renaming file " + file + " to " + completeFile + " for completion!");
        }
        file = completeFile;
        try {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            randomAccessFile = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + file + " as disc cache", e);
        }
        if (listener != null) {
            cacheInfo.setCompleted(true);
            listener.onCacheUpdated(cacheInfo);
        }
    }

    /**
     * Reads slices.get(0), so slices must be non-empty; both callers check this first.
     */
    private boolean isFullyDownloaded() {
        if (fileSize <= 0) {
            return false;
        }

        synchronized (lock) {
            DataSlice lastSlice = slices.get(0);

            if (slices.size() > 1) {
                for (int i = 1; i < slices.size(); i++) {
                    DataSlice nextSlice = slices.get(i);
                    if (lastSlice.end != nextSlice.start) {
                        return false;
                    }

                    if (i == slices.size() - 1) {
                        if (nextSlice.end != fileSize) {
                            return false;
                        }
                    }

                    lastSlice = nextSlice;
                }

                return false;
            } else {
                // A single slice is the whole file only when it starts at 0.
                return lastSlice.start == 0 && lastSlice.getEnd() >= fileSize;
            }
        }
    }

    /**
     * Asks every slice's thread to stop but does not wait for it.
     */
    private void stopSlices() {
        synchronized (lock) {
            for (int i = 0; i < slices.size(); i++) {
                DataSlice slice = slices.get(i);
                slice.shutdownReader();
            }
        }
    }

    /**
     * Physical file length, which can be less than fileSize while downloading.
     */
    public synchronized int getLength() throws ProxyCacheException {
        try {
            return (int) randomAccessFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of file " + file, e);
        }
    }

    /**
     * Synchronized with append so one call's seek is not split from its read or write. It returns
     * RandomAccessFile.read's count, or -1 at end of file.
     */
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            randomAccessFile.seek(offset);
            return randomAccessFile.read(buffer, 0, length);
        } catch (IOException e) {
            String format = "Error reading %d bytes with offset %d from file[%d bytes] to buffer[%d bytes]";
            throw new ProxyCacheException(String.format(format, length, offset, getLength(), buffer.length), e);
        }
    }

    /**
     * Returns the slice that should serve a read at start: the last slice starting at or before
     * it, unless that slice's end is more than maxGap before start. In that case a new empty slice
     * is inserted at start, limited by the next slice's start or fileSize. Example: with slice
     * [0,100000) and start 800000, 800000 > 100000 + 524288, so [800000,800000) is added. Returns
     * null only when slices is null.
     */
    public DataSlice acquireSlice(int start) {
        DataSlice slice = null;
        DataSlice next = null;

        if (slices != null) {
            int sliceIndex = findSliceIndex(start);

            synchronized (lock) {
                if (sliceIndex != -1) {
                    slice = slices.get(sliceIndex);
                    if (sliceIndex + 1 < slices.size()) {
                        next = slices.get(sliceIndex + 1);
                    }
                } else if (!slices.isEmpty()) {
                    // a slice before the first one ends where the first begins
                    next = slices.get(0);
                }

                if (slice == null || slice.end + maxGap < start) {
                    DataSlice newSlice = new DataSlice(start, start);
                    newSlice.limit = next == null ? fileSize : next.start;

                    if (slice != null) {
                        // The earlier slice now stops where the new one begins, so their ranges do
                        // not overlap.
                        slice.limit = start;
                    }
                    slices.add(sliceIndex + 1, newSlice);
                    slice = newSlice;
                }

                slice.init(source, this);
            }
        }

        return slice;
    }

    /**
     * Writes downloaded bytes at offset and reports progress for that range. It throws once the
     * file is completed, because the file is then open read-only.
     */
    public synchronized void append(int offset, byte[] buffer, int length) throws ProxyCacheException {
        try {
            if (isCompleted()) {
                throw new ProxyCacheException("Error append cache: cache file " + file + " is completed!");
            }

            randomAccessFile.seek(offset);
            randomAccessFile.write(buffer, 0, length);

            if (listener != null && cacheInfo.updateProgress(toPercent(offset), toPercent(offset + length))) {
                listener.onCacheUpdated(cacheInfo);
            }
        } catch (IOException e) {
            String format = "Error writing %d bytes to %s from buffer with size %d";
            throw new ProxyCacheException(String.format(format, length, randomAccessFile, buffer.length), e);
        }
    }

    /**
     * Folds following slices that begin exactly at slice.end into one: each successor takes over
     * the earlier start and the earlier entry is removed. [0,100) and [100,300) become [0,300),
     * held by the second object.
     */
    public void mergeSlice(DataSlice slice) {
        synchronized (lock) {
            int index = slices.indexOf(slice) + 1;

            while (index < slices.size()) {
                DataSlice nextSlice = slices.get(index);
                if (nextSlice.start != slice.end) {
                    break;
                }

                nextSlice.start = slice.start;
                slices.remove(index - 1);

                slice = nextSlice;
            }
        }
    }

    /**
     * Registers the listener and resets and republishes progress, including whether the file is
     * already complete.
     */
    public void open(CacheListener listener, String mime) {
        this.listener = listener;
        if (this.cacheInfo == null) {
            this.cacheInfo = new NetworkUtils();
        }
        this.cacheInfo.reset();
        this.cacheInfo.setFile(file);
        this.cacheInfo.setMime(mime);
        this.cacheInfo.setCompleted(isCompleted());

        publishInfo(this.cacheInfo);
    }

    /**
     * Replays each non-empty slice's range into cacheInfo as percentages, then notifies the
     * listener once if any slice exists.
     */
    public void publishInfo(NetworkUtils cacheInfo) {
        if (fileSize <= 0) {
            return;
        }

        boolean published = false;
        synchronized (lock) {
            for (int i = 0; i < slices.size(); i++) {
                DataSlice slice = slices.get(i);
                if (slice.start < slice.end) {
                    cacheInfo.updateProgress(toPercent(slice.start), toPercent(slice.end));
                }
                published = true;
            }
            if (published && listener != null) {
                listener.onCacheUpdated(cacheInfo);
            }
        }
    }

    /**
     * Slice threads are told to stop before the list is saved or the file completed, and the file
     * is closed before the listener receives it.
     */
    public synchronized void close() throws ProxyCacheException {
        try {
            stopSlices();

            flushOrComplete();

            randomAccessFile.close();

            completionListener.onFileReady(file);

        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }

    /**
     * If the slices cover the file it completes it; otherwise, if anything was written, it saves
     * the slice list with the total that initSlices checks on restart.
     */
    public synchronized void flushOrComplete() throws ProxyCacheException {
        if (!isCompleted()) {
            if (slices != null && !slices.isEmpty()) {
                if (!isFullyDownloaded()) {
                    if (file.length() > 0) {
                        int allFileSize = fileSize + (int) file.length();
                        SliceIO.save(slices, sliceFilePath, allFileSize, mediaInfo);
                    }
                } else {
                    complete();
                }
            }
        }
    }

    /**
     * Called from a download thread at a slice's limit; completion errors are swallowed so that
     * thread exits normally.
     */
    public synchronized void tryComplete() {
        if (!isCompleted() && slices != null && !slices.isEmpty()) {
            if (isFullyDownloaded()) {
                ChaosLog.logDebug("tryComplete isCompleted");
                try {
                    complete();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public synchronized boolean isCompleted() {
        return !isDownloadFile(file);
    }

    /**
     * Notifies onCacheStopped at most once; it does not stop slice threads.
     */
    public void stop() {
        if (!stopped) {
            stopped = true;
            if (listener != null) {
                listener.onCacheStopped();
            }
        }
    }

    /**
     * Binary search for the last slice whose start is at or below start. It returns -1 when start
     * precedes every slice or the list is empty. With starts 0, 500 and 900, start 700 gives index
     * 1.
     */
    private int findSliceIndex(int start) {
        int resultIndex = -1;

        synchronized (lock) {
            if (slices != null && slices.size() > 0) {
                int left = 0;
                int right = slices.size() - 1;

                while (left <= right) {
                    int mid = (left + right) / 2;

                    DataSlice cur = slices.get(mid);
                    DataSlice next = null;
                    if (mid + 1 < slices.size()) {
                        next = slices.get(mid + 1);
                    }

                    if (cur.start <= start && (next == null || next.start > start)) {
                        resultIndex = mid;
                        break;
                    }

                    if (start < cur.start) {
                        right = mid - 1;
                    } else {
                        left = mid + 1;
                    }
                }
            }
        }

        return resultIndex;
    }
}
