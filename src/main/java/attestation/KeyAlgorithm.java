/*
 * Maps each application key type to the name written into requests and the standard curve name
 * used to check EC keys; RSA carries "RSA" in both.
 */
package attestation;

import java.security.NoSuchAlgorithmException;

public enum KeyAlgorithm {
    RSA("RSA", "RSA"),
    P_224("P-224", "secp224r1"),
    P_256("P-256", "secp256r1"),
    P_384("P-384", "secp384r1"),
    P_521("P-521", "secp521r1");

    /**
     * Only the exact, case-sensitive names match; any other name throws NoSuchAlgorithmException,
     * and a null name throws NullPointerException from the string switch.
     */
    public static KeyAlgorithm forName(String name) throws NoSuchAlgorithmException {
        switch (name) {
            case "RSA":
                return RSA;
            case "P-224":
                return P_224;
            case "P-256":
                return P_256;
            case "P-384":
                return P_384;
            case "P-521":
                return P_521;
            default:
                throw new NoSuchAlgorithmException("No such name: " + name);
        }
    }

    public String getCurveName() {
        return curveName;
    }

    public String getName() {
        return name;
    }

    private final String curveName;

    KeyAlgorithm(String name, String curveName) {
        this.name = name;
        this.curveName = curveName;
    }

    private final String name;
}
