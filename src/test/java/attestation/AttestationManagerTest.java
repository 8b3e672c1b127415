/*
 * Robolectric tests of AttestationManager. attestRaw produces attestation data holding the
 * supplied fields, signed with the signing certificate's key. attestX509 issues a certificate over
 * a caller's P-256 public key. Bad input comes out as a CryptoException that wraps the real cause.
 * When the secure engine is marked unavailable, neither the engine client nor the manager runs.
 * Results are read back through getters on the same manager, so each check refers to the latest
 * call.
 */
package attestation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import crypto.CryptoException;

import engine.SecureEngineException;

import errors.ValidationException;

import fenbezo.FenbezoClient;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platform.PlatformFeatures;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttestationManagerTest {

    private static KeyPair keyPair(String curve) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec(curve));
        return generator.generateKeyPair();
    }

    /**
     * The public key goes in as Base64 of its X.509 encoding and the curve is always declared
     * P-256, so the P-384 case tests a key that does not match its declared curve.
     */
    private static AttestationParameters.Builder withKey(KeyPair key) {
        return new AttestationParameters.Builder()
                .setEncodedPublicKey(Base64.getEncoder().encodeToString(key.getPublic().getEncoded()))
                .setApplicationKeyCurve(KeyAlgorithm.P_256);
    }

    @Test
    public void attestRawIsSignedByTheSigningCertKey() throws Exception {
        AttestationManager manager = new AttestationManager();
        manager.attestRaw(new AttestationParameters.Builder().setNonce("nonce-1").setAppDeviceId("device-7").build());

        assertTrue(manager.getAttestationData().contains("nonce-1"));
        // The signature is checked as SHA-256 ECDSA over the UTF-8 bytes of the attestation data,
        // using the public key of the signing certificate.
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(manager.getSigningCert().getPublicKey());
        verifier.update(manager.getAttestationData().getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(manager.getSignature()));

        // ID attestation with the brand flag and a rotate id reaches the secure engine.
        manager.attestRaw(new AttestationParameters.Builder().setAppRotateDeviceId("rotate-3")
                .setIdAttestation(true).setDeviceBrandIncluded(true).build());
        // The rotate id appears as a quoted JSON field, and ID attestation with the brand flag
        // yields privacy "100".
        assertTrue(manager.getAttestationData().contains("\"appRotateDeviceId\":\"rotate-3\""));
        assertTrue(manager.getAttestationData().contains("\"privacy\":\"100\""));
    }

    @Test
    public void attestX509CertifiesTheSuppliedKeyForTheRequestedDays() throws Exception {
        KeyPair key = keyPair("secp256r1");
        AttestationManager manager = new AttestationManager();
        // Timestamp 0 with 30 days gives notBefore at the epoch and notAfter at 30 × 86,400,000 =
        // 2,592,000,000 ms.
        manager.attestX509(withKey(key).setTimestamp(0).setExpireDays(30).build());

        X509Certificate cert = manager.getAttestCert();
        assertArrayEquals(key.getPublic().getEncoded(), cert.getPublicKey().getEncoded());
        assertEquals(new Date(0), cert.getNotBefore());
        assertEquals(new Date(TimeUnit.DAYS.toMillis(30)), cert.getNotAfter());
        // verify throws unless the certificate was signed by the signing certificate's key.
        cert.verify(manager.getSigningCert().getPublicKey());
    }

    @Test
    public void badParametersAreRefused() throws Exception {
        AttestationManager manager = new AttestationManager();
        // A 65-character nonce of 'n' characters, which the manager refuses.
        String longNonce = new String(new char[65]).replace('\0', 'n');
        // Validation errors arrive wrapped: the thrown CryptoException carries a
        // ValidationException as its cause.
        assertTrue(assertThrows(CryptoException.class, () -> manager.attestRaw(
                new AttestationParameters.Builder().setNonce(longNonce).build())).getCause() instanceof ValidationException);
        // An expiry of 91 days is refused, while the 30 days above are accepted.
        assertTrue(assertThrows(CryptoException.class, () -> manager.attestRaw(
                new AttestationParameters.Builder().setExpireDays(91).build())).getCause() instanceof ValidationException);
        KeyPair p384 = keyPair("secp384r1");
        // A P-384 key declared as P-256 is refused with InvalidKeySpecException as the cause.
        assertTrue(assertThrows(CryptoException.class, () -> manager.attestX509(withKey(p384).build()))
                .getCause() instanceof InvalidKeySpecException);
        // Without an encoded public key, attestX509 also throws CryptoException.
        assertThrows(CryptoException.class, () -> manager.attestX509(new AttestationParameters.Builder().build()));
    }

    @Test
    public void withoutSecureEngineNothingRuns() {
        // The flag is global, so the finally block restores it for later tests even when an
        // assertion fails.
        PlatformFeatures.setEponaAvailable(false);
        try {
            assertThrows(SecureEngineException.class, () -> FenbezoClient.runFenbezo(new byte[0]));
            assertThrows(CryptoException.class,
                    () -> new AttestationManager().attestRaw(new AttestationParameters.Builder().build()));
        } finally {
            PlatformFeatures.setEponaAvailable(true);
        }
    }
}
