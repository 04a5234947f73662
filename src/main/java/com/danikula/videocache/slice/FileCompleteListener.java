/*
 * Callback given the cache file after ProxyFileCache closes it.
 */
package com.danikula.videocache.slice;

import java.io.File;
import java.io.IOException;

public interface FileCompleteListener {
    void onFileReady(File file) throws IOException;
}
