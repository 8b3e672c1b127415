/*
 * Signs and verifies data with ECDSA over SHA-256 and computes ECDH shared secrets. Each call
 * takes a fresh JCA engine, so no engine is shared between calls. sign wraps a signing failure in
 * CryptoException, while verify and deriveSharedSecret pass their checked JCA exceptions on to the
 * caller.
 */
package crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;

import javax.crypto.KeyAgreement;

/**
 * SHA256withECDSA signatures (DER) and ECDH shared secrets (the x coordinate).
 */
public class SignatureHelper {

    public static byte[] sign(byte[] data, PrivateKey key) throws NoSuchAlgorithmException, InvalidKeyException {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (SignatureException e) {
            throw new CryptoException(e);
        }
    }

    public static boolean verify(byte[] data, byte[] sig, PublicKey key)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(key);
        signature.update(data);
        // A signature that is not well-formed DER can make this throw SignatureException instead
        // of returning false.
        return signature.verify(sig);
    }

    public static byte[] deriveSharedSecret(PrivateKey privateKey, ECPublicKey publicKey)
            throws NoSuchAlgorithmException, InvalidKeyException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        // true marks this as the last phase; two-party ECDH needs just one phase with the peer's
        // public key.
        agreement.doPhase(publicKey, true);
        return agreement.generateSecret();
    }
}
