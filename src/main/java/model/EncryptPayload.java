package model;

/**
 * The parts of an encrypt payload: the plain text and, when given, the IV and the additional data.
 */
public class EncryptPayload {
    private final byte[] plainText;
    private final byte[] iv;
    private final byte[] aad;

    public EncryptPayload(byte[] plainText, byte[] iv, byte[] aad) {
        this.plainText = plainText;
        this.iv = iv;
        this.aad = aad;
    }

    public byte[] getPlainText() {
        return plainText;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getAad() {
        return aad;
    }
}
