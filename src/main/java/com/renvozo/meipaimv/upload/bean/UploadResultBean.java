/*
 * Read-only holder for the fields of an upload result: each is a String with a getter and no
 * setter, so nothing in this class assigns them.
 */
package com.renvozo.meipaimv.upload.bean;

import java.io.Serializable;

/**
 * Serializable with String-only fields, including the size, so callers must parse any numeric
 * value themselves.
 */
public class UploadResultBean implements Serializable {
    private String type;
    private String data;
    private String storage;
    private String mimeType;
    private String fsize;
    private String etag;
    private String sig;
    private String sigTime;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getStorage() {
        return storage;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFsize() {
        return fsize;
    }

    public String getEtag() {
        return etag;
    }

    public String getSig() {
        return sig;
    }

    public String getSigTime() {
        return sigTime;
    }

}
