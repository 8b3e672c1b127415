/*
 * Runs SolsaNixEncryptor against a LookupServer started on a free port before each test and
 * stopped after it. The server URL system property points at that server plus a path prefix, which
 * picks the responder that answers. The encryptor helper builds an enabled PSK scene using AES-GCM
 * 256 with a one-hour expiry and keeps it in a BizStorageContext. It gives the encryptor
 * SolsaNixOptions keyed by scene name. getVersionInfo performs the negotiation, and encrypt and
 * decrypt then go both ways through a SolsaNixResponder. That responder is the server's own, one
 * holding a fixed key of its own, or one that corrupts its reply.
 */
package solsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.AEADBadTagException;

import lookupserver.LookupServer;
import lookupserver.SolsaNixResponder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.cache.CacheProxy;
import config.ServerUrlSetting;
import crypto.CryptoException;
import model.CipherParams;
import model.CryptoValue;
import model.KeyType;
import model.SceneInfo;
import storage.BizStorageContext;
import storage.StorageContext;

/** SolsaNix negotiation with the lookup server stand-in over HTTP on 127.0.0.1, then encryption both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolsaNixEncryptorTest {
    private static final String BIZ = "SolsaNixTest";
    private static final String SCENE = "pake";

    private LookupServer server;
    private StorageContext storage;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getUrl then gives the address to use.
        server = new LookupServer(0).start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the URL property keeps this test's server address out of later tests.
        System.clearProperty(ServerUrlSetting.PROPERTY);
    }

    /** An encryptor for a PSK scene, its server URLs pointed at the stand-in under prefix. */
    private SolsaNixEncryptor encryptor(String prefix) {
        // The responder registered under prefix + SolsaNixResponder.PATH answers this encryptor;
        // an empty prefix reaches the server's own responder.
        System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl() + prefix);
        SceneInfo scene = new SceneInfo();
        scene.setSceneName(SCENE);
        scene.setKeyType(KeyType.PSK);
        scene.setCipherParams(CipherParams.AES_GCM_NOPADDING_256);
        scene.setEnabled(true);
        scene.setExpireSeconds(3600);
        // Kept in a field so the tests can pass storage.getDeviceId() to the responder calls.
        storage = new BizStorageContext(RuntimeEnvironment.getApplication(), BIZ, "keys.example", List.of(scene));
        Map<String, CryptoValue> options =
                Map.of(SCENE, new SolsaNixOptions("client-1", utf8("session-1"), utf8("client data")));
        return new SolsaNixEncryptor(storage, options, new CacheProxy(), new HashMap<>());
    }

    @Test
    public void serverDecryptsWhatClientEncryptsAndBack() throws Exception {
        SolsaNixEncryptor encryptor = encryptor("");
        SolsaNixResponder responder = server.getSolsaNix();
        // Negotiation against the server's own responder reports version 1.
        assertEquals(1L, encryptor.getVersionInfo(BIZ, SCENE).toJson().getLong("version"));

        // The plaintext travels as "data" and the associated data as Base64 under "aad"; the
        // responder must be given the same raw "header" bytes, or decryption would fail.
        JSONObject payload = new JSONObject().put("data", "who is 10086").put("aad", b64(utf8("header")));
        byte[] sent = encryptor.encrypt(payload.toString(), BIZ, SCENE);
        byte[] received = responder.decrypt(BIZ, storage.getDeviceId(), SCENE, sent, utf8("header"));
        assertEquals("who is 10086", new String(received, StandardCharsets.UTF_8));

        // The reply carries no associated data (null), and encryptor.decrypt returns it as a
        // String.
        byte[] reply = responder.encrypt(BIZ, storage.getDeviceId(), SCENE, utf8("a reply"), null);
        assertEquals("a reply", encryptor.decrypt(reply, BIZ, SCENE));
    }

    @Test
    public void otherPreSharedKeyOnServerFails() throws Exception {
        // The key function ignores label and version and always returns the same 32-byte array, so
        // this responder's key differs from the one the encryptor uses.
        SolsaNixResponder responder = new SolsaNixResponder((label, version) -> new byte[32]);
        server.registerRaw("/other" + SolsaNixResponder.PATH, responder);
        SolsaNixEncryptor encryptor = encryptor("/other");
        // Negotiation is expected to complete here, unlike in the malformed case; the failures
        // show up only in the data exchange.
        encryptor.getVersionInfo(BIZ, SCENE);

        byte[] reply = responder.encrypt(BIZ, storage.getDeviceId(), SCENE, utf8("a reply"), null);
        // A wrong key is reported as CryptoException on the client side, and as the GCM tag
        // failure AEADBadTagException on the responder side.
        assertThrows(CryptoException.class, () -> encryptor.decrypt(reply, BIZ, SCENE));
        byte[] sent = encryptor.encrypt(new JSONObject().put("data", "x").toString(), BIZ, SCENE);
        assertThrows(AEADBadTagException.class,
                () -> responder.decrypt(BIZ, storage.getDeviceId(), SCENE, sent, null));
    }

    @Test
    public void malformedServerMessageIsRefused() {
        server.registerRaw("/malformed" + SolsaNixResponder.PATH, new SolsaNixResponder() {
            @Override
            protected String answer(JSONObject request) throws Exception {
                // A genuine reply with one trailing byte.
                byte[] message = Base64.getDecoder().decode(super.answer(request));
                // The client must reject the extra byte at negotiation rather than ignore it.
                return b64(Arrays.copyOf(message, message.length + 1));
            }
        });
        SolsaNixEncryptor encryptor = encryptor("/malformed");
        CryptoException e = assertThrows(CryptoException.class, () -> encryptor.getVersionInfo(BIZ, SCENE));
        // The actual message is passed as the assertion text so a mismatch shows what was thrown.
        assertTrue(e.getMessage(), e.getMessage().startsWith("AD length error"));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
