package solsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.AEADBadTagException;

import lookupserver.SolsaNixResponder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.cache.CacheProxy;
import crypto.CryptoException;
import model.CacheItem;
import model.CipherParams;
import model.CryptoValue;
import model.KeyType;
import model.SceneFactory;
import model.SceneInfo;
import storage.StorageContext;
import u0.PublicKeyRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolsaNixEncryptorTest {
    private static final String BIZ = "NumberRecognition";
    private static final String SCENE = "pake";
    private static final String DEVICE = "device-1";

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SolsaNixEncryptor encryptor(String prefix, SolsaNixResponder responder) {
        server.createContext(prefix + SolsaNixResponder.PATH, responder);
        Map<String, CryptoValue> options = new HashMap<>();
        options.put(SCENE, new ResultComparer("client-1", utf8("session-1"), utf8("client data")));
        return new SolsaNixEncryptor(new Storage("http://127.0.0.1:" + server.getAddress().getPort() + prefix),
                options, new CacheProxy(), new HashMap<>());
    }

    @Test
    public void serverDecryptsWhatClientEncryptsAndBack() throws Exception {
        SolsaNixResponder responder = new SolsaNixResponder();
        SolsaNixEncryptor encryptor = encryptor("", responder);
        assertEquals(1L, encryptor.getVersionInfo(BIZ, SCENE).toJson().getLong("version"));

        JSONObject payload = new JSONObject().put("data", "who is 10086").put("aad", b64(utf8("header")));
        byte[] sent = encryptor.encrypt(payload.toString(), BIZ, SCENE);
        assertEquals("who is 10086",
                new String(responder.decrypt(BIZ, DEVICE, SCENE, sent, utf8("header")), StandardCharsets.UTF_8));

        byte[] reply = responder.encrypt(BIZ, DEVICE, SCENE, utf8("a reply"), null);
        assertEquals("a reply", encryptor.decrypt(reply, BIZ, SCENE));
    }

    @Test
    public void otherPreSharedKeyOnServerFails() throws Exception {
        SolsaNixResponder responder = new SolsaNixResponder((label, version) -> new byte[32]);
        SolsaNixEncryptor encryptor = encryptor("/other", responder);
        encryptor.getVersionInfo(BIZ, SCENE);

        byte[] reply = responder.encrypt(BIZ, DEVICE, SCENE, utf8("a reply"), null);
        assertThrows(CryptoException.class, () -> encryptor.decrypt(reply, BIZ, SCENE));
        byte[] sent = encryptor.encrypt(new JSONObject().put("data", "x").toString(), BIZ, SCENE);
        assertThrows(AEADBadTagException.class, () -> responder.decrypt(BIZ, DEVICE, SCENE, sent, null));
    }

    @Test
    public void malformedServerMessageIsRefused() {
        SolsaNixEncryptor encryptor = encryptor("/malformed", new SolsaNixResponder() {
            @Override
            protected String answer(JSONObject request) throws Exception {
                // A genuine reply with one trailing byte.
                byte[] message = Base64.getDecoder().decode(super.answer(request));
                return b64(Arrays.copyOf(message, message.length + 1));
            }
        });
        CryptoException e = assertThrows(CryptoException.class, () -> encryptor.getVersionInfo(BIZ, SCENE));
        assertTrue(e.getMessage(), e.getMessage().startsWith("AD length error"));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** One business's storage, in memory. */
    private static class Storage implements StorageContext {
        private final String baseUrl;
        private final Map<String, CacheItem> saved = new HashMap<>();

        Storage(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public String getDeviceId() {
            return DEVICE;
        }

        @Override
        public SceneInfo getSceneInfo(String scene) {
            SceneInfo info = new SceneInfo();
            info.setSceneName(scene);
            info.setKeyType(KeyType.PSK);
            info.setCipherParams(CipherParams.AES_GCM_NOPADDING_256);
            info.setEnabled(true);
            info.setExpireSeconds(3600);
            return info;
        }

        @Override
        public String getBaseUrl(String bizId) {
            return baseUrl;
        }

        @Override
        public CacheItem getCacheItem(String bizId, String cacheKey) {
            return saved.get(cacheKey);
        }

        @Override
        public void saveSession(String bizId, CacheItem item) {
            saved.put(item.getSceneName(), item);
        }

        @Override
        public CacheItem restore(String bizId, String scene) {
            return saved.get(scene);
        }

        @Override
        public PublicKeyRecord findPublicKey(String bizId, boolean sigma, String algorithm, SceneFactory sceneFactory) {
            return null;
        }
    }
}
