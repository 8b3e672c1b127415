/*
 * Holds a decoded Bouncy Castle point together with its JCA domain parameters, so products from
 * multiply stay on the same curve. Any of these points can be turned into a JCA public key or SEC1
 * bytes. Instances are never changed; each multiply returns a new one.
 */
package ec;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.math.ec.ECPoint;

/**
 * A point on a JCA curve, decoded from SEC1 bytes, with scalar multiplication and encoding.
 */
public class EcPointDecoder {
    private final ECParameterSpec spec;
    private final ECPoint point;

    private EcPointDecoder(ECParameterSpec spec, ECPoint point) {
        this.spec = spec;
        this.point = point;
    }

    /**
     * Refuses encodings that are malformed or not on the curve.
     */
    public static EcPointDecoder decode(ECParameterSpec spec, byte[] encoded) throws InvalidKeySpecException {
        try {
            // The encoding is checked against the curve from spec. The point at infinity is not
            // refused here; only toPublicKey rejects it.
            return new EcPointDecoder(spec, EC5Util.convertSpec(spec).getCurve().decodePoint(encoded));
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            throw new InvalidKeySpecException("Invalid point encoding", e);
        }
    }

    public ECPublicKey toPublicKey() throws InvalidKeySpecException, NoSuchAlgorithmException {
        if (point.isInfinity()) {
            throw new InvalidKeySpecException("The point at infinity is no public key");
        }
        return (ECPublicKey) KeyFactory.getInstance("EC")
                .generatePublic(new ECPublicKeySpec(EC5Util.convertPoint(point), spec));
    }

    public EcPointDecoder multiply(BigInteger k) {
        // normalize puts the product in affine form so that encode and toPublicKey read plain x
        // and y. A k of 0, or any multiple of the group order, gives infinity, which isIdentity
        // reports.
        return new EcPointDecoder(spec, point.multiply(k).normalize());
    }

    public boolean isIdentity() {
        return point.isInfinity();
    }

    public byte[] encode(boolean compressed) {
        return point.getEncoded(compressed);
    }

    public byte[] encode() {
        return encode(false);
    }
}
