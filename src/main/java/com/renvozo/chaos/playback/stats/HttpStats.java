/*
 * Collects network statistics for one playback from StatReporter callbacks: bytes and time read,
 * status codes per host, request durations, error codes, download IPs and resolved addresses per
 * source index. Most of the work happens in onRequestComplete. It counts repeated requests to the
 * same url per host and drops repeated reports of the same code for that url. Each onDataReceived
 * sample also goes to the shared FilterManager config. Getters expose the start index, totals,
 * status code count, last code and a broken flag.
 */
package com.renvozo.chaos.playback.stats;

import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.strategy.FilterManager;
import com.renvozo.chaos.util.DnsResolver;
import com.renvozo.chaos.util.NetworkUtils;
import com.renvozo.chaos.util.UrlUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存跟踪器
 */
public class HttpStats implements StatReporter {
    /**
     * Any onRequestStart call made while this is still negative replaces it, so the first
     * non-negative index is the one kept.
     */
    private int startIndex; // -2 表示未初始化
    private int initialStatus;
    private int totalTimeMs; // 总时长
    private int totalBytes; // 总字节
    private int width;
    private int height;
    private ArrayList<Pair<Integer, String>> urlHistory; //下载历史
    private ArrayList<Pair<Integer, Integer>> durationHistory; //各个请求时长
    private ArrayList<Pair<Integer, String>> resolvedHosts; //ip地址
    private ArrayList<Pair<Integer, Integer>> errorCodeHistory; //错误码
    private boolean stalled; //停滞
    private HashMap<String, String> statusCodesByKey; //状态码
    private ArrayList<Pair<Integer, String>> sourceHistory;
    private String networkType;
    /**
     * Holds the uid given to setUrlInfo; the link itself goes into urlHistory.
     */
    private volatile String url;
    private HashMap<String, String> errorMessages;
    /**
     * Set to 1 when a request's download IP differs from the previous one, so it works as a flag.
     */
    private int switchCount;
    private ArrayList<Pair<String, Integer>> hostCounts;
    private int lastStatusCode;
    private String lastUrl;
    private boolean hasBitrateError; //码率文件解析出错

    public HttpStats() {
        switchCount = 0;
        urlHistory = new ArrayList<>();
        resolvedHosts = new ArrayList<>();
        sourceHistory = new ArrayList<>();
        durationHistory = new ArrayList<>();
        errorCodeHistory = new ArrayList<>();
        hostCounts = new ArrayList<>();
        statusCodesByKey = new HashMap<>();
        errorMessages = new HashMap<>();
        startIndex = -2;
        initialStatus = -1;
        totalTimeMs = 0; // 总时长
        totalBytes = 0; // 总字节
        width = -1;
        height = -1;
        networkType = null;
        lastStatusCode = -1;
        lastUrl = null;
        stalled = false;
        url = "";
        hasBitrateError = false;
    }

    @Override
    public void onStall() {
        stalled = true;
    }

    public void setInitialStatus(int code) {
        // Only replaced while still 0 or below, so the first positive code is the one kept.
        if (initialStatus <= 0) {
            initialStatus = code;
        }
    }

    @Override
    public void setResolution(int w, int h) {
        this.width = w;
        this.height = h;
    }

    @Override
    public void onDataReceived(int readBytes, long spentMilSec) {
        totalBytes += readBytes;
        totalTimeMs += spentMilSec;
        FilterManager.getConfig().addRecord(readBytes, spentMilSec);
    }

    @Override
    public void recordStatusCode(int code, String host) {
        // Codes build up as one comma-joined string per host, e.g. 404 and then 503 for one host
        // gives "404,503".
        String s = statusCodesByKey.get(host);
        s = null == s ? "" : s + ",";
        statusCodesByKey.put(host, s + code);
    }

    @Override
    public void onBitrateFileError(String msg) {
        hasBitrateError = true;
        errorMessages.put("bitrate_file_error", msg);
    }

