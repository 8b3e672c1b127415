/*
 * Runs the initiator side of a SIGMA key exchange over JSON messages and holds all intermediate
 * state in fields, so the calls must follow protocol order. buildMessage1 creates the ephemeral
 * secp256r1 key pair and the optional nonce. readMessage2 derives the ECDH shared secret, the
 * encryption and MAC keys, decrypts the peer's AES-GCM payload and verifies its signed MAC.
 * buildMessage3 sends the local identity and signature encrypted the same way, and readMessage4
 * compares the peer's final MAC. getSessionKey then derives the session key from the shared secret
 * and both nonces, and clear zeroes the byte arrays.
 */
package app.keyexchange;

import crypto.CryptoException;
import tlv.BytesItem;
import tlv.LongItem;
import tlv.TlvException;
import tlv.TlvWriter;
import util.Base64Util;
import util.CryptoLog;
import util.EcKeyGenerator;
import crypto.KeyDerivation;
import crypto.MacHelper;
import crypto.SignatureHelper;
import ec.EcPointCodec;
import ec.EcPointDecoder;
import errors.ValidationException;
import cert.CertificateParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SIGMA key exchange protocol
 */
public class SigmaProtocol {
    // 平台提供的ID,业务标识,证书验证器,曲线名,以及协商会话密钥的大小
    private final SigmaConfig localConfig;
    /**
     * Supplies the local nonce and the GCM IV of message three.
     */
    private final SecureRandom random;

    // 和密钥交换过程相关的数据
    private ECParameterSpec curveParams;
    /**
     * Ephemeral private key from buildMessage1, used by readMessage2 for ECDH.
     */
    private PrivateKey privateKey;

    /**
     * Encoded local ephemeral public key; it is sent in message one and signed again in message
     * three.
     */
    private byte[] ephemeralPublicKey;
    /**
     * A 16-byte local nonce, set in buildMessage1 only when the configuration needs message four,
     * and null otherwise.
     */
    private byte[] localNonce;
    private byte[] peerEphemeralKey;
    /**
     * Peer nonce from the optional nb field of message two; it stays null when that field is
     * absent.
     */
    private byte[] remoteNonce;
    /**
     * Extra data from the decrypted payload of message two, added to both the message-two check
     * and message three's signed payload when present.
     */
    private byte[] otherData;

    /**
     * ECDH output from readMessage2 and the input to every key derivation.
     */
    private byte[] sharedSecret;
    /**
     * encryptKey and macKey are 32-byte keys derived in readMessage2: the first encrypts the
     * payloads of messages two and three, the second produces the MACs that are signed or
     * compared.
     */
    private byte[] encryptKey;
    private byte[] macKey;

    /**
     * Result cached by getSessionKey; it is null until the first call and again after clear.
     */
    private byte[] sessionKey;

    // 用于salt的零值
    private static final byte[] zeroSalt = new byte[32];

    /**
     * 构造函数
     *
     * @param localConfig 本地配置
     */
    public SigmaProtocol(SigmaConfig localConfig) {
        this.localConfig = localConfig;
        this.random = new SecureRandom();
    }

    /**
     * 清理函数，清理过程参数数据
     */
    public void clear() {
        // 清理EC参数引用
        curveParams = null;

        // 清理私钥引用
        privateKey = null;

        // 安全清理各个字节数组
        if (ephemeralPublicKey != null) {
            Arrays.fill(ephemeralPublicKey, (byte) 0);
            ephemeralPublicKey = null;
        }
        if (peerEphemeralKey != null) {
            Arrays.fill(peerEphemeralKey, (byte) 0);
            peerEphemeralKey = null;
        }
        if (otherData != null) {
            Arrays.fill(otherData, (byte) 0);
            otherData = null;
        }
        if (localNonce != null) {
            Arrays.fill(localNonce, (byte) 0);
            localNonce = null;
        }
        if (remoteNonce != null) {
            Arrays.fill(remoteNonce, (byte) 0);
            remoteNonce = null;
        }
        if (sharedSecret != null) {
            Arrays.fill(sharedSecret, (byte) 0);
            sharedSecret = null;
        }
        if (encryptKey != null) {
            Arrays.fill(encryptKey, (byte) 0);
            encryptKey = null;
        }
        if (macKey != null) {
            Arrays.fill(macKey, (byte) 0);
            macKey = null;
        }
        if (sessionKey != null) {
            // getSessionKey returns this same array, so clearing also zeroes any reference a
            // caller kept; a caller that needs the key later must copy it first.
            Arrays.fill(sessionKey, (byte) 0);
            sessionKey = null;
        }
    }

