package model;

import crypto.CryptoException;

/**
 * A scene session: encrypts and decrypts with the scene's key and reports the key's version.
 */
public abstract class SessionBase {

    public abstract byte[] encrypt(String data, String appId, String scene) throws CryptoException;

    public abstract String decrypt(byte[] data, String appId, String scene) throws CryptoException;

    public abstract JsonSerializable getVersionInfo(String appId, String scene) throws CryptoException;
}
