package model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;

import app.keyexchange.SecretKeySession;
import solsanix.AesSessionKeys;
import util.SessionKeyUtil;

public class CacheItemJsonTest {

    @Test
    public void secretKeySessionSurvivesJson() throws Exception {
        SecretKeySession session = new SecretKeySession(KeyType.EC);
        SessionKeyUtil.apply(scene("proxy", CipherParams.AES_CBC_PKCS5PADDING_256), session);
        session.setSecretKey(new SecretKeySpec(new byte[32], "AES"));

        SecretKeySession restored = new SecretKeySession(KeyType.EC);
        assertTrue(restored.fromJson(new JSONObject(session.toJson().toString())));
        assertEquals("proxy", restored.getSceneName());
        assertEquals(CipherParams.AES_CBC_PKCS5PADDING_256, restored.getCipherParams());
        assertEquals(1L, restored.getVersion());
        assertFalse(restored.isExpired());
        assertArrayEquals(new byte[32], restored.getSecretKey().getEncoded());
        assertEquals(32, restored.getKeyLength());

        JSONObject noKey = session.toJson();
        noKey.remove("encKey");
        assertFalse(new SecretKeySession(KeyType.EC).fromJson(noKey));
    }

    @Test
    public void aesSessionKeysSurviveJson() throws Exception {
        AesSessionKeys keys = new AesSessionKeys(KeyType.PSK);
        SessionKeyUtil.apply(scene("psk", CipherParams.AES_GCM_NOPADDING_256), keys);
        keys.setEncKey(new SecretKeySpec(new byte[32], "AES"));
        keys.setMacKey(new SecretKeySpec(new byte[]{1, 2, 3}, "AES"));

        JSONObject json = keys.toJson();
        AesSessionKeys restored = new AesSessionKeys(KeyType.PSK);
        assertTrue(restored.fromJson(new JSONObject(json.toString())));
        assertEquals(json.toString(), restored.toJson().toString());
        assertEquals(KeyType.PSK, restored.getKeyType());

        json.remove("macKey");
        assertFalse(new AesSessionKeys(KeyType.PSK).fromJson(json));
    }

    private static SceneInfo scene(String name, CipherParams params) {
        SceneInfo scene = new SceneInfo();
        scene.setSceneName(name);
        scene.setCipherParams(params);
        scene.setExpireSeconds(86400);
        return scene;
    }
}
