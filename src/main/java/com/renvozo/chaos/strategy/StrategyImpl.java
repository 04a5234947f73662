/*
 * Downloads a JSON strategy in a background AsyncTask started by init and parses it into a
 * StrategyConfig, which replaces the current one only when parsing succeeds. The config has two
 * uses. It supplies network settings (buffer frames, bytes per download, retries, pre-download
 * values) chosen by fast or normal mode and by peak hour. It also drives bitrate selection for
 * MediaSources. Selection parses "value-codec" keys, drops codecs that are not allowed, then runs
 * LowSpeedFilter, H264FallbackFilter and NearestBitrateFilter in that order; the first filter that
 * returns true settles the list, and its head becomes the chosen bitrate. The config field is
 * swapped on the background thread while callers read it.
 */
package com.renvozo.chaos.strategy;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvozo.chaos.StrategyUrls;
import com.renvozo.chaos.b.ConnectionFactory;
import com.renvozo.chaos.b.HttpLoader;
import com.renvozo.chaos.b.HttpUrlConnectionFactory;
import com.renvozo.chaos.dispatch.model.Bitrate;
import com.renvozo.chaos.dispatch.model.HttpResponse;
import com.renvozo.chaos.dispatch.model.MediaSource;
import com.renvozo.chaos.util.ChaosLog;
import com.renvozo.chaos.util.DeviceInfo;
import com.renvozo.chaos.util.UrlUtils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class StrategyImpl implements Strategy {

    /**
     * Set by init; buildParams reads it, so a fetch needs init to have run first.
     */
    private Context context;

    /**
     * Starts as a default StrategyConfig so getters work before any response arrives;
     * parseStrategy replaces the whole object.
     */
    private StrategyConfig config = new StrategyConfig();

    private LinkedList<BitrateFilter> filters;

    private String abCodes = "";

    /**
     * With two or more entries, slot 1 is used for "H264" and slot 0 for any other codec; a null
     * or shorter array gives 0. applyStrategy treats a value of 1 or more as excluding that codec.
     */
    private int getCodecIndex(final int[] codecIndexes,
                              final String codec) {
        int index = 0;
        if (codecIndexes != null) {
            if (codecIndexes.length >= 2) {
                index = ("H264".equals(codec) ? codecIndexes[1] : codecIndexes[0]);
            }
        }

        return index;
    }

    /**
     * 找出符合 encode 类型的最高码率
     */
    private Bitrate findBitrateByCodec(final List<Bitrate> bitrates,
            final String codec) {
        // Codec match ignores case; because the comparison is strict, the earlier of two equal
        // values is kept. Returns null when no bitrate matches.
        Bitrate bitrate = null;
        for (final Bitrate iter : bitrates) {
            if (codec.equalsIgnoreCase(iter.codec)) {
                if (bitrate == null) {
                    bitrate = iter;
                } else {
                    final Bitrate target = iter.value > bitrate.value ? iter : bitrate;
                    bitrate = target;
                }
            }
        }

        return bitrate;
    }

    /**
     * Absent keys keep the NetworkConfig defaults; a RetryStrategy outside 0 to 2 is reset to 0.
     */
    private StrategyConfig.NetworkConfig parseNetworkConfig(final JSONObject json) {
        final StrategyConfig.NetworkConfig config = new StrategyConfig.NetworkConfig();
        config.bufferFrames = json.optInt("BufferFrames", config.bufferFrames);
        config.bytesDownloadOnce = json.optLong("BytesDownloadOnce", config.bytesDownloadOnce);
        config.connectTimeout = json.optLong("ConnectTimeout", config.connectTimeout);
        config.socketTimeout = json.optLong("SocketTimeout", config.socketTimeout);
        config.retry = json.optInt("Retry", config.retry);
        config.retryStrategy = json.optInt("RetryStrategy", config.retryStrategy);
        config.timeRange = json.optString("TimeRange", config.timeRange);
        if (config.retryStrategy != 2
            && config.retryStrategy != 1
            && config.retryStrategy != 0) {
            config.retryStrategy = 0;
        }

        config.preDownloadBytes = json.optLong("PreDownloadBytes", config.preDownloadBytes);
        config.preDownloadQueue = json.optInt("PreDownloadQueue", config.preDownloadQueue);
        config.preDownloadTimeout = json.optLong("PreDownloadTimeout", config.preDownloadTimeout);

        return config;
    }

    /**
     * Peak plus fast gives highNetwork, peak plus normal gives highNormalNetwork, off-peak plus
     * fast gives defaultNetwork, and off-peak plus normal gives defaultNormalNetwork.
     */
    private StrategyConfig.NetworkConfig selectConfig(boolean fastMode, boolean peakHour) {
        if (peakHour) {
            if (fastMode) {
                return config.highNetwork;
            } else {
                return config.highNormalNetwork;
            }
        } else {
            if (fastMode) {
                return config.defaultNetwork;
            } else {
                return config.defaultNormalNetwork;
            }
        }
    }

    /**
     * Builds base?k1=v1&k2=v2 in the map's iteration order; values are URL-encoded and keys are
     * not.
     */
    private String appendParams(final String baseUrl,
                                final Map<String, String> paramsMap) {

        final StringBuilder strBuffer = new StringBuilder(baseUrl);

        if (paramsMap != null && paramsMap.size() > 0) {

            strBuffer.append("?");

            boolean needSplit = false;
            for (final Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (!needSplit) {
                    needSplit = true;
                } else {
                    strBuffer.append("&");
                }

                try {
                    strBuffer.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
                } catch (Throwable e) { }
            }
        }

        final String fullUrl = strBuffer.toString();
        ChaosLog.logDebugTagged("StrategyImpl", "Strategy full url: " + fullUrl);

        return fullUrl;
    }

    /**
     * Each key is split on "-": "800-H265" gives value 800 and codec "H265". Keys with fewer than
     * two parts or a non-numeric first part are skipped. H265 entries are kept and counted into
     * h265Count only when checkH265 is set; every other codec is gated by checkH264. The result
     * follows the HashMap's key order.
     */
    private java.util.LinkedList<Bitrate> parseBitrates(final MediaSource source,
                                              final boolean checkH265,
                                              final boolean checkH264,
                                              final AtomicInteger h265Count) {
        final HashMap<String, String> bitrates = source.getBitrates();

        final LinkedList<Bitrate> targets = new LinkedList<>();
        if (bitrates != null && !bitrates.isEmpty()) {
            for (final String key : bitrates.keySet()) {
                final Bitrate br = new Bitrate();
                br.key = key;

                final String[] bitrateKey = key.split("-");
                if (bitrateKey.length < 2) {
                    ChaosLog.logDebugTagged("StrategyImpl", "Could not parse video bitrate! bitrateKey: " + key);
                    continue;
                }

                try {
                    br.value = Integer.valueOf(bitrateKey[0]);
                    br.codec = bitrateKey[1];
                } catch (Throwable e) {
                    ChaosLog.logDebugTagged("StrategyImpl", "Could not parse video bitrate! bitrateKey: " + key);
                    continue;
                }

                if (StrategyUrls.isH265(br.codec)) {
                    if (!checkH265) {
                        continue;
                    }

                    h265Count.getAndIncrement();
                } else {
                    if (!checkH264) {
                        continue;
                    }
                }

                targets.add(br);
            }
        }

        return targets;

    }

    /**
     * Resolves the bitrate's relative path against the source's base URL, adding a slash only when
     * the base lacks one: base a/b with path c gives a/b/c. The result is stored on both the
     * bitrate and the source. A missing or empty path clears the bitrate but leaves the source URL
     * as it was.
     */
    private void applyBitrate(final MediaSource source, final Bitrate bitrate) {
        final Map<String, String> all = source.getBitrates();
        if (all == null) {
            source.setBitrate(null);
            return;
        }

        final String bitrateUrl = all.get(bitrate.key);
        if (bitrateUrl != null && !bitrateUrl.isEmpty()) {
            // 拼接 baseUrl 和 bitrate
            final String baseUrl = source.getBaseUrl();
            final String conjBaseUrl = source.getBaseUrl().endsWith("/") ? baseUrl : baseUrl + "/";
            final String url = conjBaseUrl + bitrateUrl;
            ChaosLog.logDebugTagged("StrategyImpl", "Best bitrate video : " + url);

            bitrate.url = url;

            source.setBitrate(bitrate);
            source.setUrl(url);
        } else {
            source.setBitrate(null);
        }
    }

    /**
     * 请求策略
     */
    private void requestStrategy(final ConnectionFactory connection, final boolean fastRequest) {
        final StrategyRequestTask requestTask = new StrategyRequestTask(connection);
        final String strategyUrl = StrategyUrls.getStrategyUrl(fastRequest);

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                requestTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, strategyUrl);
            } else {
                requestTask.execute(strategyUrl);
            }
        } catch (final Throwable ex) {
            ChaosLog.logErrorDetail("StrategyImpl", "Put request task into task fail.", ex);
        }
    }

    /**
     * The literal string "null" is ignored and the old codes are kept. Any other value is stored,
     * and the method reports whether it differs ignoring case; two empty values count as
     * unchanged.
     */
    private boolean updateAbCodes(final String newCodes) {
        boolean modify = false;
        if (!"null".equals(newCodes)) {
            if (TextUtils.isEmpty(this.abCodes) && TextUtils.isEmpty(newCodes)) {
                modify = false;
            } else {
                if (this.abCodes != null && this.abCodes.equalsIgnoreCase(newCodes)) {
                    modify = false;
                } else {
                    modify = true;
                }
            }

            this.abCodes = newCodes;
        }

        return modify;
    }

    public int getBufferFrames(final boolean fastRequest) {
        final StrategyConfig.NetworkConfig config = this.getConfig(fastRequest);
        return config.bufferFrames;
    }

    /**
     * A retryCount of 0 returns the base unclamped. Otherwise the delay halves per retry in shrink
     * mode, grows by 1.5 per retry when not fixed, and is then clamped to 1000 to 20000 ms. Base
     * 8000: shrink with retry 2 gives 2000, growth with retry 2 gives 18000, growth with retry 3
     * gives 27000, which clamps to 20000.
     */
    protected long computeRetryDelay(final StrategyConfig.NetworkConfig config,
                                     long delay,
                                     final int retryCount) {
        if (retryCount != 0) {
            if (!config.isFixedRetry()) {
                if (config.isShrinkRetry()) {
                    delay *= Math.pow(0.5, retryCount);
                } else {
                    delay *= Math.pow(1.5, retryCount);
                }
            }

            delay = delay < 1000 ? 1000 : delay;
            delay = delay > 20 * 1000 ? 20 * 1000 : delay;
        }

        return delay;
    }

    @Override
    public long getRetryDelay(final boolean fastRequest, final int retryCount) {
        final StrategyConfig.NetworkConfig networkConfig = getConfig(fastRequest);
        // Read retries scale from socketTimeout; getConnectRetryDelay below uses connectTimeout
        // instead.
        return computeRetryDelay(networkConfig, networkConfig.socketTimeout, retryCount);
    }


    @Override
    public long getConnectRetryDelay(final boolean fastRequest, final int retryCount) {
        final StrategyConfig.NetworkConfig networkConfig = getConfig(fastRequest);
        return computeRetryDelay(networkConfig, networkConfig.connectTimeout, retryCount);
    }

    /**
     * SpeedRate, Strategy, VideoCoding and H265Retry are read with get*, so a missing one throws;
     * the exception is caught, null is returned and the current config stays. Optional blocks fall
     * back to defaults. The new object is published only after the whole parse succeeds, so a
     * partial config is never visible.
     */
    protected StrategyConfig parseStrategy(final String response) {

        StrategyConfig config = null;
        if (response != null && !response.isEmpty()) {
            try {
                ChaosLog.logDebugTagged("StrategyImpl", "strategy response: " + response);

                final StrategyConfig _config = new StrategyConfig();
                final JSONObject strategyJson = new JSONObject(response);
                {
                    _config.speedRate = strategyJson.getInt("SpeedRate");
                    // 为了防止设置为 0 或负数而导致除零错误
                    _config.speedRate = _config.speedRate >= 1 ? _config.speedRate : 1;
                }

                {
                    _config.strategyMode = strategyJson.getInt("Strategy");
                    // Any mode other than 0 or 1 becomes 0.
                    if (_config.strategyMode != 1
                        && _config.strategyMode != 0) {
                        _config.strategyMode = 0;
                    }
                }

                {
                    _config.videoCoding = strategyJson.getString("VideoCoding");
                    if (TextUtils.isEmpty(_config.videoCoding)) {
                        _config.videoCoding = "H264";
                    }
                }

                _config.h265Retry = strategyJson.getInt("H265Retry");
                _config.h265HardDecoding = strategyJson.optBoolean("H265HardDecoding", false);
                _config.h264HardDecoding = strategyJson.optBoolean("H264HardDecoding", false);

                // ChaosNetwork
                {
                    final JSONObject chaosNetwork = strategyJson.optJSONObject("ChaosNetwork");
                    if (chaosNetwork != null) {
                        _config.connectTimeout = chaosNetwork.optLong("ConnectTimeout", _config.connectTimeout);
                        _config.socketTimeout = chaosNetwork.optLong("SocketTimeout", _config.socketTimeout);
                    }
                }

                // Network
                {
                    final JSONObject network = strategyJson.optJSONObject("Network");
                    if (network != null) {
                        final JSONObject defaultNetwork = network.optJSONObject("default");
                        if (defaultNetwork != null) {
                            _config.defaultNetwork = parseNetworkConfig(defaultNetwork);
                        }

                        final JSONObject highNetwork = network.optJSONObject("high");
                        if (highNetwork != null) {
                            _config.highNetwork = parseNetworkConfig(highNetwork);
                        }

                        final JSONObject defaultNormalNetwork = network.optJSONObject("default-normal");
                        if (defaultNormalNetwork != null) {
                            _config.defaultNormalNetwork = parseNetworkConfig(defaultNormalNetwork);
                        }

                        final JSONObject highNormalNetwork = network.optJSONObject("high-normal");
                        if (highNormalNetwork != null) {
                            _config.highNormalNetwork = parseNetworkConfig(highNormalNetwork);
                        }
                    }
                }

                config = _config;
            } catch (Throwable e) {
                ChaosLog.logErrorDetail("StrategyImpl", "Parse strategy error!", e);
            }

            if (config != null) {
                this.config = config;
            }
        }

        return config;
    }

    @Override
    public String getVideoCoding() {
        return config.videoCoding;
    }

    /**
     * Uses a 3 s read timeout and a 5 s connect timeout; a non-200 response yields "", which
     * parseStrategy ignores.
     */
    protected String fetchStrategy(final ConnectionFactory httpClient, final String url) throws Throwable {
        final String _url = appendParams(url, buildParams());

        final HttpLoader.RequestParams params = new HttpLoader.RequestParams(_url);
        params.setReadTimeout(3 * 1000);
        params.setConnectTimeout(5 * 1000);
        final HttpResponse response = HttpLoader.fetch(httpClient, params);
        final String body = response.getCode() == 200 ? response.getBody() : "";
        return body;
    }

    /**
     * 选择合适的码率
     */
    public void applyStrategy(final int speedKbs,
                              final int h265Result,
                              final StrategyConfig config,
                              final MediaSource[] sources,
                              final int[] codecIndexes) {
        ChaosLog.logDebug("speedKbs:" + speedKbs + " H265Error:" + h265Result + " strategy:" + config);

        if (sources == null || sources.length <= 0) {
            ChaosLog.logWarningTagged("StrategyImpl", "urls is null or empty!");
            return;
        }

        boolean checkH265 = config.supportsH265()
            && h265Result <= config.h265Retry
            && getCodecIndex(codecIndexes, "H265") < 1;

        boolean checkH264 = true;
        if (getCodecIndex(codecIndexes, "H264") >= 1) {
            checkH264 = false;
        }

        boolean finished = false;
        Bitrate best = null;
        // Multiplied in int and then widened to long.
        long downloadSpeedBytes = speedKbs * 1024;

        // 寻找最佳的 url
        for (final MediaSource source : sources) {
            // Every branch sets finished, so only the first source is filtered and the bitrate
            // chosen from it serves all sources.
            if (!finished) {
                final Bitrate[] candidates = filterBitrates(checkH265, checkH264, config, downloadSpeedBytes, source);
                if (candidates == null) {
                    ChaosLog.logDebugTagged("StrategyImpl", "Parse bitrate fail!");
                    finished = true;
                } else if (candidates.length == 0) {
                    ChaosLog.logDebugTagged("StrategyImpl", "Network speed higher than max bitrate and we not support H265!");
                    finished = true;
                } else {
                    finished = true;
                    best = candidates[0];
                }
            }

            // Because finished is already true here, each source gets the chosen bitrate looked up
            // by its key, or a cleared bitrate when nothing was chosen; a source lacking that key
            // is cleared inside applyBitrate.
            if (!finished || best != null) {
                applyBitrate(source, best);
            } else {
                source.setBitrate(null);
            }
        }
    }

    @Override
    public void updateBitrates(int speedKbs, int h265Result, MediaSource[] sources, int[] codecIndexes) {
        applyStrategy(speedKbs, h265Result, config, sources, codecIndexes);
    }

    @Override
    public void init(Context context, ConnectionFactory defaultConnection, boolean isLocalBestSourceService, String abCodes) {
        this.context = context.getApplicationContext();

        updateAbCodes(abCodes);
        requestStrategy(defaultConnection, isLocalBestSourceService);
    }

    /**
     * For each source, every parsed bitrate with the same value and codec is applied in turn. The
     * loop stops once the applied URL's path equals bitrate.url; otherwise the last match wins. A
     * source with no parsable bitrates has its URL set to null, and a source with no match is left
     * unchanged.
     */
    @Override
    public void matchBitrate(final Bitrate bitrate, final MediaSource[] sources) {
        if (sources == null || sources.length <= 0) {
            return;
        }

        for (final MediaSource source : sources) {
            final LinkedList<Bitrate> bitrates = parseBitrates(source, true, true , new AtomicInteger());
            if (bitrates == null || bitrates.size() == 0) {
                source.setUrl(null);
                continue;
            }

            for (final Bitrate targetBitrate : bitrates) {
                // 比较码率值以及编码方式
                if (targetBitrate.value == bitrate.value
                    && bitrate.codec.equals(targetBitrate.codec)) {
                    applyBitrate(source, targetBitrate);
                    final String targetUrl = source.getUrl();
                    final String targetPath = UrlUtils.getUriPath(targetUrl);
                    if (!TextUtils.isEmpty(targetPath) && targetPath.equals(bitrate.url)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 过滤掉不能播放的码率并排序, 最适合播放的码率在列表首部
     */
    protected Bitrate[] filterBitrates(final boolean checkH265,
                                       final boolean checkH264,
                                       final StrategyConfig config,
                                       final long downloadSpeedBytes,
                                       final MediaSource source) {

        final AtomicInteger h265Count = new AtomicInteger(0);
        final LinkedList<Bitrate> bitrates = parseBitrates(source, checkH265, checkH264, h265Count);
        if (bitrates == null || bitrates.isEmpty()) {
            return null;
        }

        // True only when H265 is allowed and at least one H265 bitrate was parsed.
        final boolean hasH265 = checkH265 && h265Count.get() > 0;
        final Iterator<BitrateFilter> filters = getFilters().iterator();
        while (filters.hasNext()) {
            if (filters.next().filter(bitrates, downloadSpeedBytes, config, hasH265)) {
                return bitrates.toArray(new Bitrate[bitrates.size()]);
            }
        }

        return null;
    }

    @Override
    public int getDefaultBufferFrames() {
        return getBufferFrames(true);
    }

    public long getBytesPerDownload(final boolean fastRequest) {
        final StrategyConfig.NetworkConfig config = this.getConfig(fastRequest);
        return config.bytesDownloadOnce;
    }

    @Override
    public long getDefaultBytesPerDownload() {
        return getBytesPerDownload(true);
    }

    @Override
    public int getRetryCount() {
        return getConfig(true).retry;
    }

    /**
     * Peak is judged by whether the current hour falls in the peak config of the same mode; that
     * result then selects one of the four configs.
     */
    private StrategyConfig.NetworkConfig getConfig(boolean fastRequest) {
        final boolean isPeak = isPeakHour(fastRequest);
        return selectConfig(fastRequest, isPeak);
    }

    private boolean isPeakHour(boolean fastRequest) {
        // Uses the device's default-locale calendar, so the hour follows the default time zone.
        final int currentHour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
        final boolean isPeak = selectConfig(fastRequest, true).containsHour(currentHour);
        return isPeak;
    }

    @Override
    public long getPreDownloadBytes() {
        final StrategyConfig.NetworkConfig config = getConfig(true);

        return config.preDownloadBytes;
    }

    @Override
    public long getPreDownloadTimeout() {
        final StrategyConfig.NetworkConfig config = getConfig(true);
        return config.preDownloadTimeout;
    }

    @Override
    public int getPreDownloadQueue() {
        final StrategyConfig.NetworkConfig config = getConfig(true);
        return config.preDownloadQueue;
    }

    /**
     * Built lazily under the lock; the order matters because the first filter to return true wins.
     */
    private synchronized List<BitrateFilter> getFilters() {
        if (filters == null) {
            filters = new LinkedList<>();
            filters.add(new LowSpeedFilter());
            filters.add(new H264FallbackFilter());
            filters.add(new NearestBitrateFilter());
        }
        return filters;
    }

    /**
     * sdk_version is fixed, and String.valueOf turns null codes into "null". The map is passed to
     * dispatchDebugInfo before it is returned.
     */
    protected Map<String, String> buildParams() {
        final Map params = new HashMap<>();
        params.put("app", context.getPackageName());
        params.put("os_version", DeviceInfo.getSdkVersion() + "-" + DeviceInfo.getBuildDisplay());
        params.put("model", DeviceInfo.getModel());
        params.put("product", DeviceInfo.getProductName());
        params.put("sdk_version", "1.10.0");
        params.put("app_version", DeviceInfo.getVersionName(context));
        params.put("ab_codes", String.valueOf(abCodes));

        ChaosLog.dispatchDebugInfo("strategy_properties", params);
        return params;
    }


    private interface BitrateFilter {
        boolean filter(final LinkedList<Bitrate> bitrates,
                        final long downloadSpeedBytes,
                        final StrategyConfig config,
                        final boolean hasH265);
    }

    /**
     * Acts only when the speed is 0 or below and the config is speed-limited. Without H265 it
     * clears the list so no bitrate is chosen; with H265 it sorts H265 first and then by
     * descending value within each codec.
     */
    private class LowSpeedFilter implements BitrateFilter {
        @Override
        public boolean filter(LinkedList<Bitrate> bitrates, long downloadSpeedBytes, StrategyConfig config, boolean hasH265) {
            if (downloadSpeedBytes <= 0) { // 网速太低
                if (!config.isSpeedLimited()) {
                    return false;
                }

                if (!hasH265) {
                    bitrates.clear();
                } else {
                    Collections.sort(bitrates, new Comparator<Bitrate>() {
                        private int compareBitrates(final Bitrate lhs, final Bitrate rhs) {
                            final String codec1 = lhs.codec;
                            final String codec2 = rhs.codec;
                            if (!codec1.equals(codec2)) {
                                if ("H265".equals(codec1)) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            } else {
                                return lhs.value <= rhs.value ? 1 : -1;
                            }
                        }

                        @Override
                        public int compare(final Bitrate lhs, final Bitrate rhs) {
                            return compareBitrates(lhs, rhs);
                        }
                    });
                }
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * When speed-limited and no H265 is present, a highest H264 value at or below the speed clears
     * the list. For example, max 1200 with speed 2048 clears it, and applyStrategy then clears the
     * bitrate; otherwise the decision passes to the next filter.
     */
    private class H264FallbackFilter implements BitrateFilter {
        @Override
        public boolean filter(LinkedList<Bitrate> bitrates, long downloadSpeedBytes, StrategyConfig config, boolean hasH265) {
            if (config.isSpeedLimited() && !hasH265) {
                final Bitrate maxH264Bitrate = findBitrateByCodec(bitrates, "H264");
                if (maxH264Bitrate != null && maxH264Bitrate.value <= downloadSpeedBytes) {
                    bitrates.clear();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Always accepts the list. Target is speed divided by speedRate: 4096 / 2 = 2048. H265 sorts
     * ahead. Within a codec, adaptive mode ranks a value below the target ahead of one above it,
     * and otherwise the smaller absolute gap wins. With values 1500 and 2100 the diffs are 548 and
     * -52, so adaptive mode picks 1500 and the other mode picks 2100.
     */
    private class NearestBitrateFilter implements BitrateFilter {
        @Override
        public boolean filter(LinkedList<Bitrate> bitrates, long downloadSpeedBytes, StrategyConfig config, boolean hasH265) {
            if (bitrates.size() > 1) {
                final long targetSpeed = (downloadSpeedBytes / config.speedRate);

                Collections.sort(bitrates, new Comparator<Bitrate>() {
                    private int compareBitrates(final Bitrate lhs, final Bitrate rhs) {
                        final String codec1 = lhs.codec;
                        final String codec2 = rhs.codec;
                        if (!codec1.equals(codec2)) {
                            if ("H265".equalsIgnoreCase(codec1)) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else {
                            final long diff1 = targetSpeed - lhs.value;  // 期望速度差值
                            final long diff2 = targetSpeed - rhs.value;

                            if (config.isAdaptive()
                                && ((diff1 > 0 && diff2 < 0) || (diff1 < 0 && diff2 > 0))) { // diff2 为负数表示 diff2 不符合期望码率
                                return diff1 <= 0 ? 1 : -1;
                            } else {
                                return Math.abs(diff1) - Math.abs(diff2) <= 0 ? -1 : 1; // 距离网速最近的码率
                            }
                        }
                    }

                    @Override
                    public int compare(final Bitrate lhs, final Bitrate rhs) {
                        return compareBitrates(lhs, rhs);
                    }
                });
            }

            return true;
        }
    }

    /**
     * A null factory is replaced with HttpUrlConnectionFactory.
     */
    private class StrategyRequestTask extends AsyncTask<String, Void, String> {

        private ConnectionFactory httpClient;

        public StrategyRequestTask(final ConnectionFactory httpClient) {
            this.httpClient = httpClient;
            if (this.httpClient == null) {
                this.httpClient = new HttpUrlConnectionFactory();
            }
        }

        /**
         * Runs on the background thread and fetches only the first URL. On failure the body stays
         * "" and parseStrategy changes nothing, so the config is swapped on this thread only when
         * parsing succeeds.
         */
        protected String doRequest(String... urls) {

            String body = "";
            try {
                final String url;
                if (urls == null || urls.length == 0) {
                    throw new Exception("Couldn't find strategy url!");
                }

                url = urls[0];

                // URL拼接参数
                body = fetchStrategy(httpClient, url);
            } catch (Throwable ex) {
                ChaosLog.logErrorDetail("StrategyImpl", "Request strategy fail.", ex);
            }

            parseStrategy(body == null ? "" : body);
            return body;
        }

        @Override
        protected String doInBackground(String... strings) {
            return doRequest(strings);
        }
    }
}
