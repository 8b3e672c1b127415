/*
 * Supplies the encoding and curve pieces of the SolsaNix exchange, plus the per-scene entry point
 * that runs it. createAndSaveSceneData configures a SolsaNixClient from storage and options, then
 * either reuses a cached key pair for cacheable scenes or runs a handshake and derives encryption
 * and mac keys. The byte helpers share one encoding in which each field is preceded by its length
 * as a 7-bit varint; it is used for the password transcript fed to hashToPoint and for the input
 * hashed by deriveIsk. The curve helpers look up named-curve parameters through the platform's EC
 * AlgorithmParameters, draw random scalars below the order, and multiply encoded points,
 * optionally validating the input.
 */
package solsanix;

import util.CryptoLog;
import util.SessionKeyUtil;
import crypto.CryptoException;
import errors.SessionException;
import errors.ValidationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import ec.EcPointCodec;
import ec.EcPointDecoder;
import ec.PointHasher;
import model.CacheItem;
import model.CryptoValue;
import model.SceneInfo;
import storage.StorageContext;

/**
 * SolsaNix helpers: transcript building, varint length-prefixed encoding, scalar generation, point
 * multiplication and per-scene session key setup.
 */
public class SolsaNixUtil {

    /**
     * One lock for all scenes and bizIds, serializing the cache check, handshake and save for
     * cacheable scenes across threads.
     */
    private static final Object sceneLock = new Object();

    public static byte[] hashToPoint(String label,
                                     byte[] prs,
                                     byte[] peerId,
                                     byte[] sid,
                                     HashToCurveSuite hashToCurveSuite,
                                     boolean compressed) throws NoSuchAlgorithmException, CryptoException, IOException {


        PointHasher pointHasher = new PointHasher(hashToCurveSuite.getSuiteId());

        // The digest length of the suite's hash sizes the zero block in the transcript, and the
        // label's UTF-8 bytes are passed to the hasher alongside the transcript.
        MessageDigest md = MessageDigest.getInstance(pointHasher.getDigestAlgorithm());
        int digestLength = md.getDigestLength();
        byte[] transcript = buildPrsTranscript(label, prs,  peerId,  sid,  digestLength);
        return pointHasher.hash(transcript, label.getBytes(StandardCharsets.UTF_8), compressed, false);
    }

