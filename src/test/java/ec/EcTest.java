package ec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidKeySpecException;

import org.junit.Test;

import util.EcKeyGenerator;

public class EcTest {
    @Test
    public void sec1PointsRoundTripAndOffCurvePointsAreRefused() throws Exception {
        ECPublicKey key = (ECPublicKey) EcKeyGenerator.generate("secp256r1").getPublic();
        ECParameterSpec spec = key.getParams();
        byte[] compressed = EcPointCodec.encode(spec.getCurve(), key.getW(), true);
        byte[] uncompressed = EcPointCodec.encode(spec.getCurve(), key.getW(), false);
        assertEquals(33, compressed.length);
        assertEquals(key.getW(), EcPointCodec.decodePoint(spec.getCurve(), compressed));
        assertEquals(key, EcPointDecoder.decode(spec, compressed).toPublicKey());
        assertArrayEquals(uncompressed, EcPointDecoder.decode(spec, compressed).encode());
        assertTrue(EcPointCodec.isOnCurve(spec.getCurve(), key.getW()));

        ECPoint offCurve = new ECPoint(key.getW().getAffineX(), key.getW().getAffineY().add(BigInteger.ONE));
        assertFalse(EcPointCodec.isOnCurve(spec.getCurve(), offCurve));
        byte[] bad = uncompressed.clone();
        bad[64] ^= 1;
        assertThrows(InvalidKeySpecException.class, () -> EcPointCodec.decodePoint(spec.getCurve(), bad));
        assertThrows(InvalidKeySpecException.class, () -> EcPointDecoder.decode(spec, bad));
        // The group order times any point is the identity.
        assertTrue(EcPointDecoder.decode(spec, compressed).multiply(spec.getOrder()).isIdentity());
    }
}
