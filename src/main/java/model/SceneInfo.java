package model;

/**
 * One configured scene: its name, key type, cipher and how long a negotiated key lives.
 */
public class SceneInfo {
    private String sceneName;
    private KeyType keyType;
    private CipherParams cipherParams;
    private boolean enabled;
    private int expireSeconds;

    public SceneInfo() {
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public void setKeyType(KeyType keyType) {
        this.keyType = keyType;
    }

    public CipherParams getCipherParams() {
        return cipherParams;
    }

    public void setCipherParams(CipherParams cipherParams) {
        this.cipherParams = cipherParams;
    }

    /**
     * The key parameters, null when no cipher is set.
     */
    public CipherParams getKeyInfo() {
        return cipherParams;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(int expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isPersistent() {
        return true;
    }

    /**
     * Cached and stored items are filed under the scene name.
     */
    public String getCacheKey() {
        return sceneName;
    }

    public long getVersion() {
        return 1L;
    }
}
