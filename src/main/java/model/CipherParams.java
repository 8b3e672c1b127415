/*
 * Fixed cipher choices, each pairing an algorithm with a mode name and a key size in bits.
 */
package model;

/**
 * A scene's cipher: algorithm, mode name and key size in bits.
 */
public enum CipherParams {
    /**
     * The mode text must equal a CipherRequest.Mode constant name, because AlgorithmMapper.toMode
     * resolves it with valueOf.
     */
    AES_CBC_PKCS5PADDING_256(CipherAlgorithm.AES, "CBC", 256),
    AES_GCM_NOPADDING_256(CipherAlgorithm.AES, "GCM", 256);

    private final CipherAlgorithm algorithm;
    private final String mode;
    private final int keySizeBits;

    CipherParams(CipherAlgorithm algorithm, String mode, int keySizeBits) {
        this.algorithm = algorithm;
        this.mode = mode;
        this.keySizeBits = keySizeBits;
    }

    public CipherAlgorithm getAlgorithm() {
        return algorithm;
    }

    public String getMode() {
        return mode;
    }

    public int getKeySizeBits() {
        return keySizeBits;
    }
}
