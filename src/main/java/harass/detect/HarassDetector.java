/*
 * Decides how a phone number is classified by trying local sources first and the online service
 * last, and uploads user marks and corrections. queryLocal fills a Local record with the best
 * local answer, whether it is fresh enough to skip the network, and the dictionary result kept for
 * comparison. querySync and queryEntry either return that record's answer or run queryOnline on a
 * daemon pool under a timeout. Valid online answers are written back to the memory and disk
 * caches, so the next lookup of the same number ends at the memory cache.
 */
package harass.detect;

import android.content.Context;

import app.push.PushServiceHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骚扰识别入口：按 内存缓存、白名单、磁盘缓存、本地库、在线查询 的顺序查询号码，结果带 source
 * (0 内存, 1 磁盘, 2 本地库, 3 网络)、validFlag 与 isSame 标记，在线结果写回缓存；上传标记与纠错
 * （成功时返回 "null"）。
 */
public class HarassDetector {
    private static final String TAG = "[Harass_Detec_HarassDetector]:";
    /**
     * Used whenever the caller passes a timeout of 0 or less.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    // Failure words of RequestOnlineData's uploads; any other (decrypted) reply is a success.
    private static final List<String> UPLOAD_ERRORS = Arrays.asList("inputException", "cryptoException",
            "netException", "markException", "correctException");
    private static final HarassDetector INSTANCE = new HarassDetector();
    private static final String PUSH_APP_KEY = "number_recognition";
    private static final String PUSH_APP_SECRET = "number_recognition_secret";
    /**
     * Set before register is called, so that a later initAll with enable does not register push a
     * second time.
     */
    private boolean pushRegistered;

    /**
     * 本地库月度更新被推迟的次数（LocalDicUpdateJob 读写，仅在内存中）。
     */
    public int postponeCount;

    /**
     * Daemon threads keep waiting lookups from holding the process open. The cached pool adds
     * threads as needed, and queryEntry occupies two of them per online lookup.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "HarassDetector");
        thread.setDaemon(true);
        return thread;
    });

    public static HarassDetector getInstance() {
        return INSTANCE;
    }

    /**
     * Never throws: a failure is logged and the detector stays usable for local lookups.
     */
    public void initAll(Context context, boolean enable, String region) {
        try {
            HarassDetectHelper.setRegion(region);
            HarassDetectHelper.prepareDicFiles(context);
            // Region and dictionary files are prepared even when enable is false, which keeps
            // local lookups working.
            if (enable) {
                HarassCryptoManager.init(context);
                if (!pushRegistered) {
                    pushRegistered = true;
                    PushServiceHelper.register(context, PUSH_APP_KEY, PUSH_APP_SECRET, (code, registerId) ->
                            PhoneLogger.logInfo(TAG, "push register: " + code));
                }
            }
        } catch (Exception e) {
            PhoneLogger.logErrorWithException(TAG, "initAll failed", e);
        }
    }