    @Override
    public void setUrlInfo(String uid, String url) {
        // Only the first call is recorded, with index 0.
        if (urlHistory.size() == 0) {
            this.url = uid;
            urlHistory.add(new Pair<>(0, url));
        }
    }

    @Override
    public void onRequestComplete(final String url, List<InetAddress> allAddresses,
                                  final int index, String downloadIp, int code, long timeSpentMs) {
        // A repeat of the previous url adds one to the newest host counter, and the report is then
        // dropped if its code also repeats. A new url starts a counter of 1 for its host when a
        // host can be parsed.
        if (!TextUtils.isEmpty(lastUrl) && lastUrl.equals(url)) {
            if (hostCounts.size() > 0) {
                int lastIndex = hostCounts.size() - 1;
                Pair<String, Integer> lastCount = hostCounts.get(lastIndex);
                hostCounts.set(lastIndex, new Pair<>(lastCount.first, lastCount.second + 1));
            }
            if (code == lastStatusCode) {
                // ignore 相同url的相同code状态的上报
                return;
            }
        } else {
            String count = UrlUtils.getUriHost(url);
            if (count != null) {
                hostCounts.add(new Pair<>(count, 1));
            }
        }

        // Looked up through NetworkUtils.getDnsServers on the first recorded request only.
        if (networkType == null) {
            networkType = NetworkUtils.getDnsServers(ChaosManager.getInstance().getContext());
        }
        durationHistory.add(new Pair<>(index, (int) timeSpentMs));
        if (code != 206) {// 206 为正常状态, 无需记录
            errorCodeHistory.add(new Pair<>(index, code));
        }
        lastStatusCode = code;
        lastUrl = url;
        // Compares the new download IP with the last recorded one to detect a change of server.
        if (sourceHistory.size() > 0) {
            Pair<Integer, String> lastPair = sourceHistory.get(sourceHistory.size() - 1);
            if (downloadIp != null && !downloadIp.equals(lastPair.second)) {
                switchCount = 1;
            }
        }
        if (downloadIp != null) {
            sourceHistory.add(new Pair<>(index, downloadIp));
        }

        // Addresses are joined with commas. A null entry is skipped, but a later entry still gets
        // a leading comma, e.g. [null, a] gives ",a".
        if (allAddresses != null && allAddresses.size() > 0) {
            StringBuilder addressSb = new StringBuilder(allAddresses.size() * 28);
            for (int i = 0; i < allAddresses.size(); i++) {
                InetAddress address = allAddresses.get(i);
                if (address != null) {
                    if (i > 0) {
                        addressSb.append(",");
                    }
                    addressSb.append(address.getHostAddress());
                }
            }
            resolvedHosts.add(new Pair<>(index, addressSb.toString()));
        } else {
            // With no addresses supplied, the url is resolved through DnsResolver, and a result is
            // stored only when the callback delivers a non-null address.
            DnsResolver.resolveHost(url, new DnsResolver.DnsCallback() {
                @Override
                public void onResolved(String address) {
                    if (address != null) {
                        resolvedHosts.add(new Pair<>(index, address));
                    }
                }
            });
        }
    }

    @Override
    public void onForbidden() {
        // A following request to the same url that also returns 403 is then dropped as a
        // duplicate.
        lastStatusCode = 403;
    }

    @Override
    public void onRequestStart(int code, int realIdx) {
        if (startIndex < 0) {
            startIndex = realIdx;
        }
        setInitialStatus(code);
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * True whenever any status code was recorded, playback stalled, or no bytes arrived; false
     * only with bytes read, no stall and no recorded codes.
     */
    public boolean isBroken() {
        //是否断开
        return totalBytes <= 0 && statusCodesByKey.size() == 0
                || stalled
                || statusCodesByKey.size() > 0;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public int getStatusCodeCount() {
        return statusCodesByKey.size();
    }

    public String getUrl() {
        return url;
    }

    public boolean hasBitrateError() {
        return hasBitrateError;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

}
