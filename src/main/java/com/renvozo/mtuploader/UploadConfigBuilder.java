/*
 * Turns a token item and a bean into the storage library's upload Configuration. Chunk size and
 * timeouts set on the item override the global values from MtUploadService. Hosts come from the
 * item's main and optional backup URLs, and resumable records go to the shared recorder under the
 * caller's key generator. Along the way it writes chunk size, domain and upload mode into the
 * bean's statistics; itemToJson builds the string HostUploader caches uploaders by.
 */
package com.renvozo.mtuploader;

import android.os.Process;
import android.text.TextUtils;

import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.http.Dns;
import com.qiniu.android.storage.Configuration;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadConfigBuilder {
    /**
     * 上传配置
     *
     * @param bean 数据
     * @return 配置
     */
    public static Configuration buildUploadConfig(MtUploadBean bean, MtTokenItem config, UploadIdKeyGenerator keyGenerator) {
        // The main host comes first; the backup host, when a backup URL is given, is tried next.
        String cnHost = hostOf(config.getUrl());
        String backupUrl = config.getBackupUrl();
        FixedZone qiniuDomains = new FixedZone(TextUtils.isEmpty(backupUrl) ? new String[]{cnHost}
                : new String[]{cnHost, hostOf(backupUrl)});

        GlobalConfig globalConfig = MtUploadService.getGlobalConfig();
        int chunkedPutThreshold = globalConfig.getChunkedPutThreshold();
        int chunkSize;
        // A chunk size of zero or less falls back to the global value, but the timeouts below fall
        // back only when negative, so a timeout of 0 is passed through as 0.
        if (config.getChunkSize() <= 0) {
            chunkSize = globalConfig.getChunkSize();
        } else {
            chunkSize = config.getChunkSize();
        }

        int uploadCloudConnectTimeout;
        if (config.getConnectTimeout() < 0) {
            uploadCloudConnectTimeout = globalConfig.getUploadCloudConnectTimeout();
        } else {
            uploadCloudConnectTimeout = config.getConnectTimeout();
        }

        int uploadCloudResponseTimeout;
        if (config.getSocketTimeout() < 0) {
            uploadCloudResponseTimeout = globalConfig.getUploadCloudResponseTimeout();
        } else {
            uploadCloudResponseTimeout = config.getSocketTimeout();
        }

        MtLogger.debug("MtUploadConfigManager", "myPid:" + Process.myPid() + " chunkedPutThreshold:"
                + chunkedPutThreshold + " chunkSize:" + chunkSize);
        MtLogger.debug("MtUploadConfigManager", "uploadCloudConnectTimeout:" + uploadCloudConnectTimeout);
        MtLogger.debug("MtUploadConfigManager", "uploadCloudResponseTimeout:" + uploadCloudResponseTimeout);

        bean.getStatisticUploadBean().setChunkSize(chunkSize);
        bean.getStatisticUploadBean().addDomain(config.getUrl());
        int useBlock;
        File file = new File(bean.getFile());
        // Mode 1 marks files longer than the threshold in bytes; for example, threshold 4194304
        // and a 5000000-byte file gives 1. A missing file has length 0 and gives 0.
        if (file.length() > chunkedPutThreshold) {
            useBlock = 1;
        } else {
            useBlock = 0;
        }
        bean.getStatisticUploadBean().setMode(useBlock);
        Dns dns = null;
        // When fast DNS is off, dns stays null and is passed to the builder as null.
        if (globalConfig.isFastdnsEnabled()) {
            LocalDnsResolver localDnsResolver = new LocalDnsResolver();
            final DnsManager dnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{localDnsResolver});
            dns = new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    try {
                        return Arrays.asList(dnsManager.queryInetAdress(new Domain(hostname)));
                    } catch (IOException e) {
                        // Wrapped because Dns.lookup may only throw UnknownHostException.
                        throw new UnknownHostException(hostname + ": " + e.getMessage());
                    }
                }
            };
        }

        return new Configuration.Builder().putThreshhold(chunkedPutThreshold)
                .chunkSize(chunkSize)
                .recorder(UploadUtils.getRecorder(), keyGenerator)
                .zone(qiniuDomains)
                .retryMax(0)
                .dns(dns)
                .connectTimeout(uploadCloudConnectTimeout)
                .responseTimeout(uploadCloudResponseTimeout)
                .useHttps(!config.getUrl().startsWith("http://"))
                .build();
    }

    /** The zone takes the upload hosts without their scheme, which useHttps gives. */
    private static String hostOf(String url) {
        return url.replaceFirst("^https?://", "");
    }

    /**
     * Only the URL and the two timeouts form the key, so items that differ only in backup URL or
     * chunk size map to the same cached uploader. A JSONException yields null, which HostUploader
     * then uses as its map key.
     */
    public static String itemToJson(MtTokenItem item) {
        String jsonString = null;
        JSONObject root = new JSONObject();
        try {
            root.put("url", item.getUrl());
            root.put("connectTimeout", item.getConnectTimeout());
            root.put("socketTimeout", item.getSocketTimeout());
            jsonString = root.toString();
        } catch (JSONException e) {
            MtLogger.debug("MtUploadConfigManager", "JsonException:" + e.getMessage());
        }
        return jsonString;
    }
}
