package crypto;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.CacheProxy;
import app.keyexchange.SecretKeySession;
import app.keyexchange.SessionManager;
import digest.DigestUtil;
import model.CacheItem;
import model.CryptoValue;
import model.SessionDescriber;
import storage.StorageContext;
import util.Base64Util;
import util.HexUtil;

/**
 * Scene encryption of one business over SessionManager. A scene's key is negotiated with the server
 * (or restored from storage) before its first encrypt; ciphertexts are Base64(iv ‖ ciphertext).
 */
public class CryptoSession {
    private final String bizName;
    private final CacheProxy keys = new CacheProxy();
    private final SessionManager manager;

    CryptoSession(String bizName, StorageContext storage, Map<String, CryptoValue> byScene) {
        this.bizName = bizName;
        SessionDescriber describer = () -> "biz " + bizName + ", scenes " + byScene.keySet();
        this.manager = new SessionManager(storage, byScene, keys, new ConcurrentHashMap<>(), describer);
    }

    public String encrypt(String plain, String scene) throws CryptoException {
        // SessionManager.encrypt never negotiates; getVersionInfo restores or negotiates the key.
        manager.getVersionInfo(bizName, scene);
        try {
            JSONObject payload = new JSONObject();
            payload.put("data", plain);
            return Base64Util.encode(manager.encrypt(payload.toString(), bizName, scene));
        } catch (JSONException e) {
            throw new CryptoException(e);
        }
    }

    public String decrypt(String data, String scene) throws CryptoException {
        return manager.decrypt(Base64Util.decode(data), bizName, scene);
    }

    /** The id the server finds the scene key by: hex of the first 8 bytes of SHA-256(key). */
    public String getSecretId(String scene) throws CryptoException {
        CacheItem item = keys.get(bizName, scene);
        if (!(item instanceof SecretKeySession)) {
            throw new CryptoException("No key for scene " + scene);
        }
        try {
            byte[] digest = DigestUtil.digest(new byte[][] {((SecretKeySession) item).getSecretKey().getEncoded()});
            return HexUtil.encode(Arrays.copyOf(digest, 8));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        }
    }

    void release() {
        keys.clear();
    }
}
