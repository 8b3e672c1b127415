/*
 * Keeps items in its own CacheStore and schedules each item's removal through a Handler bound to
 * the main looper, so expiry runs on the main thread whichever thread stored the item.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;

import model.CacheItem;
import store.CacheStore;

public class DelayedCache {
    private final CacheStore cache;
    private final Handler handler;

    public DelayedCache() {
        this.cache = new CacheStore();
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Stores the item and removes it again on the main thread once its TTL has elapsed.
    public void putWithTtl(String key, final CacheItem value) {
        this.cache.put(key, value);
        // getTtl() is used as the postDelayed delay in milliseconds; the lambda captures this key
        // and this value instance and later hands both to remove.
        this.handler.postDelayed(() -> DelayedCache.this.onDelayElapsed(key, value), value.getTtl());
    }

    public CacheItem get(String key, String dataType) {
        return this.cache.get(key, dataType);
    }

    public void remove(String key, CacheItem value) {
        this.cache.remove(key, value);
    }

    private void onDelayElapsed(String key, CacheItem value) {
        remove(key, value);
    }
}
