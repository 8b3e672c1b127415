/*
 * Derives key material with HKDF over SHA-256, building a fresh generator on each call so that
 * calls share no state.
 */
package crypto;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;

public class KeyDerivation {

    /**
     * HKDF-SHA256 (RFC 5869): len bytes of output keying material.
     */
    public static byte[] deriveKey(byte[] ikm, byte[] salt, byte[] info, int len) {
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(ikm, salt, info));
        // HKDF-SHA256 can expand to at most 255 × 32 = 8160 output bytes.
        byte[] okm = new byte[len];
        hkdf.generateBytes(okm, 0, len);
        return okm;
    }
}
