/*
 * Resolves a domain through the platform's InetAddress lookup and wraps each returned address in a
 * Qiniu DNS Record, so the Qiniu DNS layer can resolve through the system resolver.
 */
package com.renvozo.mtuploader;

import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.Record;

import com.renvozo.mtuploader.log.MtLogger;

import java.io.IOException;
import java.net.InetAddress;

public class LocalDnsResolver implements IResolver {

    @Override
    public Record[] resolve(Domain domain, NetworkInfo networkInfo) throws IOException {
        MtLogger.log("LocalDnsResolver", "resolve hostname: " + domain.domain);
        // getAllByName throws UnknownHostException, an IOException, when lookup fails, so failures
        // reach the caller as exceptions rather than as an empty array.
        InetAddress[] addresses = InetAddress.getAllByName(domain.domain);
        Record[] dnses;
        if (addresses != null && addresses.length > 0) {
            dnses = new Record[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                InetAddress address = addresses[i];
                // Each record holds the textual host address; the other three Record arguments are
                // the same fixed values for every address.
                dnses[i] = new Record(address.getHostAddress(), 1, 0, 0);
            }
        } else {
            // Only reached if the lookup returns no addresses without throwing.
            dnses = new Record[0];
        }
        return dnses;
    }
}
