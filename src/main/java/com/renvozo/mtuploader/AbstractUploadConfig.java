/*
 * Holds the base settings for uploads: subclasses supply the channel, logging and persistence
 * flags, while the defaults give a "main" key info, no logger and a global config built by a fresh
 * holder.
 */
package com.renvozo.mtuploader;

import com.renvozo.mtuploader.log.UploadLogger;

public abstract class AbstractUploadConfig {
    public abstract String getChannel();
    public abstract boolean isLoggerEnabled();
    public abstract boolean isPersistent();
    public UploadKeyInfo getDefaultConfig() {
        return new UploadKeyInfo.Builder("main")
                .build();
    }
    public UploadLogger getLogger() { return null; }
    public GlobalConfig createGlobalConfig() {
        return new GlobalConfig.ConfigHolder().getConfig();
    }
}
