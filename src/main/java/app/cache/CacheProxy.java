/*
 * Wraps one CacheStore created per instance and forwards put, typed get and clear calls to it
 * unchanged, adding no logic of its own.
 */
package app.cache;

import model.CacheItem;
import store.CacheStore;

public class CacheProxy {

    private final CacheStore cache;

    public CacheProxy() {
        this.cache = new CacheStore();
    }

    public void put(String key, CacheItem value) {
        this.cache.put(key, value);
    }

    public CacheItem get(String key, String dataType) {
        return this.cache.get(key, dataType);
    }

    public void clear() {
        this.cache.clear();
    }
}
