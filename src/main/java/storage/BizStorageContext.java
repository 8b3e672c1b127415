/*
 * Serves one business's sessions. It looks up scenes, builds the server URL from the current
 * domain and caches session items in memory. Resumable items are also written as JSON to a private
 * SharedPreferences file named after the business, keyed by domain and scene. Public keys and key
 * pairs come straight from KeyService.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.allawn.cryptography.keymanager.KeyService;
import com.allawn.cryptography.keymanager.entity.ApplicationKeyPairs;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.keyexchange.SecretKeySession;
import config.ServerUrlSetting;
import errors.SessionException;
import harass.detect.HarassDetectHelper;
import model.CacheItem;
import model.PublicKeyRecord;
import model.SceneInfo;
import model.SessionDescriber;
import store.CacheStore;

/**
 * The storage of one business, built by CryptoFactory: its server domain, its scenes, the keys in
 * memory and the resumable keys in SharedPreferences (one entry per domain and scene: keys
 * negotiated with one server are of no use with another), and the keys of the key service.
 */
public class BizStorageContext implements StorageContext {
    private final Context context;
    private final String bizName;
    private final Map<String, SceneInfo> scenes = new HashMap<>();
    private final CacheStore cache = new CacheStore();
    private volatile String domain;

    public BizStorageContext(Context context, String bizName, String domain, List<SceneInfo> scenes) {
        this.context = context;
        this.bizName = bizName;
        this.domain = domain;
        // Scenes are keyed by name, so a later entry with the same name replaces an earlier one.
        for (SceneInfo scene : scenes) {
            this.scenes.put(scene.getSceneName(), scene);
        }
    }

    public void setDomain(String domain) {
        // A null domain throws NullPointerException here. The same domain keeps the cache. A
        // different one empties it, because cached items were negotiated with the old server.
        if (!domain.equals(this.domain)) {
            this.domain = domain;
            cache.clear();
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("crypto_keys_" + bizName, Context.MODE_PRIVATE);
    }

    @Override
    public String getDeviceId() {
        return HarassDetectHelper.sha256Hex(HarassDetectHelper.getDeviceUuid(context));
    }

    @Override
    public SceneInfo getSceneInfo(String scene) throws SessionException {
        SceneInfo info = scenes.get(scene);
        if (info == null) {
            throw new SessionException("Unknown scene " + scene);
        }
        return info;
    }

    @Override
    public String getBaseUrl(String biz) {
        return ServerUrlSetting.apply("https://" + domain);
    }

    @Override
    public CacheItem getCacheItem(String biz, String cacheKey) {
        return cache.get(biz, cacheKey);
    }

    @Override
    public void saveSession(String biz, CacheItem item) throws JSONException {
        cache.put(biz, item);
        // Every item goes into the memory cache, but only resumable ones are persisted, under
        // "domain|scene". SharedPreferences apply writes to disk asynchronously.
        if (item.isResumable()) {
            preferences().edit().putString(domain + "|" + item.getSceneName(), item.toJson().toString()).apply();
        }
    }

    @Override
    public CacheItem restore(String appId, String scene) throws SessionException {
        String saved = preferences().getString(domain + "|" + scene, null);
        if (saved == null) {
            return null;
        }
        // The scene's key type is needed to build the session before its JSON is loaded, so an
        // unknown scene throws SessionException even when a saved entry exists.
        SecretKeySession item = new SecretKeySession(getSceneInfo(scene).getKeyType());
        try {
            // Unparseable JSON and a false fromJson both give null, the same result as having no
            // saved entry.
            return item.fromJson(new JSONObject(saved)) ? item : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public PublicKeyRecord findPublicKey(String biz, boolean latest, String algorithm, SessionDescriber describer) {
        // The latest, algorithm and describer arguments are unused. The version comes from a
        // second KeyService call.
        PublicKey key = KeyService.getBizPublicKey(biz);
        return key == null ? null : new PublicKeyRecord(key, KeyService.getBizKeyVersion(biz));
    }

    @Override
    public ApplicationKeyPairs getKeyPairs(String biz, SessionDescriber describer) {
        return KeyService.getApplicationKeyPairs(biz);
    }
}
