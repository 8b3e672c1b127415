/*
 * Negotiates scene keys with a LookupServer over HTTP and checks both ends hold the same key. Text
 * the client encrypts, the server decrypts under the same secret id, and the reverse also works.
 * start records each server for stopServers and points the URL property at the newest one. A
 * stored key must be reused after a restart while the server is down. A server with a different
 * private key or a different key version must make encryption fail with CryptoException.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;

import com.allawn.cryptography.entity.CryptoInitParameters;
import com.allawn.cryptography.keymanager.KeyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import config.NumberRecognitionConfig;
import config.ServerUrlSetting;
import harass.detect.HarassCryptoManager;
import harass.detect.HarassDetectHelper;
import harass.detect.StringTriple;
import lookupserver.LookupServer;
import model.CipherParams;
import model.KeyType;
import model.SceneInfo;

/** SIGMA negotiation with the lookup server stand-in over HTTP on 127.0.0.1, then scene encryption. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyNegotiationTest {
    private static final String BIZ = "KeyNegotiationTest";
    /**
     * A list because one test starts several servers; all are stopped after each test.
     */
    private final List<LookupServer> servers = new ArrayList<>();

    private LookupServer start(LookupServer server) {
        servers.add(server.start());
        // The property always names the most recently started server, so in a loop each new
        // session talks to the server just started.
        System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
        return server;
    }

    @After
    public void stopServers() {
        servers.forEach(LookupServer::stop);
        System.clearProperty(ServerUrlSetting.PROPERTY);
    }

    /** What a fresh start of the app gives: new storage, nothing in memory, the same preferences. */
    private static CryptoSession newSession() {
        SceneInfo scene = new SceneInfo();
        scene.setSceneName("proxy");
        scene.setKeyType(KeyType.EC);
        scene.setCipherParams(CipherParams.AES_CBC_PKCS5PADDING_256);
        scene.setEnabled(true);
        // One enabled EC scene named "proxy" using AES-CBC with a 256-bit key, expiring after
        // 86400 seconds, that is 24 hours.
        scene.setExpireSeconds(86400);
        // init is run again on every call, the same Application is reused, and sessions map the
        // "proxy" scene to a NumberRecognitionConfig.
        CryptoFactory.init(new CryptoInitParameters.Builder(RuntimeEnvironment.getApplication())
                .setDomains(Map.of(BIZ, "keys.example")).setScenes(List.of(scene)).build());
        return CryptoFactory.createSession(BIZ, Map.of("proxy", new NumberRecognitionConfig()));
    }

    @Test
    public void harassCryptoManagerAndServerShareTheNegotiatedKey() throws Exception {
        LookupServer server = start(new LookupServer(0));
        Context context = RuntimeEnvironment.getApplication();
        HarassDetectHelper.setRegion("IN");
        HarassCryptoManager.init(context);

        String request = "{\"header\":{\"countryCode\":\"in\"},\"data\":{\"phoneNumber\":\"9876543210\"}}";
        // Value two of the triple is the secret id and value three the cipher text, as the
        // server's decrypt call uses them.
        StringTriple triple = HarassCryptoManager.encrypt(context, request);
        assertNotNull(triple);
        String secretId = StringTriple.getValueTwo(triple);
        assertEquals(request, server.decrypt(secretId, StringTriple.getValueThree(triple)));

        String reply = "{\"phoneNumber\":\"9876543210\",\"supplier\":1}";
        // The reverse direction: the server encrypts under the same secret id and the client's
        // decrypt must return the plain reply.
        assertEquals(reply, HarassCryptoManager.decrypt(context, server.encrypt(secretId, reply)));
    }

    @Test
    public void resumableKeyIsRestoredWithoutSecondHandshake() throws Exception {
        LookupServer server = start(new LookupServer(0));
        CryptoSession first = newSession();
        // The first encrypt performs the handshake, after which the secret id for the scene can be
        // read.
        first.encrypt("{}", "proxy");
        String secretId = first.getSecretId("proxy");
        server.stop(); // from here on no handshake can be answered

        CryptoSession restored = newSession();
        String cipherText = restored.encrypt("{\"k\":1}", "proxy");
        assertEquals(secretId, restored.getSecretId("proxy"));
        // Encryption only succeeds if the new session loaded the stored key; the stopped server
        // object can still decrypt, since it keeps the negotiated key.
        assertEquals("{\"k\":1}", server.decrypt(secretId, cipherText));
    }

    @Test
    public void serverWithAnotherKeyOrAnotherVersionIsRefused() throws Exception {
        // A random P-256 key pair that has nothing to do with the BIZ key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        long version = KeyService.getBizKeyVersion(BIZ);
        // Two wrong servers: an unrelated private key with the right version, and the right
        // private key announcing version + 1.
        LookupServer[] wrong = {
                new LookupServer(0, generator.generateKeyPair().getPrivate(), version),
                new LookupServer(0, KeyService.getBizPrivateKey(BIZ), version + 1)};
        for (LookupServer server : wrong) {
            start(server);
            CryptoSession session = newSession();
            // Each session sees a server that cannot prove the expected key and version, so
            // encrypt must throw instead of using a key.
            assertThrows(CryptoException.class, () -> session.encrypt("{}", "proxy"));
        }
    }
}
