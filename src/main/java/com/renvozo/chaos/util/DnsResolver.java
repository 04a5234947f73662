package com.renvozo.chaos.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DnsResolver {

    /**
     * Plain HashMap written from pool threads; volatile only covers the reference, so every access
     * to the map's contents holds the DnsResolver class lock.
     */
    private static volatile HashMap<String, String> sDnsCache = new HashMap<String, String>();

    /**
     * Returns the host name following an optional scheme and "//". Ports and paths are excluded;
     * hyphens in the host are kept.
     */
    public static String extractHost(String url) {
        String result = ""; // 匹配不到时返回空串
        if (url == null || url.trim().equals("")) {
            return result;
        }
        // 用正则匹配URL中的主机名部分
        String regex = "^(?:(?:[\\w+.-]+:)?//)?([\\w-]+(?:\\.[\\w-]+)*)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url.trim());
        if (m.find()) {
            result = m.group(1);
        }
        return result;
    }

    /**
     * A cache hit calls back synchronously on the caller's thread. A miss calls back later on a
     * pool thread. An unresolvable host never calls back at all.
     */
    public static void resolveHost(final String host, final DnsCallback callback) {
        String cached;
        synchronized (DnsResolver.class) {
            cached = sDnsCache.get(host);
        }
        if (cached != null) {
            callback.onResolved(cached);
            return;
        }

        CachedThreadPool.execute(new Runnable() {
            public void run() {
                long ts = System.currentTimeMillis();
                try {
                    String result = InetAddress.getByName(extractHost(host)).getHostAddress();
                    // The cache is keyed by the string as passed, not by the extracted host.
                    synchronized (DnsResolver.class) {
                        sDnsCache.put(host, result);
                    }
                    callback.onResolved(result);
                } catch (UnknownHostException e) {
                    ChaosLog.logWarning(e.getMessage());
                }


                ChaosLog.logDebug("dns parser use time :" + String.valueOf(System.currentTimeMillis() - ts));
            }

        });
    }

    public static interface DnsCallback {
        void onResolved(String host);
    }


}
