/*
 * Carries the inputs of one cipher call. A fluent builder gathers them, and the private
 * constructor copies its fields. AlgorithmMapper turns a CipherParams mode name into a Mode.
 */
package model;

import javax.crypto.SecretKey;

/**
 * One AES operation for CipherHelper. iv may be null (encrypt draws one); extraData is the GCM
 * additional authenticated data.
 */
public class CipherRequest {
    private final Mode mode;
    private final byte[] data;
    private final SecretKey key;
    private final byte[] iv;
    private final byte[] extraData;

    /**
     * Arrays keep the builder's references and are not cloned, so a caller changing them later
     * sees the change through the getters.
     */
    private CipherRequest(CipherRequestBuilder builder) {
        this.mode = builder.mode;
        this.data = builder.data;
        this.key = builder.key;
        this.iv = builder.iv;
        this.extraData = builder.extraData;
    }

    public Mode getMode() {
        return mode;
    }

    public byte[] getData() {
        return data;
    }

    public SecretKey getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public enum Mode {
        CBC,
        GCM
    }

    public static class AlgorithmMapper {
        /**
         * Maps a CipherParams mode name ("CBC", "GCM") to its Mode.
         */
        public static Mode toMode(String modeName) {
            // Enum valueOf is case-sensitive. It throws IllegalArgumentException for unknown text
            // and NullPointerException for null. For example, "GCM" gives Mode.GCM.
            return Mode.valueOf(modeName);
        }
    }

    public static class CipherRequestBuilder {
        private Mode mode;
        private byte[] data;
        private SecretKey key;
        private byte[] iv;
        private byte[] extraData;

        public CipherRequestBuilder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public CipherRequestBuilder data(byte[] data) {
            this.data = data;
            return this;
        }

        public CipherRequestBuilder key(SecretKey key) {
            this.key = key;
            return this;
        }

        public CipherRequestBuilder iv(byte[] iv) {
            this.iv = iv;
            return this;
        }

        public CipherRequestBuilder extraData(byte[] extraData) {
            this.extraData = extraData;
            return this;
        }

        /**
         * Nothing is checked here, so any field never set stays null in the request. Each call
         * builds a new request from the builder's current fields.
         */
        public CipherRequest build() {
            return new CipherRequest(this);
        }
    }
}
