package curve;

import crypto.CryptoException;

/**
 * The prime-order group behind a hash-to-curve suite: its short name (part of the SolsaNix
 * labels), JCA curve name, field size in bytes and hash.
 */
public enum EcGroup {
    P256("P256", "secp256r1", 32, "SHA-256");

    private final String name;
    private final String curve;
    private final int fieldSize;
    private final String hashName;

    EcGroup(String name, String curve, int fieldSize, String hashName) {
        this.name = name;
        this.curve = curve;
        this.fieldSize = fieldSize;
        this.hashName = hashName;
    }

    /**
     * The group a suite id such as "P256_XMD:SHA-256_SSWU_NU_" starts with.
     */
    public static EcGroup fromSuiteId(String suiteId) {
        for (EcGroup group : values()) {
            if (suiteId.startsWith(group.name + "_")) {
                return group;
            }
        }
        throw new CryptoException("Unsupported suite: " + suiteId);
    }

    public String getName() {
        return name;
    }

    public String getCurve() {
        return curve;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public String getHashName() {
        return hashName;
    }
}
