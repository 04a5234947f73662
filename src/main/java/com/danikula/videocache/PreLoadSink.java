/*
 * Sink for preloading that discards bytes and only counts them. It ends the transfer by throwing
 * PreLoadEndException when the request is cancelled, the byte limit is reached or the time limit
 * passes.
 */
package com.danikula.videocache;

import java.io.IOException;

public class PreLoadSink implements DataSink {
    private PreLoadRequest request;
    private int writtenBytes;
    private long startTime = -1L;

    public PreLoadSink(PreLoadRequest request) {
        this.request = request;
        writtenBytes = 0;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void flush() throws IOException {

    }

    @Override
    public void write(byte[] array, int off, int len) throws IOException, PreLoadEndException {
        // Bytes are counted before the checks, so the write that crosses the limit is the one that
        // ends it. For example, with a 524288-byte limit and 8192-byte writes, the 64th write
        // throws. Conditions are checked only when a write happens, and the clock starts when the
        // sink is built.
        writtenBytes += len;
        if (request.isCancelled()) {
            throw new PreLoadEndException("pre load is cancelled");
        }
        if (request.getMaxSize() > 0 && writtenBytes >= request.getMaxSize()) {
            throw new PreLoadEndException("pre load complete");
        }
        if (request.getTimeout() > 0 && System.currentTimeMillis() - startTime >= request.getTimeout()) {
            throw new PreLoadEndException("pre load timeOut");
        }
    }

    @Override
    public boolean isPreLoad() {
        return true;
    }

    /**
     * Both lengths report the byte limit, so a limit left at 0 reports 0 rather than the unbounded
     * -1.
     */
    @Override
    public int getTotalLength() {
        return request.getMaxSize();
    }

    @Override
    public int getRequestLength() {
        return request.getMaxSize();
    }

}