    /**
     * 协商完毕后获取最终的会话密钥
     *
     * @return 会话密钥
     * @throws CryptoException 密码异常
     */
    public byte[] getSessionKey() throws CryptoException {
        // kTK is the 32-byte salt: bytes 0 to 15 hold the local nonce and the remote nonce starts
        // at offset 16. A nonce that was never set leaves its part zero, so with no message four
        // and no nb the salt is all zeros.
        final int MAX_KEY_SIZE = 32;

        if (sessionKey == null) {
            // 首次调用kTK计算和派生会话密钥
            byte[] kTK = new byte[MAX_KEY_SIZE];

            if (localNonce != null) {
                System.arraycopy(localNonce, 0, kTK, 0, 16);
            }
            if (remoteNonce != null) {
                System.arraycopy(remoteNonce, 0, kTK, 16, remoteNonce.length);
            }
            // The info label is the app id when configured, else a fixed string, and the output
            // length is the configured key size; the same secret, salt, label and size always
            // yield the same key.
            final String info = localConfig.getAppId() == null ? "sigma session key" : localConfig.getAppId();
            sessionKey = KeyDerivation.deriveKey(sharedSecret, kTK, info.getBytes(StandardCharsets.UTF_8), localConfig.getKeySize());
        }

        return sessionKey;
    }

    /**
     * 构建SIGMA协议的第一个消息
     *
     * @return 消息
     * @throws CryptoException 错误码
     */
    public String buildMessage1() throws CryptoException {
        try {
            // A fresh ephemeral key pair is made for each run, and its curve parameters are kept
            // so readMessage2 can decode the peer's ephemeral point on the same curve.
            KeyPair ephemeralKeyPair = EcKeyGenerator.generate("secp256r1");
            ECPublicKey ephemeralPublicKey = (ECPublicKey) ephemeralKeyPair.getPublic();
            curveParams = ephemeralPublicKey.getParams();
            this.ephemeralPublicKey = EcPointCodec.encode(curveParams.getCurve(), ephemeralPublicKey.getW(), true);
            this.privateKey = ephemeralKeyPair.getPrivate();

            // 构造msg1
            JSONObject msg1 = new JSONObject();
            // 设定ePublicKey
            msg1.put("ePublicKey", Base64Util.encode(this.ephemeralPublicKey));

            // 当需要消息四，需要设定随机数
            if (localConfig.isNeedMsg4()) {
                // The nonce is sent only when message four is expected; without it, readMessage2
                // and readMessage4 put 16 zero bytes in its place in their MAC input.
                localNonce = new byte[16];
                random.nextBytes(localNonce);
                msg1.put("na", Base64Util.encode(localNonce));
            }

            // pskData
            if (localConfig.getPskData() != null) {
                // Pre-shared data is sent under the otherData field and also enters every TLV
                // payload built later.
                msg1.put("otherData", Base64Util.encode(localConfig.getPskData()));
            }
            return msg1.toString();
        } catch (InvalidAlgorithmParameterException | JSONException | NoSuchAlgorithmException e) {
            CryptoLog.error("Sigma", "getMsg1 error. " + e);
            throw new CryptoException(e);
        }
    }


