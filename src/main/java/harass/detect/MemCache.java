/*
 * Process-wide in-memory cache of JSON lookup results keyed by string, wrapping an Android
 * LruCache of TimestampedJson entries. getInstance creates the single instance lazily, and the
 * constructor starts an hourly task running cleanExpired, while get, put and remove act directly
 * on the same LruCache.
 */
package harass.detect;

import android.util.LruCache;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MemCache {

    private static volatile MemCache memCache;
    /**
     * LruCache's default sizeOf counts each entry as 1, and the override below keeps that, so the
     * cache holds at most 1024 entries.
     */
    private final int maxSize = 1 << 10;
    private final String tag = "Harass_Detec_MemCache: ";
    /**
     * 2*5*3600*1000 is 36,000,000 ms, ten hours; the product fits in int before widening to long.
     */
    private final long expireTime = 2 * 5 * 3600 * 1000;

    private LruCache<String, TimestampedJson> lruCache;

    private MemCache() {
        lruCache = new LruCache<String, TimestampedJson>(maxSize) {
            @Override
            protected int sizeOf(String key, TimestampedJson value) {
                return super.sizeOf(key, value);
            }
        };
        scheduleCleanup();
    }

    public static MemCache getInstance() {
        // Double-checked locking; the volatile field makes other threads see a fully built
        // instance.
        if (memCache == null) {
            synchronized (MemCache.class) {
                if (memCache == null) {
                    memCache = new MemCache();
                }
            }
        }
        return memCache;
    }

    private void scheduleCleanup() {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first sweep runs immediately, then hourly; the executor is not stored, so nothing
        // here stops it.
        scheduler.scheduleAtFixedRate(this::cleanExpired, 0, 1, TimeUnit.HOURS);
    }

    public void cleanExpired() {
        long currentTime = System.currentTimeMillis();

        // Iterates a snapshot copy so removals do not disturb the loop; lruCache.get also marks
        // each visited entry as recently used.
        Set<String> keys = lruCache.snapshot().keySet();

        for (String key : keys) {
            TimestampedJson timestampedData = lruCache.get(key);

            // Entries whose isCached is true are never expired here; the rest go once older than
            // ten hours, e.g. one stored eleven hours ago.
            if (timestampedData != null && !timestampedData.isCached() && currentTime - timestampedData.getTimestamp() > expireTime) {
                PhoneLogger.logDebugMasked(tag, "超过时间阈值,清理： " + key);
                remove(key);
                PhoneLogger.logDebug(tag, "当前容量： " + size());
            }
        }
    }


    public long size() {
        return lruCache.size();
    }

    public JSONObject get(String key) {
        if (key == null || key.isEmpty()) {
            PhoneLogger.logError(tag, "key is null when trying to read cache.");
            return null;
        }
        // Age is not checked on read, so an entry past expireTime is still returned until the next
        // hourly sweep removes it.
        TimestampedJson storedData = lruCache.get(key);
        if (storedData == null) {
            return null;
        }

        return storedData.getData();
    }

    public void clear() {
        lruCache.evictAll();
        PhoneLogger.logInfo(tag, "清除缓存完成.");
    }

    public void remove(String key) {
        if (key == null || key.isEmpty()) {
            PhoneLogger.logError(tag, "key is null when trying to remove key");
            return;
        }
        lruCache.remove(key);
        PhoneLogger.logInfoMasked(tag, "号码：" + key + "删除缓存成功");
    }

    public void put(String key, JSONObject res) {
        if (key == null || key.isEmpty()) {
            PhoneLogger.logError(tag, "key is null when trying to write cache.");
            return;
        }
        // Wraps the result in a new TimestampedJson, replacing any entry under the same key.
        TimestampedJson tsd = new TimestampedJson(res);

        lruCache.put(key, tsd);
        PhoneLogger.logInfoMasked(tag, "号码：" + key + " 缓存更新成功 : " + res);
    }
}
