package util;

import model.CacheItem;
import model.SceneInfo;

public class SessionKeyUtil {

    /**
     * Gives a new item its scene's name, cipher, version and expiry (now plus the scene's
     * seconds).
     */
    public static void apply(SceneInfo sceneInfo, CacheItem item) {
        item.setSceneName(sceneInfo.getSceneName());
        item.setCipherParams(sceneInfo.getCipherParams());
        item.setVersion(sceneInfo.getVersion());
        item.setExpireTime(TimeUtil.currentTimeMillis() + sceneInfo.getExpireSeconds() * 1000L);
    }
}
