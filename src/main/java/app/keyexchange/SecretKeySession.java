/*
 * Holds a negotiated symmetric key as a cacheable item whose usage type goes to the parent. toJson
 * adds the key bytes to the parent's JSON as Base64 under "encKey". fromJson reads them back and
 * rebuilds them as an AES key. A key that is saved and reloaded therefore comes back labelled AES,
 * whatever algorithm it was created with.
 */
package app.keyexchange;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import util.Base64Util;
import model.CacheItem;
import model.KeyType;

/**
 * 会话密钥
 */
public class SecretKeySession extends CacheItem {
    private SecretKey secretKey;

    /**
     * 构造函数
     */
    public SecretKeySession(KeyType usage) {
        super(usage);
    }

    /**
     * 转换为Json
     *
     * @return Json数据
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Skipped while no key is set, so that JSON has no encKey and fromJson on it returns
        // false.
        if (secretKey != null) {
            json.put("encKey", Base64Util.encode(secretKey.getEncoded()));
        }
        return json;
    }

    /**
     * 获取密钥长度（以字节为单位）
     *
     * @return 密钥长度
     */
    @Override
    public int getKeyLength() {
        if (secretKey != null) {
            // Counts bytes, not bits: a 32-byte key gives 32.
            return secretKey.getEncoded().length;
        }
        // A session whose key is not set yet, or failed to load, reports 0.
        return 0;
    }

    /**
     * 是否可以缓存
     *
     * @return 始终为true
     */
    @Override
    public boolean isCacheable() {
        return true;
    }

    /**
     * 是否安全
     *
     * @return 始终为true
     */
    @Override
    public boolean isSecure() {
        return true;
    }

    /**
     * 可否恢复
     *
     * @return 始终为true
     */
    @Override
    public boolean isResumable() {
        return true;
    }

    /**
     * 从Json生成对象
     *
     * @param json Json数据
     * @return 缺少encKey时为false
     */
    @Override
    public boolean fromJson(JSONObject json) {
        // Parent fields are restored before the key is checked, so they stay loaded even when this
        // returns false.
        super.fromJson(json);
        // optString gives an empty string for a missing key, so a missing encKey and an empty one
        // are treated alike.
        String base64EncSecretKey = json.optString("encKey");
        if (base64EncSecretKey.isEmpty()) {
            return false;
        }
        byte[] encSecretKey = Base64Util.decode(base64EncSecretKey);
        // The decoded bytes are wrapped without a length check.
        secretKey = new SecretKeySpec(encSecretKey, "AES");
        return true;
    }

    /**
     * @return the secretKey
     */
    public SecretKey getSecretKey() {
        return secretKey;
    }

    /**
     * @param secretKey the secretKey to set
     */
    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

}
