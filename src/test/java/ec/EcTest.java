package ec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidKeySpecException;

import org.junit.Test;

import util.EcKeyGenerator;
import util.HexUtil;

public class EcTest {
    private static final byte[] DST = "QUUX-V01-CS02-with-P256_XMD:SHA-256_SSWU_NU_".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encodeToCurveMatchesRfc9380J12() {
        PointHasher hasher = new PointHasher("P256_XMD:SHA-256_SSWU_NU_");
        assertEquals("04f871caad25ea3b59c16cf87c1894902f7e7b2c822c3d3f73596c5ace8ddd14d1"
                        + "87b9ae23335bee057b99bac1e68588b18b5691af476234b8971bc4f011ddc99b",
                HexUtil.encode(hasher.hash(new byte[0], DST, false, false)));
        assertEquals("04fc3f5d734e8dce41ddac49f47dd2b8a57257522a865c124ed02b92b5237befa4"
                        + "fe4d197ecf5a62645b9690599e1d80e82c500b22ac705a0b421fac7b47157866",
                HexUtil.encode(hasher.hash("abc".getBytes(StandardCharsets.UTF_8), DST, false, false)));
    }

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
