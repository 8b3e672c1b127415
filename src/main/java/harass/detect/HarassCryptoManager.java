/*
 * Sets up a crypto library and encrypts or decrypts strings through short-lived sessions. init
 * must run first: its first call builds CryptoInitParameters with a single "proxy" scene and a
 * region-based domain and calls CryptoFactory.init. Later calls only react to a server region
 * change by updating the domain and flagging a session refresh. encrypt and decrypt obtain a
 * session through getOrCreateSession, which keeps one shared instance in activeSession and
 * replaces it when absent, 59 seconds old or flagged.
 */
package harass.detect;

import android.content.Context;

import com.allawn.cryptography.entity.CryptoInitParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.NumberRecognitionConfig;
import crypto.CryptoException;
import crypto.CryptoFactory;
import crypto.CryptoSession;
import model.CipherParams;
import model.CryptoValue;
import model.KeyType;
import model.SceneInfo;

public final class HarassCryptoManager {
    private static final String KEY_PROXY = "proxy";
    private static final String KEY_NUMBER_RECOGNITION = "NumberRecognition";
    /**
     * Built by init or, as a fallback, by buildInitParameters; null until then.
     */
    private static CryptoInitParameters initParameters = null;
    /**
     * Set only after CryptoFactory.init runs in initInternal; nothing resets it.
     */
    private static boolean initialized = false;
    /**
     * Each instance pairs a CryptoSession with its creation time in milliseconds; this field holds
     * the one in use.
     */
    private static HarassCryptoManager activeSession = null;
    /**
     * Region the domain was last configured for, compared against the current server region on
     * each init.
     */
    private static String region = "default";
    /**
     * Forces the next getOrCreateSession to replace the session even if it is still young.
     */
    private static boolean needNewSession = false;
    /**
     * Computed on the first encrypt that reaches a session and reused afterwards.
     */
    private static String deviceKey;

    public final CryptoSession session;

    public final long createdAt;

    private HarassCryptoManager(CryptoSession session, long createdAt) {
        this.session = session;
        this.createdAt = createdAt;
    }

    public static void init(Context context) {
        if (HarassDetectHelper.isInvalidInput(context)) {
            PhoneLogger.logError("[Harass_Detec_CryptoManager]:", "Context 为空.");
            return;
        }
        // An initialized manager whose region changed keeps its CryptoFactory setup and only swaps
        // the domain; e.g. a change to region "in" sets "tel-num-in.lookup.example" and forces a
        // new session.
        if (isInitialized() && !region.equals(HarassDetectHelper.getServerRegion())) {
            String domain = "tel-num-" + HarassDetectHelper.getServerRegion() + ".lookup.example";
            PhoneLogger.logDebug("[Harass_Detec_CryptoManager]:" , "region变化，更新剑门关配置域名: " + domain);
            updateDomain(domain);
            region = HarassDetectHelper.getServerRegion();
            synchronized (HarassCryptoManager.class) {
                needNewSession = true;
            }
        } else if (isInitialized()) {
            PhoneLogger.logDebug("[Harass_Detec_CryptoManager]:" , "剑门关加解密已初始化，跳过.");
        } else {
            SceneInfo scene = new SceneInfo();
            scene.setSceneName(KEY_PROXY);
            scene.setKeyType(KeyType.EC);
            scene.setCipherParams(CipherParams.AES_CBC_PKCS5PADDING_256);
            scene.setEnabled(true);
            // 86400 seconds, one day.
            scene.setExpireSeconds(86400);
            List<SceneInfo> scenes = new ArrayList<>();
            scenes.add(scene);

            Map domains = new HashMap();
            domains.put(KEY_NUMBER_RECOGNITION, "tel-num-" + HarassDetectHelper.getServerRegion() + ".lookup.example");
            initParameters =
                    new CryptoInitParameters.Builder(context).setDomains(domains).setScenes(scenes).build();
            // initParameters is already set here, so initInternal skips its fallback rebuild and
            // goes straight to CryptoFactory.init.
            initInternal(context);
            region = HarassDetectHelper.getServerRegion();
        }
    }

    public static void updateDomain(String domain) {
        CryptoFactory.setDomain("NumberRecognition", domain);
    }

    private static boolean initInternal(Context context) {
        // Repeat calls return true without touching CryptoFactory again.
        if (isInitialized()) {
            return true;
        }

        if (initParameters == null) {
            PhoneLogger.logInfo("[Harass_Detec_CryptoManager]:", "initInternal: sCryptoInitParameters is null, try repeat init.");
            // Builds the same single-scene parameters that init builds, but returns without
            // setting them for an invalid context, which leads to the false return below.
            buildInitParameters(context);
        }

        if (initParameters == null) {
            PhoneLogger.logError("[Harass_Detec_CryptoManager]:", "initInternal: sCryptoInitParameters is null, repeated initialization failed.");
            return false;
        }

        CryptoFactory.init(initParameters);
        initialized = true;
        return true;
    }

