package app.keyexchange;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Sigma config
 */
public class SigmaConfig {
    /**
     * Every field is final and set only from a SigmaConfigBuilder through the private constructor.
     */
    private final X509Certificate certificate;
    private final String accessId;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;
    private final byte[] pskData;
    private final String curveName;
    private final PubFormat keyFormat;
    private final boolean needMsg4;
    private final int keySize;
    private final SigmaProtocol.PeerKeyResolver certificateValidator;
    private final String bizId;
    private final String deviceId;
    private final String appId;
    private final String scene;


    /**
     * Get biz id
     * @return biz id
     */
    public String getBizId() {
        return bizId;
    }
    /**
     * Get access id
     * @return access id
     */
    public String getAccessId() {
        return accessId;
    }
    /**
     * Get key size
     * @return key size
     */
    public int getKeySize() {
        return keySize;
    }
    /**
     * Get app id
     * @return appid
     */
    public String getAppId() {
        return appId;
    }
    /**
     * Get certificate
     * @return certificate
     */
    public X509Certificate getCertificate() {
        return certificate;
    }
    /**
     * Get private key
     * @return private key
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
    /**
     * Get public key
     * @return public key
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }
    /**
     * Get key format
     * @return key format
     */
    public PubFormat getKeyFormat() {
        return keyFormat;
    }
    /**
     * Get device id
     * @return device id
     */
    public String getDeviceId() {
        return deviceId;
    }
    /**
     * Get scene
     * @return scene
     */
    public String getScene() {
        return scene;
    }
    /**
     * Get pskData
     * @return pskData
     */
    public byte[] getPskData() {
        return pskData;
    }
    /**
     * Get curveName
     * @return curveName
     */
    public String getCurveName() {
        return curveName;
    }
    /**
     * Get certificate validator
     * @return certificate validator
     */
    public SigmaProtocol.PeerKeyResolver getCertificateValidator() {
        return certificateValidator;
    }
    /**
     * Need msg4
     * @return need msg4
     */
    public boolean isNeedMsg4() {
        return needMsg4;
    }
    /**
     * Mutable config object
     */
    public static class SigmaConfigBuilder {
        private X509Certificate certificate = null;
        private String accessId = null;
        private PublicKey publicKey = null;
        private PrivateKey privateKey = null;
        private byte[] pskData = null;
        /**
         * The secp256r1 curve and PUB_FORMAT_KEY are used unless changed. SigmaNegotiator switches
         * the format to PUB_FORMAT_ID.
         */
        private String curveName = "secp256r1";
        private PubFormat keyFormat = PubFormat.PUB_FORMAT_KEY;
        private boolean needMsg4 = true;
        /**
         * Key size is in bytes: 32 bytes is a 256-bit key. SigmaNegotiator sets this from the
         * scene's bit size divided by 8.
         */
        private int keySize = 32;
        private SigmaProtocol.PeerKeyResolver certificateValidator = null;
        private String bizId = null;
        private String deviceId = null;
        private String appId = null;
        private String scene = null;
        /**
         * Generate immutable object
         * @return sigma config
         */
        public SigmaConfig build() {
            // Later setter calls on this builder do not change a config already built. The pskData
            // array and key objects are shared, not copied.
            return new SigmaConfig(this);
        }
        /**
         * Set access id
         * @param accessId access id
         * @return it self
         */
        public SigmaConfigBuilder setAccessId(String accessId) {
            this.accessId = accessId;
            return this;
        }
        /**
         * Takes the key length in bytes, not bits.
         */
        public SigmaConfigBuilder setKeySize(int keySize) {
         this.keySize = keySize;
         return this;
        }
        /**
         * Set private key
         * @param privateKey private key
         * @return itself
         */
        public SigmaConfigBuilder setPrivateKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
            return this;
        }
        /**
         * Set public key
         * @param publicKey public key
         * @return it self
         */
        public SigmaConfigBuilder setPublicKey(PublicKey publicKey) {
            this.publicKey = publicKey;
            return this;
        }
        /**
         * Set key format
         * @param keyFormat key format
         * @return it self
         */
        public SigmaConfigBuilder setKeyFormat(PubFormat keyFormat) {
            this.keyFormat = keyFormat;
            return this;
        }
        /**
         * Set psk data
         * @param pskData psk data
         * @return it self
         */
        public SigmaConfigBuilder setPskData(byte[] pskData) {
            this.pskData = pskData;
            return this;
        }
        /**
         * Set certificate validator
         * @param certificateValidator certificate validator
         * @return it self
         */
        public SigmaConfigBuilder setCertificateValidator(SigmaProtocol.PeerKeyResolver certificateValidator) {
            this.certificateValidator = certificateValidator;
            return this;
        }
        /**
         * Set need msg4
         * @param needMsg4 whether message 4 is needed
         * @return it self
         */
        public SigmaConfigBuilder setNeedMsg4(boolean needMsg4) {
            this.needMsg4 = needMsg4;
            return this;
        }
    }

    /**
     * Constructor
     * @param builder sigma config builder
     */
    private SigmaConfig(SigmaConfigBuilder builder) {
        // Values are taken as they are, so nulls from unset builder fields pass through unchanged.
        certificate = builder.certificate;
        accessId = builder.accessId;
        publicKey = builder.publicKey;
        privateKey = builder.privateKey;
        pskData = builder.pskData;
        curveName = builder.curveName;
        keyFormat = builder.keyFormat;
        needMsg4 = builder.needMsg4;
        keySize = builder.keySize;
        certificateValidator = builder.certificateValidator;
        bizId = builder.bizId;
        deviceId = builder.deviceId;
        appId = builder.appId;
        scene = builder.scene;
    }
}
