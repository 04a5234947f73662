/*
 * Manages one contiguous byte range of the cached file and the background thread that downloads
 * into it. The range runs from start to end, and end grows as bytes arrive, up to limit. Readers
 * call addReader, then tryRead to learn how many bytes at an offset are ready, which starts the
 * download thread when needed, and removeReader when done. The thread writes through
 * ProxyFileCache.append and waits when it is 512000 bytes ahead of the furthest read. It stops
 * when idle, when shut down or at limit, and at limit the slice merges with the following one.
 */
package com.danikula.videocache.slice;

import com.danikula.videocache.DispatchRetryException;
import com.danikula.videocache.HttpSource;
import com.danikula.videocache.ProxyCacheException;
import com.danikula.videocache.RangeProvider;
import com.danikula.videocache.Source;
import com.danikula.videocache.ThreadCounter;
import com.renvozo.chaos.util.ChaosLog;

import java.io.EOFException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DataSlice {
    volatile int start;

    /**
     * 下次从这里开始
     */
    volatile int end;

    /**
     * Exclusive bound for end, set by ProxyFileCache to the next slice's start or to the file
     * size.
     */
    volatile int limit;

    /**
     * Furthest offset any reader has asked for. It only grows, and it anchors the read-ahead
     * window in isBufferFull.
     */
    private volatile int readOffset;

    private Source source;

    private ProxyFileCache proxyCache;

    /**
     * The running download thread, or null; the thread clears this itself on exit.
     */
    private volatile Thread readerThread;

    private RangeProvider sourceReader;

    /**
     * Stops the download thread. The thread also sets it to end a pass early, and only startReader
     * clears it, just before a new thread starts.
     */
    private volatile boolean shutdown;

    /**
     * Attached readers. foregroundReaders counts only the non-background ones, and any of those
     * makes tryRead go through startReader.
     */
    private AtomicInteger readers = new AtomicInteger(0);

    private AtomicInteger foregroundReaders = new AtomicInteger(0);

    /**
     * Time the last reader left without stopNow, or -1; the thread pauses once this is more than
     * 1000 ms old.
     */
    private volatile long idleSince = -1L;

    private final ReentrantLock lock = new ReentrantLock();

    private final Condition condition = lock.newCondition();

    /**
     * Failed passes since the last successful write. At 3, startReader starts no thread and
     * tryRead throws.
     */
    private volatile int errorCount = 0;

    private int retryCount = 0;

    /**
     * Body of the download thread. It runs repeated readSlice passes over the shared end, limit
     * and shutdown fields.
     */
    private Runnable sourceRunnable = new Runnable() {
        // Runs one download pass: it opens a copy of the source at end and copies up to 8192 bytes
        // at a time into the cache file until limit, EOF or shutdown, then returns the bytes
        // written. A pass that writes nothing while not shut down is reported as EOF and ends the
        // slice.
        private int readSlice() {
            int len = 0;

            HttpSource source = new HttpSource((HttpSource) DataSlice.this.source);

            try {
                int readLen;
                int constant = DataSlice.this.sourceReader.getSize();

                source.connect(end, constant);
                byte[] buffer = new byte[8192];

                int maxRead = buffer.length;
                do {
                    // Clamps the chunk so a write never passes limit; with limit - end = 3000,
                    // only 3000 bytes are requested.
                    if (limit - end < maxRead) {
                        maxRead = limit - end;
                    }

                    if (maxRead == 0) {
                        break;
                    }

                    readLen = source.read(end, buffer, maxRead);

                    if (readLen == -1 || shutdown) {
                        break;
                    } else {
                        // The bytes are written before end advances, so a reader that sees the new
                        // end finds them on disk.
                        proxyCache.append(end, buffer, readLen);

                        end += readLen;
                        DataSlice.this.errorCount = 0;
                        len += readLen;
                    }

                    // false means having no readers pauses only after the 1000 ms idle delay.
                    if (reachedLimit() || shouldPauseReading(false)) {
                        markSliceEnded();
                        break;
                    }
                } while (true);

                ChaosLog.logDebug("download one slice " + len + " " + end + " " + shutdown);
                if (!shutdown && len == 0) {
                    source.reportError(new EOFException(), end, 1);
                    markSliceEnded();
                }
            } catch (Throwable e) {
                e.printStackTrace();

                // onDownloadError returns false for DispatchRetryException, which leaves shutdown
                // clear so run starts another pass.
                if (DataSlice.this.onDownloadError(e, source.isAvailable())) {
                    markSliceEnded();
                }
            } finally {
                try {
                    source.close();
                } catch (ProxyCacheException e) {
                    e.printStackTrace();
                }
            }

            return len;
        }

        private void markSliceEnded() {
            shutdown = true;
        }

        // If the source is unavailable, signals start, counts an error and ends the slice without
        // downloading. Otherwise it repeats passes, waiting between them while the buffer is full,
        // until limit, a pause, or until the range provider covers end.
        @Override
        public void run() {
            ChaosLog.logDebug("Read Source Thread start " + DataSlice.this);

            HttpSource source = (HttpSource) DataSlice.this.source;
            if (!source.isAvailable()) {
                if (source.getListener() != null) {
                    source.getListener().onStart();
                }
                onDownloadError(null, false);

                ChaosLog.logDebug("Read Source Thread stop:0 " + DataSlice.this);
                markSliceEnded();
                readerThread = null;
                return;
            }

            // ThreadCounter is decremented exactly once per thread: either when the buffer first
            // fills or on exit.
            ThreadCounter.getInstance().adjust(1);
            retryCount = 0;
            boolean waiting = true;
            while (!shutdown) {
                readSlice();
                // true stops the loop as soon as no reader is attached, with no idle delay.
                if (reachedLimit() || shouldPauseReading(true)
                        || sourceReader.isRangeCovered(end)) {
                    break;
                }

                if (waiting && isBufferFull()) {
                    ThreadCounter.getInstance().adjust(-1);
                    waiting = false;
                }

                waitForReader();
            }

            // Clearing this lets a later startReader create a new thread.
            readerThread = null;
            idleSince = -1L;

            if (waiting) {
                ThreadCounter.getInstance().adjust(-1);
            }

            // The slice reached its limit, so the whole file may now be present.
            if (end >= limit) {
                proxyCache.tryComplete();
            }

            ChaosLog.logDebug("Read Source Thread stop:1 " + DataSlice.this);
            ChaosLog.logVerbose("stopSourceReader");
        }
    };

    public DataSlice(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Counts a failed pass toward errorCount and returns whether the slice should end. A
     * DispatchRetryException returns false without counting; any other case returns true.
     */
    private boolean onDownloadError(Throwable e, boolean isNetworkConnected) {
        boolean stop = false;

        ChaosLog.logVerbose("onDownloadError retryCount " + retryCount + " errorCount " + errorCount + ", start = " + start + " , end " + end
                + " , canNetWorking " + isNetworkConnected + " ");

        if (e != null) {
            String msg = "onDownloadError " + readOffset + " " + e.getMessage();
            ChaosLog.logVerbose(msg);

            if (e instanceof DispatchRetryException) {
                return stop;
            }
        }

        if (isNetworkConnected) {
            errorCount++;
        } else {
            if (retryCount >= 0) {
                errorCount++;
                retryCount = 0;
            } else {
                if (start == 0 && end == 0) {
                    errorCount++;
                } else {
                    retryCount++;
                }
            }
        }

        stop = true;

        return stop;
    }

    /**
     * Example: with zero readers and isEndless false, an idle time of 1500 ms pauses and 800 ms
     * does not.
     */
    private boolean shouldPauseReading(boolean isEndless) {
        return shutdown || (readers.get() <= 0 && (isEndless || idleSince > 0 && System.currentTimeMillis() - idleSince > 1000));
    }

    /**
     * Starts a thread only when there are fewer than 3 errors, end is not covered, the buffer has
     * room and a reader is attached. A thread that was told to stop but is still running is joined
     * first, so the old and new threads do not run together. An interrupt aborts the start and
     * restores the interrupt flag.
     */
    private void startReader() {
        if (errorCount < 3) {
            if (!sourceReader.isRangeCovered(end) && !isBufferFull()) {
                if (readers.get() > 0) {
                    final Thread currentRead = readerThread;
                    if (shutdown && currentRead != null) {
                        try {
                            long ts = System.currentTimeMillis();
                            currentRead.join();

                            long duration = System.currentTimeMillis() - ts;
                            ChaosLog.logDebug("wait for Read Source Thread stop " + duration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return;
                        }
                        readerThread = null;
                    }

                    if (readerThread == null) {
                        shutdown = false;
                        ChaosLog.logVerbose("start sourceReader");
                        readerThread = new Thread(sourceRunnable, "VideoCache: Source reader start from " + readOffset);
                        readerThread.start();
                    }
                }
            }
        }
    }

    /**
     * Example: readOffset 100000 and end 612000 count as full.
     */
    private boolean isBufferFull() {
        return end - readOffset >= 512000 || end >= limit;
    }

    /**
     * Blocks the download thread while the buffer is full, rechecking every 500 ms or on
     * signalReader. It returns on shutdown or once shouldPauseReading holds.
     */
    private void waitForReader() {
        lock.lock();
        try {
            while (!shutdown && isBufferFull() && !shouldPauseReading(false)) {
                condition.await(500L, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private void signalReader() {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clamps end to limit and asks ProxyFileCache to merge this slice with any following slice
     * that now touches it.
     */
    private boolean reachedLimit() {
        boolean reach = false;
        if (end >= limit) {
            end = limit;
            reach = true;

            proxyCache.mergeSlice(this);
        }
        return reach;
    }

    /**
     * Returns how many bytes from start can be read now: readMax when present, fewer at the slice
     * end, 0 when the caller must wait, -1 when the slice finished at a limit other than the
     * source length, and -2 when it finished at the source length. A request beyond readOffset
     * moves the read-ahead window and wakes the thread.
     */
    public synchronized int tryRead(int start, int readMax) throws ProxyCacheException {
        int read = readMax;
        if (start > readOffset) {
            readOffset = start;
            signalReader();
        }

        if (foregroundReaders.get() > 0 || start + readMax > end) {
            // When the range provider reports end as covered, only what lies in this slice is
            // served, with no download; start 1000, end 1500 and readMax 8192 give 500.
            if (sourceReader.isRangeCovered(end) && (start + readMax > end) && (start < end)) {
                final int rangeSize = end - start;
                read = Math.min(readMax, rangeSize);
            } else {
                startReader();

                if (start + read > end) {
                    if (isFinished()) {
                        // 缓存结束
                        if (start < end) {
                            final int rangeSize = end - start;
                            read = Math.min(readMax, rangeSize);
                        } else {
                            if (limit != source.getLength()) {
                                read = -1;
                            } else {
                                read = -2;
                            }
                        }
                    } else if (shutdown && start < end) {
                        final int rangeSize = end - start;
                        read = Math.min(readMax, rangeSize);
                    } else {
                        read = 0;
                        // After 3 failed passes, stops the whole cache and fails the read.
                        if (errorCount >= 3) {
                            proxyCache.stop();
                            throw new ProxyCacheException("Error reading source " + errorCount + " times");
                        }
                    }
                }
            }
        }

        return read;
    }

    /**
     * Must run before tryRead; the source must be an HttpSource, whose range provider decides
     * coverage.
     */
    public void init(Source source, ProxyFileCache cache) {
        this.source = source;
        this.proxyCache = cache;

        sourceReader = ((HttpSource) source).getRangeProvider();
    }

    /**
     * Also cancels any idle countdown.
     */
    public void addReader(boolean isBackground) {
        readers.incrementAndGet();

        if (!isBackground) {
            foregroundReaders.incrementAndGet();
        }

        idleSince = -1L;
    }

    /**
     * When the last reader leaves, stopNow shuts the thread down at once; otherwise idleSince
     * starts the 1000 ms grace period.
     */
    public void removeReader(boolean stopNow, boolean isBackground) {
        if (!isBackground) {
            foregroundReaders.decrementAndGet();
        }

        int cc = readers.decrementAndGet();
        if (cc <= 0) {
            if (stopNow) {
                shutdownReader();
            } else {
                if (!shutdown) {
                    idleSince = System.currentTimeMillis();
                }
            }
        }
    }

    public boolean isFinished() {
        return end >= limit;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Wakes a thread blocked in waitForReader so it sees the flag; the thread stops at its next
     * check, not at once.
     */
    public void shutdownReader() {
        if (!shutdown) {
            idleSince = -1L;
            shutdown = true;
            signalReader();
            ChaosLog.logVerbose("stopSourceReader : shutdown");
        }
    }
}