    private static void buildInitParameters(Context context) {
        if (HarassDetectHelper.isInvalidInput(context)) {
            return;
        }
        SceneInfo scene = new SceneInfo();
        scene.setSceneName(KEY_PROXY);
        scene.setKeyType(KeyType.EC);
        scene.setCipherParams(CipherParams.AES_CBC_PKCS5PADDING_256);
        scene.setEnabled(true);
        scene.setExpireSeconds(86400);
        List<SceneInfo> scenes = new ArrayList<>();
        scenes.add(scene);

        Map domains = new HashMap();
        domains.put(KEY_NUMBER_RECOGNITION, "tel-num-" + HarassDetectHelper.getServerRegion() +  ".lookup.example");
        initParameters =
                new CryptoInitParameters.Builder(context).setDomains(domains).setScenes(scenes).build();

    }

    private static boolean isInitialized() {
        return initialized;
    }


    private static CryptoSession getOrCreateSession(Context context) {
        synchronized (HarassCryptoManager.class) {
            if (isInitialized()) {
                boolean newSession = false;
                // Missing or expired sessions are caught here; needNewSession covers the region
                // change case.
                if (activeSession == null || !activeSession.isSessionValid()) {
                    newSession = true;
                }
                if (newSession || needNewSession) {
                    if (activeSession != null) {
                        // The old session is released before its replacement is created, so the
                        // manager never holds two.
                        CryptoFactory.releaseSession(activeSession.session);
                    }
					NumberRecognitionConfig config = new NumberRecognitionConfig();
                    config.setEnabled(true);
                    config.setBizName("NumberRecognition");
					Map manyKeysConfig = new HashMap<String, CryptoValue>();
					manyKeysConfig.put(KEY_PROXY, config);

                    long createdTime = System.currentTimeMillis();
                    CryptoSession session = CryptoFactory.createSession(KEY_NUMBER_RECOGNITION, manyKeysConfig);
                    activeSession = new HarassCryptoManager(session, createdTime);
                    // The nested lock is on the same class object and is reentrant, so it does not
                    // block.
                    synchronized (HarassCryptoManager.class) {
                        needNewSession = false;
                    }
                }
                // newSession in the log reflects only absence or age, not a region-driven refresh.
                PhoneLogger.logDebug("[Harass_Detec_CryptoManager]:" , "mActiveSession:" + activeSession.session + ", " + activeSession.createdAt + ", needCreateNewSession:" + newSession);
                return activeSession.session;
            } else {
                // Falls through to return null, which encrypt and decrypt treat as no result.
                PhoneLogger.logError("[Harass_Detec_CryptoManager]:", "加解密前需要先联网初始化密钥.");
            }
        }

        return null;
    }

    // A session is reused for at most 59 seconds.
    private boolean isSessionValid() {
        // E.g. a session created at t=0 is reused up to t=58999 ms and replaced from t=59000.
        return System.currentTimeMillis() - this.createdAt < 59000L;
    }


    public static synchronized StringTriple encrypt(Context context, String data) {
        // Invalid context or data yields null before any session is touched.
        if (HarassDetectHelper.isInvalidInput(context, data)) {
            return null;
        }
        StringTriple triple = null;
        try {
            CryptoSession session = getOrCreateSession(context);
            if (session != null) {
                long start = System.currentTimeMillis();
                String encryptData = session.encrypt(data, KEY_PROXY);
                String secretId = session.getSecretId(KEY_PROXY);
                if (deviceKey == null) {
                    deviceKey = HarassDetectHelper.sha256Hex(HarassDetectHelper.getDeviceUuid(context));
                }
                // Order is device key, secret id, ciphertext; the triple stays null if no session
                // was available.
                triple = new StringTriple(deviceKey, secretId, encryptData);
                long end = System.currentTimeMillis();
                PhoneLogger.logDebugMasked("[Harass_Detec_CryptoManager]:", "encrypt:" + data + "->" + encryptData);
                PhoneLogger.logDebug("[Harass_Detec_CryptoManager]:", "cost: " + (end - start) + "ms.");
            }
        } catch (CryptoException e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CryptoManager]:", "encrypt exception ", e);
        }

        return triple;
    }

    public static synchronized String decrypt(Context context, String data) {
        if (HarassDetectHelper.hasNullString(data)) {
            // A sentinel string for bad input, unlike the failures below, which return null.
            return "inputException";
        }
        String decryptData = null;
        try {
            long startTime = System.currentTimeMillis();
            CryptoSession session = getOrCreateSession(context);
            if (session != null) {
                decryptData = session.decrypt(data, KEY_PROXY);
            }
            long endTime = System.currentTimeMillis();
            PhoneLogger.logDebugMasked("[Harass_Detec_CryptoManager]:" , "decrypt:" + decryptData + ", cost:" + (endTime - startTime));
        } catch (Exception e) {
            PhoneLogger.logErrorWithException("[Harass_Detec_CryptoManager]:", "decrypt exception:", e);
        }

        return decryptData;
    }
}