    /**
     * 构建SIGMA协议的第三个消息
     *
     * @return 消息
     * @throws CryptoException 错误码
     */
    public String buildMessage3() throws CryptoException {
        try {
            // 构建TBS
            TlvWriter tbs = new TlvWriter();
            // 版本
            TlvWriter version = new TlvWriter(4);
            // Version 0.0 marks message three's payload, while message two uses 0.1 and message
            // four 0.2, so the MAC input differs for each message.
            version.add(new LongItem(0)) // 大版本为0，表示tlv模式
                    .add(new LongItem(0)); // 小版本为0
            tbs.add(version);
            // 增加随机数
            if (remoteNonce != null) {
                // Signing over the peer's nonce ties this message to the peer's message two;
                // without nb, 16 zero bytes are used.
                tbs.add(new BytesItem(remoteNonce));
            } else {
                tbs.add(new BytesItem(new byte[16]));
            }
            // 增加id
            appendIdentity(tbs);
            // 公钥
            tbs.add(new BytesItem(ephemeralPublicKey));

            // otherData
            if (otherData != null) {
                // The order here is nonce, identity, own ephemeral key, otherData, then pskData;
                // the peer rebuilds the same sequence to verify, so reordering breaks
                // verification.
                tbs.add(new BytesItem(otherData));
            }

            // 增加pskData
            if (localConfig.getPskData() != null) {
                tbs.add(new BytesItem(localConfig.getPskData()));
            }

            // 签名
            byte[] signMacData = MacHelper.mac(tbs.toBytes(), macKey);
            // The TLV payload is first MACed with macKey, and that MAC is signed with the local
            // static private key, binding the signature to this exchange's derived keys.
            byte[] signData = SignatureHelper.sign(signMacData, localConfig.getPrivateKey());

            // 构建msg3
            JSONObject msg3InnerSig = new JSONObject();
            putIdentity(msg3InnerSig);
            msg3InnerSig.put("signature", Base64Util.encode(signData));

            // 引入AES-GCM模式
            byte[] iv = new byte[12];
            // A new random 12-byte IV is made for each message and travels beside the ciphertext
            // so the peer can decrypt.
            random.nextBytes(iv);
            byte[] cipherText = aesGcmCrypt(Cipher.ENCRYPT_MODE, encryptKey, msg3InnerSig.toString().getBytes(StandardCharsets.UTF_8), iv);

            JSONObject msg3 = new JSONObject();
            msg3.put("cipherText", Base64Util.encode(cipherText));
            msg3.put("iv", Base64Util.encode(iv));
            return msg3.toString();
        } catch (ValidationException | InvalidAlgorithmParameterException | TlvException
                 | JSONException | NoSuchPaddingException | IllegalBlockSizeException
                 | CertificateEncodingException | NoSuchAlgorithmException | BadPaddingException
                 | InvalidKeyException | CryptoException e) {
            CryptoLog.error("Sigma", "getMsg3 error. " + e);
            throw new CryptoException(e);
        }
    }

