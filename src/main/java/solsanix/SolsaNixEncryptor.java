/*
 * Encrypts and decrypts text with AES keys kept per session and scene. Keys are looked up in the
 * session cache and, for persistent scenes, restored from storage on a miss. Encryption only uses
 * keys that already exist, while decryption and version lookup create and save a new scene when
 * none is usable. Scene creation is serialized on sceneLock, and each scene's key version is
 * written to versionInfos once, under keyLock, after a successful decryption or a version request.
 */
package solsanix;

import java.io.IOException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKey;

import org.json.JSONException;

import app.cache.CacheProxy;
import util.CryptoLog;
import util.EncodingUtil;
import crypto.CryptoException;
import crypto.CipherHelper;
import storage.StorageContext;
import model.CacheItem;
import model.CipherAlgorithm;
import model.CipherParams;
import model.CipherRequest;
import model.CryptoValue;
import model.EncryptPayload;
import model.JsonSerializable;
import model.SceneInfo;
import model.SessionBase;
import errors.SessionException;
import errors.UnsupportedAlgorithmException;
import errors.ValidationException;

public class SolsaNixEncryptor extends SessionBase {

    /**
     * Serializes the check-then-create in createOrLoadScene, so concurrent callers for the same
     * missing scene create it only once.
     */
    private final Object sceneLock = new Object();
    /**
     * Guards only the insert into versionInfos in recordVersion.
     */
    private final Object keyLock = new Object();
    private final StorageContext storage;
    private final Map<String, CryptoValue> sceneOptions;
    private final CacheProxy sessionCache;
    // Version info per scene, filled once the scene's keys are available.
    private final Map<String, JsonSerializable> versionInfos;

    public SolsaNixEncryptor(
            StorageContext storage,
            Map<String, CryptoValue> sceneOptions,
            CacheProxy sessionCache,
            Map<String, JsonSerializable> versionInfos) {
        super();
        this.storage = storage;
        this.sceneOptions = sceneOptions;
        this.sessionCache = sessionCache;
        this.versionInfos = versionInfos;
    }

    private CacheItem createOrLoadScene(String sessionId, String sceneId)
            throws ValidationException,
            JSONException,
            IOException,
            ExecutionException,
            SessionException,
            InterruptedException,
            CryptoException,
            TimeoutException {
        CacheItem scene = null;
        synchronized (sceneLock) {
            // The cache is read again inside the lock. A thread that waited while another created
            // the scene finds that AesSessionKeys here and reuses it, instead of creating a second
            // key set.
            scene = sessionCache.get(sessionId, sceneId);
            if (!(scene instanceof AesSessionKeys)) {
                // Options are looked up by scene id, while the new scene is cached by passing only
                // the session id.
                scene = SolsaNixUtil.createAndSaveSceneData(storage, sessionId, sceneId,
                        sceneOptions.get(sceneId));
                CryptoLog.info("SolsaNixFunction", "createAndSaveSceneData adopt and save to session");
                sessionCache.put(sessionId, scene);
                // Drop the recorded version so the next recordVersion call records the version of
                // the new scene.
                versionInfos.remove(sceneId);
            }
        }
        return scene;
    }

    private CacheItem findScene(String sessionId, String sceneId) throws SessionException {
        // The scene info only decides whether a cache miss may fall back to storage; for a
        // non-persistent scene, a miss returns null.
        SceneInfo sceneInfo = storage.getSceneInfo(sceneId);
        CacheItem item = sessionCache.get(sessionId, sceneId);
        if (item == null && sceneInfo.isPersistent()) {
            // Not cached yet: load from storage and cache it if usable.
            item = storage.restore(sessionId, sceneId);
            // Only a restored item is checked for expiry. An expired or missing one is treated as
            // absent and is not put in the cache.
            if (item == null || item.isExpired()) {
                item = null;
            } else {
                sessionCache.put(sessionId, item);
            }
        }
        return item;
    }

    private void recordVersion(String sceneId, AesSessionKeys scene) throws SessionException {
        // The entry is checked once without the lock for the common case and again under keyLock,
        // so two callers that both see no entry still put only one VersionInfo.
        if (!versionInfos.containsKey(sceneId)) {
            synchronized (keyLock) {
                if (!versionInfos.containsKey(sceneId)) {
                    versionInfos.put(sceneId,
                            new VersionInfo(scene.getVersion()));
                }
            }
        }
    }