    static CacheItem createAndSaveSceneData (StorageContext storage,
                                             final String bizId,
                                             final String sceneId,
                                             CryptoValue sceneOptions) throws ValidationException, SessionException, JSONException, CryptoException, IOException, ExecutionException, InterruptedException, TimeoutException {
        // Fails before any network work without a device id, which deriveMacKey later appends to
        // its label.
        final String deviceId = storage.getDeviceId();
        if (deviceId == null) {
            throw new ValidationException("DeviceId is null");
        }
        SceneInfo sceneInfo = storage.getSceneInfo(sceneId);
        // A fresh key holder of the scene's key type: on a cache hit it is replaced by the cached
        // item, otherwise it receives the derived keys.
        AesSessionKeys sessionKeys = new AesSessionKeys(sceneInfo.getKeyType());
        SessionKeyUtil.apply(sceneInfo, sessionKeys);

        SolsaNixClient solsaNix = new SolsaNixClient();
        solsaNix.setBizId(bizId);
        solsaNix.setBaseUrl(storage.getBaseUrl(bizId));
        solsaNix.setDeviceId(deviceId);
        solsaNix.setScene(sceneId);
        // The negotiation version is read from the key holder after SessionKeyUtil.apply has run
        // on it.
        solsaNix.setNegotiationVersion(sessionKeys.getVersion());
        // Only a SolsaNixOptions carries the client id, sid and additional data. Any other type
        // leaves them unset.
        if (sceneOptions instanceof SolsaNixOptions) {
            SolsaNixOptions options = (SolsaNixOptions) sceneOptions;
            if (options.getClientIdentifier() != null) {
                solsaNix.setClientIdentifier(options.getClientIdentifier());
            }

            if (options.getSid() != null) {
                solsaNix.setSid(options.getSid());
            }

            if (options.getAdditionalData() != null) {
                solsaNix.setAdditionalData(options.getAdditionalData());
            }
        }
        // Encryption key length in bytes: 128 key bits give 16 and 256 give 32, and without key
        // info the length defaults to 32. Both branches below derive a 32-byte mac key.
        int len;
        if (sceneInfo.getKeyInfo() != null) {
            len = sceneInfo.getKeyInfo().getKeySizeBits() / 8;
        } else {
            len = 32;
        }

        if (sceneInfo.isCacheable()) {
            synchronized (sceneLock) {
                // Lookup and save run under the same lock, so threads do not interleave the check
                // and the refresh. An item that is missing, expired or not an AesSessionKeys
                // triggers a new handshake.
                CacheItem item = storage.getCacheItem(bizId, sceneInfo.getCacheKey());
                if (item != null && !item.isExpired() && item instanceof AesSessionKeys) {
                    sessionKeys = (AesSessionKeys) item;
                } else {
                    CryptoLog.info("SolsaNixUtil", "createAndSaveSceneData send a solsanix message to pki server, biz is " + bizId);
                    solsaNix.performHandshake();
                    //加密密钥 根据算法
                    sessionKeys.setEncKey(solsaNix.deriveEncryptionKey(len));
                    //消息认证密钥
                    sessionKeys.setMacKey(solsaNix.deriveMacKey(32));
                    storage.saveSession(bizId, sessionKeys);
                    CryptoLog.info("SolsaNixUtil", "createAndSaveSceneData adopt and save to cryptoCore");
                }
            }
        } else {
            // Non-cacheable scenes negotiate on every call, and the derived keys are returned
            // without being saved.
            CryptoLog.info("SolsaNixUtil", "createAndSaveSceneData send a solsanix message to pki server, biz is " + bizId);
            solsaNix.performHandshake();

            sessionKeys.setEncKey(solsaNix.deriveEncryptionKey(len));
            sessionKeys.setMacKey(solsaNix.deriveMacKey(32));
        }

        return sessionKeys;
    }

    /**
     * Example: with digestLen 32, a 16-byte prs encodes to 17 bytes and a 9-byte label to 10, so
     * prependLen = 31 - 17 - 10 = 4. The zero block is itself length-prefixed, so an empty block
     * still writes a single 0 byte.
     */
    public static byte[] buildPrsTranscript(String label,
                                            byte[] prs,
                                            byte[] peerId,
                                            byte[] sid,
                                            int digestLen) throws IOException {
        byte[] encodedLabel = label.getBytes(StandardCharsets.UTF_8);

        // These encodings are built only to measure their lengths; the transcript below
        // length-prefixes the raw label and prs again.
        byte[] prsEnc = encodeLengthPrefixed(prs);
        byte[] labelEnc = encodeLengthPrefixed(encodedLabel);

        // prependLen = (digestLen - 1) - len(prsEnc) - len(labelEnc), at least 0
        int prependLen = (digestLen - 1) - prsEnc.length;
        // A long prs or label would make the count negative, so it is clamped: with digestLen 32,
        // a 40-byte prs encodes to 41 bytes, and 31 - 41 is already below zero, giving an empty
        // block.
        prependLen = Math.max(0, prependLen - labelEnc.length);

        // label || prs || prependZero || peerId || sid, each length-prefixed
        return SolsaNixUtil.concatLengthPrefixed(encodedLabel, prs, new byte[prependLen], peerId, sid);
    }

    /**
     * Lookup failures are rethrown as InvalidParameterSpecException.
     */
    private static ECParameterSpec getCurveParameters(String curveName) throws InvalidParameterSpecException {
        try {
            AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance("EC");
            algorithmParameters.init(new ECGenParameterSpec(curveName));
            return algorithmParameters.getParameterSpec(ECParameterSpec.class);
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException e) {
            throw new InvalidParameterSpecException(e.toString());
        }
    }