    /**
     * 读取SIGMA协议的第二个消息
     *
     * @param msg 消息二
     * @throws CryptoException 错误码
     */
    public void readMessage2(String msg) throws CryptoException {
        try {
            // Requires curveParams and privateKey from buildMessage1; getString throws
            // JSONException, wrapped below, when ePublicKey, cipherText or iv is missing.
            JSONObject msg2 = new JSONObject(msg);
            // 提取对方的临时公钥
            this.peerEphemeralKey = Base64Util.decode(msg2.getString("ePublicKey"));

            // 随机数nb
            if (!msg2.optString("nb").isEmpty()) {
                remoteNonce = Base64Util.decode(msg2.getString("nb"));
            }

            byte[] cipherText = Base64Util.decode(msg2.getString("cipherText"));
            byte[] iv = Base64Util.decode(msg2.getString("iv"));

            // 计算共享密钥
            ECPublicKey publicKey = EcPointDecoder.decode(curveParams, peerEphemeralKey).toPublicKey();
            // The derivation labels come from the business id and device id when set, else from
            // fixed strings; the distinct labels give two different 32-byte keys from one shared
            // secret.
            final String encryptInfoTag = localConfig.getBizId() == null ? "sigma encrypt key" : localConfig.getBizId();
            final String macInfoTag = localConfig.getDeviceId() == null ? "sigma mac key" : localConfig.getDeviceId();


            sharedSecret = SignatureHelper.deriveSharedSecret(privateKey, publicKey);
            encryptKey = KeyDerivation.deriveKey(sharedSecret, zeroSalt, encryptInfoTag.getBytes(StandardCharsets.UTF_8), 32);
            macKey = KeyDerivation.deriveKey(sharedSecret, zeroSalt, macInfoTag.getBytes(StandardCharsets.UTF_8), 32);

            // 解码密文
            byte[] plainText = aesGcmCrypt(Cipher.DECRYPT_MODE, encryptKey, cipherText, iv);
            // GCM decryption checks the tag, so a payload that is altered or encrypted under
            // another key fails here with a BadPaddingException subclass before any JSON is
            // parsed.
            JSONObject innerMsg = new JSONObject(new String(plainText, StandardCharsets.UTF_8));

            // 若存在otherData字段
            if (!innerMsg.optString("otherData").isEmpty()) {
                // otherData is kept for this check and for message three's payload.
                otherData = Base64Util.decode(innerMsg.getString("otherData"));
            }

            // 提取签名信息
            byte[] signature = Base64Util.decode(innerMsg.getString("signature"));

            // 构建签名载荷
            TlvWriter tbs = new TlvWriter();
            // 版本
            TlvWriter version = new TlvWriter(4);
            version.add(new LongItem(0)) // 大版本为0，表示tlv模式
                    .add(new LongItem(1)); // 小版本为1
            tbs.add(version);
            // 增加随机数
            if (localNonce != null) {
                // Including the local nonce ties the peer's signature to this run's message one.
                tbs.add(new BytesItem(localNonce));
            } else {
                tbs.add(new BytesItem(new byte[16]));
            }

            // parsePeerKey both returns the peer's static key and appends the identity bytes it
            // came from, which places the identity between the nonce and the peer's ephemeral key.
            PublicKey staticPublicKey = parsePeerKey(innerMsg, tbs);
            tbs.add(new BytesItem(peerEphemeralKey));

            // pskData
            if (localConfig.getPskData() != null) {
                // Here pskData comes before otherData, the reverse of the order used in message
                // three.
                tbs.add(new BytesItem(localConfig.getPskData()));
            }

            // otherData
            if (otherData != null) {
                tbs.add(new BytesItem(otherData));
            }

            // 获取摘要
            byte[] digest = MacHelper.mac(tbs.toBytes(), macKey);

            // The signature is checked with the peer's static key against the MAC of the rebuilt
            // payload, so a mismatch in any field, or in macKey, makes this fail.
            if (!SignatureHelper.verify(digest, signature, staticPublicKey)) {
                throw new SignatureException("Message two verification failed");
            }

        } catch (InvalidAlgorithmParameterException | TlvException | JSONException |
                 NoSuchPaddingException | IllegalBlockSizeException | CertificateException |
                 NoSuchAlgorithmException | BadPaddingException | IOException | KeyException |
                 ValidationException | InvalidKeySpecException | InvalidParameterSpecException
                 | SignatureException e) {
            CryptoLog.error("Sigma", "readMsg2 error. " + e);
            throw new CryptoException(e);
        }
    }


