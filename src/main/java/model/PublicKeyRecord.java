package model;

import java.security.PublicKey;

/**
 * A server public key with the version the server knows it by.
 */
public class PublicKeyRecord {
    private final PublicKey publicKey;
    private final long version;

    public PublicKeyRecord(PublicKey publicKey, long version) {
        this.publicKey = publicKey;
        this.version = version;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public long getVersion() {
        return version;
    }
}
