/*
 * Fetches AB split codes from a server and keeps them as cached session data. requestCodes first
 * checks the context, the analytics configuration and whether a request is already in flight. On
 * the first call in the process with no network, it broadcasts the cached codes and error codes
 * instead of sending a request. Otherwise doRequest sends the packet through ABTestingRequester
 * and retries failures; saveCodes merges a good reply into the SessionData kept in preferences and
 * mirrors it into KeyValueStore. finishRequest clears the in-flight flag, hands the cached codes
 * to the listener and can broadcast them, with the static requesting flag as the state shared
 * across these steps.
 */
package com.renvozo.library.abtesting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.abtesting.broadcast.ABTestingBroadcastSender;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.db.KeyValueStore;
import com.renvozo.library.util.net.NetworkUtils;

import org.json.JSONObject;

public final class ABTestingManager {

    private final static String TAG = "ABTestingManager";
    private final static String SP_AB_TESTING = "sp_ab_testing";
    private final static String KEY_AB_CODES = "ab_codes";
    private final static String KEY_LAST_REQUEST_TIME = "last_request_time";


    private static final Object lock = new Object();

    private static boolean enabled = false;
    /**
     * Passed to doRequest as retriesLeft, so the number of attempts is maxRetries + 1; with 1, a
     * first failure leads to exactly one retry.
     */
    private static int maxRetries = 1;

    private static boolean requestPending = false;

    /**
     * Has three states: null means no request has been tried yet in this process, true means a
     * request is in flight, and false means idle after the first call. Only the null state reaches
     * the offline first-startup branch.
     */
    private static Boolean requesting = null;

    private static boolean startupChecked = false;

    private static boolean codesLoaded = false;

    /**
     * AB分流码的获取回调
     */
    private static AbCodeCallback listener;

    /**
     * Synchronous request that also sends local broadcasts.
     */
    public static void requestCodes(Context context) {
        requestCodes(context, false);
    }

    public static void requestCodes(Context context, boolean async) {
        requestCodes(context, async, true);
    }

