/*
 * Serves per-app, per-scene AES encryption and decryption using keys held in scene sessions, and
 * reports each scene's key version. Sessions are looked up in the in-memory session store first,
 * then restored from storage for persistent scenes. decrypt and getVersionInfo negotiate and store
 * a new session when none is found; encrypt does not. Version objects are cached in versionInfos
 * keyed by scene alone: they are filled after a successful decrypt or by getVersionInfo, and
 * dropped whenever a new session is created for that scene. createLock serializes session creation
 * and mapLock serializes version recording.
 */
package app.keyexchange;

import java.io.IOException;
import java.security.KeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONException;

import util.CryptoLog;
import util.EncodingUtil;
import crypto.CryptoException;
import crypto.CipherHelper;
import storage.StorageContext;
import app.cache.CacheProxy;
import model.CacheItem;
import model.CipherAlgorithm;
import model.CipherParams;
import model.CipherRequest;
import model.CryptoValue;
import model.EncryptPayload;
import model.JsonSerializable;
import model.SceneInfo;
import model.SessionBase;
import model.SessionDescriber;
import errors.SessionException;
import errors.UnsupportedAlgorithmException;
import errors.ValidationException;

public class SessionManager extends SessionBase {

    private final StorageContext storage;
    private final Map<String, CryptoValue> sceneOptions;
    private final CacheProxy sessionStore;
    private final Map<String, JsonSerializable> versionInfos;
    private final SessionDescriber describer;
    /**
     * Guards the second containsKey check and the put in recordVersion.
     */
    private final Object mapLock = new Object();
    /**
     * Serializes session creation, so a thread that waited re-reads the store and finds the
     * session another thread just saved instead of negotiating again.
     */
    private final Object createLock = new Object();

    public SessionManager(StorageContext storage,
                          Map<String, CryptoValue> sceneOptions,
                          CacheProxy sessionStore, Map<String, JsonSerializable> versionInfos, SessionDescriber describer) {
        this.storage = storage;
        this.sceneOptions = sceneOptions;
        this.sessionStore = sessionStore;
        this.versionInfos = versionInfos;
        this.describer = describer;
    }