    /**
     * Unlike getCurveParameters, only a missing EC algorithm is wrapped here; an unknown curve
     * name throws InvalidParameterSpecException from init directly.
     */
    private static BigInteger getCurveOrder(String curveName) throws InvalidParameterSpecException {
        BigInteger order;
        try {
            AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance("EC");
            algorithmParameters.init(new ECGenParameterSpec(curveName));
            final ECParameterSpec parameterSpec = algorithmParameters.getParameterSpec(ECParameterSpec.class);
            order = parameterSpec.getOrder();
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidParameterSpecException(e.toString());
        }
        return order;
    }

    private static boolean isValidPoint(EllipticCurve ellipticCurve, byte[] point) throws InvalidKeySpecException {

        // Accepts only the SEC 1 prefixes 0x02 and 0x03 (compressed) and 0x04 (uncompressed)
        // before decoding; an empty array throws ArrayIndexOutOfBoundsException here.
        boolean b = point[0] == 2 || point[0] == 3 || point[0] == 4;
        if (!b) {
            return false;
        }
        ECPoint ecPoint = EcPointCodec.decodePoint(ellipticCurve, point);
        //verify if is on curve
        return EcPointCodec.isOnCurve(ellipticCurve, ecPoint);
    }

    /**
     * Compares the arrays as unsigned big-endian byte strings, where the first differing byte
     * decides: {0x01, 0xFF} beats {0x01, 0x7F} because 255 > 127. If one array is a prefix of the
     * other, the longer one wins, and equal arrays give false.
     */
    public static boolean isGreater(byte[] b1, byte[] b2) {
        for(int i = 0; i < Math.min(b1.length, b2.length); ++i) {
            int v1 = Byte.toUnsignedInt(b1[i]);
            int v2 = Byte.toUnsignedInt(b2[i]);
            if (v1 > v2) {
                return true;
            }

            if (v1 < v2) {
                return false;
            }
        }
        return b1.length > b2.length;
    }

    /**
     * The greater array is written first, so both parties emit the same bytes whichever order they
     * pass; equal arrays produce identical output either way.
     */
    public static void writeSortedPair(byte[] b1, byte[] b2, ByteArrayOutputStream y) throws IOException {
        if(isGreater(b1, b2)) {
            y.write(b1);
            y.write(b2);
        } else {
            y.write(b2);
            y.write(b1);
        }
    }

    public static void writeAllLengthPrefixed(ByteArrayOutputStream y, byte[] ... values) throws IOException {
        for (byte[] val : values) {
            SolsaNixUtil.writeVarintPrefixed(val, y);
        }
    }
    /**
     * Example: the values {0xAA} and an empty array produce 01 AA 00.
     */
    public static byte[] concatLengthPrefixed(byte[] ... values) throws IOException {
        ByteArrayOutputStream y = new ByteArrayOutputStream();

        SolsaNixUtil.writeAllLengthPrefixed(y, values);

        return y.toByteArray();
    }

    /**
     * The label, sid and shared point k are length-prefixed, but the two shares ya and yb are
     * appended raw, in sorted order when sortShares is true.
     */
    public static byte[] deriveIsk(String label,
                                   byte[] sid,
                                   byte[] k,
                                   byte[] ya,
                                   byte[] yb,
                                   String digestAlgorithm,
                                   boolean sortShares) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
        ByteArrayOutputStream y = new ByteArrayOutputStream();

        // The label gets the suffix _ISK before encoding, and sid and k are prefixed in the same
        // way as transcript fields.
        writeAllLengthPrefixed(
                y,
                (label + "_ISK").getBytes(StandardCharsets.UTF_8),
                sid,
                k
        );

