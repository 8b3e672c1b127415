package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import model.CipherRequest;
import model.CipherRequest.Mode;
import util.HexUtil;

public class CryptoHelpersTest {
    private static final SecretKey KEY = new SecretKeySpec(new byte[32], "AES");
    private static final SecretKey OTHER_KEY = new SecretKeySpec(filled(32, 7), "AES");
    private static final byte[] PLAIN = "number lookup request".getBytes(StandardCharsets.UTF_8);

    @Test
    public void hkdfMatchesRfc5869TestCase1() {
        byte[] okm = KeyDerivation.deriveKey(filled(22, 0x0b), HexUtil.decode("000102030405060708090a0b0c"),
                HexUtil.decode("f0f1f2f3f4f5f6f7f8f9"), 42);
        assertEquals("3cb25f25faacd57a90434f64d0362f2a2d2d0a90cf1a5a4c5db02d56ecc4c5bf34007208d5b887185865",
                HexUtil.encode(okm));
    }

    @Test
    public void cbcRoundTripsWithIvPrefixAndRefusesWrongKey() throws Exception {
        byte[] iv = filled(16, 1);
        byte[] sealed = CipherHelper.encrypt(request(Mode.CBC, KEY, PLAIN).iv(iv).build());
        assertArrayEquals(iv, Arrays.copyOf(sealed, 16));
        assertArrayEquals(PLAIN, CipherHelper.decrypt(request(Mode.CBC, KEY, sealed).build()));
        assertThrows(CryptoException.class, () -> CipherHelper.decrypt(request(Mode.CBC, OTHER_KEY, sealed).build()));
    }

    @Test
    public void gcmRoundTripsWithAadAndRefusesBadTagOrAad() throws Exception {
        byte[] aad = "aad".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = CipherHelper.encrypt(request(Mode.GCM, KEY, PLAIN).extraData(aad).build());
        assertEquals(12 + PLAIN.length + 16, sealed.length);
        assertArrayEquals(PLAIN, CipherHelper.decrypt(request(Mode.GCM, KEY, sealed).extraData(aad).build()));

        byte[] badTag = sealed.clone();
        badTag[badTag.length - 1] ^= 1;
        assertThrows(CryptoException.class, () -> CipherHelper.decrypt(request(Mode.GCM, KEY, badTag).extraData(aad).build()));
        assertThrows(CryptoException.class, () -> CipherHelper.decrypt(request(Mode.GCM, KEY, sealed).build()));
    }

    private static CipherRequest.CipherRequestBuilder request(Mode mode, SecretKey key, byte[] data) {
        return new CipherRequest.CipherRequestBuilder().mode(mode).key(key).data(data);
    }

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }
}