    public JSONObject querySync(QueryParams query, int timeoutMs, boolean accessNetwork, int[] supplierIds,
                                String region) {
        Context context = query.getContext();
        Local local = queryLocal(context, query.getPhoneNumber(), region);
        // The network is skipped for a fresh hit (memory cache, or a disk entry with valid 1),
        // when the caller forbids it, or for a whitelisted number.
        if (local.fresh || !accessNetwork || local.whiteListed) {
            return local.answer;
        }
        Future<JSONObject> online = executor.submit(() -> queryOnline(query, supplierIds, local));
        try {
            // The calling thread blocks here up to the timeout, for example 10000 ms when
            // timeoutMs is 0.
            JSONObject result = online.get(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
            // An invalid online answer is replaced by the local hit when there is one; with no
            // hit, the online error itself is returned rather than the local fallback.
            return DataParser.isMessageValid(result) || local.hit == null ? result : local.hit;
        } catch (TimeoutException e) {
            // On timeout the caller gets the local answer merged into the timeout JSON. The online
            // task is not cancelled and may still fill the caches.
            return withTimeout(local.answer);
        } catch (Exception e) {
            PhoneLogger.logErrorWithException(TAG, "querySync failed", e);
            return local.answer;
        }
    }

    /**
     * Returns the local hit at once, or null; when the network may be asked and the hit
     * is no fresh cache entry, the online answer follows through the callback.
     */
    public JSONObject queryEntry(QueryParams query, int timeoutMs, boolean accessNetwork, int[] supplierIds,
                                 QueryCallback callback, String region) {
        Context context = query.getContext();
        Local local = queryLocal(context, query.getPhoneNumber(), region);
        if (local.fresh || !accessNetwork || local.whiteListed) {
            return local.answer;
        }
        Future<JSONObject> online = executor.submit(() -> queryOnline(query, supplierIds, local));
        // A second pool task waits for the online result, so queryEntry itself returns at once.
        executor.execute(() -> {
            JSONObject result;
            try {
                result = online.get(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                callback.onResult(withTimeout(local.answer));
                return;
            } catch (Exception e) {
                // Any other failure of the online task becomes a netException message and is then
                // judged like any other answer.
                result = PhoneLogger.buildMessageJson("netException");
            }
            if (DataParser.isMessageValid(result)) {
                callback.onResult(result);
            } else {
                callback.onError(result.optString("message"));
            }
        });
        // Unlike querySync, this returns hit, which is null when the only local answer is the
        // dictionary fallback or dicException.
        return local.hit;
    }

    /** The local lookups: memory cache, whitelist, disk cache, local dictionary. */
    private Local queryLocal(Context context, String number, String region) {
        Local local = new Local();
        // A memory-cache answer is tagged source 0 and counts as fresh, so neither the whitelist
        // nor the disk is consulted.
        JSONObject cached = MemCache.getInstance().get(number);
        if (cached != null) {
            local.answer = local.hit = HarassDetectHelper.withSource(cached, 0);
            local.fresh = true;
            return local;
        }
        local.whiteListed = WhiteListHelper.getInstance(context).isInWhiteList(number);
        DiskCacheHelper diskCache = DiskCacheHelper.getInstance(context);
        // Only valid codes 1 and 2 read the disk entry: 1 is returned at once as fresh, and 2 is
        // kept as a fallback below the dictionary.
        int valid = diskCache.getValid(number);
        JSONObject disk = valid == 1 || valid == 2 ? HarassDetectHelper.parseJson(diskCache.getCachedResult(number)) : null;
        if (disk != null && valid == 1) {
            local.answer = local.hit = HarassDetectHelper.withValidFlag(HarassDetectHelper.withSource(disk, 1), 1);
            local.fresh = true;
            return local;
        }
        local.dictionary = HarassDetectHelper.parseJson(
                LocalNumQuery.queryLocalDatabase(context, number, region.toLowerCase()));
        // A dictionary result beats a disk entry only when its fromType is above 2. For example,
        // fromType 3 wins over a disk entry with valid 2, while fromType 1 loses to it.
        if (local.dictionary != null && local.dictionary.optInt("fromType") > 2) {
            local.hit = HarassDetectHelper.withSource(local.dictionary, 2);
        } else if (disk != null) {
            local.hit = HarassDetectHelper.withValidFlag(HarassDetectHelper.withSource(disk, 1), 2);
        }
        // answer is never null here: without a hit it falls back to the dictionary result, or else
        // to a dicException message, each tagged source 2.
        local.answer = local.hit != null ? local.hit
                : HarassDetectHelper.withSource(local.dictionary != null ? local.dictionary
                : PhoneLogger.buildMessageJson("dicException"), 2);
        return local;
    }

    /** The online lookup; a valid answer is tagged and written back to both caches. */
    private JSONObject queryOnline(QueryParams query, int[] supplierIds, Local local) throws JSONException {
        Context context = query.getContext();
        String number = query.getPhoneNumber();
        // Before HarassCryptoManager.init (initAll with enable) this answers cryptoException.
        JSONObject online = RequestOnlineData.queryOnlineData(query, context, number, supplierIds, "");
        if (!DataParser.isMessageValid(online)) {
            return online;
        }
        // isSame is true only for compare codes 1 and 2; the dictionary result passed in may be
        // null.
        int same = DataParser.compare(online, local.dictionary);
        JSONObject result = HarassDetectHelper.withSource(online, 3);
        result.put("isSame", same == 1 || same == 2);
        // The result is cached as tagged here with source 3, and a later memory hit re-tags it
        // with withSource and source 0.
        MemCache.getInstance().put(number, result);
        DiskCacheHelper.getInstance(context).saveResult(number, result.toString());
        return result;
    }

    private static JSONObject withTimeout(JSONObject answer) {
        // The local answer's keys are copied over the timeout JSON, so a key present in both ends
        // up with the local value.
        JSONObject result = HarassDetectHelper.genTimeoutJson();
        try {
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, answer.get(key));
            }
        } catch (JSONException e) {
            PhoneLogger.logErrorWithException(TAG, "withTimeout failed", e);
        }
        return result;
    }

    /** Supplier code -> complaint phone, as the dictionary server last sent them. */
    public Map<Integer, String> getCodeMap(Context context) {
        return HarassDetectHelper.getComplaintPhones(context);
    }

    /** The device id (the engine reports it as its version). */
    public static String getDeviceId(Context context) {
        return HarassDetectHelper.getDeviceUuid(context);
    }

    public static long getCacheTime(Context context, int type, String region) {
        return HarassDetectHelper.getDownloadTime(context, type, region);
    }

    public static void setLogEnabled(boolean enabled) {
        PhoneLogger.setDebugEnabled(enabled);
    }

    public static void clearMemoryCache() {
        MemCache.getInstance().clear();
    }

    /** Lets the dictionary jobs download over cellular too. */
    public static void setSyncEnabled(boolean enabled) {
        HarassDetectHelper.setTestMode(enabled);
    }

    public static void putMemoryCache(String number, JSONObject result) {
        MemCache.getInstance().put(number, result);
    }

    public static String uploadMark(Context context, boolean ready, String number, String markType, String region) {
        // ready false returns cryptoException without sending any request.
        if (!ready) {
            return "cryptoException";
        }
        return uploadResult(new RequestOnlineData().markNumber(context, number, markType, region), "markException");
    }

    public static String uploadCorrection(Context context, boolean ready, String number,
                                          QueryParams.CorrectionInfo info, String region) {
        if (!ready) {
            return "cryptoException";
        }
        return uploadResult(new RequestOnlineData().correctNumber(context, number, info, region), "correctException");
    }

    /** "null" (the engine's success) for a decrypted reply, else the failure word. */
    private static String uploadResult(String reply, String nullWord) {
        // A null reply maps to the failure word the caller passes in: markException for marks,
        // correctException for corrections.
        if (reply == null) {
            return nullWord;
        }
        return UPLOAD_ERRORS.contains(reply) ? reply : "null";
    }

    /**
     * Result of queryLocal. answer is what a caller gets without the network, and hit is a usable
     * local result or null. dictionary is the raw local database result kept for isSame, and fresh
     * and whiteListed say whether to skip the network.
     */
    private static final class Local {
        JSONObject answer;
        JSONObject hit;
        JSONObject dictionary;
        boolean fresh;
        boolean whiteListed;
    }
}