        if (sortShares) {
            writeSortedPair(ya, yb, y);
        } else {
            y.write(ya);
            y.write(yb);
        }
        // The result is the digest of the whole buffer, so its length is that algorithm's digest
        // length, for example 32 bytes for SHA-256.
        return md.digest(y.toByteArray());
    }

    /**
     * Writes the length as little-endian 7-bit groups, setting the high bit on every byte except
     * the last: 5 gives 05, and 300 gives AC 02 (44 + 128, then 2). A zero length still writes one
     * 0 byte, because the loop body runs once before the test.
     */
    public static void writeVarintPrefixed(byte[] val, ByteArrayOutputStream y) throws IOException {
        int tmp = val.length;
        do {
            if (tmp < 128) {
                y.write(tmp);
            } else {
                y.write((tmp & 127) + 128);
            }
            tmp >>= 7;
        } while (tmp != 0);
        y.write(val);
    }

    public static byte[] encodeLengthPrefixed(byte[] bytes) throws IOException {
        // The capacity allows the payload plus up to five varint bytes, which covers any int
        // length, since five 7-bit groups hold 35 bits.
        ByteArrayOutputStream o = new ByteArrayOutputStream(bytes.length + 5);
        writeVarintPrefixed(bytes, o);
        return o.toByteArray();
    }

    public static byte[] randomScalarForCurve(String curveName) throws InvalidParameterSpecException {
        return randomScalarModOrder(getCurveOrder(curveName));
    }



    public static byte[] randomScalarModOrder(BigInteger order) {
        // Order length rounded up to whole bytes, so a 256-bit order gives 32, and every returned
        // scalar has this fixed width.
        int len = (order.bitLength() + 7) / 8;

        byte[] raw = new byte[len];
        SecureRandom random = new SecureRandom();
        random.nextBytes(raw);

        BigInteger r = new BigInteger(1, raw); // unsigned

        // A draw in [1, order - 2] is returned as it is; any other value is reduced mod order.
        if (r.compareTo(BigInteger.ONE) >= 0
                && r.compareTo(order.subtract(BigInteger.ONE)) < 0) {
            return raw;
        }

        // 如果不满足就截断再模 n
        BigInteger red = r.mod(order);

        byte[] out = new byte[len];
        // toByteArray is signed big-endian, so the result can be one byte longer because of a
        // leading 0x00 sign byte, or shorter when the value has leading zeros.
        byte[] redBytes = red.toByteArray();

        // 去掉可能的符号字节（big-endian）
        int excess = redBytes.length - len;
        int srcPos = Math.max(excess, 0);
        int copyLen = Math.min(redBytes.length, len);

        // A longer array is copied from its excess offset, dropping the sign byte, and a shorter
        // one is right-aligned: a 30-byte result in a 32-byte buffer starts at index 2, leaving
        // two leading zeros.
        System.arraycopy(redBytes, srcPos, out, excess <= 0 ? -excess : 0, copyLen);

        return out;
    }

    public static byte[] multiplyPoint(String curveName, byte[] point, byte[] scalar) throws InvalidKeySpecException, InvalidParameterSpecException {
        ECParameterSpec spec = getCurveParameters(curveName);
        EcPointDecoder p = EcPointDecoder.decode(spec, point);

        // The scalar is read as an unsigned big-endian integer; neither the input point nor the
        // product is checked, and the result is encoded uncompressed.
        p = p.multiply(new BigInteger(1, scalar));

        return p.encode(false);
    }

    public static byte[] multiplyPointValidated(String curveName, byte[] point, byte[] scalar) throws InvalidParameterSpecException, InvalidKeySpecException {
        ECParameterSpec spec = getCurveParameters(curveName);


        EllipticCurve ellipticCurve = spec.getCurve();

        //validating point
        if (!isValidPoint(ellipticCurve, point)) {
            throw new InvalidKeySpecException("point is not on curve");
        }

        EcPointDecoder p = EcPointDecoder.decode(spec, point);

        p = p.multiply(new BigInteger(1, scalar));

        // A product at the identity is rejected, which includes the case of a zero scalar.
        if (p.isIdentity()) {
            throw new InvalidKeySpecException("The new point is equal to the base point");
        }

        return p.encode();
    }
}