    /**
     * 请求AB分流码
     */
    public static void requestCodes(Context context, boolean async, boolean sendLocalBroadcast) {
        if (context == null) {
            ABLog.error(TAG, "requestABTestingCode context == null");
            return;
        }

        if (!isConfigValid()) {
            return;
        }

        // While a request is in flight this call does nothing; its result arrives through the
        // broadcasts and listener of the running request.
        if (requesting != null && requesting) {
            return;
        }

        // Only the first call checks connectivity. Setting requesting to false here means later
        // calls go straight to the network even when offline.
        if (requesting == null) {
            requesting = false;
            if (!NetworkUtils.isNetworkAvailable(context)) {
                String lastCodes = getCodesString(context, false);
                ABLog.debug(TAG, "requestABTestingCode: no connection & first startup");
                ABTestingBroadcastSender.sendABTestingErrorStatistics(context, "abcode_noConnection");
                if (sendLocalBroadcast) {
                    // -100 reports "no connection". The cached codes are still broadcast, and they
                    // may be an empty string.
                    ABTestingBroadcastSender.sendABTestingErrorCode(context, -100);
                    ABTestingBroadcastSender.sendABTestingCode(context, lastCodes);
                }
                // -300 is added when there are no cached codes to fall back on.
                if (TextUtils.isEmpty(lastCodes)) {
                    ABTestingBroadcastSender.sendABTestingErrorStatistics(context, "abcode_noLastCode");
                    if (sendLocalBroadcast) {
                        ABTestingBroadcastSender.sendABTestingErrorCode(context, -300);
                    }
                }
                return;
            }
        }

        ABTestingRequester requester = new ABTestingRequester();
        // The callback chain holds the application context rather than the caller's context.
        doRequest(requester, context.getApplicationContext(), async, sendLocalBroadcast, maxRetries);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The session data lives in "sp_sessional_ab". The raw server string is kept apart in
     * SP_AB_TESTING. MODE_MULTI_PROCESS asks the platform to reload values that other processes
     * wrote.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("sp_sessional_ab", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * 获取AB分流码的缓存数据
     * @param context system context
     * @param touch 是否刷新最后访问时间并保存
     * @return 缓存的分流码数据，没有缓存时为空字符串
     */
    public static String getCodesString(Context context, boolean touch) {
        if (context == null) {
            ABLog.error(TAG, "getABTestingCodeString context == null");
            return "";
        }
        // A missing or malformed stored string makes parse return null, so the caller gets "".
        SessionData sd = SessionData.parse(getPreferences(context.getApplicationContext()).getString(SessionData.SESSIONAL_AB, ""));
        if (sd == null) {
            return "";
        }
        // With touch set, lastAccess is moved to now and the result is written back, so the
        // session timeout counts from this read.
        if (touch) {
            sd.refreshAccess();
            String content = sd.toString();
            getPreferences(context.getApplicationContext()).edit().putString(SessionData.SESSIONAL_AB, content).apply();
            return content;
        }

        // If the session has expired, toString still resets hit counts and lastAccess here, but
        // without touch that change is not stored.
        return sd.toString();
    }

    private static void saveCodes(Context context, String codes) {
        if (context == null) {
            ABLog.error(TAG, "setABTestingCodes context == null");
            return;
        }
        SharedPreferences sharedPreferences = getPreferences(context.getApplicationContext());
        // The stored session is loaded first so that merge can keep stored entries, with their
        // counts, for codes the server sends again.
        SessionData sd = SessionData.parse(sharedPreferences.getString(SessionData.SESSIONAL_AB, ""));
        if (sd == null) {
            sd = new SessionData();
        }
        try {
            JSONObject jsonObject = new JSONObject(codes);
            // If codes is not valid JSON, sd is left as it was but is still rewritten below, along
            // with the raw string and a new request time.
            sd.merge(jsonObject, System.currentTimeMillis());
        } catch (Exception e) {
            ABLog.error(TAG, e.toString());
        }

        String content = sd.toString();
        sharedPreferences.edit().putString(SessionData.SESSIONAL_AB, content).apply();
        // The same serialized session is also stored under "ab_info" in the analytics key-value
        // store.
        saveToDatabase(context, content);

        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(SP_AB_TESTING, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .edit();
        // The raw server string and the time of this save go into a second preferences file; a
        // null codes is stored as "".
        editor.putString(KEY_AB_CODES, codes == null ? "" : codes)
                .putLong(KEY_LAST_REQUEST_TIME, System.currentTimeMillis())
                .apply();
    }

    private static void doRequest(final ABTestingRequester requester, final Context context, final boolean async,
                                  final boolean sendLocalBroadcast, final int retriesLeft) {
        // Guards against a negative starting count. The failure path only recurses while
        // retriesLeft > 0, so recursion alone never gets here.
        if (retriesLeft < 0) {
            requesting = false;
            return;
        }
        requesting = true;
        requester.send(new HttpCallback() {
            @Override
            public void onFailure(HttpRequest request, Exception e) {
                ABLog.error(TAG, e.toString());
                // Example with maxRetries 1: the first failure has retriesLeft 1 and retries with
                // 0; a second failure takes the else branch and reports -200.
                if (retriesLeft > 0) {
                    doRequest(requester, context, async, sendLocalBroadcast, retriesLeft - 1);
                    ABLog.debug(TAG, "handleException: retry : " + retriesLeft);
                } else {
                    ABTestingBroadcastSender.sendABTestingErrorStatistics(context, "abcode_retryFail");
                    if (sendLocalBroadcast) {
                        ABTestingBroadcastSender.sendABTestingErrorCode(context, -200);
                    }
                    finishRequest(false);
                    ABLog.debug(TAG, "handleException: retry failed");
                }

            }

            @Override
            public void onSuccess(final HttpResponse httpResponse) {
                int code = httpResponse.getCode();
                // Only HTTP 200 is parsed. If decoding yields empty content, nothing is saved, but
                // the request still counts as a success, so no -300 is sent.
                if (code == 200) {
                    final ABTestingResponse testingResponse = requester.parseResponse(httpResponse.getBytes());
                    String result = testingResponse.getContent();
                    if (!TextUtils.isEmpty(result)) {
                        ABLog.debug(TAG, "server response ab_codes: " + result);
                        saveCodes(context, result);
                    }
                    finishRequest(true);
                } else {
                    finishRequest(false);
                    ABLog.error(TAG, "httpResponse.code()=" + code);
                }
            }

            // Reports whatever is cached after the attempt. On failure that is the last stored
            // codes, not a fresh response.
            private void finishRequest(boolean success) {
                requesting = false;
                String lastCodes = getCodesString(context, false);
                if (listener != null) {
                    listener.onCodesReceived(lastCodes);
                }
                if (!success && TextUtils.isEmpty(lastCodes)) {
                    ABTestingBroadcastSender.sendABTestingErrorStatistics(context, "abcode_noLastCode");
                    if (sendLocalBroadcast) {
                        ABTestingBroadcastSender.sendABTestingErrorCode(context, -300);
                    }
                }
                // This runs after any error code, so receivers see -300 before the empty code
                // string.
                if (sendLocalBroadcast) {
                    ABTestingBroadcastSender.sendABTestingCode(context, lastCodes);
                }
            }

        }, async);
    }

    /**
     * Requires an AnalyticsContext with a 16-character appKey, a 32-character AES key and a key
     * version of at least 1. RequestPacketBuilder passes both keys through hexStringToBytes and
     * reserves an 8-byte appKey field.
     */
    public static boolean isConfigValid() {
        boolean bCondition = false;
        AnalyticsContext ctx = AnalyticsContext.getInstance();
        if (ctx == null) {
            ABLog.warning(TAG, "ABTesting teemoContext=null");
        } else if (TextUtils.isEmpty(ctx.getAppKey()) || ctx.getAppKey().length() != 16) {
            ABLog.warning(TAG, "ABTesting appKey is invalid");
        } else if (TextUtils.isEmpty(ctx.getAbAesKey()) || ctx.getAbAesKey().length() != 32) {
            ABLog.warning(TAG, "ABTesting encryptKey is invalid");
        } else if (ctx.getAbAesVersion() < 1) {
            ABLog.warning(TAG, "ABTesting appKeyVersion input error");
        } else {
            bCondition = true;
        }
        return bCondition;
    }

    private static void saveToDatabase(Context context, String sessionalAb) {
        KeyValueStore.put(context, "ab_info", sessionalAb);
    }
}
