package ec;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.hash2curve.HashToCurveProfile;
import org.bouncycastle.crypto.hash2curve.HashToEllipticCurve;
import org.bouncycastle.math.ec.ECPoint;

import crypto.CryptoException;

/**
 * RFC 9380 hashing to P-256 for the suite P256_XMD:SHA-256_SSWU_NU_.
 */
public class PointHasher {
    private static final String SUITE_ID = "P256_XMD:SHA-256_SSWU_NU_";

    public PointHasher(String suiteId) {
        if (!SUITE_ID.equals(suiteId)) {
            throw new CryptoException("Unsupported hash-to-curve suite: " + suiteId);
        }
    }

    public String getDigestAlgorithm() {
        return "SHA-256";
    }

    /**
     * encode_to_curve of msg under the domain separation tag dst (hash_to_curve when randomOracle),
     * as a SEC1 point.
     */
    public byte[] hash(byte[] msg, byte[] dst, boolean compressed, boolean randomOracle) {
        HashToEllipticCurve h2c = HashToEllipticCurve.getInstance(HashToCurveProfile.P256_XMD_SHA_256,
                new String(dst, StandardCharsets.UTF_8));
        ECPoint point = randomOracle ? h2c.hashToCurve(msg) : h2c.encodeToCurve(msg);
        return point.normalize().getEncoded(compressed);
    }
}
