package com.danikula.videocache;

import java.io.IOException;

/**
 * Destination of proxied bytes. A sink may end the transfer by throwing from write2;
 * getTotalLength and getRequestLength return -1 when there is no bound.
 */
public interface DataSink {
    void flush2() throws IOException;

    void write2(byte[] array, int off, int len) throws IOException, ProxyCacheException;

    boolean isPreLoad();

    int getTotalLength();

    int getRequestLength();
}
