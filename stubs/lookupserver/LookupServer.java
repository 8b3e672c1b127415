/*
 * Stand-in for the lookup server (the online backend the app negotiates its scene keys with and
 * sends its encrypted requests to), which can't be had here. Written from the client's calls:
 * SIGMA prepare/confirm answered with its own static key (from the key service stand-in, or one
 * given), SolsaNix by SolsaNixResponder, negotiated keys kept by secretId, and encrypted endpoints
 * registered with register().
 * Runs on 127.0.0.1; started in-process (new LookupServer(0).start()) or alone by main().
 */
package lookupserver;

import com.allawn.cryptography.keymanager.KeyService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.util.BigIntegers;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LookupServer {
    public static final String PREPARE = "/crypto/keysuit/negotiation/sigma/prepare";
    public static final String CONFIRM = "/crypto/keysuit/negotiation/sigma/confirm";

    /** An encrypted endpoint: the decrypted request in, the reply JSON to encrypt out (null: no data). */
    public interface Endpoint {
        String answer(String request, String deviceId) throws Exception;
    }

    private static final ECNamedCurveParameterSpec P256 = ECNamedCurveTable.getParameterSpec("secp256r1");

    private final SecureRandom random = new SecureRandom();
    private final PrivateKey signingKey;
    private final long keyVersion;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final SolsaNixResponder solsaNix = new SolsaNixResponder();
    // Prepared handshakes by bizId/deviceId/scene; confirm takes them up.
    private final Map<String, Handshake> handshakes = new ConcurrentHashMap<>();
    // Negotiated session keys by secretId (hex of the first 8 bytes of SHA-256(key)): the server
    // side's key store, shared by every instance in this process as a cluster's would be.
    private static final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    private static final class Handshake {
        byte[] sharedSecret;
        byte[] encKey;
        byte[] macKey;
        byte[] clientPoint;
        byte[] na;
        byte[] nb;
        byte[] psk;
    }

    /** Signs with each business's key from the key service. */
    public LookupServer(int port) throws IOException {
        this(port, null, 0L);
    }

    /** Signs with the given key, naming keyVersion as its id. */
    public LookupServer(int port, PrivateKey signingKey, long keyVersion) throws IOException {
        this.signingKey = signingKey;
        this.keyVersion = keyVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext(PREPARE, exchange -> respond(exchange, () -> prepare(new JSONObject(body(exchange)))));
        server.createContext(CONFIRM, exchange -> respond(exchange, () -> confirm(new JSONObject(body(exchange)))));
        registerRaw(SolsaNixResponder.PATH, solsaNix);
    }

    /** The SolsaNix endpoint, holding the keys it negotiated. */
    public SolsaNixResponder getSolsaNix() {
        return solsaNix;
    }

    public LookupServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:port, the value for the server-URL setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A POST endpoint in the lookup framing: body encrypted under the key named by the cipherInfo header. */
    public void register(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> respond(exchange, () -> {
            String secretId = exchange.getRequestHeaders().getFirst("cipherInfo");
            String reply = endpoint.answer(decrypt(secretId, body(exchange)),
                    exchange.getRequestHeaders().getFirst("deviceId"));
            JSONObject frame = new JSONObject();
            frame.put("code", 0);
            frame.put("message", "success");
            frame.put("data", reply == null ? JSONObject.NULL : encrypt(secretId, reply));
            return frame.toString();
        }));
    }

    /** Any other endpoint (e.g. a plain download). */
    public void registerRaw(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Base64(iv ‖ AES-256-CBC ciphertext) under the negotiated key secretId. */
    public String encrypt(String secretId, String plain) throws GeneralSecurityException {
        byte[] iv = randomBytes(16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(secretId), "AES"), new IvParameterSpec(iv));
        byte[] ct = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return b64(concat(iv, ct));
    }

    public String decrypt(String secretId, String base64) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(secretId), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private byte[] key(String secretId) throws GeneralSecurityException {
        byte[] key = secretId == null ? null : keys.get(secretId);
        if (key == null) {
            throw new GeneralSecurityException("Unknown cipherInfo " + secretId);
        }
        return key;
    }

    private String prepare(JSONObject msg1) throws Exception {
        String biz = msg1.getString("bizId");
        PrivateKey key = signingKey != null ? signingKey : KeyService.getBizPrivateKey(biz);
        String id = String.valueOf(signingKey != null ? keyVersion : KeyService.getBizKeyVersion(biz));
        if (key == null) {
            throw new GeneralSecurityException("No key for " + biz);
        }
        Handshake h = new Handshake();
        h.clientPoint = b64d(msg1.getString("tmpPublicKey"));
        h.na = msg1.has("na") ? b64d(msg1.getString("na")) : null;
        h.psk = msg1.has("otherDataFromTerminal") ? b64d(msg1.getString("otherDataFromTerminal")) : null;
        h.nb = msg1.optBoolean("needBizRandomNumber", true) ? randomBytes(16) : null;
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, P256.getN().subtract(BigInteger.ONE), random);
        byte[] point = P256.getG().multiply(d).normalize().getEncoded(true);
        h.sharedSecret = P256.getCurve().decodePoint(h.clientPoint).multiply(d).normalize()
                .getAffineXCoord().getEncoded();
        h.encKey = hkdf(h.sharedSecret, new byte[32], "sigma encrypt key");
        h.macKey = hkdf(h.sharedSecret, new byte[32], "sigma mac key");

        byte[] tbs = concat(version(1), item(1, orZeros(h.na)), item(1, utf8(id)), item(1, point), optional(h.psk));
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key);
        signer.update(hmac(h.macKey, tbs));
        JSONObject inner = new JSONObject();
        inner.put("id", id);
        inner.put("signature", b64(signer.sign()));
        byte[] iv = randomBytes(12);
        handshakes.put(biz + "/" + msg1.getString("deviceId") + "/" + msg1.getString("scene"), h);

        JSONObject msg2 = new JSONObject();
        msg2.put("tmpPublicKey", b64(point));
        msg2.put("iv", b64(iv));
        msg2.put("msg2CipherInfo", b64(gcm(Cipher.ENCRYPT_MODE, h.encKey, iv, utf8(inner.toString()))));
        if (h.nb != null) {
            msg2.put("nb", b64(h.nb));
        }
        return msg2.toString();
    }

    private String confirm(JSONObject msg3) throws Exception {
        String biz = msg3.getString("bizId");
        Handshake h = handshakes.remove(biz + "/" + msg3.getString("deviceId") + "/" + msg3.getString("scene"));
        if (h == null) {
            throw new IllegalStateException("No prepared handshake");
        }
        JSONObject inner = new JSONObject(new String(gcm(Cipher.DECRYPT_MODE, h.encKey,
                b64d(msg3.getString("iv")), b64d(msg3.getString("msg3CipherInfo"))), StandardCharsets.UTF_8));
        String accessId = inner.getString("id");
        PublicKey appKey = KeyService.getApplicationPublicKey(biz, accessId);
        if (appKey == null || !accessId.equals(msg3.getString("accessId"))) {
            throw new GeneralSecurityException("Unknown accessId " + accessId);
        }
        byte[] tbs = concat(version(0), item(1, orZeros(h.nb)), item(1, utf8(accessId)), item(1, h.clientPoint),
                optional(h.psk));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(appKey);
        verifier.update(hmac(h.macKey, tbs));
        if (!verifier.verify(b64d(inner.getString("signature")))) {
            throw new GeneralSecurityException("Message three verification failed");
        }
        byte[] sessionKey = hkdf(h.sharedSecret, concat(orZeros(h.na), orZeros(h.nb)), "sigma session key");
        keys.put(secretId(sessionKey), sessionKey);
        return b64(hmac(h.macKey, concat(version(2), item(1, orZeros(h.na)), optional(h.psk), item(1, utf8("ack")))));
    }

    static String secretId(byte[] key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(String.format("%02x", digest[i]));
        }
        return sb.toString();
    }

    // TLV: tag 1 byte, length 4 bytes big-endian, value. Bytes tag 1, Long tag 2 (8 bytes), the
    // version pair a container with tag 4.
    private static byte[] item(int tag, byte[] value) {
        return ByteBuffer.allocate(5 + value.length).put((byte) tag).putInt(value.length).put(value).array();
    }

    private static byte[] version(long minor) {
        return item(4, concat(item(2, ByteBuffer.allocate(8).putLong(0).array()),
                item(2, ByteBuffer.allocate(8).putLong(minor).array())));
    }

    private static byte[] optional(byte[] value) {
        return value == null ? new byte[0] : item(1, value);
    }

    private static byte[] orZeros(byte[] nonce) {
        return nonce == null ? new byte[16] : nonce;
    }

    static byte[] hkdf(byte[] ikm, byte[] salt, String info) {
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA256Digest());
        generator.init(new HKDFParameters(ikm, salt, utf8(info)));
        byte[] out = new byte[32];
        generator.generateBytes(out, 0, out.length);
        return out;
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] gcm(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(data);
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static byte[] b64d(String s) {
        return Base64.getDecoder().decode(s);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, Callable<String> answer) throws IOException {
        int status = 200;
        String text;
        try {
            text = answer.call();
        } catch (Exception e) {
            status = 400;
            text = String.valueOf(e);
        }
        byte[] bytes = utf8(text);
        exchange.getResponseHeaders().set("Content-Type", status == 200 && text.startsWith("{")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LookupServer server = new LookupServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        new DictionaryLibrary(NumberBook.load().register(server), server).register();
        System.out.println("Lookup server stand-in on " + server.getUrl()
                + " (start the app with -Dnumber.server.url=" + server.getUrl() + ")");
    }
}
