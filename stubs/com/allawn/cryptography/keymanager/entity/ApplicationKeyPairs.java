/*
 * Stand-in for the maker's key SDK entity ApplicationKeyPairs: the app's P-256 key pair and the
 * accessId the key service registered it under (handed out by KeyService).
 */
package com.allawn.cryptography.keymanager.entity;

import java.security.PrivateKey;
import java.security.PublicKey;

public class ApplicationKeyPairs {
    private final String accessId;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public ApplicationKeyPairs(String accessId, PublicKey publicKey, PrivateKey privateKey) {
        this.accessId = accessId;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getAccessId() {
        return accessId;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
