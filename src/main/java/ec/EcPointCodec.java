/*
 * Converts between JCA EC points and SEC1 bytes through Bouncy Castle's curve types. The Bouncy
 * Castle curve is rebuilt from the JCA description on every call.
 */
package ec;

import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.math.ec.ECCurve;

/**
 * SEC1 point encoding on a JCA curve.
 */
public class EcPointCodec {

    public static byte[] encode(EllipticCurve curve, ECPoint point, boolean compressed) {
        ECCurve ecCurve = EC5Util.convertCurve(curve);
        // compressed gives the x-only form, 33 bytes for a 32-byte field, instead of x and y
        // together in 65 bytes.
        return EC5Util.convertPoint(ecCurve, point).getEncoded(compressed);
    }

    /**
     * Refuses encodings that are malformed or not on the curve.
     */
    public static ECPoint decodePoint(EllipticCurve curve, byte[] encoded) throws InvalidKeySpecException {
        try {
            return EC5Util.convertPoint(EC5Util.convertCurve(curve).decodePoint(encoded));
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            throw new InvalidKeySpecException("Invalid point encoding", e);
        }
    }

    public static boolean isOnCurve(EllipticCurve curve, ECPoint point) {
        // The point at infinity has no affine coordinates, so the method returns false before
        // getAffineX would be read.
        if (ECPoint.POINT_INFINITY.equals(point)) {
            return false;
        }
        try {
            return EC5Util.convertCurve(curve).createPoint(point.getAffineX(), point.getAffineY()).isValid();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