    /**
     * 读取SIGMA协议的第四个消息
     *
     * @param msg 消息四
     * @throws CryptoException 错误码
     */
    public void readMessage4(String msg) throws CryptoException {
        try {
            // Needs macKey from readMessage2. The expected value is the MAC of version 0.2, the
            // local nonce (or 16 zero bytes), pskData if set, and the scene name, which defaults
            // to "ack".
            TlvWriter tbs = new TlvWriter();
            // 版本
            TlvWriter version = new TlvWriter(4);
            version.add(new LongItem(0)) // 大版本为0，表示tlv模式
                    .add(new LongItem(2)); // 小版本为2
            tbs.add(version);
            // 增加随机数
            if (localNonce != null) {
                tbs.add(new BytesItem(localNonce));
            } else {
                tbs.add(new BytesItem(new byte[16]));
            }

            // 若存在外置数据
            if (localConfig.getPskData() != null) {
                tbs.add(new BytesItem(localConfig.getPskData()));
            }

            String scene = localConfig.getScene() == null ? "ack" : localConfig.getScene();
            tbs.add(new BytesItem(scene.getBytes(StandardCharsets.UTF_8)));

            // 获取摘要
            byte[] digest = MacHelper.mac(tbs.toBytes(), macKey);
            // The message is the Base64 form of the MAC itself and must match byte for byte; a
            // different length also fails.
            if (! Arrays.equals(digest, Base64Util.decode(msg))) {
                throw new SignatureException("Message four verification failed");
            }

        } catch (TlvException | CryptoException | SignatureException e) {
            CryptoLog.error("Sigma", "readMsg4 error. " + e);
            throw new CryptoException(e);
        }
    }