    @Override
    public byte[] encrypt(String data, String sessionId, String sceneId)
            throws CryptoException {
        try {
            // The input text is split into additional authenticated data and plaintext, and the
            // AAD goes into the cipher request as extra data.
            EncryptPayload payload = EncodingUtil.toPayload(data);
            byte[] aad = payload.getAad();
            byte[] plainBytes = payload.getPlainText();
            CacheItem scene = findScene(sessionId, sceneId);
            // Unlike decrypt, encrypt never creates keys: a scene that is not cached and cannot be
            // restored fails here and reaches the caller as a CryptoException.
            if (scene == null) {
                throw new InvalidKeySpecException(
                        String.format("The key is not generated or the key has expired in scene(%s)",
                                sceneId));
            }
            SecretKey key = ((AesSessionKeys) scene).getEncKey();
            CipherParams params = scene.getCipherParams();
            // Only AES scenes are accepted, and any other algorithm in the scene's parameters is
            // rejected before a request is built.
            if (CipherAlgorithm.AES != params.getAlgorithm()) {
                throw new UnsupportedAlgorithmException(params.getAlgorithm().name());
            }

            CipherRequest request =
                    new CipherRequest.CipherRequestBuilder()
                            .mode(CipherRequest.AlgorithmMapper.toMode(params.getMode()))
                            .data(plainBytes)
                            .key(key)
                            .extraData(aad)
                            .build();
            return CipherHelper.encrypt(request);
        } catch (UnsupportedAlgorithmException
                | ValidationException
                | JSONException
                | InvalidKeySpecException
                | SessionException e) {
            // Lookup and validation failures are wrapped in a CryptoException, so callers handle a
            // single exception type.
            throw new CryptoException(e);
        }
    }

    @Override
    public String decrypt(byte[] data, String sessionId, String sceneId) throws CryptoException {
        try {
            CacheItem scene = findScene(sessionId, sceneId);
            // A scene that is missing or is not an AesSessionKeys is replaced through
            // createOrLoadScene. That call either creates and saves one or picks up the one
            // another thread just created.
            if (!(scene instanceof AesSessionKeys)) {
                scene = createOrLoadScene(sessionId, sceneId);
            }

            SecretKey key = ((AesSessionKeys) scene).getEncKey();
            CipherParams params = scene.getCipherParams();
            if (CipherAlgorithm.AES != params.getAlgorithm()) {
                throw new UnsupportedAlgorithmException(params.getAlgorithm().name());
            }

            CipherRequest request =
                    new CipherRequest.CipherRequestBuilder()
                            .mode(CipherRequest.AlgorithmMapper.toMode(params.getMode()))
                            .data(data)
                            .key(key)
                            .build();
            byte[] plainBytes = CipherHelper.decrypt(request);

            String result = EncodingUtil.toText(plainBytes);
            // The version is recorded only after decryption and text decoding succeed, so a failed
            // decryption leaves versionInfos unchanged for this scene.
            recordVersion(sceneId, (AesSessionKeys) scene);
            return result;
        } catch (UnsupportedAlgorithmException
                | ValidationException
                | JSONException
                | IOException
                | ExecutionException
                | SessionException
                | InterruptedException
                | TimeoutException e) {
            throw new CryptoException(e);
        }
    }

    @Override
    public JsonSerializable getVersionInfo(
            String sessionId,
            String sceneId)
            throws CryptoException {
        try {
            // A version already recorded is returned without touching the cache or storage.
            // Otherwise the scene is found or created first, so that there is a version to record.
            if (!versionInfos.containsKey(sceneId)) {
                CacheItem scene = findScene(sessionId, sceneId);
                if (!(scene instanceof AesSessionKeys)) {
                    scene = createOrLoadScene(sessionId, sceneId);
                }

                recordVersion(sceneId, (AesSessionKeys) scene);
            }
            return versionInfos.get(sceneId);
        } catch (ValidationException
                | JSONException
                | IOException
                | ExecutionException
                | SessionException
                | InterruptedException
                | TimeoutException e) {
            throw new CryptoException(e);
        }
    }
}