    /**
     * 加密场景数据
     *
     * @param data             待加密的数据
     * @param appId            应用标识
     * @param scene 场景标识
     * @return 加密后的数据
     * @throws CryptoException 错误码异常
     */
    @Override
    public byte[] encrypt(String data, String appId, String scene) throws CryptoException {
        byte[] plainText;
        byte[] iv;
        try {
            // decode payload
            EncryptPayload payload = EncodingUtil.toPayload(data);
            plainText = payload.getPlainText();
            iv = payload.getIv();

            // Unlike decrypt, encrypt never creates a session: a scene with no cached or
            // restorable session fails with InvalidKeySpecException, which the catch below wraps
            // in CryptoException.
            CacheItem sceneData = loadScene(appId, scene);
            if (sceneData == null) {
                throw new InvalidKeySpecException("The key is not generated or the key has expired in scene(" + scene + ")");
            }

            final SecretKey secretKey = ((SecretKeySession) sceneData).getSecretKey();
            final CipherParams cipherParams = sceneData.getCipherParams();
            if (CipherAlgorithm.AES != cipherParams.getAlgorithm()) {
                throw new UnsupportedAlgorithmException((cipherParams.getAlgorithm().name()));
            }

            // The IV comes from the decoded payload, so the caller supplies it, while the cipher
            // mode comes from the session's CipherParams.
            final CipherRequest.CipherRequestBuilder cipherRequestBuilder = new CipherRequest.CipherRequestBuilder()
                    .mode(CipherRequest.AlgorithmMapper.toMode(cipherParams.getMode()))
                    .data(plainText)
                    .key(secretKey)
                    .iv(iv);

            return CipherHelper.encrypt(cipherRequestBuilder.build());
        } catch (UnsupportedAlgorithmException | ValidationException | JSONException |
                 InvalidKeySpecException | SessionException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * 解密场景数据
     *
     * @param cipherText 待解密的数据
     * @param appId      应用标识
     * @param scene      场景标识
     * @return 解密后的数据
     * @throws CryptoException 错误码异常
     */
    @Override
    public String decrypt(byte[] cipherText, String appId, String scene) throws CryptoException {
        SecretKeySession sceneData;
        try {
            CacheItem keySession = loadScene(appId, scene);
            // A missing session, or a store entry of another CacheItem type, leads to negotiating
            // a fresh session in createAndSaveScene.
            if (keySession instanceof SecretKeySession) {
                sceneData = (SecretKeySession) keySession;
            } else {
                sceneData = (SecretKeySession) createAndSaveScene(appId, scene);
            }

            final SecretKey secretKey = sceneData.getSecretKey();
            final CipherParams cipherParams = sceneData.getCipherParams();
            if (CipherAlgorithm.AES != cipherParams.getAlgorithm()) {
                throw new UnsupportedAlgorithmException(cipherParams.getAlgorithm().name());
            }

            // Unlike encrypt, no IV is set here; the request carries only the mode, the ciphertext
            // and the key.
            final CipherRequest.CipherRequestBuilder cipherRequestBuilder = new CipherRequest.CipherRequestBuilder()
                    .mode(CipherRequest.AlgorithmMapper.toMode(cipherParams.getMode()))
                    .data(cipherText)
                    .key(secretKey);
            byte[] resultData = CipherHelper.decrypt(cipherRequestBuilder.build());

            final String resultText =  EncodingUtil.toText(resultData);
            // The version is recorded only after decryption and text decoding succeed, so a failed
            // decrypt records no version.
            recordVersion(scene, sceneData);

            return resultText;
        } catch (UnsupportedAlgorithmException | ValidationException | JSONException
                 | SessionException | KeyException | IOException e) {
            throw new CryptoException(e);
        }
    }

    @Override
    public JsonSerializable getVersionInfo(String appId, String scene) throws CryptoException {
        try {
            // Only a scene with no cached version triggers a lookup or negotiation; later calls
            // return the cached object until createAndSaveScene removes it.
            if (!versionInfos.containsKey(scene)) {
                CacheItem keySession = loadScene(appId, scene);
                SecretKeySession sceneData;
                if (keySession instanceof SecretKeySession) {
                    sceneData = (SecretKeySession) keySession;
                } else {
                    sceneData = (SecretKeySession) createAndSaveScene(appId, scene);
                }
                recordVersion(scene, sceneData);
            }

            return versionInfos.get(scene);
        } catch (ValidationException | JSONException | SessionException | KeyException |
                 IOException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Double-checked creation: the store is read again under createLock, and only if it still
     * lacks a SecretKeySession is a session negotiated through SigmaNegotiator with the scene's
     * options. The result is stored, and the scene's cached version is removed so the next
     * recordVersion picks up the new session's version.
     */
    private CacheItem createAndSaveScene(String appId, String scene) throws ValidationException, JSONException, SessionException, CryptoException, KeyException, IOException {
        CacheItem sceneData;
        // create new crypto scene
        synchronized (createLock) {
            // check again
            CacheItem keySession = sessionStore.get(appId, scene);
            if (keySession instanceof SecretKeySession) {
                sceneData = (SecretKeySession) keySession;
            } else {
                sceneData = SigmaNegotiator.createSceneSession(storage, appId, scene, sceneOptions.get(scene), describer);
                CryptoLog.info("SigmaFunction", "createAndSaveSceneData adopt and save to session");
                sessionStore.put(appId, sceneData);
                versionInfos.remove(scene);
            }
        }
        return sceneData;
    }

    /**
     * Returns the session from the in-memory store, or for a persistent scene restores it from
     * storage. A restored session is put back in the store only when it is not expired; otherwise
     * null is returned. Non-persistent scenes never read storage.
     */
    private CacheItem loadScene(String appId, String sceneId) throws SessionException {
        CacheItem sceneData;
        SceneInfo info = storage.getSceneInfo(sceneId);
        sceneData = sessionStore.get(appId, sceneId);
        if (sceneData == null && info.isPersistent()) {
            // re-build and save scene
            sceneData = storage.restore(appId, sceneId);
            if (sceneData != null && !sceneData.isExpired()) {
                sessionStore.put(appId, sceneData);
            } else {
                sceneData = null;
            }
        }
        return sceneData;
    }

    /**
     * Double-checked insert: the unlocked containsKey skips locking once a version exists, and the
     * check under mapLock keeps two racing callers from both putting, so the first version
     * recorded for a scene stays.
     */
    private void recordVersion(String scene, SecretKeySession sceneData) throws SessionException {
        if (!versionInfos.containsKey(scene)) {
            synchronized (mapLock) {
                if (!versionInfos.containsKey(scene)) {
                    versionInfos.put(scene, new VersionInfo(sceneData.getVersion()));
                }
            }
        }
    }
}