    /**
     * 使用GCM模式执行AES加解密
     *
     * @param mode       加密还是解密标识
     * @param key        密钥
     * @param data       数据
     * @param initVector 初始向量
     * @return 加解密结果
     */
    private static byte[] aesGcmCrypt(int mode, byte[] key, byte[] data, byte[] initVector)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        // The tag is 128 bits: in encrypt mode it is appended to the output, and in decrypt mode
        // it is read from the end of the data and verified.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, initVector));
        return cipher.doFinal(data);
    }

    /**
     * 添加启程者的认证信息
     *
     * @param container 容器
     * @throws ValidationException 验证异常
     */
    private void appendIdentity(TlvWriter container) throws CertificateEncodingException, ValidationException {
        // Any format other than ID or CERT, a null format included, falls to the public-key
        // branch; these bytes go into the signed payload, matching the identity putIdentity sends.
        if (localConfig.getKeyFormat() == PubFormat.PUB_FORMAT_ID) {
            // check direct ID
            if (localConfig.getAccessId() == null) {
                throw new ValidationException("ID is null");
            }
            container.add(new BytesItem(localConfig.getAccessId().getBytes(StandardCharsets.UTF_8)));
        } else if (localConfig.getKeyFormat() == PubFormat.PUB_FORMAT_CERT) {
            // check certificate
            if (localConfig.getCertificate() == null) {
                throw new ValidationException("Local certificate is null");
            }
            byte[] certBytes = localConfig.getCertificate().getEncoded();
            container.add(new BytesItem(certBytes));
        } else {
            // check public key
            if (localConfig.getPublicKey() == null) {
                throw new ValidationException("Local public key is null");
            }

            ECPublicKey publicKey = (ECPublicKey) localConfig.getPublicKey();
            ECPoint point = publicKey.getW();
            EllipticCurve curve = publicKey.getParams().getCurve();
            byte[] encodedKey = EcPointCodec.encode(curve, point, true);
            container.add(new BytesItem(encodedKey));
        }
    }

    /**
     * 添加启程者的认证信息
     *
     * @param container 容器
     * @throws ValidationException 验证异常
     */
    private void putIdentity(JSONObject container) throws CertificateEncodingException, ValidationException, JSONException {
        // Makes the same three-way choice as appendIdentity, but writes the id as text and the
        // certificate or key Base64-encoded, under id, certificate or sPublicKey.
        if (localConfig.getKeyFormat() == PubFormat.PUB_FORMAT_ID) {
            // check direct ID
            if (localConfig.getAccessId() == null) {
                throw new ValidationException("ID is null");
            }
            container.put("id", localConfig.getAccessId());
        } else if (localConfig.getKeyFormat() == PubFormat.PUB_FORMAT_CERT) {
            // check certificate
            if (localConfig.getCertificate() == null) {
                throw new ValidationException("Local certificate is null");
            }
            byte[] certBytes = localConfig.getCertificate().getEncoded();
            container.put("certificate", Base64Util.encode(certBytes));
        } else {
            // check public key
            if (localConfig.getPublicKey() == null) {
                throw new ValidationException("Local public key is null");
            }

            ECPublicKey publicKey = (ECPublicKey) localConfig.getPublicKey();
            ECPoint point = publicKey.getW();
            EllipticCurve curve = publicKey.getParams().getCurve();
            byte[] encodedKey = EcPointCodec.encode(curve, point, true);
            container.put("sPublicKey", Base64Util.encode(encodedKey));
        }
    }


    /**
     * 解析对等方的认证信息
     *
     * @param container 容器
     * @param tbs       签名载荷
     * @throws ValidationException 验证异常
     */
    private PublicKey parsePeerKey(JSONObject container, TlvWriter tbs) throws ValidationException,
            CertificateException, IOException, KeyException,
            InvalidKeySpecException, NoSuchAlgorithmException, InvalidParameterSpecException {
        PublicKey publicKey;
        // The fields are tried in the order certificate, sPublicKey, id; the first non-empty one
        // is used and the rest are ignored.
        PeerKeyResolver resolver = localConfig.getCertificateValidator();

        // 设定对等方公钥
        if (! container.optString("certificate").isEmpty()) {
            // check certificate
            byte[] certBytes = Base64Util.decode(container.optString("certificate"));

            X509Certificate certificate = CertificateParser.parse(certBytes);
            if (resolver == null) {
                throw new ValidationException("Missing method to validate the peer certificate");
            }
            // The resolver must accept the certificate, throwing KeyException otherwise, before
            // its key is used; the DER encoding is what enters the payload.
            resolver.validateCertificate(certificate);
            publicKey = certificate.getPublicKey();
            tbs.add(new BytesItem(certificate.getEncoded()));
        } else if (! container.optString("sPublicKey").isEmpty()) {
            // check public key
            byte[] keyBytes = Base64Util.decode(container.optString("sPublicKey"));
            // The static key is decoded on the configured curve, which may differ from the
            // secp256r1 curve used for ephemeral keys.
            final String curveName = this.localConfig.getCurveName();
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(curveName));

            ECPublicKey ecPublicKey = EcPointDecoder.decode(
                    parameters.getParameterSpec(ECParameterSpec.class), keyBytes).toPublicKey();
            if (resolver == null) {
                throw new ValidationException("Missing method to validate the peer public key");
            }
            resolver.validatePublicKey(ecPublicKey);
            publicKey = ecPublicKey;
            // The received bytes go into the payload as they are, not re-encoded, so the MAC input
            // matches what the peer sent.
            tbs.add(new BytesItem(keyBytes));
        } else if (! container.optString("id").isEmpty()) {
            String id = container.optString("id");

            // No form is accepted without a resolver: only the resolver checks a certificate or key
            // and maps an id to a key.
            if (resolver == null) {
                throw new ValidationException("Missing method to map to public key based on id");
            }
            publicKey = resolver.resolvePublicKey(id);
            // For an id, the resolver maps it to a key, and the UTF-8 bytes of the id enter the
            // payload.
            tbs.add(new BytesItem(id.getBytes(StandardCharsets.UTF_8)));
        } else {
            throw new ValidationException("The transmitted data lacks the static public key information of the peer");
        }

        // Catches a null key, for example from a resolver that maps an id to no key, before
        // verification.
        if (publicKey == null) {
            throw new ValidationException("Peer static public key is null after parsing");
        }
        return publicKey;
    }

    /**
     * 对等方密钥解析接口
     */
    public interface PeerKeyResolver {
        /**
         * 验证公钥的接口设计
         *
         * @param peerKey 对等方公钥
         * @throws KeyException 公钥验证不通过时
         */
        void validatePublicKey(PublicKey peerKey) throws KeyException;

        /**
         * 验证证书有效性的接口设计
         *
         * @param certificate 对等方证书
         * @throws KeyException 证书验证不通过时
         */
        void validateCertificate(X509Certificate certificate) throws KeyException;

        /**
         * 根据id获取对等方公钥
         *
         * @param id id
         * @return 公钥
         */
        PublicKey resolvePublicKey(String id) throws KeyException;
    }
}
