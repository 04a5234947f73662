package com.renvozo.mtuploader;

import android.os.Process;
import android.text.TextUtils;

import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;
import com.qiniu.android.b.b;
import com.qiniu.android.b.c;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates a token item plus the global defaults into the Qiniu upload configuration.
 */
public class UploadConfigBuilder {
    /**
     * 上传配置
     *
     * @param bean 数据
     * @return 配置
     */
    public static com.qiniu.android.c.a_2 buildUploadConfig(MtUploadBean bean, MtTokenItem config, UploadIdKeyGenerator keyGenerator) {
        // The main host is paired with a fixed address list, while the backup host, when a backup
        // URL is given, has none.
        c cnHost = new c(config.getUrl(), new String[]{"203.0.113.10"});
        c backupHost = null;
        String backupUrl = config.getBackupUrl();
        if (!TextUtils.isEmpty(backupUrl)) {
            backupHost = new c(backupUrl, new String[0]);
        }
        b qiniuDomains = new b(cnHost, backupHost);

        GlobalConfig globalConfig = MtUploadService.getGlobalConfig();
        int chunkedPutThreshold = globalConfig.getChunkedPutThreshold();
        int chunkSize;
        // A chunk size of zero or less falls back to the global value. The timeouts fall back only
        // when negative, so a zero timeout from the item is kept as-is.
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
        bean.getStatisticUploadBean().setUploadUrl(config.getUrl());
        int useBlock;
        File file = new File(bean.getFile());
        // The same threshold decides the chunked flag for statistics and is given to the builder.
        // For example, with a 4 MB threshold, a 5 MB file is recorded as chunked (1).
        if (file.length() > chunkedPutThreshold) {
            useBlock = 1;
        } else {
            useBlock = 0;
        }
        bean.getStatisticUploadBean().setChunkedUpload(useBlock);
        DnsManager dnsManager = null;
        if (globalConfig.isFastdnsEnabled()) {
            LocalDnsResolver localDnsResolver = new LocalDnsResolver();
            dnsManager = new DnsManager(NetworkInfo.b, new IResolver[]{localDnsResolver});
        }

        return new com.qiniu.android.c.a_2.a_3().b(chunkedPutThreshold)
                .a(chunkSize)
                .a(UploadUtils.getRecorder(), keyGenerator)
                .a(qiniuDomains)
                .e(0)
                .a(dnsManager)
                .c(uploadCloudConnectTimeout)
                .d(uploadCloudResponseTimeout)
                .a();
    }

    /**
     * The resulting JSON includes only url and the two timeouts. Items that differ only in chunk
     * size or backup URL therefore produce the same string. Returns null if serialization fails.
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
