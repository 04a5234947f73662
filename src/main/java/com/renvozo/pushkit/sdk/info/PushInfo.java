/*
 * Holds one received push message as public fields. It is serializable so it can be stored or
 * passed along, and cloneable for copying. isLightPush classifies a message aimed at another app,
 * and toString prefers the raw payload for logging.
 */
package com.renvozo.pushkit.sdk.info;

import android.text.TextUtils;

import com.renvozo.pushkit.sdk.MeituPush;

import java.io.Serializable;

public class PushInfo implements Serializable, Cloneable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -4867779046804605439L;
    public String id;
    public String uri;
    public String title;
    public String desc;
    public String payload;
    public String scheme;
    public String pkg;
    public String sound;
    public String attachment;
    public String url;
    public String extra;
    public PopInfo popInfo;
    public String taskType;
    public String sdk_uri;

    @Override
    public PushInfo clone() throws CloneNotSupportedException {
        return (PushInfo) super.clone();
    }

    /**
     * Needs a non-empty scheme, a non-empty pkg, and a pkg that differs, ignoring case, from the
     * package of the shared push context; pkg equal to that package gives false.
     */
    public boolean isLightPush() {
        return !TextUtils.isEmpty(scheme)
                && !TextUtils.isEmpty(pkg)
                && !pkg.equalsIgnoreCase(MeituPush.getContext().getPackageName());
    }

    @Override
    public String toString() {
        // A non-empty payload is returned alone; otherwise the non-empty id, uri and scheme are
        // joined as key=value parts.
        if (!TextUtils.isEmpty(payload)) {
            return payload;
        }
        return (TextUtils.isEmpty(id) ? "" : ("id=" + id))
                + (TextUtils.isEmpty(uri) ? "" : (" uri=" + uri))
                + (TextUtils.isEmpty(scheme) ? "" : (" scheme=" + scheme))
                + (TextUtils.isEmpty(payload) ? "" : (" payload=" + payload));
    }
}
