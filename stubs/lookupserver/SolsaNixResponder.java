/*
 * Part of the lookup server stand-in: the responder's side of the SolsaNix negotiation
 * (POST <base>/crypto/keysuit/negotiation/solsanix), written from the client's request. The
 * password comes from the pre-shared key table of the device PSK stand-in (hmac.HmacUtil), or
 * from the lookup given; negotiated keys are kept by bizId/deviceId/scene for encrypt/decrypt.
 */
package lookupserver;

import static lookupserver.LookupServer.b64d;
import static lookupserver.LookupServer.concat;
import static lookupserver.LookupServer.hkdf;
import static lookupserver.LookupServer.utf8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import hmac.HmacUtil;

import org.bouncycastle.crypto.hash2curve.HashToCurveProfile;
import org.bouncycastle.crypto.hash2curve.HashToEllipticCurve;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SolsaNixResponder implements HttpHandler {
    public static final String PATH = "/crypto/keysuit/negotiation/solsanix";
    private static final String DSI = "OPlus-Mobile-Security-SolsaNix" + "P256";
    private static final ECNamedCurveParameterSpec P256 = ECNamedCurveTable.getParameterSpec("secp256r1");

    private final SecureRandom random = new SecureRandom();
    // The PSK by label and version.
    private final BiFunction<String, String, byte[]> psks;
    // Negotiated encryption keys by bizId/deviceId/scene.
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    public SolsaNixResponder() {
        this(HmacUtil::getPsk);
    }

    public SolsaNixResponder(BiFunction<String, String, byte[]> psks) {
        this.psks = psks;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String text;
        try {
            text = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            status = 400;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply body, Base64(lp(Yb) ‖ lp(AD)), for one request; keeps the negotiated key. */
    protected String answer(JSONObject request) throws Exception {
        byte[] psk = psks.apply(request.getString("label"), request.getString("pskVersion"));
        if (psk == null) {
            throw new GeneralSecurityException("Unknown PSK " + request.getString("label"));
        }
        byte[] okm = hkdf(psk, b64d(request.getString("nonce")), "solsanix_prs");
        byte[] sid = b64d(request.optString("sid"));
        byte[] dsi = utf8(DSI);
        int zeros = Math.max(0, 31 - lp(okm).length - lp(dsi).length);
        byte[] transcript = concat(lp(dsi), lp(okm), lp(new byte[zeros]),
                lp(utf8(request.optString("clientIdentifier"))), lp(sid));
        ECPoint g = HashToEllipticCurve.getInstance(HashToCurveProfile.P256_XMD_SHA_256, DSI).encodeToCurve(transcript);

        // mA = lp(Ya) ‖ lp(AD), exactly.
        byte[] mA = b64d(request.getString("message"));
        if (mA.length < 67 || mA[0] != 65) {
            throw new GeneralSecurityException("Bad message length");
        }
        int adLength = 0;
        int offset = 66;
        for (int shift = 0; ; shift += 7) {
            if (offset >= mA.length || shift > 28) {
                throw new GeneralSecurityException("Bad AD length");
            }
            byte b = mA[offset++];
            adLength |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        if (adLength < 0 || mA.length != offset + adLength) {
            throw new GeneralSecurityException("Bad AD length");
        }
        ECPoint ya = P256.getCurve().decodePoint(Arrays.copyOfRange(mA, 1, 66));

        BigInteger yb = BigIntegers.createRandomInRange(BigInteger.ONE, P256.getN().subtract(BigInteger.ONE), random);
        byte[] mB = concat(lp(g.multiply(yb).normalize().getEncoded(false)), lp(new byte[0]));
        ECPoint k = ya.multiply(yb).normalize();
        if (k.isInfinity()) {
            throw new GeneralSecurityException("Shared point is the identity");
        }
        // The larger message first, bytes compared unsigned.
        boolean aFirst = Arrays.compareUnsigned(mA, mB) > 0;
        byte[] isk = MessageDigest.getInstance("SHA-256").digest(concat(lp(utf8(DSI + "_ISK")), lp(sid),
                lp(k.getEncoded(false)), aFirst ? mA : mB, aFirst ? mB : mA));
        keys.put(request.getString("bizId") + "/" + request.getString("deviceId") + "/" + request.getString("scene"),
                hkdf(isk, new byte[32], "solsanix_encryption_subisk"));
        return Base64.getEncoder().encodeToString(mB);
    }

    /** iv ‖ AES-256-GCM(plain, aad) under the scene's negotiated key. */
    public byte[] encrypt(String bizId, String deviceId, String scene, byte[] plain, byte[] aad)
            throws GeneralSecurityException {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        return concat(iv, gcm(Cipher.ENCRYPT_MODE, bizId, deviceId, scene, iv, plain, aad));
    }

    public byte[] decrypt(String bizId, String deviceId, String scene, byte[] data, byte[] aad)
            throws GeneralSecurityException {
        return gcm(Cipher.DECRYPT_MODE, bizId, deviceId, scene, Arrays.copyOf(data, 12),
                Arrays.copyOfRange(data, 12, data.length), aad);
    }

    private byte[] gcm(int mode, String bizId, String deviceId, String scene, byte[] iv, byte[] data, byte[] aad)
            throws GeneralSecurityException {
        byte[] key = keys.get(bizId + "/" + deviceId + "/" + scene);
        if (key == null) {
            throw new GeneralSecurityException("No key negotiated for " + scene);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        if (aad != null) {
            cipher.updateAAD(aad);
        }
        return cipher.doFinal(data);
    }

    // Varint length (7 bits a byte, low first, high bit = more) then the bytes.
    private static byte[] lp(byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = value.length;
        do {
            out.write(n < 128 ? n : (n & 0x7f) | 0x80);
            n >>>= 7;
        } while (n != 0);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }
}
