package storage;

import com.allawn.cryptography.keymanager.entity.ApplicationKeyPairs;

import org.json.JSONException;

import errors.SessionException;
import model.CacheItem;
import model.PublicKeyRecord;
import model.SceneInfo;
import model.SessionDescriber;

/**
 * What a business's sessions need from the SDK: device id, server address, scene settings, the
 * server's public key and the saved sessions.
 */
public interface StorageContext {

    String getDeviceId();

    SceneInfo getSceneInfo(String scene) throws SessionException;

    String getBaseUrl(String bizId);

    CacheItem getCacheItem(String bizId, String cacheKey);

    void saveSession(String bizId, CacheItem item) throws JSONException;

    CacheItem restore(String bizId, String scene) throws SessionException;

    PublicKeyRecord findPublicKey(String bizId, boolean sigma, String algorithm, SessionDescriber describer);

    ApplicationKeyPairs getKeyPairs(String bizId, SessionDescriber describer);
}
