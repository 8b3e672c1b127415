package store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.CacheItem;

/**
 * Thread-safe store of cache items by key, then by scene name.
 */
public class CacheStore {
    private final Map<String, Map<String, CacheItem>> items = new ConcurrentHashMap<>();

    public void put(String key, CacheItem item) {
        items.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(item.getSceneName(), item);
    }

    public CacheItem get(String key, String scene) {
        Map<String, CacheItem> byScene = items.get(key);
        return byScene == null || scene == null ? null : byScene.get(scene);
    }

    /**
     * Removes the item only while it is the one stored, so an older timer leaves a refreshed item.
     */
    public void remove(String key, CacheItem item) {
        Map<String, CacheItem> byScene = items.get(key);
        if (byScene != null && item.getSceneName() != null) {
            byScene.remove(item.getSceneName(), item);
        }
    }

    public void clear() {
        items.clear();
    }
}
