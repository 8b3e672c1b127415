/*
 * Holds the inputs of one attestation request as an immutable object filled through its Builder.
 * Builder defaults are markers that AttestationManager resolves later: timestamp -1 stands for the
 * time of the call, expireDays 0 for 30 days, and null strings or keys leave the matching request
 * field out. The object only stores values; range and length checks happen when the request is
 * filled.
 */
package attestation;

import digest.DigestUtil;

import util.CryptoLog;
import util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class AttestationParameters {

    private final long timestamp;
    private final String nonce;
    private final String appDeviceId;
    private final String appRotateDeviceId;
    private final int expireDays;
    private final String applicationKeyAlias;
    private final KeyAlgorithm applicationKeyCurve;
    /**
     * Either publicKey or encodedPublicKey supplies the application key; when both are set the
     * PublicKey is used, and applicationKeyCurve decides how the string is decoded.
     */
    private final PublicKey publicKey;
    private final String encodedPublicKey;
    /**
     * Holds the hex digest of the caller's data, never the data itself.
     */
    private final String customizeDataDigest;
    /**
     * The three include flags only affect the request when idAttestation is true.
     */
    private final boolean idAttestation;
    private final boolean serialNumberIncluded;
    private final boolean deviceModelIncluded;
    private final boolean deviceBrandIncluded;

    public String getCustomizeDataDigest() {
        return customizeDataDigest;
    }

    public KeyAlgorithm getApplicationKeyCurve() {
        return applicationKeyCurve;
    }

    public String getApplicationKeyAlias() {
        return applicationKeyAlias;
    }

    public String getEncodedPublicKey() {
        return encodedPublicKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getAppDeviceId() {
        return appDeviceId;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public String getNonce() {
        return nonce;
    }

    public String getAppRotateDeviceId() {
        return appRotateDeviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isIdAttestation() {
        return idAttestation;
    }

    public boolean isDeviceModelIncluded() {
        return deviceModelIncluded;
    }

    public boolean isSerialNumberIncluded() {
        return serialNumberIncluded;
    }

    public boolean isDeviceBrandIncluded() {
        return deviceBrandIncluded;
    }

    /**
     * Takes each builder field as it stands, so later builder changes do not reach an object
     * already built.
     */
    private AttestationParameters(Builder builder) {
        timestamp = builder.timestamp;
        nonce = builder.nonce;
        appDeviceId = builder.appDeviceId;
        appRotateDeviceId = builder.appRotateDeviceId;
        expireDays = builder.expireDays;
        applicationKeyAlias = builder.applicationKeyAlias;
        applicationKeyCurve = builder.applicationKeyCurve;
        publicKey = builder.publicKey;
        encodedPublicKey = builder.encodedPublicKey;
        customizeDataDigest = builder.customizeDataDigest;
        idAttestation = builder.idAttestation;
        serialNumberIncluded = builder.serialNumberIncluded;
        deviceModelIncluded = builder.deviceModelIncluded;
        deviceBrandIncluded = builder.deviceBrandIncluded;
    }

    public static class Builder {
        /**
         * -1 and 0 are markers, not values: they become the current time and 30 days when the
         * request is filled.
         */
        private long timestamp = -1;
        private String nonce = null;
        private String appDeviceId = null;
        private String appRotateDeviceId = null;
        private int expireDays = 0;
        private String applicationKeyAlias = null;
        private PublicKey publicKey = null;
        private String encodedPublicKey = null;
        private KeyAlgorithm applicationKeyCurve = null;
        private String customizeDataDigest = null;
        private boolean idAttestation = false;
        private boolean serialNumberIncluded = false;
        private boolean deviceModelIncluded = false;
        private boolean deviceBrandIncluded = false;

        /**
         * May be called repeatedly; each call yields a separate object with the builder's current
         * values, sharing the same key object reference.
         */
        public AttestationParameters build() {
            return new AttestationParameters(this);
        }

        /**
         * Stores the hex form of DigestUtil's digest of the UTF-8 bytes, not the text. A null
         * argument leaves the earlier value in place, unlike the other setters, and if the digest
         * algorithm is missing the error is only logged and the previous value, null by default,
         * stays.
         */
        public Builder setCustomizeDataDigest(String applicationCustomizeData) {
            if (applicationCustomizeData != null) {
                try {
                    customizeDataDigest = HexUtil.encode(
                            DigestUtil.digest(new byte[][]{applicationCustomizeData.getBytes(StandardCharsets.UTF_8)}));
                } catch (NoSuchAlgorithmException e) {
                    CryptoLog.error("AttestationParameters", "setApplicationCustomizeData error. " + e);
                }
            }
            return this;
        }

        public Builder setApplicationKeyCurve(KeyAlgorithm applicationKeyCurve) {
            this.applicationKeyCurve = applicationKeyCurve;
            return this;
        }

        public Builder setApplicationKeyAlias(String applicationKeyAlias) {
            this.applicationKeyAlias = applicationKeyAlias;
            return this;
        }

        /**
         * Decoded only when a curve is also set; otherwise it is forwarded after PEM wrapping.
         */
        public Builder setEncodedPublicKey(String encodedPublicKey) {
            this.encodedPublicKey = encodedPublicKey;
            return this;
        }

        public Builder setAppDeviceId(String appDeviceId) {
            this.appDeviceId = appDeviceId;
            return this;
        }

        /**
         * Accepts any int; values outside 0 to 90 only fail later, when the request is filled.
         */
        public Builder setExpireDays(int expireDays) {
            this.expireDays = expireDays;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        /**
         * Milliseconds since the epoch; it becomes notBefore, with notAfter expireDays later.
         */
        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setPublicKey(PublicKey publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder setAppRotateDeviceId(String appRotateDeviceId) {
            this.appRotateDeviceId = appRotateDeviceId;
            return this;
        }

        /**
         * Switches the request from basic to ID attestation, which in turn enables the include
         * flags below.
         */
        public Builder setIdAttestation(boolean idAttestation) {
            this.idAttestation = idAttestation;
            return this;
        }

        public Builder setSerialNumberIncluded(boolean serialNumberIncluded) {
            this.serialNumberIncluded = serialNumberIncluded;
            return this;
        }

        public Builder setDeviceModelIncluded(boolean deviceModelIncluded) {
            this.deviceModelIncluded = deviceModelIncluded;
            return this;
        }

        public Builder setDeviceBrandIncluded(boolean deviceBrandIncluded) {
            this.deviceBrandIncluded = deviceBrandIncluded;
            return this;
        }
    }
}
