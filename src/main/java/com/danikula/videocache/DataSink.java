package com.danikula.videocache;

import java.io.IOException;

/**
 * Destination of proxied bytes. A sink may end the transfer by throwing from write;
 * getTotalLength and getRequestLength return -1 when there is no bound.
 */
public interface DataSink {
    void flush() throws IOException;

    void write(byte[] array, int off, int len) throws IOException, ProxyCacheException;

    boolean isPreLoad();

    int getTotalLength();

    int getRequestLength();
}
