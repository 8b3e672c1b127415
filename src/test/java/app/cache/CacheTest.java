/*
 * Robolectric tests for two caches of CacheItem, keyed by a name and by the item's scene.
 * CacheProxy keeps items until clear is called. DelayedCache drops each item once its expiry
 * passes, and the test drives that by advancing the main looper's clock.
 */
package app.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.keyexchange.SecretKeySession;
import model.CacheItem;
import model.KeyType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheTest {

    @Test
    public void cacheProxyKeepsItemsPerKeyAndSceneUntilCleared() {
        CacheProxy proxy = new CacheProxy();
        // A negative time to live shows that CacheProxy still returns an item after its expiry
        // time.
        CacheItem item = item("proxy", -1000);
        proxy.put("NumberRecognition", item);
        assertSame(item, proxy.get("NumberRecognition", "proxy"));
        assertNull(proxy.get("NumberRecognition", "other"));
        assertNull(proxy.get("other", "proxy"));
        proxy.clear();
        assertNull(proxy.get("NumberRecognition", "proxy"));
    }

    @Test
    public void delayedCacheDropsItemsAfterTheirTtlButKeepsRefreshedOnes() {
        DelayedCache cache = new DelayedCache();
        CacheItem shortLived = item("a", 1000);
        cache.putWithTtl("biz", shortLived);
        CacheItem old = item("b", 1000);
        // old and refreshed share scene b, and the later put with a 60 s time to live replaces the
        // earlier one.
        cache.putWithTtl("biz", old);
        CacheItem refreshed = item("b", 60000);
        cache.putWithTtl("biz", refreshed);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(shortLived, cache.get("biz", "a"));
        // After 1500 ms in total, a (1000 ms) is gone, while b stays because its 60000 ms
        // replacement is not removed by the earlier 1000 ms entry's expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(cache.get("biz", "a"));
        assertSame(refreshed, cache.get("biz", "b"));
    }

    private static CacheItem item(String scene, long ttlMillis) {
        SecretKeySession item = new SecretKeySession(KeyType.EC);
        item.setSceneName(scene);
        // Expiry is an absolute wall-clock time: now plus ttlMillis.
        item.setExpireTime(System.currentTimeMillis() + ttlMillis);
        return item;
    }
}
