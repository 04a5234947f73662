/*
 * Immutable holder for one key string, created through its Builder, which copies the key into the
 * instance on build.
 */
package com.renvozo.mtuploader;

public class UploadKeyInfo {


    private String key;

    private UploadKeyInfo(Builder builder) {
        this.key = builder.key;
    }

    public String getKey() {
        return key;
    }


    public static class Builder {


        private String key;

        public Builder(String key) {
            this.key = key;
        }


        public UploadKeyInfo build() {
            return new UploadKeyInfo(this);
        }
    }
}
