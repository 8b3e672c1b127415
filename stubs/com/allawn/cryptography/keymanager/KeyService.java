/*
 * Stand-in for the maker's key service, which provisions both ends of a business: the device side
 * gets the server's P-256 public key with its version and the app's P-256 key pair with its
 * accessId; the lookup server stand-in gets the server private key and the app public key by
 * accessId. Keys are generated on first use per business and kept in
 * <java.io.tmpdir>/number-keyservice/<business>.properties, so an app and a lookup server in two
 * processes share them.
 */
package com.allawn.cryptography.keymanager;

import com.allawn.cryptography.keymanager.entity.ApplicationKeyPairs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class KeyService {
    private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "number-keyservice");
    private static final Map<String, Properties> loaded = new HashMap<>();

    private KeyService() {
    }

    /** The server's public key of the business, or null if it can't be had. */
    public static PublicKey getBizPublicKey(String biz) {
        return publicKey(keys(biz), "serverPublic");
    }

    public static long getBizKeyVersion(String biz) {
        Properties keys = keys(biz);
        return keys == null ? 0L : Long.parseLong(keys.getProperty("version"));
    }

    public static ApplicationKeyPairs getApplicationKeyPairs(String biz) {
        Properties keys = keys(biz);
        if (keys == null) {
            return null;
        }
        return new ApplicationKeyPairs(keys.getProperty("accessId"), publicKey(keys, "appPublic"),
                privateKey(keys, "appPrivate"));
    }

    /** Server side: the business's static signing key. */
    public static PrivateKey getBizPrivateKey(String biz) {
        return privateKey(keys(biz), "serverPrivate");
    }

    /** Server side: the app public key registered under accessId, or null. */
    public static PublicKey getApplicationPublicKey(String biz, String accessId) {
        Properties keys = keys(biz);
        return keys != null && keys.getProperty("accessId").equals(accessId) ? publicKey(keys, "appPublic") : null;
    }

    private static synchronized Properties keys(String biz) {
        Properties keys = loaded.get(biz);
        if (keys != null) {
            return keys;
        }
        File file = new File(DIR, biz + ".properties");
        try {
            if (!file.exists()) {
                create(file);
            }
            keys = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in);
            }
            loaded.put(biz, keys);
            return keys;
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    private static void create(File file) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair server = generator.generateKeyPair();
        KeyPair app = generator.generateKeyPair();
        byte[] id = new byte[8];
        new SecureRandom().nextBytes(id);
        Properties keys = new Properties();
        keys.setProperty("version", "1");
        keys.setProperty("accessId", "app-" + Base64.getUrlEncoder().withoutPadding().encodeToString(id));
        keys.setProperty("serverPublic", Base64.getEncoder().encodeToString(server.getPublic().getEncoded()));
        keys.setProperty("serverPrivate", Base64.getEncoder().encodeToString(server.getPrivate().getEncoded()));
        keys.setProperty("appPublic", Base64.getEncoder().encodeToString(app.getPublic().getEncoded()));
        keys.setProperty("appPrivate", Base64.getEncoder().encodeToString(app.getPrivate().getEncoded()));
        DIR.mkdirs();
        File tmp = File.createTempFile("keys", ".tmp", DIR);
        try (OutputStream out = new FileOutputStream(tmp)) {
            keys.store(out, "key service stand-in");
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    private static PublicKey publicKey(Properties keys, String name) {
        try {
            return keys == null ? null : KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(keys.getProperty(name))));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static PrivateKey privateKey(Properties keys, String name) {
        try {
            return keys == null ? null : KeyFactory.getInstance("EC")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.getProperty(name))));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
