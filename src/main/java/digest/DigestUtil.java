/*
 * Hashes several byte arrays with SHA-256 as if they were concatenated, so the parts {ab, c} and
 * {a, bc} give the same digest.
 */
package digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * SHA-256 over all parts in order.
     */
    public static byte[] digest(byte[][] parts) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            md.update(part);
        }
        return md.digest();
    }
}
