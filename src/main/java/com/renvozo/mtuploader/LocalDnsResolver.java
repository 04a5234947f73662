package com.renvozo.mtuploader;

import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.b;
import com.qiniu.android.dns.c;
import com.qiniu.android.dns.f;

import com.renvozo.mtuploader.util.MtLogger;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Resolves hosts through the system resolver, so lookups follow the device's own DNS settings.
 */
public class LocalDnsResolver implements c {

    @Override
    public f[] a(b domain, NetworkInfo networkInfo) throws IOException {
        MtLogger.log("LocalDnsResolver", "resolve hostname: " + domain.a);
        // An unknown host throws IOException here rather than returning an empty array.
        InetAddress[] addresses = InetAddress.getAllByName(domain.a);
        f[] dnses;
        if (addresses != null && addresses.length > 0) {
            dnses = new f[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                InetAddress address = addresses[i];
                // Every address gets the same fixed fields, 1, 0 and 0.
                dnses[i] = new f(address.getHostAddress(), 1, 0, 0);
            }
        } else {
            // An empty result is returned as a zero-length array, never null.
            dnses = new f[0];
        }
        return dnses;
    }
}
