/*
 * Produces the session key for a scene by running a Sigma handshake with the server for a biz, or
 * by reusing a cached key. It first finds the stored EC public key for the biz and the application
 * key pair. It then fills a SigmaSession with identifiers and a SigmaConfig whose resolver ties
 * the server's key and version to the stored ones, and runs the handshake. For cacheable scenes,
 * callers check and fill the cache one at a time under a class-wide lock.
 */
package app.keyexchange;

import com.allawn.cryptography.keymanager.entity.ApplicationKeyPairs;

import util.CryptoLog;
import util.EcKeyGenerator;
import util.SessionKeyUtil;
import crypto.CryptoException;
import storage.StorageContext;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.json.JSONException;

import model.CacheItem;
import model.CryptoValue;
import model.PublicKeyRecord;
import model.SceneInfo;
import model.SessionDescriber;
import errors.SessionException;
import errors.ValidationException;

public class SigmaNegotiator {
    /**
     * Shared by all calls, so the cache check, handshake and save for cacheable scenes run one
     * caller at a time.
     */
    private static final Object lock = new Object();

    /**
     * cryptoValue only has an effect when it is a NegotiationOptions; null or any other value
     * keeps the builder and session defaults.
     */
    static CacheItem createSceneSession(StorageContext context,
                                        String bizId,
                                        String scene,
                                        CryptoValue cryptoValue,
                                        SessionDescriber describer)
            throws ValidationException, SessionException, JSONException, CryptoException, KeyException, IOException {
        String deviceId = context.getDeviceId();
        if (deviceId == null) {
            throw new ValidationException("DeviceId is null");
        }
        PublicKey bizSigmaPublicKey = null;
        long bizSigmaKeyVersion = 0L;
        // The record's version becomes certVersion, which is sent in message 1 and is the only
        // version the resolver accepts.
        PublicKeyRecord publicKeyRecord = context.findPublicKey(bizId, true, "EC", describer);
        if (publicKeyRecord != null) {
            bizSigmaPublicKey = publicKeyRecord.getPublicKey();
            bizSigmaKeyVersion = publicKeyRecord.getVersion();
        }
        if (bizSigmaPublicKey == null) {
            throw new InvalidKeyException("Missing biz public key. " + describer.describe());
        }

        // Checked by algorithm name, so a key reporting "RSA" is rejected before any network call.
        if (!bizSigmaPublicKey.getAlgorithm().equals("EC")) {
            throw new InvalidKeyException("Current scene only supports EC key, not " +
                    bizSigmaPublicKey.getAlgorithm() + ". Please specify the correct biz or biz public key");
        }

        ApplicationKeyPairs applicationKeyPair = context.getKeyPairs(bizId, describer);
        if (applicationKeyPair == null) {
            throw new KeyException("Missing application key pair. " + describer.describe());
        }
        // For example, record version 7 gives certVersion "7".
        String certVersion = String.valueOf(bizSigmaKeyVersion);
        SceneInfo sceneInfo = context.getSceneInfo(scene);
        // The scene's key type sets the usage of this item, which is returned unless a cached item
        // replaces it.
        SecretKeySession sceneData = new SecretKeySession(sceneInfo.getKeyType());
        SessionKeyUtil.apply(sceneInfo, sceneData);

        SigmaSession session = new SigmaSession();
        session.setBizId(bizId);
        session.setBaseUrl(context.getBaseUrl(bizId));
        session.setDeviceId(deviceId);
        session.setScene(scene);
        // The access id is sent in message 3 and is also set on the config below.
        session.setCertVersionAndAccessId(certVersion, applicationKeyPair.getAccessId());

        // Copied to a final local because bizSigmaPublicKey is reassigned, and an anonymous class
        // can only capture effectively final variables.
        final PublicKey expectedKey = bizSigmaPublicKey;
        SigmaConfig.SigmaConfigBuilder builder = new SigmaConfig.SigmaConfigBuilder()
                .setAccessId(applicationKeyPair.getAccessId())
                .setPublicKey(applicationKeyPair.getPublicKey())
                .setPrivateKey(applicationKeyPair.getPrivateKey())
                .setKeyFormat(PubFormat.PUB_FORMAT_ID)
                .setCertificateValidator(new SigmaProtocol.PeerKeyResolver() {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void validateCertificate(X509Certificate cert) throws KeyException {
                        // A certificate passes only if its public key matches the stored biz key
                        // byte for byte.
                        validatePublicKey(cert.getPublicKey());
                    }

                    // A certificate or static key from the server must carry the stored biz key.
                    @Override
                    public void validatePublicKey(PublicKey key) throws KeyException {
                        if (!Arrays.equals(expectedKey.getEncoded(), key.getEncoded())) {
                            throw new KeyException("The server public key is not the biz key");
                        }
                    }
                    @Override
                    public PublicKey resolvePublicKey(String version) throws KeyException {
                        // Only the version sent in message 1 is accepted: with certVersion "7", a
                        // request for "8" throws.
                        if (!certVersion.equals(version)) {
                            throw new KeyException("The server public keys used are inconsistent: certVersion="
                                    + version);
                        }
                        return expectedKey;
                    }
                });
        if (sceneInfo.getKeyInfo() != null) {
            // Scene key sizes are in bits: 128 gives 16 bytes, replacing the default of 32.
            // Integer division drops any remainder.
            builder.setKeySize(sceneInfo.getKeyInfo().getKeySizeBits() / 8);
        }
        if (cryptoValue instanceof NegotiationOptions) {
            NegotiationOptions options = (NegotiationOptions) cryptoValue;
            builder.setNeedMsg4(options.isNeedMsg4());
            builder.setPskData(options.getData());
            session.setNeedBizRandomNumber(options.isNeedBizRandomNumber());
        }
        // Builds the session's protocol; this must happen before performHandshake.
        session.setConfig(builder.build());
        // The version is read after SessionKeyUtil.apply has run on sceneData.
        session.setNegotiationVersion(sceneData.getVersion());
        if (sceneInfo.isCacheable()) {
            synchronized (lock) {
                CacheItem cached = context.getCacheItem(bizId, sceneInfo.getCacheKey());
                // A new handshake runs when nothing is cached, the cached item has expired, or it
                // is another kind of CacheItem. The cast in the else branch relies on this check.
                if (cached == null || cached.isExpired() || !(cached instanceof SecretKeySession)) {
                    CryptoLog.info("SigmaUtil", "createAndSaveSceneData " +
                            "send a sigma message to pki server, biz is " + bizId);
                    // The handshake's raw bytes become an AES key on the newly built sceneData.
                    sceneData.setSecretKey(
                            EcKeyGenerator.toSecretKey(session.performHandshake(), "AES")
                    );
                    // Saved while still holding the lock, so the next caller in line can find it.
                    context.saveSession(bizId, sceneData);
                    CryptoLog.info("SigmaUtil", "createAndSaveSceneData " +
                            "adopt and save to cryptoCore");
                } else {
                    // The cached session replaces the one built above, so the settings applied to
                    // that one are dropped for this call.
                    sceneData = (SecretKeySession) cached;
                }
            }
        } else {
            // Non-cacheable scenes run a handshake on every call, without the lock and without
            // saving.
            CryptoLog.info("SigmaUtil", "createAndSaveSceneData " +
                    "send a sigma message to pki server, biz is " + bizId);
            sceneData.setSecretKey(
                    EcKeyGenerator.toSecretKey(session.performHandshake(), "AES")
            );
        }
        return sceneData;
    }
}
