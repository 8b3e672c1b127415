package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scene's negotiated key material as kept in the caches and in storage. Subclasses add the keys
 * and override the flags that differ. The expiry is an absolute time in milliseconds.
 */
public abstract class CacheItem {
    private KeyType keyType;
    private String sceneName;
    private CipherParams cipherParams;
    private long version;
    private long expireTime;

    public CacheItem(KeyType keyType) {
        this.keyType = keyType;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sceneName", sceneName);
        if (keyType != null) {
            json.put("keyType", keyType.name());
        }
        if (cipherParams != null) {
            json.put("cipherParams", cipherParams.name());
        }
        json.put("version", version);
        json.put("expireTime", expireTime);
        return json;
    }

    /**
     * Reads back what toJson wrote. Returns false when the scene name or a known enum value is
     * missing.
     */
    public boolean fromJson(JSONObject json) {
        sceneName = json.optString("sceneName", null);
        version = json.optLong("version");
        expireTime = json.optLong("expireTime");
        try {
            keyType = KeyType.valueOf(json.getString("keyType"));
            cipherParams = CipherParams.valueOf(json.getString("cipherParams"));
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
        return sceneName != null;
    }

    public int getKeyLength() {
        return 0;
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isSecure() {
        return false;
    }

    public boolean isResumable() {
        return false;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }

    /**
     * Milliseconds left until the expiry, 0 once it has passed.
     */
    public long getTtl() {
        return Math.max(0L, expireTime - System.currentTimeMillis());
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public CipherParams getCipherParams() {
        return cipherParams;
    }

    public void setCipherParams(CipherParams cipherParams) {
        this.cipherParams = cipherParams;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
