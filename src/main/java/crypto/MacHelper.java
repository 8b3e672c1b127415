/*
 * Computes an HMAC-SHA256 tag over a byte array and turns checked JCA failures and a rejected key
 * into CryptoException.
 */
package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacHelper {

    /**
     * HMAC-SHA256 of data under key.
     */
    public static byte[] mac(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // SecretKeySpec throws IllegalArgumentException on a null or empty key, which is why
            // the catch also names that type.
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(e);
        }
    }
}
