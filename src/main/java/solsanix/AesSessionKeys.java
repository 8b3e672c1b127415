/*
 * Holds a pair of AES session keys, one for encryption and one for MAC, as a cache item that adds
 * them as Base64 fields to the base item's JSON. Keys come either from the setters or from
 * fromJson. The item reports itself as never expiring, secure and not resumable.
 */
package solsanix;

import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import util.Base64Util;
import model.CacheItem;
import model.KeyType;

public class AesSessionKeys extends CacheItem {

    private SecretKey encKey;
    private SecretKey macKey;

    public AesSessionKeys(KeyType keyType) {
        super(keyType);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        Key key = null;
        // A key that is null is left out of the JSON, so an item missing either key makes fromJson
        // return false when it is read back.
        if ((key = this.encKey) != null) {
            json.put("encKey", Base64Util.encode(key.getEncoded()));
        }
        if ((key = this.macKey) != null) {
            json.put("macKey", Base64Util.encode(key.getEncoded()));
        }
        return json;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        // The base fields are read first, and then both keys are required. The method returns
        // false at the first missing key, so when only macKey is missing, encKey has already been
        // replaced.
        super.fromJson(json);
        String encodedKey = json.optString("encKey");
        if (encodedKey.isEmpty()) {
            return false;
        }
        encKey =
                new SecretKeySpec(Base64Util.decode(encodedKey), "AES");
        encodedKey = json.optString("macKey");
        if (encodedKey.isEmpty()) {
            return false;
        }
        macKey =
                new SecretKeySpec(Base64Util.decode(encodedKey), "AES");
        return true;
    }

    @Override
    public int getKeyLength() {
        // Gives the length in bytes of encKey's encoding, for example 32 for a 256-bit key, or 0
        // before any key is set.
        return null != this.encKey ? encKey.getEncoded().length : 0;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean isResumable() {
        return false;
    }

    public SecretKey getEncKey() {
        return encKey;
    }

    public void setEncKey(SecretKey encKey) {
        this.encKey = encKey;
    }

    public void setMacKey(SecretKey macKey) {
        this.macKey = macKey;
    }
}
