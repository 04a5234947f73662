package com.danikula.videocache;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes go to a buffered stream and reach the socket on flush or when the buffer fills. A length
 * of -1 means unbounded.
 */
public class SocketSink implements DataSink {
    private OutputStream outputStream;
    private Socket socket;

    public SocketSink(Socket socket) {
        this.socket = socket;
    }

    /**
     * The stream is created on first use. The socket is never closed here.
     */
    private OutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            outputStream = new BufferedOutputStream(socket.getOutputStream());
        }
        return outputStream;
    }

    @Override
    public void flush() throws IOException {
        getOutputStream().flush();
    }

    @Override
    public void write(byte[] array, int off, int len) throws IOException {
        getOutputStream().write(array, off, len);
    }

    @Override
    public boolean isPreLoad() {
        return false;
    }

    @Override
    public int getTotalLength() {
        return -1;
    }

    @Override
    public int getRequestLength() {
        return -1;
    }
}
