/*
 * Lists hash-to-curve suites, each holding the identifier string that SolsaNixUtil.hashToPoint
 * hands to PointHasher.
 */
package solsanix;

public enum HashToCurveSuite {
    P256XMD_SHA256_SSWU_NU("P256_XMD:SHA-256_SSWU_NU_");

    private final String suiteId;


    HashToCurveSuite(String suiteId) {
        this.suiteId = suiteId;
    }

    public String getSuiteId() {
        return this.suiteId;
    }
}
