/*
 * Builds EC key pairs for a named curve, wraps raw bytes as secret keys, parses X.509 DER public
 * keys, converts between PEM text and its Base64 body, and checks a public key's curve parameters.
 * Every method is static and keeps no state. For Base64 without white space, wrapPem followed by
 * unwrapPem gives back the same string, so a key can travel as PEM and reach toPublicKey once the
 * caller has Base64-decoded the body.
 */
package util;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * EC key pairs, public keys from X.509 bytes or PEM text, and raw secret keys.
 */
public class EcKeyGenerator {
    private static final String PEM_BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String PEM_END = "-----END PUBLIC KEY-----";

    /**
     * The curve name goes to the platform's default EC provider; an unknown name throws
     * InvalidAlgorithmParameterException before any key is made.
     */
    public static KeyPair generate(String curve)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec(curve));
        return generator.generateKeyPair();
    }

    public static SecretKey toSecretKey(byte[] key, String algorithm) {
        return new SecretKeySpec(key, algorithm);
    }

    /**
     * The algorithm picks the KeyFactory, so bytes of an EC key need "EC" here; bytes that are not
     * valid X.509 SubjectPublicKeyInfo DER throw InvalidKeySpecException.
     */
    public static PublicKey toPublicKey(byte[] x509Der, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(x509Der));
    }

    /**
     * The Base64 body of a PEM public key; plain Base64 passes through without white space.
     */
    public static String unwrapPem(String pem) {
        // The markers are removed first, then every white-space character, including the newlines
        // that wrapPem puts after each 64-character line.
        return pem.replace(PEM_BEGIN, "").replace(PEM_END, "").replaceAll("\\s", "");
    }

    public static String wrapPem(String base64) {
        StringBuilder pem = new StringBuilder(PEM_BEGIN).append('\n');
        // Cuts the body into lines of at most 64 characters: a 100-character body gives lines of
        // 64 and 36, and an empty body gives only the two marker lines.
        for (int i = 0; i < base64.length(); i += 64) {
            pem.append(base64, i, Math.min(base64.length(), i + 64)).append('\n');
        }
        return pem.append(PEM_END).toString();
    }

    /**
     * Whether an EC public key lies on the named curve. Curves the platform lacks (e.g.
     * secp224r1) are looked up in Bouncy Castle.
     */
    public static boolean matchesCurve(PublicKey key, String curveName)
            throws NoSuchAlgorithmException, InvalidParameterSpecException {
        // The curve's parameters come from Bouncy Castle so that curves missing from the platform
        // still resolve; an unknown name fails in init with InvalidParameterSpecException, even
        // for a non-EC key, because the lookup happens before the type check.
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC", new BouncyCastleProvider());
        parameters.init(new ECGenParameterSpec(curveName));
        ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
        if (!(key instanceof ECPublicKey)) {
            return false;
        }
        ECParameterSpec keySpec = ((ECPublicKey) key).getParams();
        // Curve, generator and order are compared by value, not by curve name.
        return spec.getCurve().equals(keySpec.getCurve())
                && spec.getGenerator().equals(keySpec.getGenerator())
                && spec.getOrder().equals(keySpec.getOrder());
    }
}
